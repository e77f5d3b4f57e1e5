/*
 * Reads one quest reward item from the stream and builds its display label with the count.
 */
package Moduls.quests;

import Moduls.ItemSimple;

import java.io.DataInputStream;

public class QuestSupItemRew extends ItemSimple{
	public int chance;
	public int maxCount;
	public int stackMaxCount;
	public boolean unweight = false;
	
	public QuestSupItemRew(DataInputStream dis) throws Exception{
		loadFromStream(dis);		
	}

	public void loadFromStream(DataInputStream dis) throws Exception{
		// The inherited item fields come first, so this flag and the three ints must follow them
		// in exactly this order.
		read(dis);
		
		unweight = dis.readBoolean();
		
		chance = dis.readInt();
		maxCount = dis.readInt();
		stackMaxCount = dis.readInt();
	}
	
	public String getNameWithCount(){
		// Count 1 of max 1 gives just nameVis; count 3 of max 3 gives "3x" plus nameVis; count 2
		// of max 5 gives 2, a separator character, 5, then "x" and nameVis.
		return ( (count == maxCount && count == 1) ? nameVis : (( (count==maxCount) ? ((int)count)+"" : (count+"\u0259"+maxCount) ) + "x" + nameVis) );
	}
}
