/*
 * Loads textures, cuts them into Sprite and Animation regions, and loads music and sound effects
 * into static fields that the rest of the game reads once init has run. init compares the
 * installed version name with the one stored in SaveData. On a mismatch it builds the map number
 * and name tables and every region list from fixed pixel coordinates, deletes cached per-map
 * files, serializes each table and list to its own file named by a key string, and only then
 * stores the new version. On a match it deserializes those files instead, and rebuilds if any of
 * them comes back null. Both paths then load the font, BGM, sound effects and controller sprites;
 * playback methods index bgmPlayers and soundEffects by add order and keep the parallel bgmPlaying
 * and bgmPaused flag lists in step.
 */
package jp.cysara.ghostlodge;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cysara.framework.core.Music;
import jp.cysara.framework.core.Sound;
import jp.cysara.data.csv.MapDataCache;
import jp.cysara.framework.core.gl.Animation;
import jp.cysara.framework.core.gl.Font;
import jp.cysara.framework.core.gl.Sprite;
import jp.cysara.framework.core.gl.Texture;
import jp.cysara.ghostlodge.ui.GameActivity;

/**
 * ゲーム全域で利用するリソースを管理するクラス。
 */
@SuppressLint("UseSparseArrays")
public class AssetManager {
	
	/**
	 *  マップ番号と名前の関係の参照に利用します。
	 */
	public static HashMap mapNumbers;
	/**
	 *  マップ名と番号の関係の参照に利用します。
	 */
	public static HashMap mapNames;
	/**
	 * File name, not a lookup key, under which saveMapNumbers writes and loadMapNumbers reads the
	 * table from map index to folder name; the same name is passed to deleteFile when that write
	 * fails.
	 */
	public static String mapNumberKey = "MAPNUMBERKEY";
	/**
	 * File name of the reverse table, from map folder name to index, written by saveMapNames and
	 * read by loadMapNames.
	 */
	public static String mapNameKey = "MAPNAMEKEY";
	
	/**
	 * マップの画像リソースのテクスチャです。
	 */
	public static Texture tipsTexture;
	/**
	 * マップの画像リソースのテクスチャリージョンの参照先リストを定義します。
	 */
	public static ArrayList<Sprite> mapTipsRegions;
	/**
	 * File name of the serialized mapTipsRegions list; each key below names a separate file, so
	 * two lists given the same key would overwrite each other's file.
	 */
	public static String mapTipsKey = "MAPTIPS";
	
	/**
	 * アイテム・宝箱画像の座標指定リストの定義です。
	 */
	public static ArrayList itemTipsRegions;
	/**
	 * File name of itemTipsRegions; that list is raw because it mixes Sprite and Animation
	 * entries, so readers must know which type sits at each index.
	 */
	public static String itemTipsKey = "ITEMTIPS";

	public static String lightTipsKey = "LIGHTTIPS";

	/**
	 * キャラ画像の座標指定リストの定義です。
	 */
	public static ArrayList<Animation> charaTipsRegions;
	/**
	 * File name of charaTipsRegions, whose entry 0 is an empty Animation and whose later entries
	 * hold four facings per character.
	 */
	public static String charaTipsKey = "CHARATIPS";	

	/**
	 * UI画像の座標指定リストの定義です。
	 */
	public static ArrayList<Sprite> uiTipsRegions;
	/**
	 * File name of uiTipsRegions: twelve 32x32 sprites with no empty entry at index 0, unlike the
	 * map, chara and graphics lists.
	 */
	public static String uiTipsKey = "UITIPS";	
	
	/**
	 * UIアニメ画像の座標指定リストの定義です。
	 */
	public static ArrayList uiAnimTipsRegions;
	/**
	 * File name of uiAnimTipsRegions, which holds a single two-frame Animation at index 0.
	 */
	public static String uiAnimTipsKey = "UIANIMTIPS";
	
	/**
	 * グラフィックス画像リージョンの定義です。
	 */
	public static Texture graphicsTexture;
	/**
	 * Sprites cut from graphicsTexture: index 0 is empty, indices 1 to 11 are 160x160 tiles and
	 * index 12 is a 960x384 panel, as traced in init.
	 */
	public static ArrayList graphicsRegions;
	/**
	 * File name of graphicsRegions; that list is written and read with the Items variants, which
	 * do the same work as the plain ones.
	 */
	public static String graphicsKey = "GRAPHICS";	
	
	/**
	 * フィルタ画像のテクスチャリージョンの参照先リストを定義します。
	 */
	public static String filtersKey = "FILTERS";	
	/**
	 * Three 8x8 sprites cut from tipsTexture rather than from a texture of their own, serialized
	 * under filtersKey.
	 */
	public static ArrayList<Sprite> filterRegions;
	
	/**
	 * コントローラー画像のスプライトやテクスチャを保持します。
	 */
	public static Texture controllerTexture;
	/**
	 * Four 240x240 sprites on the top row of controllerTexture, spaced 256 pixels apart, so A
	 * starts at x 0 and D at x 768.
	 */
	public static Sprite padRegionA, padRegionB, padRegionC, padRegionD;
	/**
	 * A 288x288 sprite starting at (0, 256), directly under the four pad sprites.
	 */
	public static Sprite padLargeRegion;
	/**
	 * Two frames: a zero-size sprite, then a 144x64 sprite at (288, 256).
	 */
	public static Animation padAnimation;
	/**
	 * Knob and bar share the origin (304, 336); the bar is the leftmost 4 pixels of the 64x64 knob
	 * area, and the wide sprite sits to its right at x 392.
	 */
	public static Sprite padKnobRegion, padBarRegion, padWideRegion;
	
	/**
	 * 文字画像リソースのテクスチャと文字設定の定義です。
	 */
	public static Texture fontTexture;
	/**
	 * Built in init after both branches from fontTexture and font/font.fnt, so it is made on every
	 * start and never serialized.
	 */
	public static Font font;
	public static String fontKey = "FONT";	
	
	/**
	 * ゲームオーバー画像の座標指定です。
	 */
	public static Texture gameoverTexture;
	/**
	 * An 800x450 sprite from the origin of gameoverTexture, made before the version check so both
	 * branches have it.
	 */
	public static Sprite gameoverRegion;
	
	/**
	 * BGM再生を行う際のBGM音源の格納場所です。
	 */
	public static ArrayList bgmPlayers;
	/**
	 * One Boolean per bgmPlayers entry at the same index; playBgm sets it, only stopBgm and
	 * stopAllBgm clear it, and pausing leaves it true.
	 */
	public static ArrayList bgmPlaying;
	/**
	 * One Boolean per bgmPlayers entry; pauseAllBgm sets it for tracks marked playing, and
	 * resumeBgm, stopBgm and stopAllBgm clear it.
	 */
	public static ArrayList bgmPaused;
	public static String bgmKey = "BGM";	
	
	/**
	 *  効果音再生を行う際の効果音音源の格納場所です。
	 */
	public static ArrayList soundEffects;
	public static String soundsKey = "SOUNDS";	
	
	/**
	 * アセットの読み込み済みを示します。
	 */
	public static boolean loaded;
	
	/**
	 * アセットの読み込み
	 */
	public static void init(GameActivity activity) {
		
		// 各リソース読み込みを行います。
		tipsTexture = new Texture(activity, "img/tips.png", true);
		graphicsTexture = new Texture(activity, "img/graphics.png", false);
		fontTexture = new Texture(activity, "font/font.png", false);
		gameoverTexture = new Texture(activity, "img/gameover.png", false);
		gameoverRegion = new Sprite(gameoverTexture, 0, 0, 800, 450);		
		
		// アプリのバージョン番号を取得します。
		String versionName = "";
		// versionName stays empty when the package lookup throws; the exception is printed and
		// start-up carries on.
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// アプリのバージョンが保存済みのものと異なるか確認します。
		// 同じであれば保存済みのリソースファイルが読み込まれます。
		boolean forceUpdateResourceList = !versionName.equals(SaveData.getVersion());
		
		// Value handed to setProgress after the branch: 5 after a rebuild, 9 after a load.
		int progress;
		
		// バージョンが異なる場合
		if(forceUpdateResourceList) {
			
			// Posted before any slow work so it shows while tables and lists are built;
			// clearSavedData replaces it and posts it again when it finishes.
			activity.postTextDialog("安装游戏中。\n\n本处理只在初次游戏和升级后实行。");
			
			// New maps are made rather than cleared, so earlier tables are dropped; mapNumbers
			// maps an Integer index to a folder name, and mapNames maps the reverse.
			mapNumbers = new HashMap();
			mapNames = new HashMap();
			String[] mapDirs = null;
			try {
				// マップフォルダ一覧を取得します。
				mapDirs = activity.getAssetLoader().listAssets("map");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Index i follows the order in which listAssets returns the folders; e.g. folders [a,
			// b] give 0→a and 1→b in mapNumbers and a→0 and b→1 in mapNames, so a change in the
			// folder set can renumber later maps.
			for (int i = 0; i < mapDirs.length; i ++) {
				mapNumbers.put(i, mapDirs[i]);
				mapNames.put(mapDirs[i], i);
			}
			setProgress(activity, 5);
			// Both tables are filled before clearSavedData runs; that method walks mapNumbers, so
			// the loop above must come first.
			saveMapNumbers(activity, mapNumbers);
			setProgress(activity, 5);
			saveMapNames(activity, mapNames);
			setProgress(activity, 5);
			// Deletes cached per-map files only for names now held in mapNumbers.
			clearSavedData(activity);
			setProgress(activity, 5);

			// マップ画像リージョンの定義です。
			// tips画像のmm番目の素材のx,yには、それぞれx = (mm % 60) * 34 + 1, y = (mm / 60) * 34 + 1 の値が入ります。(add = 34)
			mapTipsRegions = new ArrayList();
			// Entry 0 is a zero-size sprite, so tile mm lands at list index mm + 1; e.g. mm 61
			// gives xmm 1 and ymm 1, a 32x32 sprite at (35, 35) stored at index 62.
			mapTipsRegions.add(new Sprite(tipsTexture, 0, 0, 0, 0));
			int xmm = 0;
			// xmm counts 0 to 59 and wraps, matching mm % 60; the 114 tiles fill row 0 with 60 and
			// row 1 with 54, the last at mm 113 being (53*34+1, 35) = (1803, 35).
			for (int mm = 0; mm < 114; mm ++) {
				int ymm = (mm / 60);
				mapTipsRegions.add(new Sprite(tipsTexture, (xmm) * 34 + 1, (ymm) * 34 + 1, 32, 32));
				xmm ++;
				if(xmm >= 60) xmm = 0;
				// True at mm 0, 50 and 100, so this loop makes three setProgress calls.
				if(mm % 50 == 0) {
					setProgress(activity, 5);
				}
			}
			// The list is written in full before the next one is built; a failed write deletes
			// only this file, and a later load then returns null for it.
			saveList(activity, mapTipsRegions, mapTipsKey);
			
			// アイテム画像リージョンの定義です。
			itemTipsRegions = new ArrayList();
			// Item index 0 is a zero-size sprite, and every later entry's index is its order of
			// addition, so inserting or removing one line renumbers every item after it.
			itemTipsRegions.add(new Sprite(tipsTexture, 0, 512, 0, 0));
			itemTipsRegions.add(new Sprite(tipsTexture, 0, 512, 96, 256));
			itemTipsRegions.add(new Sprite(tipsTexture, 96, 512, 64, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 160, 512, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 224, 512, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 256, 512, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 320, 512, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 384, 512, 64, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 448, 512, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 512, 512, 64, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 576, 512, 32, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 608, 512, 32, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 640, 512, 32, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 672, 512, 64, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 736, 512, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 800, 512, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 832, 512, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 864, 512, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 896, 512, 64, 96));
			itemTipsRegions.add(new Sprite(tipsTexture, 960, 512, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 992, 512, 32, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 1024, 512, 32, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 1056, 512, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1088, 512, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1120, 512, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1152, 512, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1184, 512, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1216, 512, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1248, 512, 96, 96));
			itemTipsRegions.add(new Sprite(tipsTexture, 1344, 512, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1376, 512, 32, 96));
			itemTipsRegions.add(new Sprite(tipsTexture, 1408, 512, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1440, 512, 64, 96));
			itemTipsRegions.add(new Sprite(tipsTexture, 1504, 512, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1504, 544, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1536, 512, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1600, 512, 64, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 1664, 512, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1696, 512, 32, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 1728, 512, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1792, 512, 32, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 1824, 512, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1856, 512, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1888, 512, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1920, 512, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1952, 512, 32, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 1984, 512, 32, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 2016, 512, 32, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 96, 544, 64, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 160, 576, 64, 96));
			itemTipsRegions.add(new Sprite(tipsTexture, 224, 544, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 256, 544, 32, 64));
			// The setProgress calls sit between batches of adds and do not change the list.
			setProgress(activity, 5);
			itemTipsRegions.add(new Sprite(tipsTexture, 288, 544, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 352, 544, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 416, 544, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 448, 576, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 480, 576, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 448, 608, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 512, 608, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 544, 608, 32, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 576, 608, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 608, 608, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 672, 608, 96, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 768, 608, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 800, 576, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 832, 576, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 864, 544, 32, 96));
			itemTipsRegions.add(new Sprite(tipsTexture, 896, 608, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 928, 608, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 960, 608, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 992, 608, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1024, 608, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1056, 608, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1088, 608, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1152, 608, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1216, 544, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1216, 608, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1248, 608, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1280, 608, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1312, 608, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1344, 576, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1056, 544, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1088, 544, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1376, 608, 32, 32));
			// Adds 9 sprites on row y 608 at x 1408 + m*32; m 8 gives x 1664, so the row ends at
			// 1696.
			for(int m = 0; m < 9; m ++)// 横に9個並んだ32x32の素材
				itemTipsRegions.add(new Sprite(tipsTexture, m*32+1408, 608, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1696, 576, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1728, 576, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1792, 576, 64, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 1856, 576, 96, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1856, 608, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1888, 608, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1920, 608, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1952, 608, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 2016, 608, 32, 80));
			setProgress(activity, 5);
			itemTipsRegions.add(new Sprite(tipsTexture, 224, 608, 96, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 224, 672, 96, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 224, 704, 96, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 320, 608, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 320, 640, 64, 96));
			itemTipsRegions.add(new Sprite(tipsTexture, 384, 608, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 384, 672, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 416, 672, 64, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 480, 672, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 544, 704, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 608, 672, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 608, 708, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 640, 672, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 672, 708, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 704, 708, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 736, 708, 32, 96));
			itemTipsRegions.add(new Sprite(tipsTexture, 768, 640, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 800, 672, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 864, 672, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 928, 672, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 960, 672, 32, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 992, 672, 32, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 1024, 672, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1088, 672, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1120, 672, 32, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 1152, 672, 64, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 1216, 672, 32, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 1248, 672, 32, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 1280, 672, 96, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1376, 640, 32, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 1408, 640, 32, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 1440, 640, 32, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 1472, 640, 32, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 1504, 640, 32, 112));
			itemTipsRegions.add(new Sprite(tipsTexture, 1536, 640, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1536, 704, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1568, 640, 64, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 1632, 640, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1632, 672, 32, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 1664, 640, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1696, 640, 64, 96));
			itemTipsRegions.add(new Sprite(tipsTexture, 1760, 640, 32, 96));
			itemTipsRegions.add(new Sprite(tipsTexture, 1792, 672, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1824, 672, 32, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 1856, 640, 32, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 1888, 640, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1920, 640, 32, 112));
			itemTipsRegions.add(new Sprite(tipsTexture, 1856, 704, 32, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 1888, 704, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1952, 704, 96, 64));
			setProgress(activity, 5);
			itemTipsRegions.add(new Sprite(tipsTexture, 96, 640, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 128, 640, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 96, 672, 64, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 96, 736, 32, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 160, 672, 64, 96));
			itemTipsRegions.add(new Sprite(tipsTexture, 0, 768, 32, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 32, 768, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 64, 768, 32, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 96, 800, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 96, 864, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 160, 800, 64, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 224, 736, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 256, 736, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 288, 736, 96, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 384, 736, 96, 96));
			itemTipsRegions.add(new Sprite(tipsTexture, 480, 768, 96, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 576, 768, 32, 112));
			itemTipsRegions.add(new Sprite(tipsTexture, 608, 768, 64, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 672, 768, 32, 112));
			itemTipsRegions.add(new Sprite(tipsTexture, 768, 736, 96, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 864, 736, 96, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 960, 736, 64, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 1024, 736, 96, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 960, 576, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 992, 576, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 416, 608, 32, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 1664, 672, 32, 96));
			itemTipsRegions.add(new Sprite(tipsTexture, 1120, 768, 64, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 1184, 800, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1248, 736, 64, 32));
			// Six 64x80 frames step 64 pixels right from x 1248, the last at 1248+320 = 1568; the
			// whole Animation takes a single list index.
			Animation ha = new Animation(0.1f, new Sprite[]{new Sprite(tipsTexture, 1248, 768, 64, 80),
									               new Sprite(tipsTexture, 1248+64, 768, 64, 80),
									               new Sprite(tipsTexture, 1248+64*2, 768, 64, 80),
									               new Sprite(tipsTexture, 1248+64*3, 768, 64, 80),
									               new Sprite(tipsTexture, 1248+64*4, 768, 64, 80),
									               new Sprite(tipsTexture, 1248+64*5, 768, 64, 80)
			});		
			itemTipsRegions.add(ha);
			
			// Three 64x64 frames from (1632, 768), the last at x 1760.
			Animation hahi_BAR = new Animation(0.1f, new Sprite[]{new Sprite(tipsTexture, 1632, 768, 64, 64),
														          new Sprite(tipsTexture, 1632+64, 768, 64, 64),
														          new Sprite(tipsTexture, 1632+64*2, 768, 64, 64),
			});		
			itemTipsRegions.add(hahi_BAR);
			
			Animation wabikuu = new Animation(0.2f, new Sprite[]{new Sprite(tipsTexture, 1632, 832, 64, 64),
																				 new Sprite(tipsTexture, 1632+64, 832, 64, 64),
																				 new Sprite(tipsTexture, 1632+64*2, 832, 64, 64),
																				 new Sprite(tipsTexture, 1632+64*3, 832, 64, 64),
																				 new Sprite(tipsTexture, 1632+64*4, 832, 64, 64),
			});
			itemTipsRegions.add(wabikuu);
			
			itemTipsRegions.add(new Sprite(tipsTexture, 224, 800, 64, 80));
			itemTipsRegions.add(new Sprite(tipsTexture, 288, 800, 32, 48));
			itemTipsRegions.add(new Sprite(tipsTexture, 320, 800, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 1120, 544, 32, 32));
			
			itemTipsRegions.add(new Sprite(tipsTexture, 352, 832, 96, 96));
			
			// Five 64x96 frames from x 704 to 960 on row 832, added as one entry.
			Animation hahi = new Animation(0.03f, new Sprite[]{new Sprite(tipsTexture, 704, 832, 64, 96),
														         new Sprite(tipsTexture, 704+64, 832, 64, 96),
														         new Sprite(tipsTexture, 704+64*2, 832, 64, 96),
														         new Sprite(tipsTexture, 704+64*3, 832, 64, 96),
														         new Sprite(tipsTexture, 704+64*4, 832, 64, 96)
			});
			
			itemTipsRegions.add(hahi);
			
			itemTipsRegions.add(new Sprite(tipsTexture, 448, 832, 32, 48));
			
			itemTipsRegions.add(new Sprite(tipsTexture, 1024, 800, 64, 96));
			
			// The frames are kept in a named array so the last frame can also be added alone right
			// after the Animation.
			Sprite[] shihosFrames = new Sprite[]{new Sprite(tipsTexture, 1024, 896, 64, 96),
		                                         new Sprite(tipsTexture, 1088, 896, 64, 96),
		                                         new Sprite(tipsTexture, 1152, 896, 64, 96),
		                                         new Sprite(tipsTexture, 1216, 896, 64, 96),
		                                         new Sprite(tipsTexture, 1280, 896, 64, 96),
		                                         new Sprite(tipsTexture, 1344, 896, 64, 96)							
			};
			Animation shihos = new Animation(0.03f, shihosFrames);		
			itemTipsRegions.add(shihos);
			
			// アニメーションの最終コマを単体でも登録します。
			itemTipsRegions.add(shihosFrames[5]);
			
			itemTipsRegions.add(new Sprite(tipsTexture, 1408, 896, 32, 48));
			
			itemTipsRegions.add(new Sprite(tipsTexture, 32, 800, 32, 80));
			
			itemTipsRegions.add(new Sprite(tipsTexture, 1440, 896, 32, 32));
			
			// Three 96x64 frames from x 1472, so the last starts at 1664.
			Animation ba = new Animation(0.1f, new Sprite[]{new Sprite(tipsTexture, 1472, 896, 96, 64),
																			new Sprite(tipsTexture, 1472+96, 896, 96, 64),
																			new Sprite(tipsTexture, 1472+96*2, 896, 96, 64),
			});		
			itemTipsRegions.add(ba);
			
			// The first frame has zero size at (1472, 960); six 96x32 frames follow, stepping 96
			// pixels right.
			Animation basya = new Animation(0.3f, new Sprite[]{new Sprite(tipsTexture, 1472, 960, 0, 0),
				                                 new Sprite(tipsTexture, 1472, 960, 96, 32),
				                                 new Sprite(tipsTexture, 1472+96, 960, 96, 32),
				                                 new Sprite(tipsTexture, 1472+96*2, 960, 96, 32),
				                                 new Sprite(tipsTexture, 1472+96*3, 960, 96, 32),
				                                 new Sprite(tipsTexture, 1472+96*4, 960, 96, 32),
				                                 new Sprite(tipsTexture, 1472+96*5, 960, 96, 32)
			});		
			itemTipsRegions.add(basya);
			// Reassigning basya leaves the entry just added untouched, since the list holds the
			// earlier Animation object; this one has three 96x32 frames, then a zero-size frame,
			// and passes 1 as its first argument.
			basya = new Animation(1, new Sprite[]{new Sprite(tipsTexture, 1760, 896, 96, 32),
					                      new Sprite(tipsTexture, 1760+96, 896, 96, 32),
					                      new Sprite(tipsTexture, 1760+96*2, 896, 96, 32),
					                      new Sprite(tipsTexture, 1760, 896, 0, 0)
			});		
			itemTipsRegions.add(basya);
			setProgress(activity, 5);
			itemTipsRegions.add(new Sprite(tipsTexture, 1952, 896, 96, 32));
			
			itemTipsRegions.add(new Sprite(tipsTexture, 64, 928, 64, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 0, 896, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 128, 896, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 192, 896, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 224, 896, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 288, 896, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 0, 960, 64, 32));
			itemTipsRegions.add(new Sprite(tipsTexture, 64, 960, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 128, 960, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 192, 960, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 224, 960, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 288, 960, 64, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 480, 832, 32, 96));
			itemTipsRegions.add(new Sprite(tipsTexture, 352, 928, 96, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 448, 928, 96, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 544, 928, 96, 64));
			// Three 32x32 frames at x 512, 544 and 576 on row 896.
			Animation al = new Animation(0.3f, new Sprite[]{new Sprite(tipsTexture, 512, 896, 32, 32),
																			new Sprite(tipsTexture, 512+32, 896, 32, 32),
																			new Sprite(tipsTexture, 512+32*2, 896, 32, 32),
			});		
			itemTipsRegions.add(al);
			Animation alo = new Animation(0.3f, new Sprite[]{new Sprite(tipsTexture, 640, 928, 32, 64),
																			 new Sprite(tipsTexture, 640+32, 928, 32, 64),
																			 new Sprite(tipsTexture, 640+32*2, 928, 32, 64),
			});		
			itemTipsRegions.add(alo);
			itemTipsRegions.add(new Sprite(tipsTexture, 736, 928, 32, 64));
			itemTipsRegions.add(new Sprite(tipsTexture, 768, 928, 32, 80));
			// Seven 96x64 frames across row y 1024, x 0 to 576; the seventh, urbaFrames[6], is
			// added again alone after the Animation.
			Sprite[] urbaFrames = new Sprite[]{new Sprite(tipsTexture, 0, 1024, 96, 64),
																				 new Sprite(tipsTexture, 96, 1024, 96, 64),
																				 new Sprite(tipsTexture, 96*2, 1024, 96, 64),
																				 new Sprite(tipsTexture, 96*3, 1024, 96, 64),
																				 new Sprite(tipsTexture, 96*4, 1024, 96, 64),
																				 new Sprite(tipsTexture, 96*5, 1024, 96, 64),
																				 new Sprite(tipsTexture, 96*6, 1024, 96, 64),
			};
			Animation URBA = new Animation(0.2f, urbaFrames);		
			itemTipsRegions.add(URBA);
			itemTipsRegions.add(urbaFrames[6]);
			// Reassigning urbaFrames and URBA leaves the two entries already added untouched; this
			// set repeats the layout one row lower, at y 1088.
			urbaFrames = new Sprite[]{new Sprite(tipsTexture, 0, 1088, 96, 64),
				 																			 new Sprite(tipsTexture, 96, 1088, 96, 64),
																																			 new Sprite(tipsTexture, 96*2, 1088, 96, 64),
																																			 new Sprite(tipsTexture, 96*3, 1088, 96, 64),
																																			 new Sprite(tipsTexture, 96*4, 1088, 96, 64),
																																			 new Sprite(tipsTexture, 96*5, 1088, 96, 64),
																																			 new Sprite(tipsTexture, 96*6, 1088, 96, 64),
			};
			URBA = new Animation(0.2f, urbaFrames);		
			itemTipsRegions.add(URBA);
			itemTipsRegions.add(urbaFrames[6]);
			// The last two items are 160x128 sprites side by side at x 672 and 832, starting where
			// the seven 96-pixel frames on these rows end (96*7 = 672).
			itemTipsRegions.add(new Sprite(tipsTexture, 672, 1024, 160, 128));
			itemTipsRegions.add(new Sprite(tipsTexture, 832, 1024, 160, 128));
			
			// Written as one object although entries mix Sprite and Animation; every element's
			// class must be Serializable for the write to succeed.
			saveListItems(activity, itemTipsRegions, itemTipsKey);
			setProgress(activity, 5);
			
			// フィルタ画像リージョンの定義です。
			filterRegions = new ArrayList();
			// fi 0 to 2 gives x 32, 40 and 48 on row y 1536, each 8x8.
			for(int fi = 0; fi < 3; fi ++) {
				filterRegions.add(new Sprite(tipsTexture, 32+fi*8, 1536, 8, 8));
			}
			saveList(activity, filterRegions, filtersKey);
			setProgress(activity, 5);

			// UIアニメ画像リージョンの定義です。
			uiAnimTipsRegions = new ArrayList();
			// Two frames: a 32x32 sprite at (0, 1536) and a zero-size sprite at the same origin.
			Animation lightA = new Animation(0.5f, new Sprite[]{new Sprite(tipsTexture, 0, 1536, 32, 32),
					   new Sprite(tipsTexture, 0, 1536, 0, 0),
			});		
			uiAnimTipsRegions.add(lightA);
			
			// No setProgress follows this save, unlike the neighbouring lists.
			saveListEntries(activity, uiAnimTipsRegions, uiAnimTipsKey);
			
			// UI画像リージョンの定義です。
			uiTipsRegions = new ArrayList();
			// u 0 to 11 gives x 1, 35, ..., 375 on row y 1569; the 34-pixel pitch leaves 2 pixels
			// between the 32x32 sprites.
			for(int u = 0; u < 12; u ++) {
				uiTipsRegions.add(new Sprite(tipsTexture, 1+u*34, 1569, 32, 32));
			}
			saveList(activity, uiTipsRegions, uiTipsKey);
			setProgress(activity, 5);
			
			// キャライメージの定義です。
			charaTipsRegions = new ArrayList();
			charaTipsRegions.add(new Animation(0, new Sprite(tipsTexture, 0, 0, 0, 0)));//キャラ番号0:空の画像
			
			// Each character adds four Animations in facing order, so character ch with facing fc
			// sits at index 1 + ch*4 + fc; e.g. ch 2, fc 1 is index 10, and its frame kc 3 is a
			// 32x54 sprite at (3*32 + 2*128, 1832 + 54) = (352, 1886).
			for(int ch = 0; ch < 11; ch ++) { // 11キャラ分
				for(int fc = 0; fc < 4; fc ++) { // 向き4方向
					Sprite[] anims = new Sprite[4];
					for(int kc = 0; kc < 4; kc ++) {//リージョンを横列に並べる(画像横4の場合)
						anims[kc] = new Sprite(tipsTexture, kc*32+ch*128, 1832+fc*54, 32, 54);
					}
					charaTipsRegions.add(new Animation(0.2f, anims));
				}
			}
			setProgress(activity, 5);
			saveListEntries(activity, charaTipsRegions, charaTipsKey);
			setProgress(activity, 5);
			
			// グラフィックス画像
			graphicsRegions = new ArrayList();
			// Index 0 is a zero-size sprite.
			graphicsRegions.add(new Sprite(graphicsTexture, 0, 0, 0, 0));
			for(int cl = 0; cl < 2; cl ++) {//2ライン
				for(int gc = 0; gc < 6; gc ++) {
					// cl*gc exceeds 4 only on the second row at gc 5, so row 0 adds 6 tiles and
					// row 1 adds 5 (gc 0 to 4): 11 tiles of 160x160 at indices 1 to 11.
					if(cl*gc > 4) break;
					graphicsRegions.add(new Sprite(graphicsTexture, 0+gc*160, 0+cl*160, 160, 160));
				}
			}
			// The 960x384 panel at (0, 336) lands at index 12.
			graphicsRegions.add(new Sprite(graphicsTexture, 0, 336, 960, 384));
			saveListItems(activity, graphicsRegions, graphicsKey);
			setProgress(activity, 5);
		
			// Stored only after every list has been written, so if the process stops earlier, the
			// stored version still differs and the next start rebuilds everything.
			SaveData.saveVersion(versionName);
			progress = 5;
			
		} else {
			// Each table and list is read back from its file; every loader returns null instead of
			// throwing when the read fails.
			activity.postTextDialog("读取游戏中。\n请稍等一下。");
			
			// 保存済みのマップ番号・ファイルフォルダ名参照テーブルを読み込みます。
			mapNumbers = loadMapNumbers(activity);
			setProgress(activity, 9);
			mapNames = loadMapNames(activity);
			setProgress(activity, 9);
			
			// 各種定義を読み込みます。
			mapTipsRegions = loadList(activity, mapTipsKey);
			setProgress(activity, 9);
			itemTipsRegions = loadListItems(activity, itemTipsKey);
			setProgress(activity, 9);
			charaTipsRegions = loadListEntries(activity, charaTipsKey);
			setProgress(activity, 9);
			uiTipsRegions = loadList(activity, uiTipsKey);
			setProgress(activity, 9);
			uiAnimTipsRegions = loadListEntries(activity, uiAnimTipsKey);
			setProgress(activity, 9);
			graphicsRegions = loadListItems(activity, graphicsKey);
			setProgress(activity, 9);
			filterRegions = loadList(activity, filtersKey);
			setProgress(activity, 9);
			progress = 9;
			// A table or list that could not be read back is made again, as on a first start.
			if (mapNumbers == null || mapNames == null || mapTipsRegions == null
					|| itemTipsRegions == null || charaTipsRegions == null || uiTipsRegions == null
					|| uiAnimTipsRegions == null || graphicsRegions == null || filterRegions == null) {
				// The empty stored version is what the recursive init compares versionName
				// against; the return then keeps this call from loading the font, sounds and
				// controller a second time after the inner call has done so.
				SaveData.saveVersion("");
				init(activity);
				return;
			}
		}
		
		// フォントリソースを読み込みます。
		font = new Font(activity, fontTexture, "font/font.fnt");
		
		// Both branches reach here, with progress holding 5 or 9 from the branch taken.
		setProgress(activity, progress);
		
		// BGMを読み込みます。
		bgmPlayers = new ArrayList();
		// Track numbers used by playBgm, stopBgm and the two flag lists are the order of these
		// adds, starting at 0 with wind.ogg.
		bgmPlayers.add(activity.getSoundManager().newMusic("bgm/wind.ogg"));
		bgmPlayers.add(activity.getSoundManager().newMusic("bgm/tv1.ogg"));
		bgmPlayers.add(activity.getSoundManager().newMusic("bgm/shower.ogg"));
		bgmPlayers.add(activity.getSoundManager().newMusic("bgm/waterdrops.ogg"));
		bgmPlayers.add(activity.getSoundManager().newMusic("bgm/chasegameover.ogg"));
		bgmPlayers.add(activity.getSoundManager().newMusic("bgm/chase.ogg"));
		bgmPlayers.add(activity.getSoundManager().newMusic("bgm/goro00.ogg"));
		bgmPlayers.add(activity.getSoundManager().newMusic("bgm/goro03.ogg"));
		bgmPlayers.add(activity.getSoundManager().newMusic("bgm/game_maoudamashii_6_dangeon20.ogg"));

		// BGMの再生状態を保持します。
		bgmPlaying = new ArrayList();
		// Both flag lists are filled to bgmPlayers.size(), so any index valid for bgmPlayers is
		// valid for them too, and a new track needs only a new newMusic line.
		for(int bc = 0; bc < bgmPlayers.size(); bc ++) {
			bgmPlaying.add(false);
		}
		// BGMのポーズ状態を保持します。
		bgmPaused = new ArrayList();
		for(int bc = 0; bc < bgmPlayers.size(); bc ++) {
			bgmPaused.add(false);
		}

		setProgress(activity, progress);

		// SEを読み込みます。
		soundEffects = new ArrayList();
		// Numbers passed to playSound are these positions: click.ogg is 0, and each later line
		// adds one, so the thirteen sounds here are 0 to 12.
		soundEffects.add(activity.getSoundManager().newSound("sound/click.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/dark_atmosphere.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/gatyabatan.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/woodendrawer.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/step00.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/coin03.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/eat04.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/gyaaaa_e.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/kachi06.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/gatyagatya.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/terrorattack.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/suspicion1.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/7buuu.ogg"));
		
		// kachi00.ogg is index 13; this group runs to open11.ogg at index 19.
		soundEffects.add(activity.getSoundManager().newSound("sound/kachi00.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/goro03.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/biri00bosu03.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/moujya2.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/7kimoi.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/coffee_with_a_spoon.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/open11.ogg"));
		
		// bosu40.ogg is index 20; this group runs to roastbolling.ogg at index 29.
		soundEffects.add(activity.getSoundManager().newSound("sound/bosu40.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/saku00_b.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/lighter.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/3_ahhahha.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/kyouki_himei.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/goro02.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/don07.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/freeze04.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/chari02.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/roastbolling.ogg"));
		
		// knock00.ogg is index 30, and open51.ogg, the last add, is index 37.
		soundEffects.add(activity.getSoundManager().newSound("sound/knock00.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/knocking_a_wooden_door1.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/doorclose.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/sello_tape.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/into_a_bath.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/running_a_bath.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/mecha00.ogg"));
		soundEffects.add(activity.getSoundManager().newSound("sound/open51.ogg"));
		
		setProgress(activity, progress);
		
		// コントローラー画像を読み込みます。
		controllerTexture = new Texture(activity, "img/controller.png", false);
		padRegionA = new Sprite(controllerTexture, 0, 0, 240, 240);
		padRegionB = new Sprite(controllerTexture, 256, 0, 240, 240);
		padRegionC = new Sprite(controllerTexture, 512, 0, 240, 240);
		padRegionD = new Sprite(controllerTexture, 768, 0, 240, 240);
		padLargeRegion = new Sprite(controllerTexture, 0, 256, 288, 288);
		padAnimation = new Animation(0.5f, new Sprite(controllerTexture, 0, 0, 0, 0), new Sprite(controllerTexture, 288, 256, 144, 64));
		padKnobRegion = new Sprite(controllerTexture, 304, 336, 64, 64);
		padBarRegion = new Sprite(controllerTexture, 304, 336, 4, 64);
		padWideRegion = new Sprite(controllerTexture, 392, 336, 96, 64);
		setProgress(activity, progress);

		// 保存済みの情報をSaveDataへ読み込みます。
		SaveData.itemEvents = MapDataCache.loadItemEventContents(activity);
		SaveData.itemMessages = MapDataCache.loadItemMessages(activity);
		
		// Set only at the very end; in the null fallback the inner call sets it and the outer call
		// returns before reaching here.
		loaded = true;
	}
	
	/**
	 * Hands the number straight to activity.postVibrate; nothing here adds it up or clamps it, so
	 * the 5 and 9 from init pass through unchanged.
	 */
	public static void setProgress(GameActivity activity, int progress) {
		activity.postVibrate(progress);
	}
	
	/**
	 * Needs mapNumbers to hold Integer keys 0 to size-1, as init builds them, because each name is
	 * fetched with an int index that autoboxes to Integer.
	 */
	public static void clearSavedData(GameActivity activity) {
		activity.postTextDialog("既存数据确认中。\n\n本处理可能花费30秒～1分左右的时间。\n请稍等一下。");
		// 保存済みのファイルを削除します。
		activity.deleteFile("ITEMEVENTCONTENTS");
		activity.deleteFile("ITEMMESSAGEDATA");
		for(int mc = 0; mc < mapNumbers.size(); mc ++) {
			String mapName = (String) mapNumbers.get(mc);
			// 該当マップのレイヤーファイルを探し、あれば消去します。
			if(activity.deleteFile("MAPLAYERSDATA" + mapName)) {
				activity.deleteFile("POSITIONSDATA" + mapName);
				activity.deleteFile("THROUGHLAYERDATA" + mapName);
				activity.deleteFile("LIGHTLAYERDATA" + mapName);
				activity.deleteFile("COLLISIONDATA" + mapName);
				activity.deleteFile("TOUCHEVENTDATA" + mapName);
				activity.deleteFile("WALKEVENTDATA" + mapName);
				activity.deleteFile("MAPAUTOEVENTLIST" + mapName);
				String[] mapAutoEvents = null;
				try {
					// マップごとの自動イベントリストを取得します。
					mapAutoEvents = activity.getAssetLoader().listAssets("map/" + (String)mapNumbers.get(mc) + "/auto");
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Each name in the map's auto asset folder is appended to AUTOEVENTDATA plus the
				// map name; e.g. map m with entry e gives the file AUTOEVENTDATAme.
				for(int ac = 0; ac < mapAutoEvents.length; ac ++) {
					activity.deleteFile("AUTOEVENTDATA" + mapName + mapAutoEvents[ac]);
				}
				
				activity.deleteFile("EVENTCONTENTSDATA" + mapName);
				activity.deleteFile("MESSAGEDATA" + mapName);
				activity.deleteFile("MONOLOGUEDATA" + mapName);
			}
		}
		// Posts the install dialog again, replacing the one this method showed.
		activity.postTextDialog("安装游戏中。\n\n本处理只在初次游戏和升级后实行。");
	}
	
	/**
	 * Serializes the whole map at once; the Integer keys and String values that init stores are
	 * Serializable. On IOException the file under mapNumberKey is deleted, so a partial file is
	 * not read back later.
	 */
	public static void saveMapNumbers(GameActivity activity, HashMap hash) {
		try {
			FileOutputStream fos = activity.getAssetLoader().openOutput(mapNumberKey);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(hash);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			activity.deleteFile(mapNumberKey);
		}
	}
	
	/**
	 * Same steps and failure handling as saveMapNumbers, using the file named by mapNameKey.
	 */
	public static void saveMapNames(GameActivity activity, HashMap hash) {
		try {
			FileOutputStream fos = activity.getAssetLoader().openOutput(mapNameKey);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(hash);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			activity.deleteFile(mapNameKey);
		}
	}

	/**
	 * The whole list is serialized with key as its file name, so every key must be distinct. Every
	 * element must be Serializable; otherwise writeObject throws NotSerializableException, which
	 * is caught here as an IOException and printed, and the file is removed: the next start finds
	 * it missing and makes the lists again.
	 */
	public static void saveList(GameActivity activity, ArrayList list, String key) {
		try {
			FileOutputStream fos = activity.getAssetLoader().openOutput(key);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(list);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			activity.deleteFile(key);
		}
	}
	
	/**
	 * Same steps and failure handling as saveList; init uses it for itemTipsRegions and
	 * graphicsRegions.
	 */
	public static void saveListItems(GameActivity activity, ArrayList list, String key) {
		try {
			FileOutputStream fos = activity.getAssetLoader().openOutput(key);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(list);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			activity.deleteFile(key);
		}
	}
	
	/**
	 * Same steps and failure handling as saveList; init uses it for uiAnimTipsRegions and
	 * charaTipsRegions.
	 */
	public static void saveListEntries(GameActivity activity, ArrayList list, String key) {
		try {
			FileOutputStream fos = activity.getAssetLoader().openOutput(key);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(list);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			activity.deleteFile(key);
		}
	}
	
	/**
	 * Returns null when the file cannot be opened or read, is corrupt, or names a class that
	 * cannot be found, and init treats null as a cause to rebuild. StreamCorruptedException is
	 * caught before IOException because it is a subclass, and Java rejects the reverse order.
	 */
	public static ArrayList loadList(GameActivity activity, String key) {
		ArrayList list = null;
		try {
			FileInputStream fis = activity.getAssetLoader().openInput(key);
			ObjectInputStream in = new ObjectInputStream(fis);
			list = (ArrayList) in.readObject();
			in.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Same reading and null result as loadList; init pairs it with saveListItems for the same
	 * keys.
	 */
	public static ArrayList loadListItems(GameActivity activity, String key) {
		ArrayList list = null;
		try {
			FileInputStream fis = activity.getAssetLoader().openInput(key);
			ObjectInputStream in = new ObjectInputStream(fis);
			list = (ArrayList) in.readObject();
			in.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Same reading and null result as loadList; init pairs it with saveListEntries for the same
	 * keys.
	 */
	public static ArrayList loadListEntries(GameActivity activity, String key) {
		ArrayList list = null;
		try {
			FileInputStream fis = activity.getAssetLoader().openInput(key);
			ObjectInputStream in = new ObjectInputStream(fis);
			list = (ArrayList) in.readObject();
			in.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns the deserialized index-to-name map, or null on the same failures as loadList.
	 */
	public static HashMap loadMapNumbers(GameActivity activity) {
		HashMap hash = null;
		try {
			FileInputStream fis = activity.getAssetLoader().openInput(mapNumberKey);
			ObjectInputStream in = new ObjectInputStream(fis);
			hash = (HashMap) in.readObject();
			in.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return hash;
	}

	/**
	 * Returns the deserialized name-to-index map, or null on the same failures as loadList.
	 */
	public static HashMap loadMapNames(GameActivity activity) {
		HashMap hash = null;
		try {
			FileInputStream fis = activity.getAssetLoader().openInput(mapNameKey);
			ObjectInputStream in = new ObjectInputStream(fis);
			hash = (HashMap) in.readObject();
			in.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return hash;
	}
	
	/**
	 * 各テクスチャに対して dispose を呼び、一時停止中のBGMを再開します。
	 */
	public static void releaseAll() {
		// Every texture field must have been assigned by init before this runs, or the first
		// unassigned one throws NullPointerException.
		tipsTexture.dispose();
		graphicsTexture.dispose();
		controllerTexture.dispose();
		fontTexture.dispose();
		gameoverTexture.dispose();
		
		// 一時停止中のBGMを再開します。
		resumeBgm();
		
	}

	/**
	 * SEを再生します。
	 */
	public static void playSound(int soundNum) {
		// With soundVolume 0 or below nothing plays; soundNum must be an index into soundEffects,
		// e.g. 0 for click.ogg.
		if(SaveData.soundVolume > 0) {
			((Sound)AssetManager.soundEffects.get(soundNum)).
														 play(SaveData.soundVolume);
		}
	}

	/**
	 * BGMを再生します。
	 */
	public static void playBgm(int bgmNum, boolean isLoop) {
		// The bgmPlaying check makes a second call for a track already marked playing do nothing,
		// so looping and volume are not applied again until stopBgm or stopAllBgm clears the flag.
		if(SaveData.soundVolume > 0 && !(boolean)bgmPlaying.get(bgmNum)) {
			bgmPlaying.set(bgmNum, true);
			((Music)AssetManager.bgmPlayers.get(bgmNum)).setLooping(isLoop);
			((Music)AssetManager.bgmPlayers.get(bgmNum)).setVolume(SaveData.soundVolume);
			((Music)AssetManager.bgmPlayers.get(bgmNum)).play();
		}
	}
	
	/**
	 * BGMを中止します。
	 */
	public static void stopBgm(int bgmNum) {
		// With soundVolume 0 or below the flags are left as they are, even for a track marked
		// playing.
		if(SaveData.soundVolume > 0 && (boolean)bgmPlaying.get(bgmNum)) {
			// Both flags are cleared so that resumeBgm will not restart a track that was stopped
			// while paused.
			bgmPlaying.set(bgmNum, false);
			bgmPaused.set(bgmNum, false);
			((Music)AssetManager.bgmPlayers.get(bgmNum)).pause();
			((Music)AssetManager.bgmPlayers.get(bgmNum)).stop();
		}
	}
	
	/**
	 * 再生中のBGMを全て中止します。
	 */
	public static void stopAllBgm() {
		// Only tracks marked playing are touched, and each gets pause before stop, as in stopBgm.
		if(SaveData.soundVolume > 0) {
			for(int bc = 0; bc < bgmPlayers.size(); bc ++) {
				if((boolean)bgmPlaying.get(bc)) {
					bgmPlaying.set(bc, false);
					bgmPaused.set(bc, false);
					((Music)AssetManager.bgmPlayers.get(bc)).pause();
					((Music)AssetManager.bgmPlayers.get(bc)).stop();
				}
			}
		}
	}
	
	/**
	 * 再生中のBGMを一時停止します。<br>
	 * bgmPlayingのステータスは変更せず、bgmPausedを立てて再開時に参照します。
	 */
	public static void pauseAllBgm() {
		// Tracks not marked playing keep their bgmPaused value.
		if(SaveData.soundVolume > 0) {
			for(int bc = 0; bc < bgmPlayers.size(); bc ++) {
				if((boolean)bgmPlaying.get(bc)) {
					((Music)AssetManager.bgmPlayers.get(bc)).pause();
					bgmPaused.set(bc, true);
				}
			}
		}
	}
	
	/**
	 * 一時停止中のBGMを再開します。<br>
	 * bgmPlayingは変更しません。
	 */
	public static void resumeBgm() {
		// A track is played again only if its bgmPaused flag is set, and the flag is cleared
		// afterwards, so a second call does nothing more.
		if(SaveData.soundVolume > 0) {
			for(int bc = 0; bc < bgmPlayers.size(); bc ++) {
				if((boolean)bgmPaused.get(bc)) {
					((Music)AssetManager.bgmPlayers.get(bc)).play();
					bgmPaused.set(bc, false);
				}
			}
		}
	}

	
}
