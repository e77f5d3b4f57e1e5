/*
 * Reads a map name, an enemy index and coordinates. When the map is current and the index is
 * valid, apply re-enables that enemy at the new position and clears its attacking flag. It then
 * reinitializes its parameters and starts its respawn.
 */
package Moduls.indirectevents;

import Base.Com;

import java.io.DataInputStream;

public class HeroEventPrerespawnEnemy extends HeroEvent {

	private int enemyInd;
	private String mapName;
	private int coordX;
	private int coordY;

	public void loadFromStream(DataInputStream dis) throws Exception {
		mapName = dis.readUTF();
		enemyInd = dis.readInt();
		coordX = dis.readInt();
		coordY = dis.readInt();
	}

	public void apply() throws Exception {
		if (Com.currentGameMap.nameId.equals(mapName) && enemyInd >= 0 && enemyInd < Com.EnsMap.Enemys.length) {
			Com.EnsMap.Enemys[enemyInd].Enable = true;
			Com.EnsMap.Enemys[enemyInd].Atacking = false;
			// The coordinates are narrowed to short for cx and cy, but reinitParams receives the
			// full ints.
			Com.EnsMap.Enemys[enemyInd].cx = (short) coordX;
			Com.EnsMap.Enemys[enemyInd].cy = (short) coordY;
			Com.EnsMap.Enemys[enemyInd].reinitParams(coordX, coordY);
			Com.EnsMap.Enemys[enemyInd].beginRespaun();
		}
	}

	public void onAfterDataVersionApply() throws Exception {
	}

}
