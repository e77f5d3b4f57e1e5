package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J14: the world map */
@RunWith(PortTestRunner.class)
public class WorldMapTest {
	@Test
	public void worldMapOpens() throws Exception {
		Player p = Player.login("Странник", "pass1");
		p.key(KeyEvent.KEYCODE_MENU);
		Ui.select(p, "МИР");
		Ui.select(p, "Карта");
		assertTrue(p.waitFor(() -> Ui.bottom() instanceof SyleNor.GUIActivityWorldMap, 30000));
		p.run(1000);
		p.save("world-map");
	}
}
