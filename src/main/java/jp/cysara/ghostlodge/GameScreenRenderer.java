/*
 * Draws one frame of a room scene with OpenGL ES 1.x through a shared SpriteBatch, back to front.
 * It draws the map tile layers, then the room's draw list of actors and objects, then the overlay
 * grid, weather particles, a fade filter and screen-fixed images. After that come the on-screen
 * pad, dialogue, choices, menus, save screens, game over and ending roll, chosen by
 * RoomScene.state and RoomScene.textShowing. draw reads its data from the RoomScene instance,
 * RoomScene statics and AssetManager, and it re-syncs its own Viewport to room.camera on each
 * call. toScreenX, toScreenY and drawFrame turn view-relative coordinates, with the origin at the
 * view's lower-left, into world positions so UI follows the camera.
 */
package jp.cysara.ghostlodge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.character.Actor;
import jp.cysara.framework.core.GameObject;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.SpriteBatch;
import jp.cysara.framework.core.gl.Animation;
import jp.cysara.framework.core.gl.Viewport;
import jp.cysara.framework.core.math.Rect;
import jp.cysara.ghostlodge.ui.GlSurfaceInfo;
import jp.cysara.ghostlodge.entity.Drifter;
import jp.cysara.ghostlodge.entity.IndexedRect;
import jp.cysara.ghostlodge.entity.ScriptedMover;
import jp.cysara.ghostlodge.entity.Snowflake;
import jp.cysara.ghostlodge.entity.Tweener;

/**
 * The id lists are raw Lists of Integer, so contains(n) with an int autoboxes n and compares by
 * value.
 */
public class GameScreenRenderer {
    //マップレイヤー側で描画するアイテムタイルの番号
    public static final List layerItemTileIds = Arrays.asList(2,9,18,27,39,96,154,162,142,143,182);
    //アニメーションの1番目を使うアイテムタイルの番号
    public static final List onceTileIds = Arrays.asList(182,184,193,200,222,224);
    //アニメーションの0番目を使うアイテムタイルの番号
    public static final List loopTileIds = Arrays.asList(183,190,198,199,218,219);
    //アニメーションとして描画する画像の番号
    public static final List animatedImageIds = Arrays.asList(-1);
    public static final List noOverlayIds = Arrays.asList(-1);
    //隠れているタイルの番号
    public static final List hiddenTileIds = Arrays.asList(100,101,102,103,104,105,106,107,108);
	/**
	 * The GL handle is fetched from here at the start of each draw call instead of being kept
	 * across frames.
	 */
	GlSurfaceInfo glView;
	GL10 gl;
	RoomScene room;
	/**
	 * This renderer's own Viewport. Its position is copied from room.camera, and the room's camera
	 * is never written here.
	 */
	Viewport camera;
	SpriteBatch spriteBatch;
	
	/**
	 * Creates the Viewport and places it at the room camera's current position, so the view is
	 * valid before the first draw call.
	 */
	public GameScreenRenderer(GlSurfaceInfo glView, SpriteBatch spriteBatch, RoomScene room) {
		this.glView = glView;
		this.room = room;
		// The view spans 20 by 11.25 world units (20 × 9/16). Every full-screen quad and the ±10
		// and ±5.625 offsets below use this same size.
		camera = new Viewport(glView, 20, 11.25f);
		this.spriteBatch = spriteBatch;
		camera.position.x = room.camera.position.x;
		camera.position.y = room.camera.position.y;
	}

	/**
	 * Paints the whole frame. Later batches cover earlier ones, so moving a block changes what
	 * overlaps what.
	 */
	public void draw() {
		// The position is synced before apply() so this frame's camera position is the one
		// applied.
		camera.position.x = room.camera.position.x;
		camera.position.y = room.camera.position.y;
		gl = glView.getGl();
		// Only the color buffer is cleared, so overlap is decided purely by the order of the draw
		// calls.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		camera.apply();
		
		//BLENDをONにして透過色を標準設定にする
		gl.glEnable(GL10.GL_BLEND);
		// With ONE and ONE_MINUS_SRC_ALPHA, setting glColor4f(a, a, a, a) scales every channel
		// alike, which is how fadeAlpha and the per-item alphas below fade a quad; at 0 it adds
		// nothing.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		
		Sprite s;
		
		
		// Map tiles, draw-list objects, the overlay grid and particles all share this one
		// tipsTexture batch in white.
		spriteBatch.begin(AssetManager.tipsTexture);
		gl.glColor4f(1, 1, 1, 1);
		
		//レイヤーの数だけ繰り返し
		for (int k = 0; k <  room.layers.size(); k++) {
			//横列の数だけ繰り返し
			for (int y = 0; y <  ((ArrayList) room.layers.get(k)).size(); y++) {
				//画面外部なら処理をスキップ
				if (room.mapHeight - y < camera.position.y - 14 
						|| room.mapHeight - y > camera.position.y + 14) {
					// A row is culled when its world y (mapHeight - y) is more than 14 units from
					// the camera. For example, with mapHeight 40 and camera y 20, row 5 sits at
					// 35, which is above 34, so it is skipped.
					continue;
				}
				
				//縦列の数だけ繰り返し
				for (int x = 0; x <  ((ArrayList) ((ArrayList) room.layers.get(k)).get(y)).size(); x++) {
					//画面外部なら処理をスキップ
					if (x < camera.position.x - 18 || x > camera.position.x + 18) {
						// Columns more than 18 units from the camera x are skipped. The margins
						// exceed the half-view of 10 by 5.625, so the culling never cuts off a
						// visible tile.
						continue;
					}
					
					// Tile encoding: 0 is empty, 1001 to 1999 are item tiles stored as number +
					// 1000, and values below 1000 are map tiles; 1000 and anything from 2000 up
					// draw nothing. For example 1183 becomes item 183, which is in
					// loopTileIds and uses animation 0.
					int n =  (Integer) ((ArrayList) ((ArrayList) room.layers.get(k)).get(y)).get(x);
					//タイルインデックスが０または隠ているタイルの番号なら描画せずスキップ
					if (n == 0 || hiddenTileIds.contains(n)) {
						// hiddenTileIds is checked only in this layer pass; the overlay grid below
						// does not test it.
						continue;
					}
					
					if (n > 1000 && n < 2000) {
						n = n - 1000;
						//1000番台はアイテムタイル。レイヤー側で描画する番号のみ描画する
						if (layerItemTileIds.contains(n)) {
							// onceTileIds is tested before loopTileIds, so an id in both lists
							// would use animation 1. Item 182 is both a layer item and a once
							// tile, so it animates here.
							if (onceTileIds.contains(n)) {
								//1番目のアニメーションを描画する
								
								Animation graphicSet = (Animation) AssetManager.itemTipsRegions.get(n);
								// The frame is chosen from room.elapsedTime, so all copies of one
								// item tile animate in step.
								s = graphicSet.getKeyFrame(room.elapsedTime, 1);
								
								// Row 0 is drawn at the top of the map, at world y = mapHeight.
								// For example, with mapHeight 30, the tile at x 4, row 2 lands at
								// (4 + offsetX, 28 - offsetY).
								spriteBatch.draw(x + s.offsetX, (room.mapHeight - y) - s.offsetY, (float)s.width,
										(float)s.height, s);
							}
							
							else if (loopTileIds.contains(n)) {
								//0番目のアニメーションを描画する
								
								Animation graphicSet = (Animation) AssetManager.itemTipsRegions.get(n);
								s = graphicSet.getKeyFrame(room.elapsedTime, 0);
								
								spriteBatch.draw(x + s.offsetX, (room.mapHeight - y) - s.offsetY, (float)s.width,
										(float)s.height, s);
							}
							else {
								//アニメーションしないタイル
								s = (Sprite)AssetManager.itemTipsRegions.get(n);
								
								// Item ids in neither animation list must map to a plain Sprite in
								// itemTipsRegions, or the cast fails.
								spriteBatch.draw(x + s.offsetX, (room.mapHeight - y) - s.offsetY, (float)s.width,
										(float)s.height, s);
							}
						}
					}
					
					else if (n < 1000) {
						// Values from 1 to 999 index mapTipsRegions directly, with the same
						// per-sprite offsets as item tiles.
						s = (Sprite)AssetManager.mapTipsRegions.get(n);
						
						spriteBatch.draw(x + s.offsetX, (room.mapHeight - y) - s.offsetY, (float)s.width,
								(float)s.height, s);
					}
				}
			}
		}
		
		//描画リストのアイテムを種類ごとに描画する
		for (int k = 0; k <  room.drawList.size(); k++) {
	        // The order of room.drawList is the paint order of these objects, so a later entry
	        // covers an earlier one.
	        GameObject li =  (GameObject) room.drawList.get(k);
			// type selects the concrete class: -6 and -4 are IndexedRect, -5 is ScriptedMover, and
			// anything else is cast to Actor.
			switch (li.type) {
				default:
					// The actor is lifted by footOffset on y, and arcProgress goes in the same
					// rotation slot that movers fill with angle.
					Actor actor = ((Actor)li);
					//アニメーションしているスプライトを描画する

					spriteBatch.draw(actor.position.x, actor.position.y + actor.footOffset, (float)actor.animation.width,
							(float)actor.animation.height, actor.arcProgress, actor.animation);
					break;

				// A map tile placed freely at the rect's position, without the sprite offsets the
				// grid pass applies.
				case -6:
					IndexedRect rect = ((IndexedRect)li);
					s = (Sprite)AssetManager.mapTipsRegions.get(rect.index);
					
					spriteBatch.draw(rect.position.x, rect.position.y, 
							(float)s.width,(float)s.height, s);
					break;

				// This branch draws exactly the item ids that the layer pass leaves out. Ids in
				// layerItemTileIds are skipped here because the grid already drew them.
				case -4:
					IndexedRect tipsRect = ((IndexedRect)li);
					//レイヤー側で描画する番号以外を描画する
					if (!layerItemTileIds.contains(tipsRect.index)) {
						if (onceTileIds.contains(tipsRect.index)) {
							//1番目のアニメーションを描画する
							
							Animation graphicSet = (Animation) AssetManager.itemTipsRegions.get(tipsRect.index);
							s = graphicSet.getKeyFrame(room.elapsedTime, 1);
							
							spriteBatch.draw(tipsRect.position.x, tipsRect.position.y, (float)s.width,
									(float)s.height, s);
						}
						
						else if (loopTileIds.contains(tipsRect.index)) {
							//0番目のアニメーションを描画する
							
							Animation graphicSet = (Animation) AssetManager.itemTipsRegions.get(tipsRect.index);
							s = graphicSet.getKeyFrame(room.elapsedTime, 0);
							
							spriteBatch.draw(tipsRect.position.x, tipsRect.position.y, (float)s.width,
									(float)s.height, s);
						}
						else {
							//アニメーションしないタイル
							s = (Sprite)AssetManager.itemTipsRegions.get(tipsRect.index);
							
							spriteBatch.draw(tipsRect.position.x, tipsRect.position.y, (float)s.width,
									(float)s.height, s);
						}
					}
					break;

				// A mover draws either a grid of sprites from params or its single sprite, rotated
				// by angle.
				case -5:
					ScriptedMover mover = ((ScriptedMover)li);
					
					switch (mover.kind) {
						case -1:
							// In Java, continue inside a switch continues the enclosing for loop,
							// so a kind of -1 skips to the next drawList entry and draws nothing.
							continue;

						default:
							// params is read as rows of Sprites. Row y is drawn y units below the
							// mover and column x is drawn x units to its right.
							if (mover.params != null) {
								for (int y = 0; y < mover.params.size(); y++) {
									for (int x = 0; x < ((ArrayList) mover.params.get(y)).size(); x++) {
										s = (Sprite) ((ArrayList) mover.params.get(y)).get(x);
										// Null cells are skipped. A cell is drawn only while 0.5 <
										// cell x < mapWidth - 0.5 and 0 < cell y < mapHeight. For
										// example, with mapWidth 20, a cell at x 19.6 is clipped.
										if (s != null) {
											//マップ内に収まる部分だけ描画する
											if (room.mapWidth - 0.5f > mover.position.x + x 
												&& 0.5f < mover.position.x + x
												&& room.mapHeight > mover.position.y - y 
												&& 0 < mover.position.y - y) {
												// Each cell gets the mover's angle, but it turns
												// about its own position, not about the grid's
												// origin.
												spriteBatch.draw(mover.position.x + x, mover.position.y - y, (float)s.width,
													(float)s.height, mover.angle, s);
											}
										}
									}
								}
								break;
							}
							else {
								// With no params, the mover's sprite is stretched to spriteWidth
								// by spriteHeight.
								spriteBatch.draw(mover.position.x, mover.position.y, (float)mover.spriteWidth,
									(float)mover.spriteHeight, mover.angle, mover.sprite);
								break;
							}
					}
					break;
			}
		}
		
		//行列型のマップオーバーレイを描画する
		for (int y = 0; y <  room.throughLayers.size(); y++) {
			//画面外部なら処理をスキップ
			if (room.mapHeight - y < camera.position.y - 14 
					|| room.mapHeight - y > camera.position.y + 14) {
				// The overlay grid is painted after the draw list, so its tiles cover actors. It
				// uses the same culling margins as the layer pass.
				continue;
			}
			
			for (int x = 0; x <  ((ArrayList) room.throughLayers.get(y)).size(); x++) {
				//画面外部なら処理をスキップ
				if (x < camera.position.x - 18 || x > camera.position.x + 18) {
					continue;
				}
				
				int n =  (Integer) ((ArrayList) room.throughLayers.get(y)).get(x);
				//タイルインデックスが０なら描画せずスキップ
				if (n == 0) {
					// Unlike the layer pass, every item id in this grid is drawn here, whether or
					// not it is in layerItemTileIds or hiddenTileIds.
					continue;
				}
				
				if (n > 1000 && n < 2000) {
					n = n - 1000;
					if (onceTileIds.contains(n)) {
						//1番目のアニメーションを描画する
						
						Animation graphicSet = (Animation) AssetManager.itemTipsRegions.get(n);
						s = graphicSet.getKeyFrame(room.elapsedTime, 1);
						
						spriteBatch.draw(x + s.offsetX, (room.mapHeight - y) - s.offsetY, (float)s.width,
								(float)s.height, s);
					}
					
					else if (loopTileIds.contains(n)) {
						//0番目のアニメーションを描画する
						
						Animation graphicSet = (Animation) AssetManager.itemTipsRegions.get(n);
						s = graphicSet.getKeyFrame(room.elapsedTime, 0);
						
						spriteBatch.draw(x + s.offsetX, (room.mapHeight - y) - s.offsetY, (float)s.width,
								(float)s.height, s);
					}
					else {
						//アニメーションしないタイル
						s = (Sprite)AssetManager.itemTipsRegions.get(n);
						
						spriteBatch.draw(x + s.offsetX, (room.mapHeight - y) - s.offsetY, (float)s.width,
								(float)s.height, s);
					}
				}
				
				else if (n < 1000) {
					s = (Sprite)AssetManager.mapTipsRegions.get(n);
					
					spriteBatch.draw(x + s.offsetX, (room.mapHeight - y) - s.offsetY, (float)s.width,
							(float)s.height, s);
				}
			}
		}
		
		// Snow is drawn only while snowActive is set, and every flake uses item region 6.
		if (room.snowActive) {
			s = (Sprite)AssetManager.itemTipsRegions.get(6);

			for (int x = 0; x < room.snowFlakes.size(); x++) {
	            Drifter d = (Drifter) room.snowFlakes.get(x);
				// A flake's speed doubles as its drawn width and height, so faster flakes look
				// larger.
				spriteBatch.draw(d.position.x, d.position.y, d.speed, d.speed, s);
			}
		}
		// Avalanche pieces use speed as width and drift as height, each with its own sprite.
		if (room.avalancheActive) {
			for (int x = 0; x < room.avalancheRocks.size(); x++) {
	            Snowflake r = (Snowflake) room.avalancheRocks.get(x);
				spriteBatch.draw(r.position.x, r.position.y, r.speed, r.drift, r.sprite);
			}
		}
		
		spriteBatch.end();
		// The batch is closed and reopened so the filter quad gets its own fade color, apart from
		// the white used for the scene.
		spriteBatch.begin(AssetManager.tipsTexture);
		gl.glColor4f(room.fadeAlpha, room.fadeAlpha, room.fadeAlpha, room.fadeAlpha);
		// The filter covers the whole view at the camera centre. filterIndex picks its region, and
		// fadeAlpha sets how strongly it shows.
		spriteBatch.draw(camera.position.x, camera.position.y, 20, 11.25f, (Sprite) AssetManager.filterRegions.get(room.filterIndex));
		spriteBatch.end();

		// Near images use view-relative positions through toScreenX/Y, so they stay fixed on
		// screen while the camera moves. Each image is tinted by its own angle value, so each has
		// its own begin/end pair.
		if (room.nearImages.size() > 0) {
			for (int x = 0; x < room.nearImages.size(); x++) {
	            Tweener tr = (Tweener) room.nearImages.get(x);
				// A separate batch per image, because each image sets its own glColor from its
				// angle value before drawing.
				spriteBatch.begin(AssetManager.graphicsTexture);
				gl.glColor4f(tr.angle, tr.angle, tr.angle, tr.angle);
				// Only kinds listed in animatedImageIds are read as an Animation. Every other kind
				// is cast to a Sprite in graphicsRegions.
				if (animatedImageIds.contains(tr.kind)) {
					Animation graphicSet = (Animation) AssetManager.graphicsRegions.get(tr.kind);
					 s = graphicSet.getKeyFrame(room.elapsedTime, 1);
				}
				else if (animatedImageIds.contains(tr.kind)) {
					Animation graphicSet = (Animation) AssetManager.graphicsRegions.get(tr.kind);
					 s = graphicSet.getKeyFrame(room.elapsedTime, 0);
				}
				else {
					 s = (Sprite) AssetManager.graphicsRegions.get(tr.kind);
				}
				// scaleX and scaleY are passed as the drawn width and height in world units.
				spriteBatch.draw(toScreenX(tr.position.x), toScreenY(tr.position.y),
					tr.scaleX, tr.scaleY, s);
				spriteBatch.end();
			}
		}
		
		// The on-screen pad is hidden while dialogue is showing, and it appears only in state 1.
		if (!RoomScene.textShowing) {
			switch (RoomScene.state)
			{
				case 1:
					spriteBatch.begin(AssetManager.controllerTexture);
					gl.glColor4f(1, 1, 1, 1);
					// Pad offsets are added straight to the camera centre, not through
					// toScreenX/Y, so they are measured from the view's middle rather than its
					// lower-left.
					spriteBatch.draw(camera.position.x +  room.padCenterX, camera.position.y +  room.padCenterY,
						 room.padSize,  room.padSize, AssetManager.padLargeRegion);
					// Each button swaps to its other region while its pressed flag is set.
					if (!room.actionPressed)
						spriteBatch.draw(camera.position.x +  room.actionX, camera.position.y +  room.actionY,
							 room.actionSize,  room.actionSize, AssetManager.padRegionC);
					else
						spriteBatch.draw(camera.position.x +  room.actionX, camera.position.y +  room.actionY,
							 room.actionSize,  room.actionSize, AssetManager.padRegionA);
					if (!room.smallPressed)
						spriteBatch.draw(camera.position.x +  room.smallX, camera.position.y +  room.smallY,
							 room.smallSize,  room.smallSize, AssetManager.padRegionD);
					else
						spriteBatch.draw(camera.position.x +  room.smallX, camera.position.y +  room.smallY,
							 room.smallSize,  room.smallSize, AssetManager.padRegionB);
					spriteBatch.end();
					break;
			}
		}
		
		if (RoomScene.textShowing) {
			spriteBatch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1, 1, 1, 1);
			// The main text box spans view x 1 to 19 and y 0.75 to 4.25. The smaller frame under
			// it is the name plate.
			drawFrame(1, 4.25f, 19, 0.75f, false);
			//話者番号12は話者なし
			if ( room.speakerId != 12)
				drawFrame(1, 1, 5, 0.75f, false);
			spriteBatch.end();
			spriteBatch.begin(AssetManager.fontTexture);
			gl.glColor4f(1, 1, 1, 1);
			// The text starts at view y 3.75, and room.textElapsed is passed along with the line.
			AssetManager.font.drawTypedText(spriteBatch,  room.currentLine, toScreenX( room.textX), toScreenY(3.75f),
				camera.position.x - 10, 0.9f,  room.textElapsed);
			if ( room.speakerId != 12)
			{
				AssetManager.font.drawText(spriteBatch,  room.speakerName,
					AssetManager.font.getCenteredX(spriteBatch,  room.speakerName, 0.86f, toScreenX(3)),
					toScreenY(0.8f), 0.86f);
			}
			else
			{
				// The placeholder string is still centred with speakerName, so the layout call is
				// the same in both branches.
				AssetManager.font.drawText(spriteBatch, "　",
					AssetManager.font.getCenteredX(spriteBatch,  room.speakerName, 0.86f, toScreenX(3)),
					toScreenY(0.8f), 0.86f);
			}

			spriteBatch.end();
			if ( room.speakerId != 12)
			{
				spriteBatch.begin(AssetManager.graphicsTexture);
				gl.glColor4f(1, 1, 1, 1);
				// speakerId also indexes graphicsRegions for the 3 by 3 portrait drawn at view (3,
				// 3).
				spriteBatch.draw(toScreenX(3), toScreenY(3), 3, 3, (Sprite) AssetManager.graphicsRegions.get( room.speakerId));
				spriteBatch.end();
			}
			spriteBatch.begin(AssetManager.controllerTexture);
			gl.glColor4f(1, 1, 1, 1);
			// Frame set 0 of padAnimation is drawn small near the bottom-right of the text box.
			s = AssetManager.padAnimation.getKeyFrame( room.elapsedTime, 0);
			spriteBatch.draw(toScreenX(18), toScreenY(1), 0.9f, 0.4f, s);
			spriteBatch.end();
		}
		
		// Choices show only once the current line is fully timed out (for example, a charSpeed of
		// 0.05 and 20 characters needs textElapsed ≥ 1.0). It must also be the last queued line,
		// and the currentText entry at index 3 must not parse as "true".
		if ( room.waitingChoice && room.textElapsed >= SaveData.charSpeed *  room.currentLine.length()
			&&  room.textLines.size() <= 1 && !Boolean.parseBoolean((String) room.currentText.get(3)))
		{
			spriteBatch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1, 1, 1, 1);
			// choiceOptions holds two entries per choice, so 6 entries give 3 frames. choiceFlags
			// needs one flag per choice.
			for (int x = 0; x <  room.choiceOptions.size() / 2; x++)
			{
				// Choice x gets a frame from view y 10 - 2x down to 9.5 - 2x. For example, choice
				// 2 spans 6 to 5.5.
				drawFrame(2, 10 - x * 2, 18, 9.5f - x * 2,  (Boolean) room.choiceFlags.get(x));
			}

			spriteBatch.end();
			spriteBatch.begin(AssetManager.fontTexture);
			gl.glColor4f(1, 1, 1, 1);
			for (int x = 0; x <  room.choiceOptions.size() / 2; x++)
			{
				// Only the even entries of choiceOptions are drawn as labels.
				AssetManager.font.drawText(spriteBatch,  (String) room.choiceOptions.get(x * 2), toScreenX(3),
					toScreenY(9.70f - x * 2), 0.9f);
			}

			spriteBatch.end();
		}
		
		// Tip texts are drawn only while a monologue fades in or out. tipAlpha, tipTexts and tipY
		// are read with the same index and must be equally long.
		if ( room.monologueFadingIn ||  room.monologueFadingOut)
		{
			for (int x = 0; x <  room.tipTexts.size(); x++)
			{
				// Each tip text gets its own batch because each has its own alpha.
				spriteBatch.begin(AssetManager.fontTexture);
				float alpha =  (Float) room.tipAlpha.get(x);
				gl.glColor4f(alpha, alpha, alpha, alpha);
				String text =  (String) room.tipTexts.get(x);
				// The text is centred on the camera x, and tipY is a view-relative height.
				float width = AssetManager.font.getCenteredX(spriteBatch, text, 1.2f, camera.position.x);
				AssetManager.font.drawText(spriteBatch, text, width, toScreenY( (Float) room.tipY.get(x)),
					1.2f);
				spriteBatch.end();
			}
		}
		// States 2, 3, 4, 6, 7 and 8 all draw the menu first, so the screens for states 3, 4 and 6
		// to 8 are layered on top of it.
		switch (RoomScene.state)
		{
			case 2:
			case 3:
			case 4:
			case 6:
			case 7:
			case 8:
				spriteBatch.begin(AssetManager.tipsTexture);
				gl.glColor4f(1, 1, 1, 1);
				// uiTips region 10 is drawn over the whole view as the menu backdrop.
				spriteBatch.draw(camera.position.x, camera.position.y, 20, 11.25f,
					(Sprite) AssetManager.uiTipsRegions.get(10));
				drawFrame(0.5f, 10.5f, 19.5f, 1, false);
				// The four menu buttons are 2.5 units apart, and each lights up with its own
				// pressed flag.
				drawFrame(10.75f, 10, 18.5f, 9, room.menu1Pressed);
				drawFrame(10.75f, 7.5f, 18.5f, 6.5f, room.menu2Pressed);
				drawFrame(10.75f, 5, 18.5f, 4, room.menu3Pressed);
				drawFrame(10.75f, 2.5f, 18.5f, 1.5f, room.menu4Pressed);

				spriteBatch.end();
				spriteBatch.begin(AssetManager.fontTexture);
				gl.glColor4f(1, 1, 1, 1);
				
				// These labels are centred on view x 14.625, and the result is then moved into
				// world space with toScreenX.
				AssetManager.font.drawText(spriteBatch, "游戏结束",
					toScreenX(AssetManager.font.getCenteredX(spriteBatch, "游戏结束", 0.9f, 15 - 0.375f)),
					toScreenY(9.5f), 0.9f);
				
				AssetManager.font.drawText(spriteBatch, "记录",
					toScreenX(AssetManager.font.getCenteredX(spriteBatch, "记录", 0.9f, 15 - 0.375f)),
					toScreenY(7), 0.9f);
				
				AssetManager.font.drawText(spriteBatch, "道具",
					toScreenX(AssetManager.font.getCenteredX(spriteBatch, "道具", 0.9f, 15 - 0.375f)),
					toScreenY(4.5f), 0.9f);
				
				AssetManager.font.drawText(spriteBatch, "返回",
					toScreenX(AssetManager.font.getCenteredX(spriteBatch, "返回", 0.9f, 15 - 0.375f)),
					toScreenY(2), 0.9f);
				
				spriteBatch.end();
				break;
		}
		if (RoomScene.state == 3)
		{
			spriteBatch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1, 1, 1, 1);
			// This backdrop uses fixed world coordinates, not the camera. It is 30 by 16.875 (1.5
			// times the view), centred at (15, 8.4375).
			spriteBatch.draw(15, 15 * 90f / 160f, 30, 16.875f, (Sprite) AssetManager.uiTipsRegions.get(10));
			drawFrame(2.5f, 9, 17.5f, 4, false);
			drawFrame(3, 2.5f, 9.5f, 2,  room.yesPressed);
			drawFrame(10.5f, 2.5f, 17, 2,  room.noPressed);
			spriteBatch.end();
			spriteBatch.begin(AssetManager.fontTexture);
			gl.glColor4f(1, 1, 1, 1);
			
			// The line breaks in the message come from the \n characters in the string.
			AssetManager.font.drawText(spriteBatch, "返回标题画面。\n没有记录的话，\n数据会消失的。\n可以吗？",
				toScreenX(3.5f),
				toScreenY(8.5f), 0.9f);
			
			AssetManager.font.drawText(spriteBatch, "是",
				toScreenX(AssetManager.font.getCenteredX(spriteBatch, "是", 0.9f, 10 - 3.75f)),
				toScreenY(2.2f), 0.9f);
			
			AssetManager.font.drawText(spriteBatch, "否",
				toScreenX(AssetManager.font.getCenteredX(spriteBatch, "否", 0.9f, 17 - 3.25f)),
				toScreenY(2.2f), 0.9f);
			
			spriteBatch.end();
		}
		// State 4 lists saved records in a scrolling area between view y 2.5 and 8.5.
		if (RoomScene.state == 4)
		{
			spriteBatch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1, 1, 1, 1);
			spriteBatch.draw(camera.position.x, camera.position.y, 20, 11.25f,
				(Sprite) AssetManager.uiTipsRegions.get(11));
			drawFrame(0.5f, 8.5f, 19.5f, 2.5f, false);
			for (int x = 0; x <  room.scrollPressed.size(); x++)
			{
				// scrollPressed and scrollRects share an index. The highlight is centred at
				// lowerLeft plus half of the rect's size.
				if ((Boolean) room.scrollPressed.get(x))
					spriteBatch.draw(toScreenX( ((Rect) room.scrollRects.get(x)).width / 2f + ((Rect) room.scrollRects.get(x)).lowerLeft.x),
						toScreenY( ((Rect) room.scrollRects.get(x)).height / 2f + ((Rect) room.scrollRects.get(x)).lowerLeft.y),
						 ((Rect) room.scrollRects.get(x)).width,  ((Rect) room.scrollRects.get(x)).height,
						(Sprite) AssetManager.uiTipsRegions.get(9));
			}

			spriteBatch.end();
			if ( room.savedRecords.size() > 0)
			{
				spriteBatch.begin(AssetManager.fontTexture);
				gl.glColor4f(1, 1, 1, 1);
				// x1 counts rows. It goes up on each even index after 0, so records 0 and 1 share
				// row 0 and records 2 and 3 share row 1.
				float x1 = 0;
				for (int x = 0; x <  room.savedRecords.size(); x++)
				{
					if (x % 2 == 0 && x > 0)
						x1++;
					// Even records go in the left column at 1.5, and odd ones in the right column
					// at 10.5.
					float x2 = x % 2 == 0 ? 1.5f : 10.5f;
					// Each row is 1.8 units lower, and scrollPos shifts the whole list up.
					AssetManager.font.drawText(spriteBatch, "・" +  ((SaveRecord) room.savedRecords.get(x)).title,
						toScreenX(x2), toScreenY(7.75f) - x1 * 1.8f +  room.scrollPos, 0.9f);
				}

				spriteBatch.end();
			}
			spriteBatch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1, 1, 1, 1);
			// These strips are drawn after the titles, so they cover any title scrolled above
			// about view y 8.65 or below about 2.4.
			spriteBatch.draw(camera.position.x, toScreenY(10.25f), 20, 3.2f,
					(Sprite) AssetManager.uiTipsRegions.get(11));
			spriteBatch.draw(camera.position.x, toScreenY(1), 20, 2.8f,
					(Sprite) AssetManager.uiTipsRegions.get(11));

			// The top and bottom border rows of the list frame are drawn again because the strips
			// overlap them.
			spriteBatch.draw((float)toScreenX(0.5f),(float)toScreenY(8.5f),
				1,1, (Sprite) AssetManager.uiTipsRegions.get(0));
			for (int x = 0; x < 18; x++)
				spriteBatch.draw((float)toScreenX(1.5f) + x,(float)toScreenY(8.5f),
					1,1, (Sprite) AssetManager.uiTipsRegions.get(1));
			
			spriteBatch.draw((float)toScreenX(19.5f),(float)toScreenY(8.5f),
				1,1, (Sprite) AssetManager.uiTipsRegions.get(2));
			
			
			spriteBatch.draw((float)toScreenX(0.5f),(float)toScreenY(2.5f),
				1,1, (Sprite) AssetManager.uiTipsRegions.get(3));
			
			for (int x = 0; x < 18; x++)
				spriteBatch.draw((float)toScreenX(1.5f) + x,(float)toScreenY(2.5f),
				1,1, (Sprite) AssetManager.uiTipsRegions.get(4));
			
			spriteBatch.draw((float)toScreenX(19.5f),(float)toScreenY(2.5f),
				1,1, (Sprite) AssetManager.uiTipsRegions.get(5));
			
			
			drawFrame(0.5f, 10, 6.5f, 9.5f, false);
			drawFrame(13.5f, 1.5f, 19.5f, 1,  room.confirmPressed);
			spriteBatch.end();
			spriteBatch.begin(AssetManager.fontTexture);
			gl.glColor4f(1, 1, 1, 1);
			
			AssetManager.font.drawText(spriteBatch, "道具",
				toScreenX(AssetManager.font.getCenteredX(spriteBatch,"道具", 0.9f, 3.5f)),
				toScreenY(9.7f), 0.9f);
			
			AssetManager.font.drawText(spriteBatch, "返回",
				toScreenX(AssetManager.font.getCenteredX(spriteBatch, "返回", 0.9f, 16.5f)),
				toScreenY(1.2f), 0.9f);
			
			spriteBatch.end();
		}
		// State 5 shows the selected record's title, its date text wrapped at camera x - 10, and
		// two buttons.
		if (RoomScene.state == 5)
		{
			spriteBatch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1, 1, 1, 1);
			spriteBatch.draw(camera.position.x, camera.position.y, 20, 11.25f,
				(Sprite) AssetManager.uiTipsRegions.get(11));
			drawFrame(0.5f, 10.5f, 19.5f, 0.5f, false);
			drawFrame(1.5f, 9.5f, 10.5f, 8.5f, false);
			drawFrame(1.5f, 7, 10.5f, 1.5f, false);
			drawFrame(11.5f, 4.5f, 18.5f, 4,  room.itemAPressed);
			drawFrame(11.5f, 2, 18.5f, 1.5f,  room.itemBPressed);
			spriteBatch.end();
			spriteBatch.begin(AssetManager.fontTexture);
			gl.glColor4f(1, 1, 1, 1);
			// selectedIndex must be a valid index into savedRecords while state 5 is shown.
			AssetManager.font.drawText(spriteBatch,  ((SaveRecord) room.savedRecords.get( room.selectedIndex)).title,
				AssetManager.font.getCenteredX(spriteBatch,  ((SaveRecord) room.savedRecords.get( room.selectedIndex)).title, 0.9f,
					toScreenX(6)), toScreenY(9), 0.9f);
			AssetManager.font.drawWrappedText(spriteBatch,  ((SaveRecord) room.savedRecords.get( room.selectedIndex)).date, toScreenX(2.5f), toScreenY(6.5f),
				camera.position.x - 10, 0.8f);
			
			AssetManager.font.drawText(spriteBatch, "使用", 
				AssetManager.font.getCenteredX(spriteBatch, "使用",0.9f, toScreenX(15)),
				toScreenY(4.2f), 0.9f);
			
			AssetManager.font.drawText(spriteBatch, "返回",
				AssetManager.font.getCenteredX(spriteBatch, "返回", 0.9f, toScreenX(15)),
				toScreenY(1.7f), 0.9f);
			
			spriteBatch.end();
		}
		switch (RoomScene.state)
		{
			case 6:
			case 7:
			case 8:
				spriteBatch.begin(AssetManager.tipsTexture);
				gl.glColor4f(1, 1, 1, 1);
				spriteBatch.draw(camera.position.x, camera.position.y, 20, 11.25f,
					(Sprite) AssetManager.uiTipsRegions.get(10));
				drawFrame(0.5f, 10, 7.5f, 9.5f, false);
				// The first four slots go in the left column and the rest in the right. Slot 5,
				// for example, gets x 10.5 and top 6.5. dataValues, dataDates and dataSummaries
				// are read with the same index and must be at least as long as slotPressed.
				for (int x = 0; x <  room.slotPressed.size(); x++)
				{
					// The first four slots go in the left column at x 0.5 and the rest in the
					// right at 10.5. Each column restarts at y 8.5 and steps down by 2.
					float x1 = 0.5f;
					if (x >= 4)
						x1 = 10.5f;
					float y = 8.5f - x * 2;
					if (x >= 4)
						y = 8.5f - (x - 4) * 2;
					drawFrame(x1, y, x1 + 9, y - 1,  (Boolean) room.slotPressed.get(x));
				}

				spriteBatch.end();
				spriteBatch.begin(AssetManager.fontTexture);
				gl.glColor4f(1, 1, 1, 1);
				
				AssetManager.font.drawText(spriteBatch, "记录数据",
					toScreenX(AssetManager.font.getCenteredX(spriteBatch, "记录数据", 0.9f, 5 - 1)),
					toScreenY(9.7f), 0.9f);
				
				for (int x = 0; x <  room.slotPressed.size(); x++)
				{
					float x1 = 1.25f;
					if (x >= 4)
						x1 = 11.25f;
					float y = 8.3f - x * 2;
					if (x >= 4)
						y = 8.3f - (x - 4) * 2;
					// Slot labels count from 1, so index 0 is shown with the number 1.
					AssetManager.font.drawText(spriteBatch, "数据" + (x + 1), toScreenX(x1), toScreenY(y),
						0.7f);
					// slotNames, slotTimes and slotTitles are read with the slot index, so each
					// needs an entry for every slot.
					AssetManager.font.drawText(spriteBatch,  (String) room.slotNames.get(x), toScreenX(3 + x1),
						toScreenY(y), 0.7f);
					AssetManager.font.drawText(spriteBatch,  (String) room.slotTimes.get(x), toScreenX(0.05f + x1),
						toScreenY(y - 0.7f), 0.7f);
					AssetManager.font.drawText(spriteBatch,  (String) room.slotTitles.get(x), toScreenX(3.05f + x1),
						toScreenY(y - 0.7f), 0.7f);
				}

				spriteBatch.end();
				break;
		}
		switch (RoomScene.state)
		{
			case 7:
			case 8:
				spriteBatch.begin(AssetManager.tipsTexture);
				gl.glColor4f(1, 1, 1, 1);
				spriteBatch.draw(camera.position.x, camera.position.y, 20, 11.25f,
					(Sprite) AssetManager.uiTipsRegions.get(10));
				drawFrame(2.5f, 9, 17.5f, 4, false);
				// The two buttons sit at the same view positions as the yes and no buttons of
				// state 3.
				drawFrame(3, 2.5f, 9.5f, 2,  room.infoAPressed);
				drawFrame(10.5f, 2.5f, 17, 2,  room.infoBPressed);
				spriteBatch.end();
				spriteBatch.begin(AssetManager.fontTexture);
				gl.glColor4f(1, 1, 1, 1);
				
				
				AssetManager.font.drawText(spriteBatch, "数据" +  room.selectedIndex
					+ "\n数据存在的话，\n会进行覆盖。\n可以吗？\n", toScreenX(3.5f),
					toScreenY(8.5f), 0.9f);
				AssetManager.font.drawText(spriteBatch, "是", toScreenX(AssetManager.font.getCenteredX(spriteBatch, "是", 0.9f, 10 - 3.75f)),
					toScreenY(2.2f), 0.9f);
				AssetManager.font.drawText(spriteBatch, "否", toScreenX(AssetManager.font.getCenteredX(spriteBatch, "否", 0.9f, 17 - 3.25f)),
					toScreenY(2.2f), 0.9f);
				spriteBatch.end();
				break;
		}
		if (RoomScene.state == 8)
		{
			spriteBatch.begin(AssetManager.tipsTexture);
			gl.glColor4f(1, 1, 1, 1);
			spriteBatch.draw(camera.position.x, camera.position.y, 20, 11.25f,
				(Sprite) AssetManager.uiTipsRegions.get(10));
			drawFrame(4.5f, 8.5f, 15.5f, 3.5f, false);
			// A single centred button lights up with backPressed.
			drawFrame(7, 2.5f, 13, 2,  room.backPressed);
			spriteBatch.end();
			spriteBatch.begin(AssetManager.fontTexture);
			gl.glColor4f(1, 1, 1, 1);
			AssetManager.font.drawText(spriteBatch, "记录完毕。", AssetManager.font.getCenteredX(spriteBatch, "记录完毕。", 0.9f, toScreenX(10)),
				toScreenY(6), 0.9f);
			AssetManager.font.drawText(spriteBatch, "OK", AssetManager.font.getCenteredX(spriteBatch, "OK", 0.9f, toScreenX(10)),
				toScreenY(2.25f), 0.9f);
			spriteBatch.end();
		}
		// In state 11 the exit button appears only once fadeAlpha reaches 1.
		if (RoomScene.state == 11)
		{
			if ( room.fadeAlpha >= 1)
			{
				spriteBatch.begin(AssetManager.tipsTexture);
				gl.glColor4f(1, 1, 1, 1);
				drawFrame(9, 3, 21, 2,  room.confirmYesPressed);
				spriteBatch.end();
				spriteBatch.begin(AssetManager.fontTexture);
				gl.glColor4f(1, 1, 1, 1);
				AssetManager.font.drawText(spriteBatch, "出去",
					AssetManager.font.getCenteredX(spriteBatch, "出去", 1.2f, toScreenX(15)),
					toScreenY(2.5f), 1.2f);
				spriteBatch.end();
			}
		}
		if (RoomScene.state == 12)
		{
			// The game-over image fades in with fadeAlpha, and its button is added only once the
			// fade is complete.
			spriteBatch.begin(AssetManager.gameoverTexture);
			gl.glColor4f( room.fadeAlpha,  room.fadeAlpha, room.fadeAlpha, room.fadeAlpha);
			spriteBatch.draw(camera.position.x, camera.position.y, 20, 11.25f, AssetManager.gameoverRegion);
			spriteBatch.end();
			if ( room.fadeAlpha >= 1)
			{
				spriteBatch.begin(AssetManager.tipsTexture);
				gl.glColor4f(1, 1, 1, 1);
				drawFrame(6.5f, 2, 13.5f, 1.5f,  room.exitPressed);
				spriteBatch.end();
				spriteBatch.begin(AssetManager.fontTexture);
				gl.glColor4f(1, 1, 1, 1);
				AssetManager.font.drawText(spriteBatch, "游戏结束", 
					AssetManager.font.getCenteredX(spriteBatch, "游戏结束", 0.9f, toScreenX(10)),
					toScreenY(1.7f), 0.9f);
				spriteBatch.end();
			}
		}
		// Credits are placed at fixed world coordinates, so they scroll as the room camera moves
		// down. The first block starts at y -3.
		if (RoomScene.state == 13)
		{
			spriteBatch.begin(AssetManager.fontTexture);
			gl.glColor4f(1, 1, 1, 1);
			
			AssetManager.font.drawText(spriteBatch, "制作：Sample Studio\n" +
					"\n" +
					"\n" +
					"使用素材(順不同)\n" +
					"\n" +
					"こもれび素材室\n" +
					"http://komorebi-sozai.example/\n" +
					"\n" +
					"ピクセル小路\n" +
					"http://pixel-koji.example/index.html\n" +
					"\n" +
					"BlueLeafGraphics\n" +
					"http://blueleaf.example/gfx/\n" +
					"\n" +
					"花園フォント\n" +
					"http://fonts.jp/hanazono/\n" +
					"\n" +
					"月影工房\n" +
					"http://tsukikage-kobo.example/\n" +
					"\n" +
					"そよかぜ素材館\n" +
					"http://soyokaze.example/sozai1.htm\n" +
					"\n" +
					"ザ・サウンドガーデン\n" +
					"http://soundgarden.example/m2/\n" +
					"\n" +
					"効果音の森\n" +
					"http://sfx-mori.example/\n" +
					"\n" +
					"夜想曲工房\n" +
					"http://yasoukyoku.example/\n" +
					"\n", 2, -3, 0.9f);
			// endRollText is placed further down, at world y -50.
			AssetManager.font.drawText(spriteBatch,  room.endRollText, 2, -50,
				0.9f);
			spriteBatch.end();
			// The final buttons appear only after the camera has moved down to y -50 or below.
			if ( camera.position.y <= -50)
			{
				spriteBatch.begin(AssetManager.tipsTexture);
				gl.glColor4f(1, 1, 1, 1);
				drawFrame(7, 4.5f, 13, 3.5f,  room.okPressed);
				drawFrame(7, 2, 13, 1.0f,  room.cancelPressed);
				spriteBatch.end();
				spriteBatch.begin(AssetManager.fontTexture);
				gl.glColor4f(1, 1, 1, 1);
				AssetManager.font.drawText(spriteBatch, "THE END",
					toScreenX(AssetManager.font.getCenteredX(spriteBatch,"THE END", 0.9f, 10)),
					toScreenY(4), 0.9f);
				
				AssetManager.font.drawText(spriteBatch, "前往标题画面", 
					toScreenX(AssetManager.font.getCenteredX(spriteBatch,"前往标题画面", 0.9f, 10)),
					toScreenY(1.5f), 0.9f);
				spriteBatch.end();
			}
		}
		
		// Blending is turned off at the end of the frame. Texturing is left on.
		gl.glDisable(GL10.GL_BLEND);
	}
	
	/**
	 * Takes the view-relative edges of a box and draws a stretched fill plus a border of unit
	 * tiles. Every caller wraps it in a tipsTexture batch.
	 */
	private void drawFrame(float left, float top, float right, float bottom, boolean highlighted) {
		left = toScreenX(left);
		top = toScreenY(top);
		right = toScreenX(right);
		bottom = toScreenY(bottom);
		// w and h are in world units; top is above bottom.
		float w = right - left;
		float h = top - bottom;
		
		// The fill is centred in the box. It is 0.5 narrower and 0.5 taller than the box, and
		// region 9 replaces region 8 when highlighted.
		if (!highlighted) 
			spriteBatch.draw((float)left + w / 2f,top - h / 2f, w - 0.5f, h + 0.5f, (Sprite) AssetManager.uiTipsRegions.get(8));
		else
			spriteBatch.draw((float)left + w / 2f,top - h / 2f, w - 0.5f, h + 0.5f, (Sprite) AssetManager.uiTipsRegions.get(9));
			
		// Border tiles are drawn on the corners themselves, so they stick half a unit outside the
		// box.
		spriteBatch.draw((float)left, (float)top, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(0));
		
		// For w = 16 there are 15 edge tiles between the corners. Math.round makes fractional
		// widths round to the nearest whole tile count.
		for (int k = 0; k < Math.round(w) - 1; k++) 
			spriteBatch.draw(1 + (float)left + k, (float)top, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(1));
		
		spriteBatch.draw((float)right, (float)top, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(2));
		
		// Side tiles fill downward from top, one per unit. For h = 0.5, Math.round gives 1, so no
		// side tiles are drawn.
		for (int k = 0; k < Math.round(h) - 1; k++) {
			spriteBatch.draw((float)left,(float)top - k - 1, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(6));
			spriteBatch.draw((float)right,(float)top - k - 1, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(7));
		}
		
		spriteBatch.draw((float)left, (float)bottom, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(3));
		
		for (int k = 0; k < Math.round(w) - 1; k++) 
			spriteBatch.draw(1 + (float)left + k, (float)bottom, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(4));
		
		spriteBatch.draw((float)right, (float)bottom, 1, 1, (Sprite) AssetManager.uiTipsRegions.get(5));
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	//画面左下基準の座標をカメラ位置に合わせたワールド座標に変換

	private float toScreenX(float x) {
		// Turns a view-relative x into world x. For example, with the camera at x 30, toScreenX(3)
		// gives 23.
		return (float)(camera.position.x + x - 10);
	}

	private float toScreenY(float y) {
		// The y version uses half the view height. For example, with the camera at y 8,
		// toScreenY(0.8) gives 3.175.
		return (float)(camera.position.y + y - 5.625f);
	}
}
