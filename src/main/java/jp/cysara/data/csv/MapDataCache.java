/*
 * Loads per-map layer, collision, event, message and monologue data plus global item data. Parsed
 * results are kept in public static maps keyed by map name, which nothing in this class ever
 * clears. Every loader follows the same steps: it deserializes the cached file, falls back to a
 * MapData parser on IOException or ClassNotFoundException, and then tries to write the parsed
 * value back. Layer, through and collision tables go through ListConverter on every call, so the
 * maps keep the unconverted form. The other per-map loaders return the stored object itself, so a
 * change one caller makes is seen by later callers asking for the same name. The item and position
 * loaders skip the static maps and read their file on each call.
 */
package jp.cysara.data.csv;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cysara.framework.core.GameContext;

/**
 * Three-level cache. Each loader checks its static map, then a serialized file named prefix plus
 * map name (e.g. "MAPLAYERSDATA" + "town" gives "MAPLAYERSDATAtown"), and only then parses the
 * source through MapData and writes that file. Once written, the file is used even if the source
 * data changes, until the file is removed. A file that is missing or can't be read back is made
 * again from the source.
 */
public class MapDataCache {
	/**
	 * Raw layer lists keyed by map name, stored before ListConverter.convertLayers runs.
	 */
	static public HashMap mapLayersCache=new HashMap();
	
	/**
	 * Raw "through" int tables keyed by map name; convertTable runs on them at every read.
	 */
	static public HashMap throughLayersCache=new HashMap();
	
	static public HashMap pendingCache=new HashMap();
	/**
	 * Raw "collision" tables keyed by map name; the touch and walk event maps beside it hold
	 * string tables that are returned as they are.
	 */
	static public HashMap collisionCache=new HashMap();
	static public HashMap touchEventCache=new HashMap();
	static public HashMap walkEventCache=new HashMap();
	
	/**
	 * Per-map HashMap of event contents, handed to callers as the same instance that is stored
	 * here.
	 */
	static public HashMap eventContentsCache=new HashMap();
	
	/**
	 * Per-map lists returned by MapData.readCsvHeader for the "mapauto" source.
	 */
	static public HashMap mapAutoEventCache=new HashMap();
	
	/**
	 * Per-map "message" string tables; the monologue map below holds what MapData.loadMonologue
	 * returns.
	 */
	static public HashMap messageCache=new HashMap();
	static public HashMap monologueCache=new HashMap();
	
	
	/**
	 * Returns converted layers for a map; a hit in the static map skips both the file and the
	 * parser, so a second loadMapLayers(ctx, "cave") only runs convertLayers again on the cached
	 * list.
	 */
	static public ArrayList loadMapLayers(GameContext context,String name){
		ArrayList result= new ArrayList();
		ArrayList cre=(ArrayList) mapLayersCache.get(name);
		if(cre==null){

			
			try{
				FileInputStream fis = context.getAssetLoader().openInput("MAPLAYERSDATA"+name);
				ObjectInputStream ois = new ObjectInputStream(fis);
				cre=(ArrayList) ois.readObject();
				ois.close();
				
			}catch(IOException | ClassNotFoundException e){
				// Any read failure lands here and parses the source again, whether the file is
				// missing or the stream was written by an incompatible class.
				cre=MapData.loadLayers(context,name);
				try{
					FileOutputStream fos = context.getAssetLoader().openOutput("MAPLAYERSDATA"+name);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(cre);
					oos.close();
				}catch(IOException e2){
					// A failed write is only printed; the parsed list is still cached and
					// returned, and a later run with no readable file parses again.
					e2.printStackTrace();
				}
			}
			
			
			// Stored whether it came from the file or from the parser, so later calls with this
			// name in the same process do no disk I/O.
			mapLayersCache.put(name, cre);
		}
		
		// Conversion runs on every call, hit or miss, so the map always holds the raw form.
		result=ListConverter.convertLayers(cre);
		return result;
	}
	
/**
 * Same flow as loadMapLayers, with the file prefix "THROUGHLAYERDATA" and the "through" int table
 * as the source.
 */
static public ArrayList loadThroughLayers(GameContext context,String name){
	ArrayList result= new ArrayList();
	ArrayList cre=(ArrayList) throughLayersCache.get(name);
	if(cre==null){

		
		try{
			FileInputStream fis = context.getAssetLoader().openInput("THROUGHLAYERDATA"+name);
			ObjectInputStream ois = new ObjectInputStream(fis);
			cre=(ArrayList) ois.readObject();
			ois.close();
			
		}catch(IOException | ClassNotFoundException e){
			cre=MapData.loadIntTable(context,name,"through");
			try{
				FileOutputStream fos = context.getAssetLoader().openOutput("THROUGHLAYERDATA"+name);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(cre);
				oos.close();
			}catch(IOException e2){
				e2.printStackTrace();
			}
		}
		
		
		throughLayersCache.put(name, cre);
	}
	
	// Like the layer loader, this applies convertTable on each call.
	result=ListConverter.convertTable(cre);
	return result;
}

/**
 * Same flow for the "collision" int table; for example, the name "cave" uses the file
 * "COLLISIONDATAcave".
 */
static public ArrayList loadCollisions(GameContext context,String name){
	ArrayList result= new ArrayList();
	ArrayList cre=(ArrayList) collisionCache.get(name);
	if(cre==null){
		
		try{
			FileInputStream fis = context.getAssetLoader().openInput("COLLISIONDATA"+name);
			ObjectInputStream ois = new ObjectInputStream(fis);
			cre=(ArrayList) ois.readObject();
			ois.close();
		}catch(IOException | ClassNotFoundException e){
			cre=MapData.loadIntTable(context,name,"collision");
			try{
				FileOutputStream fos = context.getAssetLoader().openOutput("COLLISIONDATA"+name);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(cre);
				oos.close();
			}catch(IOException e2){
				e2.printStackTrace();
			}
		}
		
		
		collisionCache.put(name, cre);
	}
	
	result=ListConverter.convertTable(cre);
	return result;
}

/**
 * Returns the "event_touch" string table without conversion; the list returned is the one held in
 * touchEventCache.
 */
static public ArrayList loadTouchEvents(GameContext context,String name){
	ArrayList result= new ArrayList();
	ArrayList cre=(ArrayList) touchEventCache.get(name);
	if(cre==null){
		
		try{
			FileInputStream fis = context.getAssetLoader().openInput("TOUCHEVENTDATA"+name);
			ObjectInputStream ois = new ObjectInputStream(fis);
			cre=(ArrayList) ois.readObject();
			ois.close();
			
		}catch(IOException | ClassNotFoundException e){
			cre=MapData.loadStringTable(context,name,"event_touch");
			try{
				FileOutputStream fos = context.getAssetLoader().openOutput("TOUCHEVENTDATA"+name);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(cre);
				oos.close();
			}catch(IOException e2){
				e2.printStackTrace();
			}
		}
		
		
		touchEventCache.put(name, cre);
	}
	
	result=cre;
	return result;
}

/**
 * Same as loadTouchEvents, but for the "event_walk" table and the file prefix "WALKEVENTDATA".
 */
static public ArrayList loadWalkEvents(GameContext context,String name){
	ArrayList result= new ArrayList();
	ArrayList cre=(ArrayList) walkEventCache.get(name);
	if(cre==null){
		try{
			FileInputStream fis = context.getAssetLoader().openInput("WALKEVENTDATA"+name);
			ObjectInputStream ois = new ObjectInputStream(fis);
			cre=(ArrayList) ois.readObject();
			ois.close();
			
		}catch(IOException | ClassNotFoundException e){
			cre=MapData.loadStringTable(context,name,"event_walk");
			try{
				FileOutputStream fos = context.getAssetLoader().openOutput("WALKEVENTDATA"+name);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(cre);
				oos.close();
			}catch(IOException e2){
				e2.printStackTrace();
			}
		}
		
		
		walkEventCache.put(name, cre);
	}
	
	result=cre;
	return result;
}

/**
 * Returns the event-contents map built by MapData.loadEventContents, cached per map name under the
 * file prefix "EVENTCONTENTSDATA".
 */
@SuppressWarnings("unchecked")
static public HashMap loadEventContents(GameContext context,String name){
	HashMap result= new HashMap();
	HashMap cre=(HashMap) eventContentsCache.get(name);
	if(cre==null){
		
		try{
			FileInputStream fis = context.getAssetLoader().openInput("EVENTCONTENTSDATA"+name);
			ObjectInputStream ois = new ObjectInputStream(fis);
			cre=(HashMap) ois.readObject();
			ois.close();
			
		}catch(IOException | ClassNotFoundException e){
			cre=MapData.loadEventContents(context,name);
			try{
				FileOutputStream fos = context.getAssetLoader().openOutput("EVENTCONTENTSDATA"+name);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(cre);
				oos.close();
			}catch(IOException e2){
				e2.printStackTrace();
			}
		}
		
		
		eventContentsCache.put(name, cre);
	}
	
	result=cre;
	return result;
}

/**
 * Caches the list that readCsvHeader gives for the "mapauto" source, using the file prefix
 * "MAPAUTOEVENTLIST".
 */
@SuppressWarnings("unchecked")
static public ArrayList loadMapAutoEvents(GameContext context,String name){
	ArrayList result= new ArrayList();
	
	ArrayList cre=(ArrayList) mapAutoEventCache.get(name);
	if(cre==null){
		
		
		try{
			FileInputStream fis = context.getAssetLoader().openInput("MAPAUTOEVENTLIST"+name);
			ObjectInputStream ois = new ObjectInputStream(fis);
			cre=(ArrayList) ois.readObject();
			ois.close();

			
		}catch(IOException | ClassNotFoundException e){
			cre=MapData.readCsvHeader(context,name,"mapauto");
			try{
				FileOutputStream fos = context.getAssetLoader().openOutput("MAPAUTOEVENTLIST"+name);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(cre);
				oos.close();
			}catch(IOException e2){
				e2.printStackTrace();
			}
		}
		
		
		mapAutoEventCache.put(name, cre);
	}
	
	result=cre;
	
	return result;
}

/**
 * Message string tables per map; a hit returns the cached list without touching the file.
 */
static public ArrayList loadMessages(GameContext context,String name){
	ArrayList result= new ArrayList();
	ArrayList cre=(ArrayList) messageCache.get(name);
	if(cre==null){
		
		
		try{
			FileInputStream fis = context.getAssetLoader().openInput("MESSAGEDATA"+name);
			ObjectInputStream ois = new ObjectInputStream(fis);
			cre=(ArrayList) ois.readObject();
			ois.close();
			
		}catch(IOException | ClassNotFoundException e){
			cre=MapData.loadStringTable(context,name,"message");
			try{
				FileOutputStream fos = context.getAssetLoader().openOutput("MESSAGEDATA"+name);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(cre);
				oos.close();
			}catch(IOException e2){
				e2.printStackTrace();
			}
		}
		
		
		messageCache.put(name, cre);
	}
	
	
	result=cre;
	
	return result;
	
	
}

/**
 * Monologue lists per map, parsed by MapData.loadMonologue when the "MONOLOGUEDATA" file can't be
 * read.
 */
static public ArrayList loadMonologues(GameContext context,String name){
	ArrayList result= new ArrayList();
	
	ArrayList cre=(ArrayList) monologueCache.get(name);
	if(cre==null){
		
		
		try{
			FileInputStream fis = context.getAssetLoader().openInput("MONOLOGUEDATA"+name);
			ObjectInputStream ois = new ObjectInputStream(fis);
			cre=(ArrayList) ois.readObject();
			ois.close();
			
		}catch(IOException | ClassNotFoundException e){
			cre=MapData.loadMonologue(context,name);
			try{
				FileOutputStream fos = context.getAssetLoader().openOutput("MONOLOGUEDATA"+name);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(cre);
				oos.close();
			}catch(IOException e2){
				e2.printStackTrace();
			}
		}
		
		
		monologueCache.put(name, cre);
	}
	
	result=cre;
	
	return result;
}

/**
 * Loads the global item event map from a single file with no name suffix; nothing is kept in
 * memory, so every call deserializes or parses again.
 */
static public HashMap loadItemEventContents(GameContext context){
	HashMap result= new HashMap();
	
	try{
		FileInputStream fis = context.getAssetLoader().openInput("ITEMEVENTCONTENTS");
		ObjectInputStream ois = new ObjectInputStream(fis);
		result=(HashMap) ois.readObject();
		ois.close();
		
	}catch(IOException | ClassNotFoundException e){
		result=MapData.loadItemEvents(context);
		try{
			FileOutputStream fos = context.getAssetLoader().openOutput("ITEMEVENTCONTENTS");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(result);
			oos.close();
		}catch(IOException e2){
			e2.printStackTrace();
		}
	}
	
	return result;
}

/**
 * Same as loadItemEventContents, but for the item message list in "ITEMMESSAGEDATA".
 */
static public ArrayList loadItemMessages(GameContext context){
	ArrayList result= new ArrayList();
	
	try{
		FileInputStream fis = context.getAssetLoader().openInput("ITEMMESSAGEDATA");
		ObjectInputStream ois = new ObjectInputStream(fis);
		result=(ArrayList) ois.readObject();
		ois.close();
		
	}catch(IOException | ClassNotFoundException e){
		result=MapData.loadItemMessages(context);
		try{
			FileOutputStream fos = context.getAssetLoader().openOutput("ITEMMESSAGEDATA");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(result);
			oos.close();
		}catch(IOException e2){
			e2.printStackTrace();
		}
	}
	
	return result;
}

/**
 * Reads the whole per-map positions list and returns only the element at the difficulty index, so
 * difficulty 0 gives the first entry; like the item loaders, it keeps no copy in a static map.
 */
static public ArrayList loadPositions(GameContext context,String name,int difficulty){
	ArrayList all= new ArrayList();
	
	try{
		FileInputStream fis = context.getAssetLoader().openInput("POSITIONSDATA"+name);
		ObjectInputStream ois = new ObjectInputStream(fis);
		all=(ArrayList) ois.readObject();
		ois.close();
		
	}catch(IOException | ClassNotFoundException e){
		all = MapData.loadPositions(context,name);
		try{
			FileOutputStream fos = context.getAssetLoader().openOutput("POSITIONSDATA"+name);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(all);
			oos.close();
		}catch(IOException e2){
			e2.printStackTrace();
		}
	}
	
	
	// A difficulty out of range throws IndexOutOfBoundsException.
	return (ArrayList) all.get(difficulty);
}

}
