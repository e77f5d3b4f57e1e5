/*
 * Reads a player id followed by a kill-target position, pairing the position with that id.
 */
package Moduls.quests;

import java.io.DataInputStream;

public class QuestInPlayerKillPlayerPositionExtend
{
	public int playerId;
	public QuestInPlayerKillPlayerPosition needToKillPlayerPos;
	
	public QuestInPlayerKillPlayerPositionExtend(DataInputStream dis) throws Exception
	{
		loadFromStream(dis);
	}
	
	public void loadFromStream(DataInputStream dis) throws Exception
	{
		playerId = dis.readInt();
		needToKillPlayerPos = new QuestInPlayerKillPlayerPosition();
		needToKillPlayerPos.loadFromStream(dis);
	}
}
