/*
 * Holds a GLSurfaceView and a GL10 handle that stays null until setGl; width and height are read
 * live from the view.
 */
package jp.cysara.ghostlodge.ui;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class GlSurfaceInfo {
GL10 gl;
GLSurfaceView view;

GlSurfaceInfo(GLSurfaceView v){
	
	view=v;
}

public GL10 getGl(){return gl;}
void setGl(GL10 g){gl=g;}

public int getWidth(){
	return view.getWidth();
}

public int getHeight(){
	return view.getHeight();
}
}
