/*
 * Reads a quest id followed by a kill-target description, pairing a target with the quest it
 * belongs to.
 */
package Moduls.quests;

import java.io.DataInputStream;

public class QuestInPlayerKillPlayerDescExtend
{
	public QuestSingleIdSmall idSmall;
	public QuestInPlayerKillPlayerDesc needToKillPlayer;
	
	public QuestInPlayerKillPlayerDescExtend(DataInputStream dis) throws Exception
	{
		loadFromStream(dis);
	}

	public void loadFromStream(DataInputStream dis) throws Exception
	{
		idSmall = new QuestSingleIdSmall(dis);
		needToKillPlayer = new QuestInPlayerKillPlayerDesc();
		needToKillPlayer.loadFromStream(dis);
	}
}
