/*
 * Reads a kill target's server position, its way list decoded by QuestInPlayer.readWaysToMap, and
 * a world map coordinate pair present only when a boolean flag is true.
 */
package Moduls.quests;

import java.io.DataInputStream;
import java.io.IOException;

public class QuestInPlayerKillPlayerPosition
{
	public short posX = -1;
	public short posY = -1;
	public int[] ways = new int[0];
	public short[] mapWorldCoord = null;

	
	public void loadFromStream(DataInputStream dis) throws IOException
	{
		posX = dis.readShort();
		posY = dis.readShort();
		
		ways = QuestInPlayer.readWaysToMap(dis);
		
		if (dis.readBoolean())
		{
			mapWorldCoord = new short[] { dis.readShort(), dis.readShort() };
		}
		else
		{
			mapWorldCoord = null;
		}
		
	}
	
}
