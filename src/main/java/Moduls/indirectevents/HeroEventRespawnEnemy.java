/*
 * Reads a map name, an enemy index and a full enemy record into a temporary enemy. Apply copies
 * that record onto the existing enemy at the index on the current map and accepts the respawn.
 */
package Moduls.indirectevents;

import Base.Com;

import Moduls.Enemy;

import java.io.DataInputStream;

public class HeroEventRespawnEnemy extends HeroEvent {

	private String mapName;
	private int enemyInd;
	private Enemy enemy;

	public void loadFromStream(DataInputStream dis) throws Exception {
		mapName = dis.readUTF();
		enemyInd = dis.readInt();
		enemy = new Enemy();
		// The enemy record is read even if apply later ignores it, which keeps the stream aligned
		// for the data that follows.
		enemy.LoadFromStream(dis, false, false);
	}

	public void apply() throws Exception {
		if (Com.currentGameMap.nameId.equals(mapName) && enemyInd >= 0 && enemyInd < Com.EnsMap.Enemys.length) {
			Enemy oldEnemy = Com.EnsMap.Enemys[enemyInd];
			oldEnemy.applyFrom(enemy);
			oldEnemy.acceptRespaun();
		}
	}

	public void onAfterDataVersionApply() throws Exception {
	}

}
