/*
 * Identifies a quest by map name, quester index on that map and quest index within that quester,
 * and reads and writes these three values in the same order.
 */
package Moduls.quests;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class QuestSingleIdSmall
{
	public String inMap = "";
	public short inMapQuesterInd = 0;
	public short inQuesterInd = 0;
	
	
	public QuestSingleIdSmall() { }

	public QuestSingleIdSmall(DataInputStream dis) throws Exception
	{
		loadFromStream(dis);
	}
	public QuestSingleIdSmall(String inMap, short inMapQuesterInd, short inQuesterInd) 
	{
		this.inMap = inMap;
		this.inMapQuesterInd = inMapQuesterInd;
		this.inQuesterInd = inQuesterInd;
	}

	public void loadFromStream(DataInputStream dis) throws Exception
	{
		inMap = dis.readUTF();
		inMapQuesterInd = dis.readShort();
		inQuesterInd = dis.readShort();
	}
	public void saveToStreamId(DataOutputStream dos) throws Exception
	{
		dos.writeUTF(inMap);
		dos.writeShort(inMapQuesterInd);
		dos.writeShort(inQuesterInd);
	}
	/**
	 * Leaves out the map name; e.g. quester 3 and quest 12 give "3:12", so the same string can
	 * occur on different maps.
	 */
	public String createStringIdSmall()
	{
		return inMapQuesterInd+":"+inQuesterInd;
	}
	/**
	 * Unlike createStringIdSmall, the map name also has to match.
	 */
	public boolean equalsById(QuestSingleIdSmall obj)
	{
		return ((inMap.equals(obj.inMap))&&
				(inMapQuesterInd == obj.inMapQuesterInd)&&
				(inQuesterInd == obj.inQuesterInd));
	}
}
