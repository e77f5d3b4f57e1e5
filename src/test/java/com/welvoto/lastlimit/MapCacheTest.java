package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.PortTestRunner;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.RSManager;
import Engine.Adler32;
import Moduls.Strategist;

/** J11: a map is loaded in parts (1200000); on a second visit from the client's cache, checked with Adler-32 */
@RunWith(PortTestRunner.class)
public class MapCacheTest {
	@Test
	public void secondVisitUsesTheCache() throws Exception {
		Player p = Player.login("Странник", "pass1");
		assertTrue(Player.server().requests.containsAll(List.of("1200000/2", "1200000/3", "1200000/5")));
		walkTo(p, 19 * 36 + 18, 7 * 36 + 18, "m1");
		Player.server().requests.clear();
		walkTo(p, 18, 7 * 36 + 18, "m0");
		p.toMap();
		List<String> again = Player.server().requests;
		assertTrue(again.contains("1200000/1"));
		assertFalse(again.contains("1200000/2"));
		assertFalse(again.contains("1200000/5"));

		// a cut record that the Adler-32 does not cover (part 3): the map load stops and the broken cache is reported
		walkTo(p, 19 * 36 + 18, 7 * 36 + 18, "m1");
		Adler32 code = new Adler32();
		code.update("m0".getBytes());
		RecordStore part = RecordStore.openRecordStore(RSManager.getStoragesByPrefix("22@" + code.getValue())[0], false);
		part.setRecord(3, new byte[4], 0, 4);
		part.closeRecordStore();
		for (int i = 0; i < 15 && !cacheReported(); i++) {
			p.tapMap(18, 7 * 36 + 18);
			p.run(3000);
		}
		assertTrue(p.waitFor(MapCacheTest::cacheReported, 20000));
	}

	private static boolean cacheReported() {
		return Player.server().reports.stream().anyMatch(r -> r.contains("Кеш неисправен"));
	}

	private static void walkTo(Player p, int x, int y, String map) {
		for (int i = 0; i < 15 && !map.equals(Strategist.instance.curMapId); i++) {
			p.tapMap(x, y);
			p.run(3000);
		}
		assertTrue(p.waitFor(() -> map.equals(Strategist.instance.curMapId), 30000));
		p.toMap();
	}
}
