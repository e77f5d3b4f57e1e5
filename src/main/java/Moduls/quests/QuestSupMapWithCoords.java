/*
 * Reads a map name, an optional two-short world position and a short-prefixed list of points, each
 * a pair of shorts widened to ints.
 */
package Moduls.quests;

import java.io.DataInputStream;
import java.io.IOException;

public class QuestSupMapWithCoords{
	public String map;
	public short[] mapWorldCoord = null;
	public int[][] coords = new int[0][2];
	
	public QuestSupMapWithCoords(DataInputStream dis) throws Exception{
		loadForStream(dis);
	}
	
	public void loadForStream(DataInputStream dis) throws IOException {
		map = dis.readUTF();
		// When the flag is false, mapWorldCoord is reset to null, so a reloaded object keeps no
		// stale position.
		if(dis.readBoolean())
			mapWorldCoord = new short[]{dis.readShort(), dis.readShort()};
		else mapWorldCoord = null;
		
		coords = new int[dis.readShort()][];
		
		for(int i=0;i<coords.length; i++)
			coords[i] = new int[]{dis.readShort(), dis.readShort()};
	}
}
