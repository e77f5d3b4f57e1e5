/*
 * Holds one battle participant's state, read from a binary stream: automation, id, side, owned
 * unit indices, remaining uses, bottles keyed by slot and a step-back type. loadFromStream reads
 * everything in one fixed order and passes over several blocks whose values are read and dropped.
 * Each bottle goes through readBottle, which keeps maxSlotInd at the highest slot seen. clone
 * rebinds a copy to another Battle and clones each bottle. isAllowStepBack checks stepBackType
 * against the owning battle's elapsed time.
 */
package ralroto;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BattleMember {
public int avatarFriendsCount = 0;
public int avatarEnemysCount = 0;

public static final int STEP_BACK_TYPE_NO = 0;
public static final int STEP_BACK_TYPE_PEACEFULL = 1;
public static final int STEP_BACK_TYPE_PROTECTON = 2;
public static final int STEP_BACK_TYPE_PEACE_SIGN = 3;

public int automation;
public int id;
public int side;
public int leftUsesCount;
public Vector hisUnits = new Vector();//Integers
public int maxSlotInd = 0;
public Hashtable bottlesBySlot = new Hashtable();
public int stepBackType = STEP_BACK_TYPE_NO;

public Battle hisBattle;

public BattleMember(Battle battle, DataInputStream dis) throws Exception {
	hisBattle = battle;
	if (dis != null) loadFromStream(dis);
}
/**
 * True only while a step-back type is set and the battle time is still below
 * Battle.c_step_back_allow_time; with STEP_BACK_TYPE_NO the time is never checked.
 */
public boolean isAllowStepBack() {
	return stepBackType != STEP_BACK_TYPE_NO && hisBattle.getBattleTime() < Battle.c_step_back_allow_time;
}

public void loadFromStream(DataInputStream dis) throws Exception {
	// Reset before bottles are read, so maxSlotInd is at least 2 even when the stream holds fewer
	// or lower-numbered bottles.
	maxSlotInd = 2;
	bottlesBySlot.clear();

	automation = dis.readInt();
	id = dis.readInt();
	side = dis.readInt();
	int pr1 = dis.readInt();
	for (int i = 0; i < pr1; i++)
		hisUnits.addElement(new Integer(dis.readInt()));
	//skipped values
	for (int i = 0; i < 20; i++)
		dis.readInt();
	leftUsesCount = dis.readInt();
	{
		int pr2 = dis.readInt();
		for (int i = 0; i < pr2; i++)
			readBottle(dis);
	}
	// Four ints are read and dropped so that stepBackType is taken from the right stream position.
	dis.readInt();
	dis.readInt();
	dis.readInt();
	dis.readInt();
	
	stepBackType = dis.readInt();

	//read and discarded
	{
		// Here the counts and array lengths are shorts, unlike the int counts above; the arrays
		// are filled only to advance the stream.
		int pr3 = dis.readShort();
		for (int i = 0; i < pr3; i++) {
			int[] arr = new int[dis.readShort()];
			for (int j = 0; j < arr.length; j++)
				arr[j] = dis.readInt();
		}
	}
}
public BattleMember clone(Battle battle) throws Exception {
	BattleMember res = new BattleMember(battle, null);
	res.id = id;
	res.side = side;
	res.automation = automation;
	res.leftUsesCount = leftUsesCount;
	res.maxSlotInd = maxSlotInd;

	for (int i = 0; i < hisUnits.size(); i++)
		res.hisUnits.addElement(hisUnits.elementAt(i));
	for (Enumeration enumeration = bottlesBySlot.elements(); enumeration.hasMoreElements();) {
		BattleBottle bottle = (BattleBottle) enumeration.nextElement();
		// Keyed by new Byte(slotInd), the same key readBottle uses, so lookups by slot work on the
		// copy too.
		res.bottlesBySlot.put(new Byte(bottle.slotInd), bottle.cloneTo());
	}

	res.stepBackType = stepBackType;
	return res;
}



public void readBottle(DataInputStream dis) throws Exception {
	readBottle(new BattleBottle(dis));
}
public void readBottle(BattleBottle bottle) {
	// Example: with maxSlotInd 2 and a bottle in slot 5 it becomes 5; a later slot-3 bottle leaves
	// it at 5. A repeated slot replaces the earlier bottle.
	maxSlotInd = Math.max(maxSlotInd, bottle.slotInd);
	bottlesBySlot.put(new Byte(bottle.slotInd), bottle);
}

}
