/*
 * A game object that carries a text string and keeps its layer number in the inherited type field.
 */
package jp.cysara.ghostlodge.entity;

import jp.cysara.framework.core.GameObject;

/**
 * 文字列ラベル エンティティ
 */
public class LabelRect extends GameObject
{

	public String text;
	
	public LabelRect(float x, float y, float width, float height, String text, int layer)
	{
		super(x, y, width, height);
		this.text = text;
		this.type = layer;
	}
}
