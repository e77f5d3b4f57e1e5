/*
 * Holds the per-battle state of one participant: id, side, attack sprite, start point, a fixed
 * block of 20 effect values, mobs spawned per item type, rage counters and stopped items.
 * loadFromStream fills these in one fixed stream order. clone builds an unloaded instance for
 * another Battle and copies every collection into new containers. The rage methods keep rage
 * between zero and the last entry of Battle.c_rage_Levels and map it to a level index.
 */
package ralroto;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BattleMemberSmall {
public int id;
public int side;

public int startCoordX;
public int startCoordY;

public int atackSprite;

/**
 * Each key maps to its own Vector, so two item types never share one list.
 */
public Hashtable spawnedMobsByItemType = new Hashtable();//k=Integer vals=Vector of integers;

/**
 * Always exactly 20 entries; loadFromStream reads one int for each and clone copies all 20.
 */
public int[] gpEffects = new int[20];

public int rageTimes = 0;
public int rage;
public int stopRageTime;

public Vector stopedItems = new Vector();//int[] entries

public Battle hisBattle;

public BattleMemberSmall(Battle battle, DataInputStream dis) throws Exception {
	hisBattle = battle;
	if (dis != null) loadFromStream(dis);
}

public void loadFromStream(DataInputStream dis) throws Exception {
	id = dis.readInt();
	side = dis.readInt();
	atackSprite = dis.readInt();
	startCoordX = dis.readInt();
	startCoordY = dis.readInt();
	//
	for (int i = 0; i < gpEffects.length; i++) gpEffects[i] = dis.readInt();
	//
	spawnedMobsByItemType.clear();
	// Counts down from the stream count, so a zero or negative count adds nothing.
	for (int i = dis.readInt(); i > 0; i--) {
		Integer id = new Integer(dis.readInt());
		Vector v = new Vector();
		spawnedMobsByItemType.put(id, v);
		for (int j = dis.readInt(); j > 0; j--) v.addElement(new Integer(dis.readInt()));
	}
	rage = dis.readInt();
	rageTimes = dis.readInt();
	stopRageTime = dis.readInt();
	//
	for (int i = dis.readShort(); i > 0; i--) {
		// Each entry is an int array whose length comes from a short read just before it; entries
		// are appended to whatever the list already holds.
		int[] arr = new int[dis.readShort()];
		for (int j = 0; j < arr.length; j++) arr[j] = dis.readInt();
		stopedItems.addElement(arr);
	}
}

public BattleMemberSmall clone(Battle battle) throws Exception {
	BattleMemberSmall res = new BattleMemberSmall(battle, null);
	res.id = id;
	res.side = side;
	res.atackSprite = atackSprite;
	res.startCoordX = startCoordX;
	res.startCoordY = startCoordY;
	System.arraycopy(gpEffects, 0, res.gpEffects, 0, gpEffects.length);
	//
	for (Enumeration keys = spawnedMobsByItemType.keys(); keys.hasMoreElements();) {
		Integer key = (Integer) keys.nextElement();
		Vector v = (Vector) spawnedMobsByItemType.get(key);
		Vector rv = new Vector();
		res.spawnedMobsByItemType.put(key, rv);
		for (Enumeration values = v.elements(); values.hasMoreElements();) rv.addElement(values.nextElement());
	}

	res.rage = rage;
	res.rageTimes = rageTimes;
	res.stopRageTime = stopRageTime;
	// Each int array is copied, so the clone can change its stopped items without touching this
	// member.
	for (int i = 0; i < stopedItems.size(); i++) {
		int[] el = (int[]) stopedItems.elementAt(i);
		int[] n = new int[el.length];
		System.arraycopy(el, 0, n, 0, n.length);
		res.stopedItems.addElement(n);
	}
	return res;
}

/**
 * Returns the highest index whose threshold rage reaches. With thresholds {0, 10, 30} and rage 15,
 * index 1 passes last, so the result is 1; below every threshold the result stays 0.
 */
public int getRageLevel() {
	int lvl = 0;
	for (int i = 0; i < Battle.c_rage_Levels.length; i++)
		if (rage >= Battle.c_rage_Levels[i]) lvl = i;
	return lvl;
}
public void dropRage() {
	 rage = 0;
}
public int changeRage(int delta) {
	rage += delta;
	if (rage < 0) rage = 0;
	// Capped at the last threshold, so getRageLevel can never pass the top index.
	if (rage > Battle.c_rage_Levels[Battle.c_rage_Levels.length - 1]) rage = Battle.c_rage_Levels[Battle.c_rage_Levels.length - 1];
	return rage;
}
public int getRage() {
	return rage;
}

}
