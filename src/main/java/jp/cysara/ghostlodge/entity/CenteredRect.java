/*
 * A game object that keeps its layer number in the inherited type field and stores half of its
 * bounds' width and height.
 */
package jp.cysara.ghostlodge.entity;

import jp.cysara.framework.core.GameObject;

/**
 * 長方形の領域の半分の幅と高さを保持する
 */
public class CenteredRect extends GameObject
{

	// 半径幅
	public float halfWidth;
	
	// 半径高さ
	public float halfHeight;
	
	public CenteredRect(float x, float y, float width, float height, int layer)
	{
		super(x, y, width, height);
		this.type = layer;
		// The halves are computed once here, so later changes to the bounds do not update them.
		this.halfWidth = this.bounds.width / 2;
		this.halfHeight = this.bounds.height / 2;
	}
	
}
