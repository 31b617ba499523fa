/*
 * A game object that carries an image index and keeps its layer number in the inherited type
 * field.
 */
package jp.cysara.ghostlodge.entity;

import jp.cysara.framework.core.GameObject;

/**
 * イメージインデックス エンティティ
 */
public class IndexedRect extends GameObject
{

	public int index;
	
	public IndexedRect(float x, float y, float width, float height, int index, int layer)
	{
		super(x, y, width, height);
		this.index = index;
		this.type = layer;
	}
	
}
