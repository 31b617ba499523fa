/*
 * Moves and animates one character on a half-unit grid, driven either by direct input (the move,
 * run and snap methods) or by text commands parsed in runCommand. Inputs and commands only set
 * velocity, targets and flags; update must run each frame to apply velocity, clamp the actor at
 * targets, finish snaps, arcs and effects, and pick the sprite frame. The direction field is
 * shared by all of these: it selects frames, decides which way relative commands go, and tells
 * snapping which axis to stop. Positive velocity.y moves down, towards direction 5.
 */
package jp.cysara.character;

import java.util.ArrayList;

import jp.cysara.framework.core.gl.Animation;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.Entity;
import jp.cysara.framework.core.math.Rect;
import jp.cysara.framework.core.util.path.GridPoint;
import jp.cysara.ghostlodge.AssetManager;

public class Actor extends Entity {
	/**
	 * Side of the square overlay and effect rects, and how far the bounds' lower edge sits below
	 * position.
	 */
	final float bodySize = 0.4f;

	public boolean emoting;
	/**
	 * Seconds since the current emote or talk began; update ends it at 0.5.
	 */
	float effectTimer;
	public boolean talking;
	public String talkText;
	public boolean climbing;
	public boolean landed;
	public boolean stopped;
	public boolean blocked;
	public boolean moving;
	public boolean stepping;
	public boolean snapping;
	/**
	 * One coordinate only: y when heading 5 or 6, x when heading 7 or 8.
	 */
	float snapTarget;
	public boolean running;
	/**
	 * Each pending flag marks an axis still travelling towards targetX or targetY; a move or
	 * homing run ends only when all four are false.
	 */
	boolean pendingRight;
	boolean pendingLeft;
	boolean pendingUp;
	boolean pendingDown;
	float targetX;
	float targetY;
	/**
	 * Stopped direction taken on when a scripted move reaches its target.
	 */
	int nextDirection;

	// ターゲット座標までの滑走移動
	public boolean homing;

	/**
	 * When set, update picks the facing opposite to the velocity, so the actor walks backwards.
	 */
	public boolean reversed;
	// 1-4 停止(下・上・左・右)、5-8 移動中(下・上・左・右)
	public int direction;
	public int stance;
	public float time;
	float lastTime;
	public Sprite animation;

	/**
	 * Arc state from the "angle" command: progress advances by arcStep per update, from
	 * arcStartTime until it passes arcEnd.
	 */
	boolean arcActive;
	float arcStartTime;
	float arcStep;
	float arcEnd;
	float arcSpeed;
	boolean arcReversed;

	public float arcProgress;

	public float footOffset;

	int frameIndex;
	public float halfWidth;
	public float halfHeight;
	public Rect body;
	public Rect overlay;
	public Rect effectSprite;
	public float runSpeed;

	/**
	 * dir must be 1 to 8, because selectFrame only sets animation for those values and footOffset
	 * reads animation.height.
	 */
	public Actor(float x, float y, float width, float height, int characterId, int dir,
			int stance) {
		super(x, y, width, height);

		this.type = characterId;
		this.direction = dir;
		this.stance = stance;
		halfWidth = width / 2;
		halfHeight = height / 2;

		body = new Rect(x, y, 0.5f, 0.5f);
		overlay = new Rect(x, y, bodySize, bodySize);

		// Same per-direction overlay offsets that update applies to walking directions 5 to 8.
		switch (dir) {
		case 1:
		case 5:
			overlay.lowerLeft.set(position).add(-0.25f, 0);
			break;
		case 2:
		case 6:
			overlay.lowerLeft.set(position).sub(0.25f, 0.65f);
			break;
		case 3:
		case 7:
			overlay.lowerLeft.set(position).sub(0.65f, 0.5f);
			break;
		case 4:
		case 8:
			overlay.lowerLeft.set(position).add(0.25f, -0.5f);
			break;
		}

		// -10000 parks the effect rect off screen until an emote or talk places it.
		effectSprite = new Rect(-10000, -10000, bodySize, bodySize);
		runSpeed = (float) 4;

		selectFrame();
		footOffset = (animation.height / 2f) - 0.5f;
	}

	/**
	 * Frame index is base 1 + 4 × (type − 1), plus 0 for up, 1 for left, 2 for right, 3 for down,
	 * plus 20 × (stance − 1). For example type 2, direction 7, stance 3 gives 5 + 1 + 40 = 46.
	 * Only types 1 to 11 and stances 2 to 4 add a base or shift.
	 */
	private void selectFrame() {
		// キャラごとに4コマ(向き別)、衣装ごとに20ずらす
		switch (type) {
		case 1:
			frameIndex = 1;
			break;
		case 2:
			frameIndex = 5;
			break;
		case 3:
			frameIndex = 9;
			break;
		case 4:
			frameIndex = 13;
			break;
		case 5:
			frameIndex = 17;
			break;
		case 6:
			frameIndex = 21;
			break;
		case 7:
			frameIndex = 25;
			break;
		case 8:
			frameIndex = 29;
			break;
		case 9:
			frameIndex = 33;
			break;
		case 10:
			frameIndex = 37;
			break;
		case 11:
			frameIndex = 41;
			break;
		}

		switch (direction) {
		case 1:
		case 5:
			frameIndex += 3;
			break;
		case 3:
		case 7:
			frameIndex += 1;
			break;
		case 4:
		case 8:
			frameIndex += 2;
			break;
		}

		switch (stance) {
		case 2:
			frameIndex += 20;
			break;
		case 3:
			frameIndex += 40;
			break;
		case 4:
			frameIndex += 60;
			break;
		}

		// Stopped directions always show the key frame at time 0, while walking directions pass
		// the actor's accumulated time so the walk cycle advances.
		switch (direction) {
		case 1:
		case 2:
		case 3:
		case 4:
			// 停止アニメーション。0フレーム目のみ。
			animation = ((Animation) AssetManager.charaTipsRegions.get(frameIndex)).getKeyFrame(0, 1);
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			// 歩きアニメーション。
			animation = ((Animation) AssetManager.charaTipsRegions.get(frameIndex)).getKeyFrame(time, 0);
			break;
		}
	}

	/**
	 * Order matters: facing from velocity, target clamping, arc, homing, then applying velocity,
	 * then snap checks. Target clamps therefore act on the update after the position crossed the
	 * target.
	 */
	public void update(float deltaTime) {

		// 速度から向きを決める。reversedなら逆向き
		if (velocity.x > 0) {
			if (!reversed)
				direction = 8;
			else
				direction = 7;
		} else if (velocity.x < 0) {
			if (!reversed)
				direction = 7;
			else
				direction = 8;
		}

		// The vertical check runs second, so with both axes moving the vertical facing wins.
		if (velocity.y > 0) {
			if (!reversed)
				direction = 5;
			else
				direction = 6;
		} else if (velocity.y < 0) {
			if (!reversed)
				direction = 6;
			else
				direction = 5;
		}

		// 速度による移動
		if (moving) {
			// ターゲット座標を通り過ぎたら補正して止める、剛体の移動ルーチン
			if (pendingRight && position.x >= targetX) {
				pendingRight = false;
				position.x = targetX;
				velocity.x = 0;
			}

			if (pendingLeft && position.x <= targetX) {
				pendingLeft = false;
				position.x = targetX;
				velocity.x = 0;
			}

			if (pendingDown && position.y >= targetY) {
				pendingDown = false;
				position.y = targetY;
				velocity.y = 0;
			}

			if (pendingUp && position.y <= targetY) {
				pendingUp = false;
				position.y = targetY;
				velocity.y = 0;
			}

			// ターゲットに到達したら停止
			if (!pendingRight && !pendingLeft && !pendingDown && !pendingUp) {
				// Moves end in the stopped direction from the command and drop reversed and
				// stepping, which runCommand may have set.
				direction = nextDirection;
				moving = false;
				reversed = false;
				stepping = false;
			}
		}

		// アークターンの移動
		if (arcActive && time >= arcStartTime) {
			// position.y falls by arcSpeed each update, so the actor rises a fixed amount per step
			// while the arc lasts.
			arcProgress += arcStep;
			position.y -= arcSpeed;

			// arcReversed lets a negative arcStep count down to arcEnd.
			if (!arcReversed && arcProgress >= arcEnd) {
				arcProgress = arcEnd;
				arcActive = false;
			} else if (arcReversed && arcProgress <= arcEnd) {
				arcProgress = arcEnd;
				arcActive = false;
			}
		}

		// 滑走移動
		if (homing) {
			// ターゲット座標を通り過ぎたら補正して止める、剛体の移動ルーチン
			if (pendingRight && position.x >= targetX) {
				pendingRight = false;
				position.x = targetX;
				velocity.x = 0;
			}

			if (pendingLeft && position.x <= targetX) {
				pendingLeft = false;
				position.x = targetX;
				velocity.x = 0;
			}

			if (pendingDown && position.y >= targetY) {
				pendingDown = false;
				position.y = targetY;
				velocity.y = 0;
			}
			if (pendingUp && position.y <= targetY) {
				pendingUp = false;
				position.y = targetY;
				velocity.y = 0;
			}
			// ターゲットに到達したら停止
			if (!pendingRight && !pendingLeft && !pendingDown && !pendingUp) {
				// Unlike a scripted move, homing leaves direction and reversed unchanged when it
				// ends.
				homing = false;
			}
		}

		position.add(velocity.x * deltaTime, velocity.y * deltaTime);
		// Bounds, body and overlay follow position every update; body is a 0.5-square whose top
		// edge is at position.y, centred on x.
		bounds.lowerLeft.set(position).sub(halfWidth, bodySize);
		body.lowerLeft.set(position).sub(0.25f, 0.5f);

		// スナップ位置に達したら止めて停止向きに戻す
		switch (direction) {
		case 5:
			overlay.lowerLeft.set(position).add(-0.25f, 0);

			// Snap ends once the heading coordinate reaches snapTarget: both velocities become
			// zero and walking 5 to 8 becomes stopped 1 to 4.
			if (snapping && position.y >= snapTarget) {
				velocity.y = 0;
				velocity.x = 0;
				position.y = snapTarget;
				direction = 1;
				snapping = false;
			}
			break;
		case 6:
			overlay.lowerLeft.set(position).sub(0.25f, 0.65f);

			if (snapping && position.y <= snapTarget) {
				velocity.y = 0;
				velocity.x = 0;
				position.y = snapTarget;
				direction = 2;
				snapping = false;
			}
			break;
		case 7:
			overlay.lowerLeft.set(position).sub(0.65f, 0.5f);

			if (snapping && position.x <= snapTarget) {
				velocity.y = 0;
				velocity.x = 0;
				position.x = snapTarget;
				direction = 3;
				snapping = false;
			}
			break;
		case 8:
			overlay.lowerLeft.set(position).add(0.25f, -0.5f);

			if (snapping && position.x >= snapTarget) {
				velocity.y = 0;
				velocity.x = 0;
				position.x = snapTarget;
				direction = 4;
				snapping = false;
			}
			break;
		}

		if (emoting || talking) {
			effectTimer += deltaTime;

			// Emote and talk share one timer and one effect rect, so only one is ended per expiry,
			// emote first.
			if (effectTimer >= 0.5f) {
				if (emoting)
					stopEmote();
				else if (talking)
					stopTalk();
			}
		}

		time += deltaTime;
		selectFrame();
	}

	// 行動コマンドの解釈
	public void runCommand(ArrayList<String> commands) {
		lastTime = time;

		// Only the four status flags are cleared, so movement flags from an unfinished move stay
		// set.
		resetFlags();

		String s = commands.get(2);
		if (s.equals("move")) {
			velocity.x = Float.parseFloat(commands.get(3));
			velocity.y = Float.parseFloat(commands.get(4));

			// Offsets are relative: at position (2, 3), offsets 2 and 0 give target (4, 3),
			// setting only pendingRight.
			targetX = Float.parseFloat(commands.get(5)) + position.x;
			targetY = Float.parseFloat(commands.get(6)) + position.y;

			nextDirection = Integer.parseInt(commands.get(7));

			// 目標座標との位置関係から、どの方向に進むかを決める
			if (position.x < targetX)
				pendingRight = true;
			if (position.x > targetX)
				pendingLeft = true;

			if (position.y < targetY)
				pendingDown = true;
			if (position.y > targetY)
				pendingUp = true;

			// Any ninth element, whatever its text, turns on backwards walking.
			if (commands.size() > 8)
				reversed = true;
			else
				reversed = false;

			moving = true;

		} else if (s.equals("backmove")) {
			velocity.x = 0;
			velocity.y = 0;

			// The unused axis target stays 0 but has no pending flag, so update ignores it.
			targetX = 0;
			targetY = 0;

			// Backmove goes opposite to the facing by distance get(4) at speed get(3); facing left
			// (3), it moves right and reversed keeps the left-facing frames.
			switch (direction) {
			case 1:
			case 5:
				velocity.y = -Float.parseFloat(commands.get(3));
				targetY = position.y - Float.parseFloat(commands.get(4));
				pendingUp = true;
				break;

			case 2:
			case 6:
				velocity.y = Float.parseFloat(commands.get(3));
				targetY = position.y + Float.parseFloat(commands.get(4));
				pendingDown = true;
				break;

			case 3:
			case 7:
				velocity.x = Float.parseFloat(commands.get(3));
				targetX = position.x + Float.parseFloat(commands.get(4));
				pendingRight = true;
				break;

			case 4:
			case 8:
				velocity.x = -Float.parseFloat(commands.get(3));
				targetX = position.x - Float.parseFloat(commands.get(4));
				pendingLeft = true;
				break;
			}

			reversed = true;
			nextDirection = direction;
			moving = true;

		} else if (s.equals("forwardmove")) {
			velocity.x = 0;
			velocity.y = 0;

			targetX = 0;
			targetY = 0;

			// Forwardmove goes along the facing by the same arguments, keeping the facing when it
			// ends.
			switch (direction) {
			case 1:
			case 5:
				velocity.y = Float.parseFloat(commands.get(3));
				targetY = position.y + Float.parseFloat(commands.get(4));
				pendingDown = true;
				break;

			case 2:
			case 6:
				velocity.y = -Float.parseFloat(commands.get(3));
				targetY = position.y - Float.parseFloat(commands.get(4));
				pendingUp = true;
				break;

			case 3:
			case 7:
				velocity.x = -Float.parseFloat(commands.get(3));
				targetX = position.x - Float.parseFloat(commands.get(4));
				pendingLeft = true;
				break;

			case 4:
			case 8:
				velocity.x = Float.parseFloat(commands.get(3));
				targetX = position.x + Float.parseFloat(commands.get(4));
				pendingRight = true;
				break;
			}

			nextDirection = direction;
			moving = true;

		} else if (s.equals("dir")) {
			// Parsed as a float then truncated, so "3.0" works here, while maindir needs integer
			// text.
			direction = (int) Float.parseFloat(commands.get(3));
		} else if (s.equals("maindir")) {
			direction = Integer.parseInt(commands.get(3));

		} else if (s.equals("step")) {
			int sound = Integer.parseInt(commands.get(5));

			// Only down- or up-facing actors step; other directions do nothing and play no sound.
			// targetY is the absolute get(4) plus or minus 1, not an offset from position.
			switch (direction) {
			case 1:
			case 5:
				AssetManager.playSound(sound);

				velocity.y = Float.parseFloat(commands.get(3));
				targetY = Float.parseFloat(commands.get(4)) + 1;
				nextDirection = 1;
				pendingDown = true;
				moving = true;
				stepping = true;
				break;

			case 2:
			case 6:
				AssetManager.playSound(sound);

				velocity.y = Float.parseFloat(commands.get(3));
				velocity.y *= -1;
				targetY = Float.parseFloat(commands.get(4)) - 1;
				nextDirection = 2;
				pendingUp = true;
				moving = true;
				stepping = true;
				break;
			}

		} else if (s.equals("angle")) {

			arcStartTime = Float.parseFloat(commands.get(3));
			arcStep = Float.parseFloat(commands.get(4));
			arcEnd = Float.parseFloat(commands.get(5));

			if (arcStep < 0)
				arcReversed = true;
			else
				arcReversed = false;

			// arcUpdates is made positive so arcSpeed always lifts the actor, whatever the step's
			// sign; an arcEnd of 0 gives no lift.
			float arcUpdates = arcEnd / arcStep;

			if (arcUpdates != 0) {

				if (arcUpdates < 0)
					arcUpdates *= -1;

				// arcEnd/arcStep is the number of updates the arc lasts. Across them the actor
				// rises a third of animation.height. For example, range 3, end 90, step 10 gives 9
				// updates of 1/9 each, 1 unit in all.
				arcSpeed = (animation.height / 3f) / arcUpdates; // 縦方向の移動範囲の3分の1を縦方向に移動する。
			} else
				arcSpeed = 0;

			// arcProgress is not reset, so the arc counts on from its current value.
			arcActive = true;

		} else if (s.equals("ladder")) {

			int sound = Integer.parseInt(commands.get(6));

			// Like step, but the climb distance comes from get(5) and the sound from get(6).
			switch (direction) {
			case 1:
			case 5:
				AssetManager.playSound(sound);

				velocity.y = Float.parseFloat(commands.get(3));
				targetY = Float.parseFloat(commands.get(4)) + Float.parseFloat(commands.get(5));
				nextDirection = 1;
				pendingDown = true;
				moving = true;
				stepping = true;
				break;

			case 2:
			case 6:
				// Climbing up shows the down-facing walk (5, reversed) and ends facing down (1).
				reversed = true;
				AssetManager.playSound(sound);

				direction = 5;
				velocity.y = Float.parseFloat(commands.get(3));
				velocity.y *= -1;
				targetY = Float.parseFloat(commands.get(4))
						- Float.parseFloat(commands.get(5));
				nextDirection = 1;
				pendingUp = true;
				moving = true;
				stepping = true;
				break;
			}
		} else if (s.equals("changecos")) {
			int newStance = (int) Float.parseFloat(commands.get(3));
			// No sound is played; the new stance shows from the next selectFrame.
			changeCostume(newStance, false);
		} else if (s.equals("stop")) {
			snapToGrid();
		}
	}

	/**
	 * Sound 2 plays only when the stance really changes and play is set.
	 */
	public void changeCostume(int newStance, boolean play) {
		if (stance != newStance) {
			stance = newStance;

			if (play) {
				AssetManager.playSound(2);
			}
		}
	}

	public void resetFlags() {
		climbing = false;
		landed = false;
		stopped = false;
		blocked = false;
	}

	/**
	 * Pressing a direction while walking any other way first snaps to the grid; a later press from
	 * the stopped pose starts the new walk. Speed is 2, or runSpeed while running.
	 */
	public void moveDown() {
		if (direction == 6 || direction == 7 || direction == 8) {
			snapToGrid();
		} else {
			// Ignored while snapping or during a scripted move, so input cannot interrupt either.
			if (direction != 5 && !snapping && !moving) {
				direction = 5;

				if (!running)
					velocity.y = 2f;
				else
					velocity.y = runSpeed;
			}
		}
	}

	public void moveUp() {
		if (direction == 5 || direction == 7 || direction == 8) {
			snapToGrid();
		} else {
			if (direction != 6 && !snapping && !moving) {
				direction = 6;

				if (!running)
					velocity.y = -2f;
				else
					velocity.y = -1f * runSpeed;
			}
		}
	}

	public void moveLeft() {
		if (direction == 5 || direction == 6 || direction == 8) {
			snapToGrid();
		} else {
			if (direction != 7 && !snapping && !moving) {
				direction = 7;

				if (!running)
					velocity.x = -2;
				else
					velocity.x = -1f * runSpeed;
			}
		}
	}

	public void moveRight() {
		if (direction == 5 || direction == 6 || direction == 7) {
			snapToGrid();
		} else {
			if (direction != 8 && !snapping && !moving) {
				direction = 8;

				if (!running)
					velocity.x = 2;
				else
					velocity.x = runSpeed;
			}
		}
	}

	/**
	 * Picks the next half-unit line ahead of the heading, or the current one when already on a
	 * whole unit. Moving down at y = 3.7 gives 4.0, at 3.2 gives 3.5; moving up at 3.7 gives 3.5,
	 * at 3.2 gives 3.0.
	 */
	public void snapToGrid() {

		// Only an actor moving by velocity, and not already snapping or on a scripted move, starts
		// a snap.
		if ((velocity.x != 0 || velocity.y != 0) && !snapping && !moving) {
			snapping = true;

			// ix and fx split y into whole and fraction; iy and fy do the same for x.
			int ix = (int) position.y;
			float fx = position.y - ix;
			int iy = (int) position.x;
			float fy = position.x - iy;

			switch (direction) {
			case 5:
				if (fx >= 0.5f) {
					ix++;
					snapTarget = ix;
				} else
					snapTarget = ix + 0.5f;
				break;

			case 6:
				if (fx > 0.5f)
					snapTarget = ix + 0.5f;
				else
					snapTarget = ix;
				break;

			case 7:
				if (fy > 0.5f)
					snapTarget = iy + 0.5f;
				else
					snapTarget = iy;
				break;

			case 8:
				if (fy >= 0.5f)
					snapTarget = (float) (iy + 1);
				else
					snapTarget = (float) (iy + 0.5f);
				break;
			}
		}
	}

	/**
	 * running is set whatever the facing, but only walking directions 5 to 8 change speed now;
	 * later move calls read the flag.
	 */
	public void startRunning() {
		if (!moving) {
			running = true;
			switch (direction) {
			case 7:
				velocity.x = -runSpeed;
				break;
			case 8:
				velocity.x = runSpeed;
				break;
			case 5:
				velocity.y = runSpeed;
				break;
			case 6:
				velocity.y = -runSpeed;
				break;
			}
		}
	}

	/**
	 * Restores the walking speed of 2 along the current heading.
	 */
	public void stopRunning() {
		if (!moving) {
			running = false;
			switch (direction) {
			case 7:
				velocity.x = -2;
				break;
			case 8:
				velocity.x = 2;
				break;
			case 5:
				velocity.y = 2;
				break;
			case 6:
				velocity.y = -2;
				break;
			}
		}
	}

	/**
	 * The effect rect takes the overlay's offsets, except that facing up it is placed 0.95 instead
	 * of 0.65 above position.
	 */
	public void startEmote() {
		if (!emoting && !moving) {
			emoting = true;
			effectTimer = 0;

			switch (direction) {
			case 1:
			case 5:
				effectSprite.lowerLeft.set(position).add(-0.25f, 0f);
				break;
			case 2:
			case 6:
				effectSprite.lowerLeft.set(position).sub(0.25f, 0.95f);
				break;
			case 3:
			case 7:
				effectSprite.lowerLeft.set(position).sub(0.65f, 0.5f);
				break;
			case 4:
			case 8:
				effectSprite.lowerLeft.set(position).add(0.25f, -0.5f);
				break;
			}
		}
	}

	public void stopEmote() {
		emoting = false;
		effectSprite.lowerLeft.set(-10000, -10000);
	}

	/**
	 * Only one talk at a time; a new line while talking or moving is dropped.
	 */
	public void startTalk(String s) {
		if (!talking && !moving) {
			talkText = s;
			talking = true;
			effectTimer = 0;

			switch (direction) {
			case 1:
			case 5:
				effectSprite.lowerLeft.set(position).add(-0.25f, 0f);
				break;
			case 2:
			case 6:
				effectSprite.lowerLeft.set(position).sub(0.25f, 0.95f);
				break;
			case 3:
			case 7:
				effectSprite.lowerLeft.set(position).sub(0.65f, 0.5f);
				break;
			case 4:
			case 8:
				effectSprite.lowerLeft.set(position).add(0.25f, -0.5f);
				break;
			}
		}
	}

	public void stopTalk() {
		talking = false;
		effectSprite.lowerLeft.set(-10000, -10000);
	}

	// タップ位置を目標座標にして滑走移動する
	public void moveToTouch(float halfHeight, GridPoint body, GridPoint touch, float x, float y) {
		velocity.x = 0;
		velocity.y = 0;

		targetX = touch.x;
		targetY = halfHeight - touch.y;

		float xError = x - (int) x;
		float yError = y - (int) y;

		float xOffset = 0;
		float yOffset = 0;

		if (xError >= 0.5f)
			xOffset = 0.5f;
		if (yError >= 0.5f)
			yOffset = 0.5f;

		if (body.x < targetX) {
			pendingRight = true;
			targetX += xOffset;
			velocity.x = 4;
		}
		if (body.x > targetX) {
			pendingLeft = true;
			targetX += xOffset;
			velocity.x = -4;
		}
		if (body.y < targetY) {
			pendingDown = true;
			targetY += yOffset;
			velocity.y = 4;
		}
		if (body.y > targetY) {
			pendingUp = true;
			targetY -= yOffset;
			velocity.y = -4;
		}

		homing = true;

	}

	/**
	 * Glides to an absolute target at speed 4 on each axis that differs; update clears homing when
	 * both axes arrive.
	 */
	public void moveTo(float targetX, float targetY) {
		this.targetX = targetX;
		this.targetY = targetY;

		if (position.x < targetX) {
			pendingRight = true;
			velocity.x = 4;
		}
		if (position.x > targetX) {
			pendingLeft = true;
			velocity.x = -4;
		}
		if (position.y < targetY) {
			pendingDown = true;
			velocity.y = 4;
		}
		if (position.y > targetY) {
			pendingUp = true;
			velocity.y = -4;
		}

		homing = true;
	}
}
