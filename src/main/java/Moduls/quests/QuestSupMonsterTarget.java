/*
 * Reads a monster kill target: names, a required count, two appearance indices, and the maps where
 * the monster is found, each with an optional world position.
 */
package Moduls.quests;

import java.io.DataInputStream;

public class QuestSupMonsterTarget{
	public short count;
	public int headInd;
	public int bodyInd;
	public String monsterName;
	public String monsterVis;
	
	public String[] maps = new String[0];
	public short[][] mapsWorldCoords = new short[0][];
	
	public QuestSupMonsterTarget(DataInputStream dis) throws Exception{
		loadFromStream(dis);
	}
	
	public void loadFromStream(DataInputStream dis) throws Exception{
		monsterName = dis.readUTF();
		monsterVis = dis.readUTF();
		count = dis.readShort();
		
		headInd = dis.readInt();
		bodyInd = dis.readInt();
		
		maps = new String[dis.readShort()];
		// This array runs parallel to maps. An entry is null when the stream flags no position for
		// that map, so readers must check for null.
		mapsWorldCoords = new short[maps.length][];
		for(short i=0; i<maps.length; i++){
			maps[i] = dis.readUTF();
			if(dis.readBoolean())
				mapsWorldCoords[i] = new short[]{dis.readShort(), dis.readShort()};
			else mapsWorldCoords[i] = null;
		}
	}
}
