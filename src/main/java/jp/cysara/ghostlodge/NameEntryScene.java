/*
 * Shows a name-entry screen with a framed OK button, a character image, labels, a prompt typed out
 * letter by letter and the default name, then hands control to another screen. The static state
 * drives update: in 1 it reads touches, in 2 it raises a fade each frame until it reaches 1 and
 * then opens a stage, and in 3 it hides the layout and opens a game screen; both switches set
 * state back to 0. A press and then a release, both on the OK rectangle, move state from 1 to 2.
 * present draws in world units on a 20 by 11.25 camera and lays the fade filter over the scene
 * only while state is 2.
 */
package jp.cysara.ghostlodge;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.framework.core.GameContext;
import jp.cysara.framework.core.TouchEvent;
import jp.cysara.data.csv.MapDataCache;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.ghostlodge.ui.BaseScene;
import jp.cysara.ghostlodge.ui.GameActivity;
import jp.cysara.framework.core.math.Collision;
import jp.cysara.framework.core.math.Rect;
import jp.cysara.framework.core.math.Vector2;

/**
 * 名前入力画面
 */
public class NameEntryScene extends BaseScene
{
	
	/**
	 * Static, so its value is shared by every instance of this scene and can be set from outside
	 * it. The constructor sets it to 1. In update, state 0 and any value other than 1, 2 and 3 do
	 * nothing.
	 */
	public static int state;
	
	final float worldWidth = 20;
	final float worldHeight = 11.25f;
	/**
	 * The half sizes let toScreenX and toScreenY treat frame coordinates as offsets from the
	 * visible area's lower-left corner, measured from the camera centre.
	 */
	final float halfWidth = worldWidth / 2;
	final float halfHeight = worldHeight / 2;
	
	float time;
	/**
	 * This is added once per update and is not scaled by deltaTime, so the fade takes about 100
	 * updates to go from 0 to 1 at any frame rate.
	 */
	final float fadeStep = 0.01f;

	Viewport camera;
	SpriteBatch batch;
	
	Vector2 touchPoint;
	
	float fade;
	
	Rect okButton;
	boolean okPressed;

	public NameEntryScene(GameContext context)
	{
		super(context);
		game.postFadeOut();
		this.camera = new Viewport(this.glGraphics, worldWidth, worldHeight);
		this.batch = new SpriteBatch(this.glGraphics, 1000);
		this.touchPoint = new Vector2();
		this.fade = 0;
		// This is the touch area for the OK button. It lines up with the frame drawn in present
		// with left 6, top 6.5, right 14 and bottom 6.
		this.okButton = new Rect(6, 5.5f, 8, 1.5f);
		state = 1;
	}
	
	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
	}

	@Override
	public void dispose()
	{
	}
	
	@Override
	public void update(float deltaTime)
	{
		// Capping the step at 0.1 keeps a long stall from pushing time, and with it the typed-out
		// prompt, far ahead in a single frame.
		if (deltaTime > 0.1f) deltaTime = 0.1f;
		switch (state) {
		case 1:
			checkCollisions(deltaTime);
			break;
		case 2:
			startLodgeTransition(deltaTime);
			break;
		case 3:
			// Case 3 has no break. It is the last case, so nothing falls through.
			game.postHideLayout();
			this.game.setScreen(new GameScreen(this.game));
			// 以下、状態を戻す
			state = 0;
		}
		// time keeps growing in every state and feeds drawTypedText in present.
		time += deltaTime;
	}
	
	/**
	 * 衝突判定
	 * @param deltaTime
	 */
	private void checkCollisions(float deltaTime)
	{
		
		// A press on the OK button arms okPressed and goes on to the next event. A release starts
		// the transition only if the press was armed and the release is also inside. Every
		// release disarms.
		final List<TouchEvent> events = this.game.getInputHandler().getTouchEvents();
		final int len = events.size();
		TouchEvent event = null;
		
		for (int i = 0; i < len; i ++)
		{
			event = events.get(i);
			
			// 画面に触れたら
			if (event.type == 0)
			{
				this.touchPoint.set(event.x, event.y);
				// ワールド座標を設定
				this.camera.toWorld(this.touchPoint);
				
				// 衝突判定
				if (Collision.pointInRect(this.okButton, this.touchPoint))
				{
					okPressed = true;
					continue;
				}
			}
			
			// 画面から指離す
			if (event.type == 1)
			{
				this.touchPoint.set(event.x, event.y);
				// ワールド座標を設定
				this.camera.toWorld(this.touchPoint);
				
				if (okPressed)
				{
					// 衝突判定
					if (Collision.pointInRect(this.okButton, this.touchPoint))
					{
						// Going to state 2 makes update run the fade instead of reading touches,
						// from the next frame on.
						state = 2;
						game.postReset();
						AssetManager.playSound(1);
					}
				}
				
				this.okPressed = false;
			}
		}
	}
	
	/**
	 * 公寓画面の再生開始
	 * @param deltaTime
	 */
	private void startLodgeTransition(float deltaTime)
	{
		// At 0.01 per call, fade reaches 1 on about the 100th call, and only then does the screen
		// change.
		this.fade += this.fadeStep;
		if (this.fade >= 1)
		{
			this.fade = 1;
			// Positions for map "outsidelodge", index 0, are loaded here and passed to the new
			// GhostStage together with the same name and index.
			ArrayList params = MapDataCache.loadPositions(this.game, "outsidelodge", 0);
			this.game.setScreen(new GhostStage(this.game, "outsidelodge", 0, params, false, 0, 6, false));
			state = 0;
		}
	}
	
	@Override
	public void present(float deltaTime)
	{
		GL10 gl = this.glGraphics.getGl();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		this.camera.apply();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		gl.glEnable(GL10.GL_BLEND);
		// The source colour is added at full strength over the destination scaled by one minus the
		// source alpha. This is why the fade overlay sets all four colour parts to the same value.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		this.batch.begin(AssetManager.tipsTexture);
		gl.glColor4f(1, 1, 1, 1);
		
		// The button frame shows the pressed tile while a press that began on the OK button is
		// held.
		this.drawFrame(6, 6.5f, 14, 6, okPressed);
		
		// Frame 0 of character region 2 is drawn at its own width and height at (2, 8.25).
		Sprite image = AssetManager.charaTipsRegions.get(2).getKeyFrame(0, 1);
		this.batch.draw(2, 8.25f, image.width, image.height, image);

		// This frame is the text box behind the prompt and the name. It spans left 1 to right 19
		// and top 4.5 to bottom 0.5 across the view.
		this.drawFrame(1, 4.5f, 19, 0.5f, false);
		
		this.batch.end();
		this.batch.begin(AssetManager.fontTexture);
		gl.glColor4f(1, 1, 1, 1);
		AssetManager.font.drawText(batch, "姓", 4.25f, 10, 1);
		AssetManager.font.drawText(batch, "名", 11.25f, 10, 1);

		String text = "游戏开始";
		AssetManager.font.drawText(batch, text, AssetManager.font.getCenteredX(batch, text, 1, 10), 6.2f, 1);
		
		text = "请输入主人公的名字。\n（汉化组曰：建议保留原名，不然有概率出错。）";
		// 説明文を一文字ずつ表示
		AssetManager.font.drawTypedText(batch, text, 2, 4, camera.position.x - 10, 0.9f, time);
		
		// The default surname and given name are joined by one space and drawn at size 1.2.
		text = GameActivity.surnameDefault + " " + GameActivity.givenNameDefault;
		AssetManager.font.drawText(batch, text, AssetManager.font.getCenteredX(batch, text, 1.2f, 10), 1.5f, 1.2f);
		
		this.batch.end();
		
		// フェードイン
		if (state == 2)
		{
			this.batch.begin(AssetManager.tipsTexture);
			// With fade at 0 the overlay adds nothing under this blend. At 1 it fully replaces
			// what is behind it.
			gl.glColor4f(fade, fade, fade, fade);
			// The filter is centred on the camera and covers the whole 20 by 11.25 view.
			this.batch.draw(this.camera.position.x, this.camera.position.y, 20, 11.25f, AssetManager.filterRegions.get(0));
			this.batch.end();
		}
		
		gl.glDisable(GL10.GL_BLEND);
	}
	
	/**
	 * Draws a tiled frame. Its edges are given relative to the view and converted to world units.
	 * The fill is drawn first (tile 9 when pressed, 8 otherwise), then 1x1 corner tiles and runs
	 * of edge tiles. For example, left 6 and right 14 give wd 8: a corner at 6, seven edge tiles
	 * at 7 through 13, and a corner at 14.
	 */
	private void drawFrame(float left, float top, float right, float bottom, boolean isPressed)
	{
		// 図の描画
		float lx = this.toScreenX(left);
		float rx = this.toScreenX(right);
		float ty = this.toScreenY(top);
		float by = this.toScreenY(bottom);
		float wd = rx - lx;
		// top must be above bottom. With top 6.5 and bottom 6, hg is 0.5 and Math.round(0.5) is 1,
		// so no side tiles are drawn and the top and bottom rows meet.
		float hg = ty - by;
		if (!isPressed)
		{
			// The fill is centred on the frame. It is 0.5 narrower and 0.5 taller than the span
			// between the corner tile centres.
			this.batch.draw(lx + wd / 2, ty - hg / 2, wd - 0.5f, hg + 0.5f, AssetManager.uiTipsRegions.get(8));
		}
		else
		{
			this.batch.draw(lx + wd / 2, ty - hg / 2, wd - 0.5f, hg + 0.5f, AssetManager.uiTipsRegions.get(9));
		}
		this.batch.draw(lx, ty, 1, 1, AssetManager.uiTipsRegions.get(0));
		for (int i = 0; i < Math.round(wd) - 1; i ++)
			this.batch.draw(lx + 1 + i, ty, 1, 1, AssetManager.uiTipsRegions.get(1));
		this.batch.draw(rx, ty, 1, 1, AssetManager.uiTipsRegions.get(2));
		for (int i = 0; i < Math.round(hg) - 1; i ++)
		{
			this.batch.draw(lx, ty - i - 1, 1, 1, AssetManager.uiTipsRegions.get(6));
			this.batch.draw(rx, ty - i - 1, 1, 1, AssetManager.uiTipsRegions.get(7));
		}
		this.batch.draw(lx, by, 1, 1, AssetManager.uiTipsRegions.get(3));
		for (int i = 0; i < Math.round(wd) - 1; i ++)
			this.batch.draw(lx + 1 + i, by, 1, 1, AssetManager.uiTipsRegions.get(4));
		this.batch.draw(rx, by, 1, 1, AssetManager.uiTipsRegions.get(5));
	}
	
	private float toScreenX(float x)
	{
		// With the camera centred at x 10 this returns x unchanged. If the camera moves, frames
		// move with the view.
		return this.camera.position.x + x - halfWidth;
	}
	
	private float toScreenY(float y)
	{
		return this.camera.position.y + y - halfHeight;
	}
	
}
