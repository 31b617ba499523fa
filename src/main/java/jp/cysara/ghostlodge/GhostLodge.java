/*
 * Activity that starts on GameScreen. On the first GL surface creation it sets up save data and
 * assets, and on later ones it releases assets. When paused with volume above zero, it pauses
 * background music.
 */
package jp.cysara.ghostlodge;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.cysara.framework.core.Screen;
import jp.cysara.ghostlodge.ui.GameActivity;

public class GhostLodge extends GameActivity {
	boolean started = true;


	@Override
	public Screen getStartScreen() {
		
		return new GameScreen(this);
	}
	
	//glThreadだった
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		if(started) {//初回
			SaveData.initialize(this);
			AssetManager.init(this);
			started = false;
		}else{//メモリ解放後の復帰だった
			AssetManager.releaseAll();
		}
	}

	//mainThread
	@Override
	public void onPause() {
		super.onPause();
		if(SaveData.soundVolume > 0.0f){
			AssetManager.pauseAllBgm();
		}
	}
}
