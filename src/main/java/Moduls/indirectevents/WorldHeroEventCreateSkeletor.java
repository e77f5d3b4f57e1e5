/*
 * Reads a map id, a position and a decor id. Apply adds one free decor element at that position,
 * with a last argument of zero, only when the current map's server index equals the map id.
 */
package Moduls.indirectevents;

import Base.Com;

import Moduls.TileMapElement;

import java.io.DataInputStream;

public class WorldHeroEventCreateSkeletor extends HeroEvent {

	private int mapId;
	private short x;
	private short y;
	private short decorId;

	public void loadFromStream(DataInputStream dis) throws Exception {
		mapId = dis.readInt();
		x = dis.readShort();
		y = dis.readShort();
		decorId = dis.readShort();
	}

	public void apply() throws Exception {
		if (Com.currentGameMap.serverIndex == mapId) {
			Com.currentGameMap.addFreeDecors(new TileMapElement[] {new TileMapElement(x, y, decorId, (short) 0)});
		}
	}

	public void onAfterDataVersionApply() throws Exception {
	}

}
