/*
 * Reads one required quest item from the stream: the inherited item fields, then a
 * market-availability flag, then its map entries.
 */
package Moduls.quests;

import Moduls.ItemSimple;

import java.io.DataInputStream;

public class QuestSupItemNeed extends ItemSimple{
	public boolean availableInMarket = false;
	public QuestSupMapWithCoords[] onMaps = new QuestSupMapWithCoords[0];
	
	public QuestSupItemNeed(DataInputStream dis) throws Exception{
		loadFromStream(dis);
	}
	
	public void loadFromStream(DataInputStream dis) throws Exception{
		read(dis);
		
		availableInMarket = dis.readBoolean();
		
		// The entry count is a signed short, so there are at most 32767 entries, and a negative
		// count throws.
		onMaps = new QuestSupMapWithCoords[dis.readShort()];
		for(short i=0; i<onMaps.length; i++)
			onMaps[i] = new QuestSupMapWithCoords(dis);
	}
}
