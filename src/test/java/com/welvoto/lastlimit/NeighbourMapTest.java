package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Moduls.Strategist;

/** J13: the exit to the north is blocked ("Проход заблокирован"); the one to the east leads to the next map (6100000) */
@RunWith(PortTestRunner.class)
public class NeighbourMapTest {
	@Test
	public void blockedExitThenTheNextMap() throws Exception {
		Player p = Player.login("Странник", "pass1");
		// Up to 10 taps, 3 s apart, at 9 * 36 + 18 = 342 on the top row, until the block message
		// appears.
		for (int i = 0; i < 10 && !Ui.screen().contains("Проход заблокирован"); i++) {
			p.tapMap(9 * 36 + 18, 18);
			p.run(3000);
		}
		assertTrue(Ui.shows(p, "Проход заблокирован"));
		// The east exit is at 19 * 36 + 18 = 702, 7 * 36 + 18 = 270. Tapping stops once the map
		// changes.
		for (int i = 0; i < 15 && "m0".equals(Strategist.instance.curMapId); i++) {
			p.tapMap(19 * 36 + 18, 7 * 36 + 18);
			p.run(3000);
		}
		assertTrue(p.waitFor(() -> "m1".equals(Strategist.instance.curMapId), 30000));
		p.toMap();
		// The server must agree: the hero's map is now 1.
		assertEquals(1, Player.server().world.heroes.get("Странник").map);
		p.save("next-map");
	}
}
