/*
 * Keeps the game's state in static fields and persists it per save slot. initialize must run
 * first: it stores the Activity whose assets, private files and "pref" SharedPreferences every
 * other method uses, then loads flag and item defaults from the asset CSVs and the settings. Save
 * slots are numbered: saveGame and loadSaveData serialize flags, items and positions to private
 * files whose names end in the slot number. The map name, user name, play time and timestamp go to
 * preference keys built the same way.
 */
package jp.cysara.ghostlodge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import jp.cysara.data.csv.TextUtil;

/** セーブ用クラス */
public class SaveData {

	public static Activity activity; // アクティビティ
	public static SharedPreferences prefs; // プリファレンスファイル
	public static SharedPreferences.Editor prefsEditor;
	/**
	 * Holds SaveRecord objects. The list index is the item id used by idToName and nameToId.
	 */
	public static ArrayList items; // アイテムCSVから読み込んだリスト
	public static HashMap idToName; // IDから名前へのハッシュマップ
	public static HashMap nameToId; // 名前からIDへのハッシュマップ
	/**
	 * Maps a flag name from event/flag.csv to its Integer value. Loading a slot replaces the map,
	 * then adds any names found only in the CSV.
	 */
	public static HashMap flags; // フラッグデータ
	public static HashMap itemEvents;
	public static ArrayList itemMessages;
	public static float soundVolume;
	public static float charSpeed;
	public static ArrayList settings;
	public static String userLastName;
	public static String userFirstName;
	/**
	 * Set only after every field above is filled, so a true value means initialize finished.
	 */
	public static boolean loaded = false;
	
	/** 初期化 */
	public static void initialize(Activity act) {
		activity = act;
		prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Flags load before items, and settings load last; each step reads prefs or activity,
		// assigned just above.
		flags = loadFlags();
		items = loadItems();
		soundVolume = prefs.getFloat("SOUNDVOLUME", 0.5F);
		charSpeed = prefs.getFloat("CHARSPEED", 0.05F);
		loadSettings();
		loaded = true;
	}
	
	/** バージョンを保存する */
	public static void saveVersion(String ver) {
		prefsEditor.putString("VERSION_DATA", ver);
		// commit writes synchronously and blocks until the preference file is stored.
		prefsEditor.commit();
	}

	/** バージョンデータを読み込む */
	public static String getVersion() {
		return prefs.getString("VERSION_DATA", "0");
	}
	
	/** フラッグデータ読み込み */
	public static HashMap loadFlags() {
		// Each line is split at its first comma into a name and an int value. Lines with an empty
		// name are skipped, and a repeated name keeps its last value.
		HashMap data = new HashMap();
		String buf;
		try {
			InputStream is = activity.getAssets().open("event/flag.csv");
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			while ((buf = br.readLine()) != null) {
				int comma = buf.indexOf(",");
				String key = buf.substring(0, comma);
				if (!key.equals("")) {
					data.put(key, Integer.parseInt(buf.substring(comma + 1)));
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	/** アイテムデータを読み込む */
	public static ArrayList loadItems() {
		ArrayList data = new ArrayList();
		ArrayList parts;
		String line;
		try {
			InputStream is = activity.getAssets().open("event/item.csv");
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			while ((line = br.readLine()) != null) {
				int start = 0;
				// Splitting keeps empty fields between commas but drops a trailing one: "a,,b"
				// gives three parts and "a,b," gives two. Each line needs at least five parts for
				// the reads below.
				parts = new ArrayList();
				while (start < line.length()) {
					int end = line.indexOf(",", start);
					if (end == -1) {
						end = line.length();
					}
					parts.add(line.substring(start, end));
					start = end + 1;
				}

				// Turns the two characters backslash and n in field 3 into a real line break, so
				// the CSV can hold multi-line text on one line.
				if (((String) parts.get(3)).indexOf("\\n") != -1) {
					parts.set(3, TextUtil.replace((String) parts.get(3), "\\n",
							"\n"));
				}

				data.add(new SaveRecord((String) parts.get(0),
						Boolean.parseBoolean((String) parts.get(1)),
						Integer.parseInt((String) parts.get(2)),
						(String) parts.get(3), (String) parts.get(4)));
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 相互参照テーブル
		idToName = new HashMap();
		nameToId = new HashMap();
		for (int i = 0; i < data.size(); i++) {
			idToName.put(i, ((SaveRecord) data.get(i)).title);
			nameToId.put(((SaveRecord) data.get(i)).title, i);
		}

		return data;
	}

	/** セーブデータを読み込む */
	public static ArrayList loadSaveData(int saveNumber) {
		FileInputStream fis;
		ArrayList positions = null;

		try {
			fis = activity.openFileInput("FLAG_DATA_" + saveNumber);
			ObjectInputStream ois = new ObjectInputStream(fis);
			flags = (HashMap) ois.readObject();
			ois.close();
			
			//セーブデータに無いフラッグを最新のフラッグデータから足す
			HashMap afterFlags = loadFlags();
			Iterator i = afterFlags.keySet().iterator();
			while(i.hasNext()){
				String key = (String) i.next();
				if(flags.get(key)==null){
					flags.put(key, afterFlags.get(key));
				}
			}
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (StreamCorruptedException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		} catch (ClassNotFoundException e4) {
			e4.printStackTrace();
		}

		// Each of the three files is read in its own try, so a missing or unreadable file leaves
		// that field as it was and the others still load.
		try {
			fis = activity.openFileInput("ITEM_DATA_" + saveNumber);
			ObjectInputStream ois = new ObjectInputStream(fis);
			items = (ArrayList) ois.readObject();
			ois.close();

			// 最新のアイテムデータにセーブされた取得状態を反映する
			HashMap tmp = new HashMap();
			for (int i = 0; i < items.size(); i++) {
				tmp.put(((SaveRecord) items.get(i)).title,
						((SaveRecord) items.get(i)).completed);
			}
			items = loadItems();
			for (int i = 0; i < items.size(); i++) {
				if (tmp.get(((SaveRecord) items.get(i)).title) != null) {
					((SaveRecord) (items.get(i))).completed = (Boolean) tmp
							.get(((SaveRecord) items.get(i)).title);
				}
			}

			// 相互参照テーブル
			idToName = new HashMap();
			nameToId = new HashMap();
			for (int i = 0; i < items.size(); i++) {
				idToName.put(i, ((SaveRecord) items.get(i)).title);
				nameToId.put(((SaveRecord) items.get(i)).title, i);
			}

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (StreamCorruptedException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		} catch (ClassNotFoundException e4) {
			e4.printStackTrace();
		}

		try {
			fis = activity.openFileInput("POSITIONS_DATA_" + saveNumber);
			ObjectInputStream ois = new ObjectInputStream(fis);
			positions = (ArrayList) ois.readObject();
			ois.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (StreamCorruptedException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		} catch (ClassNotFoundException e4) {
			e4.printStackTrace();
		}

		// Null when the positions file could not be read.
		return positions;

	}
	
	/** マップ名を文字列で取得 */
	public static String getMapName(int saveNumber) {
		// A slot with no saved map name returns "kyoumeikan1f".
		return prefs.getString("MAPNAME_DATA_" + saveNumber, "kyoumeikan1f");
	}
	
	/** セーブデータを保存する */
	public static void saveGame(int saveNumber, String mapname, ArrayList positions) {
		
		// Writes the current static flags and items, so initialize or loadSaveData must have
		// filled them. Each write is independent, and a failure is only printed.
		FileOutputStream fos;
		try {
			fos = activity.openFileOutput("FLAG_DATA_" + saveNumber,
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(flags);
			oos.close();
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		try {
			fos = activity.openFileOutput("ITEM_DATA_" + saveNumber,
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(items);
			oos.close();
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		prefsEditor.putString("MAPNAME_DATA_" + saveNumber, mapname);
		prefsEditor.commit();
		
		try {
			fos = activity.openFileOutput("POSITIONS_DATA_" + saveNumber,
					Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(positions);
			oos.close();
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/** 設定を保存する */
	public static void saveSettings(float s, float c, String csvText){
		soundVolume = s;
		charSpeed = c;
		prefsEditor.putFloat("SOUNDVOLUME", s);
		prefsEditor.putFloat("CHARSPEED", c);
		// csvText must use the format loadSettings parses, with a comma after every value. The
		// settings list itself is not updated here; it changes only when loadSettings runs again.
		prefsEditor.putString("SETTINGSVALUES", csvText);
		prefsEditor.commit();
	}
	
	/** 設定を読み込む */
	public static void loadSettings() {
		int start = 0;
		int end;
		settings = new ArrayList();
        String buf = prefs.getString(
				"SETTINGSVALUES", "6f,3.2f,3.2f,3,14,2,3,17.5f,2,");
		// Only values followed by a comma are parsed: "1,2," yields 1.0 and 2.0, while "1,2"
		// yields only 1.0.
		while(buf.indexOf(",", start)!=-1){
			end = buf.indexOf(",",start);
			if(end==-1){
				end = buf.length();
			}
			float f = Float.parseFloat(buf.substring(start, end));
			settings.add(f);
			start = end + 1;
		}
	}
	
	/** プリファレンスにユーザー自身の名前をセットする */
	public static void setUserName(int saveNumber, String last, String first) {
		userLastName = last;
		prefsEditor.putString("USERLASTNAME"+saveNumber, last);
		prefsEditor.commit();
		userFirstName = first;
		prefsEditor.putString("USERFIRSTNAME"+saveNumber, first);
		prefsEditor.commit();
	}
	
	/** プリファレンスから自身の名前を読み込む */
	public static void loadUserName(int saveNumber) {
		// Fields get a single space when the slot has no name stored.
		userLastName = prefs.getString("USERLASTNAME"+saveNumber, " ");
		userFirstName = prefs.getString("USERFIRSTNAME"+saveNumber, " ");
	}
	
	/** プリファレンスから自身の名前を読み込み、スペースを入れて連結して返す */
	public static String getUserFullName(int saveNumber) {
		// Reads preferences directly rather than the static fields. An unnamed slot gives " " + "
		// " + " ", three spaces.
		String last = prefs.getString("USERLASTNAME"+saveNumber, " ");
		String first = prefs.getString("USERFIRSTNAME"+saveNumber, " ");
		return last + " " + first;
	}
	
	/** プリファレンスに総時間を記録する */
	public static void setTotalTime(int saveNumber, long t) {
		// The value is stored as given, not added to the slot's previous total.
		prefsEditor.putLong("TOTAL_TIME_"+saveNumber, t);
		prefsEditor.commit();
	}
	
	/** プリファレンスから総時間を取得する */
	public static long getTotalTime(int saveNumber) {
		return prefs.getLong("TOTAL_TIME_"+saveNumber, (long) 0);
	}
	
	/** プリファレンスに現在時間の文字列を記録する */
	public static void saveTimestamp(int saveNumber) {
		long t = System.currentTimeMillis();
		// Formats the current time as year/month/day and a 24-hour hour and minute.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPANESE);
		String saveDate = sdf.format(new Date(t));
		prefsEditor.putString("SAVEDATE"+saveNumber, saveDate);
		prefsEditor.commit();
	}
	
	/** プリファレンスから保存された日時の文字列を取得する */
	public static String getSaveDate(int saveNumber) {
		return prefs.getString("SAVEDATE"+saveNumber, " ");
	}
	
	/** データを再読込する */
	public static void reloadData() {
		// Resets flags and items to the CSV defaults, dropping any loaded slot's progress.
		// loadItems also rebuilds the id and name tables.
		flags = loadFlags();
		items = loadItems();
	}
	
	/** 情報の最終更新日付を記録する */
	public static void setInfoUpdateDay(String yy) {
		prefsEditor.putString("INFOUPDATEDAY", yy);
		prefsEditor.commit();
	}
	
	/** 情報の最終更新日付を取得する */
	public static String getInfoUpdateDay() {
		return prefs.getString("INFOUPDATEDAY", "2014/05/01");
	}
}
