/*
 * Parses the description of a player that a quest asks to kill: an int id, then, only when it is
 * non-negative, level, name, online flag and graphics.
 */
package Moduls.quests;

import Moduls.StrategGraphic;

import java.io.DataInputStream;
import java.io.IOException;

public class QuestInPlayerKillPlayerDesc
{
	public int needToKillPlayerId = -1;
	public int needToKillPlayerLevel = 1;
	public boolean needToKillPlayerOnline = false;
	public StrategGraphic needToKillPlayerGraphics = null;
	public String needToKillPlayerName = "";


	public void loadFromStream(DataInputStream dis) throws IOException
	{
		needToKillPlayerId = dis.readInt();
		if (needToKillPlayerId >= 0)
		{
			needToKillPlayerLevel = dis.readInt();
			needToKillPlayerName = dis.readUTF();
			needToKillPlayerOnline = dis.readBoolean();
			needToKillPlayerGraphics = new StrategGraphic(dis);
		}
		else
		{
			// Without a target the fields are reset, so the name becomes null rather than its
			// initial empty string.
			needToKillPlayerGraphics = null;
			needToKillPlayerLevel = 1;
			needToKillPlayerName = null;
			needToKillPlayerOnline = false;
		}
	}

	
}
