/*
 * Reads an item that monsters drop to start a quest. The inherited item fields come first, then
 * the dropping monster, its drop chance, appearance indices and the maps where it is found.
 */
package Moduls.quests;

import Moduls.ItemSimple;

import java.io.DataInputStream;

public class QuestSupStartDropItem extends ItemSimple{
	public String monsterName;
	public String monsterVis;
	public int chance;
	
	public int headInd;
	public int bodyInd;
	
	public String[] maps = new String[0];
	public short[][] mapsWorldCoords = new short[0][];
	
	public QuestSupStartDropItem(DataInputStream dis) throws Exception{
		loadFromStream(dis);
	}
	
	public void loadFromStream(DataInputStream dis) throws Exception{
		// This base read must come before the fields below, or every later value is misread.
		read(dis);
		
		monsterName = dis.readUTF();
		monsterVis = dis.readUTF();
		chance = dis.readInt();
		
		headInd = dis.readInt();
		bodyInd = dis.readInt();
		
		// The names and the optional world positions are read interleaved per map;
		// mapsWorldCoords[i] is null where no position follows.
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
