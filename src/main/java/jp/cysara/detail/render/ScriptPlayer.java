/*
 * Interprets an event script in which labels map to blocks of command rows. Commands set save
 * flags, show messages and choices, play sounds and BGM, move the camera, run fades and snow, edit
 * items and jump to other labels. The static mode decides what update runs: 4 plays a timed block
 * chosen by playLabels, 5 plays time-stamped rows loaded by jumpToLabel, and 1 runs no script.
 * BonsaiScene reads the static textVisible to route touches and writes this object's press and
 * choice fields. Every update also types text, steps fades, fires a delayed sound and counts whole
 * seconds into startTime, which GhostStage receives when a fade-out ends.
 */
package jp.cysara.detail.render;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cysara.framework.core.GameContext;
import jp.cysara.character.Actor;
import jp.cysara.data.csv.MapData;
import jp.cysara.data.csv.MapDataCache;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.GhostStage;
import jp.cysara.ghostlodge.SaveData;
import jp.cysara.ghostlodge.SaveRecord;
import jp.cysara.ghostlodge.entity.Drifter;
import jp.cysara.ghostlodge.entity.Mover;

public class ScriptPlayer {
	
	// mode 1：普通    4：常時イベント    5：二重スクリプト
	public static boolean textVisible;
	/**
	 * Static, so every instance shares it.
	 */
	public static int mode;
	
	BonsaiScene scene;
	GameContext game;
	
	public String scriptName;
	public long startTime;
	ArrayList scriptList;
	boolean playerRunning;
	
	/**
	 * Both values come from fields 1 and 2 of the block's header row. They are in seconds of
	 * blockTime.
	 */
	float eventTime;
	float nextStateTime;
	public HashMap labels;
	public ArrayList currentBlock;
	public int blockIndex;
	public float blockTime;
	/**
	 * The mode saved by playLabels. advanceBlock restores it once nextStateTime passes.
	 */
	public int returnState;
	public boolean exitPending;
	public int speakerId;
	public String speakerName;
	public String currentLine;
	public float charWidth;
	public float typeElapsed;
	public ArrayList currentEntry;
	public ArrayList pages;
	public ArrayList messages;
	public float fadeAlpha;
	public int fadeFrames;
	public float fadeStep;
	public float fadeLimit;
	
	/**
	 * scriptBlocks and scriptIndexes are parallel lists: entry i of scriptIndexes is the number of
	 * rows of block i that have fired.
	 */
	public float scriptTime;
	public ArrayList scriptBlocks = new ArrayList();
	public ArrayList scriptIndexes = new ArrayList();
	
	boolean inChoice;
	ArrayList choices;
	int soundId;
	float soundTime;
	boolean soundPending;
	
	boolean backPressed;
	boolean bonsaiTouched;
	boolean bonsaiLeft;
	
	public float secondFraction;
	/**
	 * Total seconds since construction. It is the clock for delayed sounds.
	 */
	public float elapsedTime;
	public Mover camera;
	public boolean fadingIn;
	public boolean fadingOut;
	public boolean snowing;
	public ArrayList snowflakes;
	int messageType;
	
	ArrayList lineBuffer = new ArrayList();
	/**
	 * One pressed mark per choice row, set on press and read on release by BonsaiScene.
	 */
	ArrayList choiceSelected;
	
	public ScriptPlayer(BonsaiScene argScene, GameContext argGame, String argScript, long argTime, ArrayList argScriptList, boolean argPlayerRunning) {
		scene = argScene;
		game = argGame;
		scriptName = argScript;
		startTime = argTime;
		scriptList = argScriptList;
		playerRunning = argPlayerRunning;
		
		mode = 1;
		
		labels = MapDataCache.loadEventContents(game, argScript);
		currentEntry = new ArrayList();
		pages = new ArrayList();
		
		messages = MapDataCache.loadMessages(game, argScript);
		// Starts at full alpha while fading in to 0 at 0.02 per update, so the fade lasts 50
		// updates.
		fadeAlpha = 1;
		fadeFrames = 0;
		// 10 and 5.625 are half of BonsaiScene's 20 by 11.25 view.
		camera = new Mover(10, 11.25f/2);
		
		fadeStep = 0.02f; fadeLimit = 0; fadingIn = true;
		
		choiceSelected = new ArrayList();
		for(int i = 0; i < 3; ++i) {
			choiceSelected.add(false);
		}
	}
	
	// ====================================== スクリプト実行処理 を開始するには、 playLabels → mode切り替え
	
	// ------------------------------- update：毎フレーム処理
	public void update(float elapsedTime) {
		// Mode 1, and any value other than 4 or 5, runs no script here. Only the shared steps
		// below run.
		switch(mode) {
		// 常時実行イベント
		// テキスト表示中もイベントを処理する必要がある
		case 4:
			advanceBlock(elapsedTime); break;
		// 二重スクリプトモード
		case 5:
			updateScript(elapsedTime); break;
		}
		
		// ==================== 以下共通処理
		
		// テキストアニメーション
		if(textVisible) {
			typeElapsed += elapsedTime;
		}
		
		// フェードイン処理
		if(fadingIn) fadeDown(elapsedTime);
		
		// フェードアウト処理
		if(fadingOut) fadeUp(elapsedTime);
		
		if(soundPending) {
			// Compares against the clock before this frame's time is added, so a sound fires on
			// the first update whose starting clock reaches soundTime.
			if(this.elapsedTime >= soundTime) {
				AssetManager.playSound(soundId);
				soundPending = false;
			}
		}
		
		// 時間経過を更新
		this.elapsedTime += elapsedTime;
		
		// 秒数カウントを進め、一秒経過したらワールド時間を1秒進める
		secondFraction += elapsedTime;
		// One second is taken off the fraction, so a total of 1.05 carries 0.05 into the next.
		if(secondFraction >= 1) {
			++startTime;
			secondFraction -= 1;
		}
	}
	
	private void advanceBlock(float elapsedTime) {
		// Commands run once, at the first update where blockTime reaches eventTime. Setting
		// blockIndex to the size makes later passes loop zero times.
		if(blockTime >= eventTime) {
			for(int i = blockIndex; i < currentBlock.size(); ++i) {
				executeCommand((String) ((ArrayList) currentBlock.get(i)).get(0), (ArrayList) currentBlock.get(i));
			}
			blockIndex = currentBlock.size();	// ブロックインデックスを残しておく
		}
		// 待機時間を経過したら状態を変更して終了
		if(blockTime >= nextStateTime) {
			mode = returnState;
		}
		// ブロックの経過時間を進める
		blockTime += elapsedTime;
	}
	
	private void updateScript(float elapsedTime) {
		// While text is shown, no rows fire and scriptTime stands still.
		if(!textVisible) {
			for(int i = 0; i < scriptBlocks.size(); ++i) {
				for(int j = ((Integer) scriptIndexes.get(i)).intValue(); j < ((ArrayList) scriptBlocks.get(i)).size(); ++j) {
					// Each row's element 0 is a header whose field 1 is its time. Elements from
					// index 1 on are commands.
					float time = Float.parseFloat((String) ((ArrayList) ((ArrayList) ((ArrayList) scriptBlocks.get(i)).get(j)).get(0)).get(1));
					if(scriptTime >= time) {
						ArrayList block = (ArrayList) scriptBlocks.get(i);
						for(int k = 1; k < ((ArrayList) ((ArrayList) scriptBlocks.get(i)).get(j)).size(); ++k) {
							executeCommand((String) ((ArrayList) ((ArrayList) ((ArrayList) scriptBlocks.get(i)).get(j)).get(k)).get(0), (ArrayList) ((ArrayList) ((ArrayList) scriptBlocks.get(i)).get(j)).get(k));
						}
						// The cursor counts rows that have fired. Rows must be in ascending time
						// order for it to skip the right ones.
						// A jump replaced the blocks; the new one starts from row 0 next update.
						if(i >= scriptBlocks.size() || scriptBlocks.get(i) != block) return;
						scriptIndexes.set(i, ((Integer) scriptIndexes.get(i)).intValue() + 1);
					}
				}
			}
			scriptTime += elapsedTime;
		}
	}
	
	// ------------------------------- jumpToLabel：スクリプトを別ラベルにジャンプさせる
	public void jumpToLabel(String label) {
		mode = 1;
		// Starts one fresh block at time 0 with its cursor at row 0.
		scriptTime = 0;
		scriptIndexes.clear();
		scriptIndexes.add(0);
		scriptBlocks.clear();
		scriptBlocks.add(MapData.loadAutoEvents(game, scriptName, label));
		mode = 5;
	}
	
	// ------------------------------- playLabels：ラベル群からラベルを探し、実行する
	public void playLabels(ArrayList labelList, Actor character, int type) {
		// Set only on the type-3 path.
		boolean errorFlag = false;
		for(int i = 0; i < labelList.size(); ++i) {
			String label = (String) labelList.get(i);
			
			// 動作イベントの場合のみ一致するかを確認
			if(type == 3) {
				if(!label.equals(character.talkText)) { errorFlag = true; continue; }
				currentBlock = (ArrayList) labels.get(label);
				if(currentBlock == null) { errorFlag = true; continue; }
			}
			
			// ラベルブロックを探す
			if(labels.get(label) == null) { continue; }
			{
				// ブロックを取得して初期化
				// 常時イベントと二重イベントでもブロックを読み出しておく
				switch(type) {
				// Types 1, 2 and 5 load the block here. Type 3 already loaded it above.
				case 1: currentBlock = (ArrayList) labels.get(label); break;
				case 2: currentBlock = (ArrayList) labels.get(label); break;
				case 5: currentBlock = (ArrayList) labels.get(label); break;
				}
				// Saved before mode may be switched to 4, so advanceBlock can restore it.
				returnState = mode;
				
				// 待機時間
				eventTime = Float.parseFloat((String) ((ArrayList) currentBlock.get(0)).get(1));
				nextStateTime = Float.parseFloat((String) ((ArrayList) currentBlock.get(0)).get(2));
				blockIndex = 0;
				blockTime = 0;
				
				// 通常はすべて呼び出して終了、ただし常時イベントは待機する
				if(eventTime == 0 && nextStateTime == 0) {
					for(int j = 0; j < currentBlock.size(); ++j) {
						executeCommand((String) ((ArrayList) currentBlock.get(j)).get(0), (ArrayList) currentBlock.get(j));
					}
					return;
				} else {
					mode = 4; return;
				}
			}
		}
		
		// エラー時は参照先が無いことを表示する
		if(errorFlag) { showMessage("旁白", 1, "并没有发生什么特别的事。"); }
	}
	
	// ====================================== イベントコマンド処理
	
	// ------------------------------- executeCommand：コマンド処理
	private void executeCommand(String commandLine, ArrayList commandArguments) {
		// Exact-name dispatch, where unknown names do nothing. Index 0 of the argument list is the
		// command name, so real arguments start at 1.
		if(commandLine.equals("SETFLAG")) {
			setFlag(commandArguments);
		} else if(commandLine.equals("EFFECT")) {
			playEffect(commandArguments);
		} else if(commandLine.equals("PLAYBGM")) {
			playBgm(commandArguments);
		} else if(commandLine.equals("STOPBGM")) {
			stopBgm(commandArguments);
		} else if(commandLine.equals("CAMERAMOVE")) {
			float speedX = Float.parseFloat((String) commandArguments.get(1));
			float speedY = Float.parseFloat((String) commandArguments.get(2));
			float distanceX = Float.parseFloat((String) commandArguments.get(3));
			float distanceY = Float.parseFloat((String) commandArguments.get(4));
			camera.startMove(speedX, speedY, distanceX, distanceY);
		} else if(commandLine.equals("MESSAGE")) {
			messageType = 1;
			showMessageAt(Integer.parseInt((String) commandArguments.get(1))); return;
		} else if(commandLine.equals("ITEMMESSAGE")) {
			messageType = 2;
			showMessageAt(Integer.parseInt((String) commandArguments.get(1))); return;
		} else if(commandLine.equals("PLAYSOUND")) {
			playSound(commandArguments);
		} else if(commandLine.equals("DELAYSOUND")) {
			playSoundDelayed(commandArguments);
		} else if(commandLine.equals("VIBRATION")) {
			scene.game.postVibratePattern(Integer.parseInt((String) commandArguments.get(1)));
		} else if(commandLine.equals("VIBTIME")) {
			scene.game.postVibrateDuration(Integer.parseInt((String) commandArguments.get(1)));
		} else if(commandLine.equals("STATE")) {
			// Sets mode directly. For example, 1 stops updateScript from running on later updates.
			mode = Integer.parseInt((String) commandArguments.get(1));
		} else if(commandLine.equals("AUTOEVENT")) {
			// Replaces scriptBlocks mid-loop, and updateScript detects this and returns.
			jumpToLabel((String) commandArguments.get(1));
		} else if(commandLine.equals("ADDITEM")) {
			addItem(commandArguments);
		} else if(commandLine.equals("REMOVEITEM")) {
			removeItem(commandArguments);
		} else if(commandLine.equals("REWRITEITEMFLAG")) {
			setItemText(commandArguments);
		} else if(commandLine.equals("SELECT")) {
			startSelect(commandArguments);
		} else if(commandLine.equals("IFEVENT")) {
			handleIfEvent(commandArguments);
		}
	}
	
	// ▼セットフラグコマンド
	private void setFlag(ArrayList commandArguments) {
		String flag = (String) commandArguments.get(1);
		
		// フラグのセット元の値を取り出す
		int previous = ((Integer) SaveData.flags.get(flag)).intValue();
		int newValue = 0;
		// セット後の値を判定、セットする
		if(((String) commandArguments.get(2)).indexOf("++") != -1) { newValue = previous + 1;
		} else if(((String) commandArguments.get(2)).indexOf("--") != -1) { newValue = previous - 1;
		} else { newValue = Integer.parseInt((String) commandArguments.get(2)); }
		
		SaveData.flags.put(flag, newValue);
	}
	
	// ▼エフェクト再生コマンド
	private void playEffect(ArrayList commandArguments) {
		String type = (String) commandArguments.get(1);
		
		if(type.equals("fadein") || type.equals("fadeout")) {
			// The arguments are frame count, step and limit. fadeFrames is only stored here.
			fadeFrames = Integer.parseInt((String) commandArguments.get(2));
			fadeStep = Float.parseFloat((String) commandArguments.get(3));
			fadeLimit = Float.parseFloat((String) commandArguments.get(4));
			
			if(type.equals("fadein")) { fadingIn = true;
			} else { fadingOut = true; }
			
			return;
		}
		
		if(type.equals("density")) {
			// Sets alpha directly without a fade.
			fadeAlpha = Float.parseFloat((String) commandArguments.get(2));
			return;
		}
		
		if(type.equals("startsnow")) {
			snowflakes = new ArrayList();
			// Creates 300 flakes, and stopsnow drops the whole list.
			for(int i = 0; i < 300; ++i) {
				snowflakes.add(new Drifter(0,0,0,0,true));
			}
			snowing = true;
			return;
		}
		
		if(type.equals("stopsnow")) {
			snowing = false;
			snowflakes = null;
			return;
		}
	}
	
	// エフェクト：フェードイン
	private void fadeDown(float elapsedTime) {
		// The step is per update and not scaled by time. For example, 0.02 from 1 to 0 takes 50
		// updates.
		fadeAlpha -= fadeStep;
		if(fadeAlpha <= fadeLimit) {
			fadeAlpha = fadeLimit;
			fadingIn = false;
		}
	}
	
	// エフェクト：フェードアウト、終了したら場面を切り替える
	private void fadeUp(float elapsedTime) {
		fadeAlpha += fadeStep;
		if(fadeAlpha >= fadeLimit) {
			fadeAlpha = fadeLimit;
			fadingOut = false;
			// Every completed fade-out leaves this scene for GhostStage.
			changeScene();
		}
	}
	
	private void playBgm(ArrayList commandArguments) {
		AssetManager.playBgm(Integer.parseInt((String) commandArguments.get(1)), Boolean.parseBoolean((String) commandArguments.get(2)));
	}
	
	private void stopBgm(ArrayList commandArguments) {
		AssetManager.stopBgm(Integer.parseInt((String) commandArguments.get(1)));
	}
	
	// ▼メッセージ表示
	private void showMessageAt(int index) {
		currentEntry = new ArrayList();
		
		switch(messageType) {
		// messageType 1 reads this script's messages, and 2 reads SaveData.itemMessages. It is
		// reset to 1 afterwards, so the next MESSAGE needs no reset.
		case 1: currentEntry = (ArrayList) messages.get(index); break;
		case 2: currentEntry = (ArrayList) SaveData.itemMessages.get(index); break;
		}
		
		messageType = 1;
		
		typeElapsed = 0;
		// Entry fields are 0 speaker, 1 face, 2 text, 3 continue flag and 4 next message index.
		speakerId = MapData.characterIndex((String) currentEntry.get(0));
		speakerName = (String) currentEntry.get(0);
		// One particular speaker name is shown as the player's first name from SaveData.
		if(speakerName.equals("手塚")) { speakerName = SaveData.userFirstName; }
		String text = (String) currentEntry.get(2);
		pages.clear();
		charWidth = 6;
		// Speaker index 12 gets a width of 2.25 instead of 6.
		if(speakerId == 12) {
			charWidth = 2.25f;
		}
		// With the camera at x 10 and charWidth 6, the wrap width is 6 and the offset is 0.
		pages = MapData.layoutMessage(text, computeWrapWidth(charWidth), camera.position.x - 10);
		// layoutMessage must return at least one page.
		currentLine = (String) pages.get(0);
		// テキスト表示モードへ
		textVisible = true;
	}
	
	// ▼新規メッセージの表示
	public void showMessage(String speaker, int face, String text) {
		// Builds an entry in the same shape as script messages, with continue set to false, so
		// advancing past its last page closes the text.
		currentEntry = new ArrayList();
		currentEntry.add(speaker);
		currentEntry.add(Integer.toString(face));
		currentEntry.add(text);
		currentEntry.add(Boolean.toString(false));
		
		typeElapsed = 0;
		speakerId = MapData.characterIndex((String) currentEntry.get(0));
		speakerName = (String) currentEntry.get(0);
		if(speakerName.equals("手塚")) { speakerName = SaveData.userFirstName; }
		String text_ = (String) currentEntry.get(2);
		pages.clear();
		charWidth = 6;
		if(speakerId == 12) {
			charWidth = 2.25f;
		}
		pages = MapData.layoutMessage(text_, computeWrapWidth(charWidth), camera.position.x - 10);
		currentLine = (String) pages.get(0);
		// テキスト表示モードへ
		textVisible = true;
	}
	
	// ▼メッセージページを先に進める
	public void advanceMessage() {
		// Does nothing until typing has finished. For example, charSpeed 0.05 with 40 characters
		// needs typeElapsed of at least 2.0.
		if(typeElapsed >= SaveData.charSpeed * currentLine.length()) {
			// ページ送りの場合
			if(pages.size() >= 2) {
				typeElapsed = 0;
				pages.remove(0);
				currentLine = (String) pages.get(0);
				
			// 連続行を実行
			} else if(pages.size() > 0 && Boolean.parseBoolean((String) currentEntry.get(3))) {
				typeElapsed = 0;
				showMessageAt(Integer.parseInt((String) currentEntry.get(4)));
				
			// 選択肢の処理中にはテキストを送らない
			} else if(!inChoice) {
				typeElapsed = 0;
				pages.clear();
				textVisible = false;
			}
		}
	}
	
	// ▼効果音再生
	private void playSound(ArrayList commandArguments) {
		AssetManager.playSound(Integer.parseInt((String) commandArguments.get(1)));
	}
	
	// ▼遅延再生
	private void playSoundDelayed(ArrayList commandArguments) {
		soundId = Integer.parseInt((String) commandArguments.get(1));
		// Relative to this object's clock. At clock 12.3 with a delay of 0.5, the sound plays once
		// the clock reaches 12.8.
		soundTime = elapsedTime + Float.parseFloat((String) commandArguments.get(2));
		soundPending = true;
	}
	
	// ▼アイテムを追加
	private void addItem(ArrayList commandArguments) {
		// The item is looked up by name through nameToId. The record is then changed and written
		// back at the same index.
		int id = ((Integer) SaveData.nameToId.get(commandArguments.get(1))).intValue();
		SaveRecord item = (SaveRecord) SaveData.items.get(id);
		item.completed = true;
		SaveData.items.set(id, item);
	}
	
	// ▼アイテムを除去
	private void removeItem(ArrayList commandArguments) {
		int id = ((Integer) SaveData.nameToId.get(commandArguments.get(1))).intValue();
		SaveRecord item = (SaveRecord) SaveData.items.get(id);
		item.completed = false;
		SaveData.items.set(id, item);
	}
	
	// ▼アイテム情報を書き換え
	private void setItemText(ArrayList commandArguments) {
		int id = ((Integer) SaveData.nameToId.get(commandArguments.get(1))).intValue();
		SaveRecord item = (SaveRecord) SaveData.items.get(id);
		item.summary = (String) commandArguments.get(2);
		SaveData.items.set(id, item);
	}
	
	// ▼選択肢を開始
	private void startSelect(ArrayList commandArguments) {
		// Field 1 is the message to show. Fields 2 onward become text and label pairs for
		// BonsaiScene's choice rows.
		inChoice = true;
		choices = new ArrayList();
		
		for(int i = 2; i < commandArguments.size(); ++i) {
			choices.add((String) commandArguments.get(i));
		}
		int id = Integer.parseInt((String) commandArguments.get(1));
		messageType = 1;
		showMessageAt(id);
	}
	
	// ▼IFコマンド
	private void handleIfEvent(ArrayList commandArguments) {
		String flag = (String) commandArguments.get(1);
		int value = Integer.parseInt((String) commandArguments.get(2));
		String eventName = (String) commandArguments.get(3);
		
		// Plays only on an exact match. For example, if flag X equals 1 and flag E is 0, the label
		// E_0 plays with type 2.
		int flagValue = ((Integer) SaveData.flags.get(flag)).intValue();
		// フラグが一致したらラベルを再生
		if(flagValue == value) {
			String labelName = eventName + "_" + SaveData.flags.get(eventName);
			lineBuffer.clear();
			lineBuffer.add(labelName);
			playLabels(lineBuffer, null, 2);
		}
	}
	
	// ------------------------------- changeScene：GhostStageへ切り替える
	public void changeScene() {
		// Hands the accumulated startTime and the stored scriptList and playerRunning back to
		// GhostStage.
		game.setScreen(new GhostStage(game, scriptName, startTime, scriptList, false, 0, 0, playerRunning));
	}
	
	// テキストボックスの表示幅を調整して返す
	private float computeWrapWidth(float charWidth) {
		// For example, with the camera at x 10 and charWidth 2.25, this returns 2.25.
		return camera.position.x + charWidth - 10;
	}
}
