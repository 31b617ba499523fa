/*
 * Static helpers that turn UTF-8 CSV assets under map/<mapName>/ and event/ into nested ArrayList
 * and HashMap structures of numbers and strings, plus a few display utilities. Each loader opens
 * one asset through the context's asset loader, splits lines on commas and then, for event-style
 * cells, on a colon and underscores. When an I/O exception occurs, a loader returns whatever it
 * had parsed up to that point. configure must run before scale, scaleWithOffset and dpToPx,
 * because they read the static scale, offset and density fields it sets. getCharacterName and
 * characterIndex map between ids 1 to 12 and fixed name strings, which loadPositions and
 * findCharacter rely on. The remaining methods approximate distances and format save-slot names,
 * times and titles for display.
 */
package jp.cysara.data.csv;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cysara.framework.core.GameContext;
import jp.cysara.framework.core.GameObject;
import jp.cysara.character.Actor;
import jp.cysara.ghostlodge.AssetManager;
import jp.cysara.ghostlodge.SaveData;

public class MapData {
	/**
	 * Shared static state written only by configure; until it runs every field is zero, so scale
	 * results are 0 and dpToPx returns 0.
	 */
	static float scaleX;
	static float scaleY;
	static int offsetX;
	static int offsetY;
	static float density;

	public static void configure(Activity activity, float scaleX, float scaleY, int offsetX, int offsetY) {
		MapData.scaleX = scaleX; MapData.scaleY = scaleY;
		MapData.offsetX = offsetX; MapData.offsetY = offsetY;
		density = activity.getResources().getDisplayMetrics().density;
	}
	/**
	 * A mode of exactly 0 selects the x scale and any other value selects the y scale; the product
	 * is truncated toward zero, e.g. scaleX 1.5 and n 7 give 10.5, returned as 10.
	 */
	public static int scale(float n, float mode) {
		return mode == 0.0F ? (int)(scaleX * n): (int)(scaleY * n);
	}
	/**
	 * Same truncation as scale, with the axis offset added afterwards, e.g. scaleY 2.0, n 3.2 and
	 * offsetY 5 give 6 + 5 = 11.
	 */
	public static int scaleWithOffset(float n, float mode) {
		return mode == 0.0F ? (int)(scaleX * n) + offsetX : (int)(scaleY * n) + offsetY;
	}
	public static int dpToPx(int dp) {
		// Adding 0.5 before the int cast rounds positive results half up, e.g. density 1.5 and dp
		// 3 give 4.5 + 0.5 = 5.
		return (int) ((float) dp * density + 0.5F);
	}
	
	/**
	 * Each row becomes a list whose first element is the camera value list, followed by one list
	 * per character tag found in the row. A missing file is ignored silently and yields an empty
	 * list.
	 */
	public static ArrayList loadPositions(GameContext context, String mapName) {
		ArrayList positions = new ArrayList();
		try {
			InputStream stream = context.getAssetLoader().readAsset("map/" + mapName + "/position.csv");
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			String scanner;
			while((scanner = reader.readLine()) != null) {
				ArrayList positionLine = new ArrayList();
				// The camera cell runs from just after the CAMERA: tag to the next comma, or to
				// the end of the line when no comma follows.
				int cameraDataStart = scanner.indexOf("CAMERA:");
				int cameraDataEnd = scanner.indexOf(",", cameraDataStart + "CAMERA:".length());
				if(cameraDataEnd == -1) {
					cameraDataEnd = scanner.length();
				}
				String cameraData = scanner.substring(cameraDataStart + "CAMERA:".length(), cameraDataEnd);
				ArrayList cameraValues = new ArrayList();
				int n = 0;
				// Only values terminated by an underscore are parsed, so "1_2_" gives [1.0, 2.0],
				// and any text after the last underscore is ignored.
				while(cameraData.indexOf("_", n) != -1) {
					int n2 = cameraData.indexOf("_", n);
					cameraValues.add(Float.parseFloat(cameraData.substring(n, n2)));
					n = n2 + 1;
				}
				positionLine.add(cameraValues);
				// Only ids 1 through 10 are searched, each by its name followed by a colon, and
				// only the first occurrence in the row is read; characters that are absent are
				// skipped.
				for(int character = 1; character < 11; ++character) {
					String characterName = getCharacterName(character) + ":";
					if(scanner.indexOf(characterName) == -1) continue;
					ArrayList characterValues = new ArrayList();
					// The character id is stored first as a float, so a cell "<name>:3_4_5_6_" for
					// id 2 yields [2.0, 3.0, 4.0, 5.0, 6.0].
					characterValues.add((float) character);
					int n3 = scanner.indexOf(characterName) + characterName.length();
					int underscorePos = scanner.indexOf("_", n3);
					characterValues.add(Float.parseFloat(scanner.substring(n3, underscorePos)));
					// Three more underscore-terminated values follow the first one, so each
					// character needs four values in total.
					for(int j = 0; j < 3; ++j) {
						int n4 = underscorePos + 1;
						underscorePos = scanner.indexOf("_", n4);
						characterValues.add(Float.parseFloat(scanner.substring(n4, underscorePos)));
					}
					positionLine.add(characterValues);
				}
				positions.add(positionLine);
			}
			reader.close();
		} catch(FileNotFoundException e) {
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		return positions;
	}
	// Reads layer1.csv, layer2.csv, ... until the next file is missing.
	public static ArrayList loadLayers(GameContext context, String mapName) {
		ArrayList layers = new ArrayList();
		try {
			int l = 1;
			// The loop has no exit test of its own: it ends when opening the next layerN.csv
			// throws FileNotFoundException, and the layers already read are kept.
			while(true) {
				InputStream stream = context.getAssetLoader().readAsset("map/" + mapName + "/layer" + l + ".csv");
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				String scanner;
				ArrayList layerData = new ArrayList();
				while((scanner = reader.readLine()) != null) {
					ArrayList lineData = new ArrayList();
					int n = 0;
					int n2 = 0;
					// Splitting stops once the previous comma index reaches the line end, so an
					// empty line gives an empty row, and a trailing comma adds one more empty
					// cell.
					while(n < scanner.length()) {
						n = scanner.indexOf(",", n2);
						if(n == -1) {
							n = scanner.length();
						}
						// Cells that are empty or non-numeric become 0, e.g. "3,,5" gives [3, 0,
						// 5] and "1,2," gives [1, 2, 0].
						try {
							lineData.add(Integer.parseInt(scanner.substring(n2, n)));
						} catch(NumberFormatException e) {
							lineData.add(0);
						}
						n2 = n + 1;
					}
					layerData.add(lineData);
				}
				reader.close();
				layers.add(layerData);
				++l;
			}
		} catch(FileNotFoundException e) {
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		return layers;
	}
	/**
	 * Uses the same comma splitting and 0 fallback as loadLayers, but for one named file; a
	 * missing file prints a stack trace and returns an empty table.
	 */
	public static ArrayList loadIntTable(GameContext context, String mapName, String fileName) {
		ArrayList table = new ArrayList();
		try {
			InputStream stream = context.getAssetLoader().readAsset("map/" + mapName + "/" + fileName + ".csv");
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			String scanner;
			while((scanner = reader.readLine()) != null) {
				ArrayList rowData = new ArrayList();
				int n = 0;
				int n2 = 0;
				while(n < scanner.length()) {
					n = scanner.indexOf(",", n2);
					if(n == -1) {
						n = scanner.length();
					}
					try {
						rowData.add(Integer.parseInt(scanner.substring(n2, n)));
					} catch(NumberFormatException e) {
						rowData.add(0);
					}
					n2 = n + 1;
				}
				table.add(rowData);
			}
			reader.close();
		} catch(FileNotFoundException ex) {
			ex.printStackTrace();
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		return table;
	}
	/**
	 * Same splitting as loadIntTable, but cells are kept as strings, so an empty cell stays "".
	 */
	public static ArrayList loadStringTable(GameContext context, String mapName, String fileName) {
		ArrayList table = new ArrayList();
		try {
			InputStream stream = context.getAssetLoader().readAsset("map/" + mapName + "/" + fileName + ".csv");
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			String scanner;
			while((scanner = reader.readLine()) != null) {
				ArrayList rowData = new ArrayList();
				int n = 0;
				int n2 = 0;
				while(n < scanner.length()) {
					n = scanner.indexOf(",", n2);
					if(n == -1) {
						n = scanner.length();
					}
					rowData.add(scanner.substring(n2, n));
					n2 = n + 1;
				}
				table.add(rowData);
			}
			reader.close();
		} catch(FileNotFoundException ex) {
			ex.printStackTrace();
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		return table;
	}
	/**
	 * Maps the first cell of each line to its list of actions; a later line with the same key
	 * replaces the earlier one in the map.
	 */
	public static HashMap loadEventContents(GameContext context, String mapName) {
		String line;
		HashMap eventContents = new HashMap();
		try {
			InputStream stream = context.getAssetLoader().readAsset("map/" + mapName + "/event_contents.csv");
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			while((line = reader.readLine()) != null) {
				int n2 = line.indexOf(",");
				if(n2 == -1) {
					n2 = line.length();
				}
				String eventKey = line.substring(0, n2);
				int n3 = n2 + 1;
				ArrayList actionList = new ArrayList();
				// Each following cell "name:a_b_" becomes [name, a, b]; as with camera data, text
				// after the last underscore is dropped.
				while(n3 < line.length()) {
					n2 = line.indexOf(",", n3);
					if(n2 == -1) {
						n2 = line.length();
					}
					String actionData = line.substring(n3, n2);
					ArrayList actionParams = new ArrayList();
					int n4;
					// A cell without a colon stops parsing the rest of the line, and the actions
					// collected so far are still stored under the key.
					if((n4 = actionData.indexOf(":")) == -1) break;
					actionParams.add(actionData.substring(0, n4));
					int n5 = n4 + 1;
					while(actionData.indexOf("_", n5) != -1) {
						n4 = actionData.indexOf("_", n5);
						actionParams.add(actionData.substring(n5, n4));
						n5 = n4 + 1;
					}
					actionList.add(actionParams);
					n3 = n2 + 1;
				}
				eventContents.put(eventKey, actionList);
			}
			reader.close();
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		return eventContents;
	}
	/**
	 * Only the first line of the file is read and split into header strings.
	 */
	public static ArrayList readCsvHeader(GameContext context, String mapName, String fileName) {
		String headerLine = "";
		try {
			InputStream stream = context.getAssetLoader().readAsset("map/" + mapName + "/" + fileName + ".csv");
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			headerLine = reader.readLine();
			reader.close();
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		ArrayList headers = new ArrayList();
		StringBuilder sb = new StringBuilder(headerLine);
		int n = 0;
		int n2 = 0;
		// Because the loop exits only after the end index reaches the length, "a,b," yields [a, b,
		// ""], while an empty header yields an empty list.
		while(n2 < sb.length()) {
			n2 = sb.indexOf(",", n);
			if(n2 == -1) {
				n2 = sb.length();
			}
			headers.add(sb.substring(n, n2));
			n = n2 + 1;
		}
		return headers;
	}
	/**
	 * Ids 1 to 12 map to fixed name strings; any other id gives "", and characterIndex performs
	 * the reverse mapping.
	 */
	public static String getCharacterName(int id) {
		String name = "";
		switch(id) {
			case 1: name = "手塚"; break;
			case 2: name = "那绪"; break;
			case 3: name = "老板"; break;
			case 4: name = "久我夫人"; break;
			case 5: name = "松山"; break;
			case 6: name = "伊井"; break;
			case 7: name = "西坂"; break;
			case 8: name = "月野"; break;
			case 9: name = "山川"; break;
			case 10: name = "尾上"; break;
			case 11: name = "幽灵"; break;
			case 12: name = "旁白"; break;
			default: name = ""; break;
		}
		return name;
	}
	public static ArrayList loadAutoEvents(GameContext context, String mapName, String fileName) {
		ArrayList eventsData = new ArrayList();
		ArrayList eventsLines = new ArrayList();
		try {
			InputStream stream;
			// The map name "item" selects the shared event/auto folder instead of a per-map
			// folder; any IOException, including a missing file, leaves the line list empty.
			if(mapName.equals("item")) {
				stream = context.getAssetLoader().readAsset("event/auto/" + fileName + ".csv");
			} else {
				stream = context.getAssetLoader().readAsset("map/" + mapName + "/auto/" + fileName + ".csv");
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			String scanner;
			while((scanner = reader.readLine()) != null) {
				eventsLines.add(scanner);
			}
			reader.close();
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		int n = 0;
		for(int eventIndex = 0; eventIndex < eventsLines.size(); ++eventIndex) {
			String eventLine = (String) eventsLines.get(eventIndex);
			ArrayList permutationData = new ArrayList();
			int n2 = 0;
			while(n2 < eventLine.length()) {
				n = eventLine.indexOf(",", n2);
				if(n == -1) {
					n = eventLine.length();
				}
				String dataItem = eventLine.substring(n2, n);
				// Empty cells are dropped here, so "a:1_,,b:2_" produces two entries rather than
				// three.
				if(!dataItem.equals("")) {
					permutationData.add(dataItem);
				}
				n2 = n + 1;
			}
			ArrayList eventData = new ArrayList();
			for(int i = 0; i < permutationData.size(); ++i) {
				String permStr = (String) permutationData.get(i);
				ArrayList eventValues = new ArrayList();
				// Each remaining cell is split like event_contents cells, with the text before the
				// colon first and then every underscore-terminated value.
				int colonPos = permStr.indexOf(":");
				eventValues.add(permStr.substring(0, colonPos));
				int offset = colonPos + 1;
				while(permStr.indexOf("_", offset) != -1) {
					colonPos = permStr.indexOf("_", offset);
					eventValues.add(permStr.substring(offset, colonPos));
					offset = colonPos + 1;
				}
				eventData.add(eventValues);
			}
			eventsData.add(eventData);
		}
		return eventsData;
	}
	public static ArrayList loadMonologue(GameContext context, String mapName) {
		ArrayList monologues = new ArrayList();
		try {
			InputStream stream = context.getAssetLoader().readAsset("map/" + mapName + "/monologue.csv");
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			String scanner;
			while((scanner = reader.readLine()) != null) {
				monologues.add(scanner);
			}
			reader.close();
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		return monologues;
	}
	/**
	 * Parses event/item_event.csv with the same key, colon and underscore rules as
	 * loadEventContents.
	 */
	public static HashMap loadItemEvents(GameContext context) {
		String line;
		HashMap itemEvents = new HashMap();
		try {
			InputStream stream = context.getAssetLoader().readAsset("event/item_event.csv");
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			while((line = reader.readLine()) != null) {
				int n2 = line.indexOf(",");
				if(n2 == -1) {
					n2 = line.length();
				}
				String eventKey = line.substring(0, n2);
				int n3 = n2 + 1;
				ArrayList effectList = new ArrayList();
				while(n3 < line.length()) {
					n2 = line.indexOf(",", n3);
					if(n2 == -1) {
						n2 = line.length();
					}
					String effectData = line.substring(n3, n2);
					ArrayList effectParams = new ArrayList();
					int n4;
					if((n4 = effectData.indexOf(":")) == -1) break;
					effectParams.add(effectData.substring(0, n4));
					int n5 = n4 + 1;
					while(effectData.indexOf("_", n5) != -1) {
						n4 = effectData.indexOf("_", n5);
						effectParams.add(effectData.substring(n5, n4));
						n5 = n4 + 1;
					}
					effectList.add(effectParams);
					n3 = n2 + 1;
				}
				itemEvents.put(eventKey, effectList);
			}
			reader.close();
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		return itemEvents;
	}
	/**
	 * Every line of event/item_message.csv becomes a list of its comma-separated strings, and a
	 * trailing comma adds an empty string.
	 */
	public static ArrayList loadItemMessages(GameContext context) {
		ArrayList messages = new ArrayList();
		try {
			InputStream stream = context.getAssetLoader().readAsset("event/item_message.csv");
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			String scanner;
			while((scanner = reader.readLine()) != null) {
				ArrayList messageData = new ArrayList();
				int n = 0;
				int n2 = 0;
				while(n < scanner.length()) {
					n = scanner.indexOf(",", n2);
					if(n == -1) {
						n = scanner.length();
					}
					messageData.add(scanner.substring(n2, n));
					n2 = n + 1;
				}
				messages.add(messageData);
			}
			reader.close();
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException ex) {
			ex.printStackTrace();
		}
		return messages;
	}
	public static ArrayList layoutMessage(String text, float xScale, float yScale) {
		// The placeholders are replaced with the names stored in SaveData, and the two-character
		// sequence backslash-n becomes a real newline before the font lays the text out into
		// lines.
		String formattedText = TextUtil.replace(text, "[LASTNAME]", SaveData.userLastName);
		formattedText = TextUtil.replace(formattedText, "[FIRSTNAME]", SaveData.userFirstName);
		formattedText = TextUtil.replace(formattedText, "\\n", "\n");
		return AssetManager.font.layoutLines(formattedText, xScale, yScale, 0.9F);
	}
	public static Actor findCharacter(String characterName, ArrayList characterList) {
		int characterId = characterIndex(characterName);
		Actor found = null;
		for(int i = 0; i < characterList.size(); ++i) {
			// The loop runs over the whole list without stopping, so the last actor of the
			// matching type wins; an unknown name maps to type 0, and if nothing matches the
			// result is null.
			found = ((Actor) characterList.get(i)).type == characterId ? (Actor) characterList.get(i): found;
		}
		return found;
	}
	/**
	 * Returns 0 for any name outside the fixed set, including an empty string.
	 */
	public static int characterIndex(String japanese) {
		int index = 0;
		if(japanese.equals("手塚")) {
			index = 1;
		} else if(japanese.equals("那绪")) {
			index = 2;
		} else if(japanese.equals("老板")) {
			index = 3;
		} else if(japanese.equals("久我夫人")) {
			index = 4;
		} else if(japanese.equals("松山")) {
			index = 5;
		} else if(japanese.equals("伊井")) {
			index = 6;
		} else if(japanese.equals("西坂")) {
			index = 7;
		} else if(japanese.equals("月野")) {
			index = 8;
		} else if(japanese.equals("山川")) {
			index = 9;
		} else if(japanese.equals("尾上")) {
			index = 10;
		} else if(japanese.equals("幽灵")) {
			index = 11;
		} else if(japanese.equals("旁白")) {
			index = 12;
		}
		return index;
	}
	/**
	 * The list must hold at least one object, since the first one is read unconditionally and used
	 * as the starting best candidate.
	 */
	public static GameObject nearestObject(Actor actor, ArrayList itemArray) {
		GameObject nearest;
		if(itemArray.size() == 1) {
			nearest = (GameObject) itemArray.get(0);
		} else {
			nearest = (GameObject) itemArray.get(0);
			float distance = approxDistance(actor.position.x - nearest.position.x, actor.position.y - nearest.position.y);
			if(distance < 0.0F) {
				distance *= -1.0F;
			}
			// Only a strictly smaller distance replaces the current best, so when distances tie
			// the earlier object in the list is kept.
			for(int i = 1; i < itemArray.size(); ++i) {
				float dist = approxDistance(actor.position.x - ((GameObject) itemArray.get(i)).position.x, actor.position.y - ((GameObject) itemArray.get(i)).position.y);
				if(dist < 0.0F) {
					dist *= -1.0F;
				}
				if(dist < distance) {
					nearest = (GameObject) itemArray.get(i);
					distance = dist;
				}
			}
		}
		return nearest;
	}
	// Integer approximation of sqrt(dx^2 + dy^2) in fixed point (hundredths).
	public static float approxDistance(float deltaX, float deltaY) {
		// Working in hundredths with int arithmetic, each delta must stay within about 14,800
		// units for the weighted sum below to fit in an int.
		int x = (int)(deltaX * 100.0F);
		int y = (int)(deltaY * 100.0F);
		if(x < 0) {
			x = -x;
		}
		if(y < 0) {
			y = -y;
		}
		int min, max;
		// After the swap x holds the larger magnitude and y the smaller one.
		if(x < y) {
			int tmp = x;
			x = y;
			y = tmp;
		}
		min = y;
		max = x;
		// The sum uses weights of 1007/1024 and 441/1024, and an extra 40/1024 of the larger value
		// is subtracted unless it is at least sixteen times the smaller. For example, dx 3 and dy
		// 4 give 400*1007 + 300*441 - 16000 = 519100.
		int approx = max * 1007 + min * 441;
		if(max < (min << 4)) {
			approx -= max * 40;
		}
		// Adding 512 before shifting right by 10 rounds to the nearest 1/1024; continuing the
		// example, 519612 >> 10 = 507, returned as 5.07.
		approx += 512;
		return (float)(approx >> 10) / 100.0F;
	}
	/**
	 * Index 0 of the result holds slot 1, through to slot 8 at index 7.
	 */
	public static ArrayList slotNames() {
		ArrayList names = new ArrayList();
		for(int slot = 1; slot < 9; ++slot) {
			names.add(SaveData.getUserFullName(slot));
		}
		return names;
	}
	public static ArrayList slotTimes() {
		ArrayList times = new ArrayList();
		for(int slot = 1; slot < 9; ++slot) {
			long totalSeconds = SaveData.getTotalTime(slot);
			String timeStr;
			// A slot with zero total time shows a single space instead of a time.
			if(totalSeconds == 0L) {
				timeStr = " ";
			} else {
				// Fields are zero-padded to at least two digits, and hours above 99 keep all their
				// digits; e.g. 3725 seconds gives 01:02:05.
				String hours = Integer.toString((int)(totalSeconds / 60L / 60L));
				hours = hours.length() > 1 ? hours: "0" + hours;
				// The hour count is read back from the padded string, and its seconds are
				// subtracted to leave the minutes-and-seconds remainder.
				long remainingSeconds = totalSeconds - (long)(Integer.parseInt(hours) * 60 * 60);
				String minutes = Integer.toString((int)(remainingSeconds / 60L));
				minutes = minutes.length() > 1 ? minutes: "0" + minutes;
				String seconds = Integer.toString((int)(remainingSeconds - (long)(Integer.parseInt(minutes) * 60)));
				seconds = seconds.length() > 1 ? seconds: "0" + seconds;
				timeStr = hours + ":" + minutes + ":" + seconds;
			}

			times.add(timeStr);
		}
		return times;
	}
	/**
	 * Uses the same hour, minute and second split as slotTimes, but has no zero special case, so 0
	 * seconds formats as 00, 00 and 00 inside the labelled string.
	 */
	public static String formatClearTime(long totalSeconds) {
		String hoursStr = Integer.toString((int)(totalSeconds / 60L / 60L));
		hoursStr = hoursStr.length() > 1 ? hoursStr: "0" + hoursStr;
		long remainingTime = totalSeconds - (long)(Integer.parseInt(hoursStr) * 60 * 60);
		String minutesStr = Integer.toString((int)(remainingTime / 60L));
		minutesStr = minutesStr.length() > 1 ? minutesStr: "0" + minutesStr;
		String secondsStr = Integer.toString((int)(remainingTime - (long)(Integer.parseInt(minutesStr) * 60)));
		secondsStr = secondsStr.length() > 1 ? secondsStr: "0" + secondsStr;
		return "通关时间: " + hoursStr + "时间" + minutesStr + "分" + secondsStr + "秒";
	}
	public static ArrayList slotTitles() {
		ArrayList titles = new ArrayList();
		for(int slot = 1; slot < 9; ++slot) {
			titles.add(SaveData.getSaveDate(slot));
		}
		return titles;
	}
	public static float clampRatio(float x, float y) {
		// One third of the approximate distance is clamped to the range 1.75 to 8; e.g. (3, 4)
		// gives 5.07 / 3 = 1.69, which is raised to 1.75, while (30, 40) gives 16.9, which is
		// lowered to 8.
		float ratio = approxDistance(x, y) / 3.0F;
		if(ratio > 8.0F) {
			ratio = 8.0F;
		}
		if(ratio < 1.75F) {
			ratio = 1.75F;
		}
		return ratio;
	}

}
