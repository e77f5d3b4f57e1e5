/*
 * Reads a required text-id objective: a name, a required count, and the maps tied to it, each with
 * an optional world position.
 */
package Moduls.quests;

import java.io.DataInputStream;

public class QuestSupTextIdsNeed{
	public String name;
	public short count;
	
	public String[] maps = new String[0];
	public short[][] mapsWorldCoords = new short[0][];
	
	public QuestSupTextIdsNeed(DataInputStream dis) throws Exception{
		loadFromStream(dis);
	}
	
	public void loadFromStream(DataInputStream dis) throws Exception{
		name = dis.readUTF();
		count = dis.readShort();
		
		// The map count is a short. Each map name is followed by a flag, and two shorts come next
		// only when that flag is true.
		maps = new String[dis.readShort()];
		mapsWorldCoords = new short[maps.length][];
		for(short i=0; i<maps.length; i++){
			maps[i] = dis.readUTF();
			if(dis.readBoolean())
				mapsWorldCoords[i] = new short[]{dis.readShort(), dis.readShort()};
			else mapsWorldCoords[i] = null;
		}
	}
}
