package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J5: the connection and every part of the game data; on the next start the client's cache is used */
@RunWith(PortTestRunner.class)
public class GameDataTest {
	@Test
	public void dataIsDownloadedThenTakenFromTheCache() {
		Player p = Player.toFirstMenu();
		List<String> first = new ArrayList<>(Player.server().requests);
		for (String r : List.of("8000000/", "8000010/", "8000020/", "1000000/1/", "1000000/3/", "1000000/970/", "1000000/71/"))
			assertTrue(r, first.stream().anyMatch(q -> (q + "/").startsWith(r)));
		assertTrue(Player.server().reports.isEmpty());

		Ui.select(p, "Завершить игру");
		// The exit may finish at once or first ask for a confirmation, so both outcomes are
		// awaited.
		p.waitFor(() -> Ui.bottom() instanceof SyleNor.GUIActivityYesNo || p.activity.isFinishing(), 20000);
		if (!p.activity.isFinishing())
			Ui.yes(p, true);
		assertTrue(p.waitFor(() -> p.activity.isFinishing(), 20000));
		// The requests are cleared so that only the second start is checked.
		Player.server().requests.clear();
		// a new process starts with this flag cleared; here the next start runs in the same JVM
		Base.Com.settingsChanged = false;

		Player again = Player.start();
		again.press("OK");
		again.press("ИГРАТЬ");
		assertTrue(again.waitFor(() -> Ui.list().contains("Начать игру"), 120000));
		List<String> second = new ArrayList<>(Player.server().requests);
		// Only this part is requested again; the others come from the cache.
		assertTrue(second.contains("1000000/11"));
		assertFalse(second.contains("1000000/1"));
		assertFalse(second.contains("1000000/970"));
	}
}
