/*
 * Holds one unit's combat stats: two-entry speed arrays, hit power, timing and range, percentage
 * modifiers, push and pull, attack and defence, poison and paralysis, and four flags.
 * loadFromStream does not follow the field declaration order: hitPower0P comes after the two
 * percentage fields, and pullPowerPix after defenceValue. Any change to the layout must keep that
 * read order. cloneTo copies every field into a new instance with its own arrays.
 */
package ralroto;

import java.io.DataInputStream;

public class BattleParams {
public int[] speedMsPix2P = new int[2];
public int[] speedCleanMsPix2P = new int[2];
public int hitPower0P = 0;
public int timeBetweenHitsMs = 0;
public int hitRangePix = 0;
public int damageIncForNearFriendsPerc = 0;
public int damageDecForNearEnemysPerc = 0;
public int answerPowerPerc = 0;
public int pushPowerPix = 0;
public int pullPowerPix = 0;
public int atackValue = 0;
public int defenceValue = 0;
public int poisonPower0P = 0;
public int paralizeTimeMs = 0;
public boolean isArcher = false;
public boolean isJump = false;
public boolean isInvisible = false;
public boolean isFighter = true;

public BattleParams() {}
/**
 * Loads at once; the no-arg constructor keeps the defaults, where isFighter is true and all else
 * is zero or false.
 */
public BattleParams(DataInputStream dis) throws Exception {
	loadFromStream(dis);
}
public void loadFromStream(DataInputStream dis) throws Exception {
	speedMsPix2P[0] = dis.readInt();
	speedMsPix2P[1] = dis.readInt();

	speedCleanMsPix2P[0] = dis.readInt();
	speedCleanMsPix2P[1] = dis.readInt();

	timeBetweenHitsMs = dis.readInt();

	hitRangePix = dis.readInt();
	damageIncForNearFriendsPerc = dis.readInt();
	damageDecForNearEnemysPerc = dis.readInt();
	// Read here, not in declaration order; moving this line would shift every later value.
	hitPower0P = dis.readInt();
	answerPowerPerc = dis.readInt();
	pushPowerPix = dis.readInt();
	atackValue = dis.readInt();
	defenceValue = dis.readInt();

	// Also out of declaration order: read after defenceValue, not next to pushPowerPix.
	pullPowerPix = dis.readInt();
	poisonPower0P = dis.readInt();
	paralizeTimeMs = dis.readInt();
	isArcher = dis.readBoolean();
	isJump = dis.readBoolean();
	isInvisible = dis.readBoolean();
	isFighter = dis.readBoolean();
}
/**
 * The speed arrays are copied entry by entry into the new instance's own arrays, so the clone's
 * speeds can change without affecting the original.
 */
public BattleParams cloneTo() {
	BattleParams res = new BattleParams();
	res.speedMsPix2P[0] = speedMsPix2P[0];
	res.speedMsPix2P[1] = speedMsPix2P[1];
	res.speedCleanMsPix2P[0] = speedCleanMsPix2P[0];
	res.speedCleanMsPix2P[1] = speedCleanMsPix2P[1];
	res.hitPower0P = hitPower0P;
	res.timeBetweenHitsMs = timeBetweenHitsMs;
	res.hitRangePix = hitRangePix;
	res.damageIncForNearFriendsPerc = damageIncForNearFriendsPerc;
	res.damageDecForNearEnemysPerc = damageDecForNearEnemysPerc;
	res.answerPowerPerc = answerPowerPerc;
	res.pushPowerPix = pushPowerPix;
	res.pullPowerPix = pullPowerPix;
	res.atackValue = atackValue;
	res.defenceValue = defenceValue;
	res.poisonPower0P = poisonPower0P;
	res.paralizeTimeMs = paralizeTimeMs;
	res.isArcher = isArcher;
	res.isJump = isJump;
	res.isInvisible = isInvisible;
	res.isFighter = isFighter;
	return res;
}
}
