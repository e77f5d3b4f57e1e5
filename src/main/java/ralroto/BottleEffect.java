/*
 * Describes everything one bottle can do when used: damage and element powers, reach, which sides
 * it targets or affects, stat changes, cures, flight, control times, protection, an optional
 * spawned or transform-target unit, rage and item stops. loadFromStream reads all of it in one
 * fixed order, with boolean flags gating the two nested units and a count prefixing the
 * stopped-item ids. readInts reads that id list. cloneTo builds an unloaded instance and copies
 * every field, giving the copy its own nested units and id array.
 */
package ralroto;

import java.io.DataInputStream;
import java.io.IOException;

public class BottleEffect {
public int bushIndex;
public int hitPower;
public int burnPower;
public int freezPower;
public int punchPower;
public int range;
public int distance;

/**
 * Default kept only when the effect is built with a null stream; loading always overwrites it.
 */
public int timeOfBulletFlight = 300;

public boolean enemys;
public boolean friends;
public boolean self;

public boolean appEnemys;
public boolean appFriends;
public boolean appSelf;

public boolean pushFromIniter = false;
public boolean appArmorAndShip = false;

public int changeDamage;
public int changeHealth;
public int changeAtack;
public int changeDefence;
public int changeSpeed;
public int changeMove;
public int changeRange;

public int changeDamageIncForNearFriendsPerc = 0;
public int changeDamageDecForNearEnemysPerc = 0;
public int changeAnswerPowerPerc = 0;

public int removesFreezPower = 0;
public int removesBurnPower = 0;
public int removesAcidPower = 0;

public int acidPower;
public int regenPower;

public int flyToPoint = 0;
public int flySelfToPoint = 0;
public int flySelfToPointApplyTimeOffset = 0;

public boolean appGround = false;

public int vampiricPower = 0;

public int standTime = 0;
public int desarmTime = 0;
public int protectionPower = 0;
public int protectionTime = 0;

public BattleUnit spawnUnit = null;
/**
 * Default of 3 stays after loading when the stream's spawn flag is false, because the count is
 * read only with a unit.
 */
public int spawnMonsterMaxCount = 3;

public BattleUnit transformToUnit = null;
public int transformToMonsterTime = 0;

public int rageStop = 0;
public int rageChange = 0;
public int flyStop = 0;
public int[] itemsStopIds = new int[0];
public int itemsStopTime = 0;

public BottleEffect(DataInputStream dis) throws Exception {
	if (dis != null) loadFromStream(dis);
}
public void loadFromStream(DataInputStream dis) throws Exception {
	bushIndex = dis.readInt();
	hitPower = dis.readInt();
	burnPower = dis.readInt();
	freezPower = dis.readInt();
	punchPower = dis.readInt();
	range = dis.readInt();
	distance = dis.readInt();
	timeOfBulletFlight = dis.readInt();

	enemys = dis.readBoolean();
	friends = dis.readBoolean();
	self = dis.readBoolean();
	appEnemys = dis.readBoolean();
	appFriends = dis.readBoolean();
	appSelf = dis.readBoolean();

	pushFromIniter = dis.readBoolean();
	appArmorAndShip = dis.readBoolean();

	changeDamage = dis.readInt();
	changeHealth = dis.readInt();
	changeAtack = dis.readInt();
	changeDefence = dis.readInt();
	changeSpeed = dis.readInt();
	changeMove = dis.readInt();
	changeRange = dis.readInt();
	changeDamageIncForNearFriendsPerc = dis.readInt();
	changeDamageDecForNearEnemysPerc = dis.readInt();
	changeAnswerPowerPerc = dis.readInt();
	acidPower = dis.readInt();
	regenPower = dis.readInt();
	removesFreezPower = dis.readInt();
	removesBurnPower = dis.readInt();
	removesAcidPower = dis.readInt();
	flyToPoint = dis.readInt();
	flySelfToPoint = dis.readInt();
	flySelfToPointApplyTimeOffset = dis.readInt();
	appGround = dis.readBoolean();
	vampiricPower = dis.readInt();

	standTime = dis.readInt();
	desarmTime = dis.readInt();
	protectionPower = dis.readInt();
	protectionTime = dis.readInt();

	// The flag comes first, then the count, then the unit's own data; the same flag-then-data
	// pattern follows for transformToUnit.
	if (dis.readBoolean()) {
		spawnMonsterMaxCount = dis.readInt();
		spawnUnit = new BattleUnit(dis);
	}
	else spawnUnit = null;
	if (dis.readBoolean()) transformToUnit = new BattleUnit(dis);
	else transformToUnit = null;
	transformToMonsterTime = dis.readInt();

	rageStop = dis.readInt();
	rageChange = dis.readInt();
	flyStop = dis.readInt();
	// The element count is read from the stream before readInts consumes the values.
	itemsStopIds = readInts(dis, dis.readInt());
	itemsStopTime = dis.readInt();
}
/**
 * Grows the buffer as values arrive instead of allocating count slots up front; a short stream
 * fails on readInt before any large array is made. Example: count 3000 starts at 1024 slots,
 * doubles to 2048, then is capped at 3000. A negative count throws IOException; zero returns an
 * empty array.
 */
private static int[] readInts(DataInputStream dis, int count) throws IOException {
	if (count < 0) throw new IOException("negative array length " + count);
	int[] res = new int[Math.min(count, 1024)];
	for (int i = 0; i < count; i++) {
		if (i == res.length) {
			// Doubling is done in long arithmetic so it cannot overflow int before being capped at
			// count.
			int[] tmp = new int[(int) Math.min((long) count, res.length * 2L)];
			System.arraycopy(res, 0, tmp, 0, res.length);
			res = tmp;
		}
		res[i] = dis.readInt();
	}
	return res;
}
public BottleEffect cloneTo() throws Exception {
	// A null stream skips loading, so every field below starts from its default and is then
	// overwritten.
	BottleEffect res = new BottleEffect(null);
	res.bushIndex = bushIndex;
	res.hitPower = hitPower;
	res.burnPower = burnPower;
	res.freezPower = freezPower;
	res.punchPower = punchPower;
	res.range = range;
	res.distance = distance;
	res.timeOfBulletFlight = timeOfBulletFlight;
	res.enemys = enemys;
	res.friends = friends;
	res.self = self;
	res.appEnemys = appEnemys;
	res.appFriends = appFriends;
	res.appSelf = appSelf;
	res.pushFromIniter = pushFromIniter;
	res.appArmorAndShip = appArmorAndShip;
	res.changeDamage = changeDamage;
	res.changeHealth = changeHealth;
	res.changeAtack = changeAtack;
	res.changeDefence = changeDefence;
	res.changeSpeed = changeSpeed;
	res.changeMove = changeMove;
	res.changeRange = changeRange;
	res.changeDamageIncForNearFriendsPerc = changeDamageIncForNearFriendsPerc;
	res.changeDamageDecForNearEnemysPerc = changeDamageDecForNearEnemysPerc;
	res.changeAnswerPowerPerc = changeAnswerPowerPerc;
	res.acidPower = acidPower;
	res.regenPower = regenPower;
	res.removesFreezPower = removesFreezPower;
	res.removesBurnPower = removesBurnPower;
	res.removesAcidPower = removesAcidPower;
	res.flyToPoint = flyToPoint;
	res.flySelfToPoint = flySelfToPoint;
	res.flySelfToPointApplyTimeOffset = flySelfToPointApplyTimeOffset;
	res.appGround = appGround;
	res.vampiricPower = vampiricPower;

	res.standTime = standTime;
	res.desarmTime = desarmTime;
	res.protectionPower = protectionPower;
	res.protectionTime = protectionTime;

	res.spawnMonsterMaxCount = spawnMonsterMaxCount;
	// Each nested unit is copied into a fresh BattleUnit through its cloneTo; a missing unit stays
	// null.
	res.spawnUnit = spawnUnit == null ? null : spawnUnit.cloneTo(new BattleUnit(null));
	res.transformToUnit = transformToUnit == null ? null : transformToUnit.cloneTo(new BattleUnit(null));
	res.transformToMonsterTime = transformToMonsterTime;

	res.rageStop = rageStop;
	res.rageChange = rageChange;
	res.flyStop = flyStop;
	// A new array, so changing the copy's stopped ids leaves this effect's list alone.
	res.itemsStopIds = new int[itemsStopIds.length];
	System.arraycopy(itemsStopIds, 0, res.itemsStopIds, 0, res.itemsStopIds.length);
	res.itemsStopTime = itemsStopTime;

	return res;
}

}
