/*
 * Reads pairs of map name and enemy index. Apply disables each listed enemy that belongs to the
 * current map and plays a death effect at its position.
 */
package Moduls.indirectevents;

import Base.Com;
import Base.GameEffects;

import java.io.DataInputStream;

public class HeroEventPartyKillMobs extends HeroEvent {

	private String[] maps;
	private int[] inds;

	public void loadFromStream(DataInputStream dis) throws Exception {
		// Both arrays share one count, so maps[i] and inds[i] always describe the same entry.
		int count = dis.readInt();
		maps = new String[count];
		inds = new int[count];
		for (int i = 0; i < count; i++) {
			maps[i] = dis.readUTF();
			inds[i] = dis.readInt();
		}
	}

	public void apply() throws Exception {
		for (int i = 0; i < maps.length; i++) {
			int mobId = inds[i];
			// Entries for other maps or out-of-range indexes are skipped: index 7 with only 5
			// enemies does nothing.
			if (Com.currentGameMap.nameId.equals(maps[i]) && mobId >= 0 && mobId < Com.EnsMap.Enemys.length) {
				Com.EnsMap.Enemys[mobId].Enable = false;
				GameEffects.instance.startDeadMob(Com.EnsMap.Enemys[mobId].cx, Com.EnsMap.Enemys[mobId].cy);
			}
		}

	}

	public void onAfterDataVersionApply() throws Exception {
	}

}
