package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Moduls.Strategist;
import standin.Hero;

/** J25: the settings kept on the server (1458000): minimap, refusing trades, fights and parties, auto-repair */
@RunWith(PortTestRunner.class)
public class ServerSettingsTest {
	@Test
	public void settingsToggle() {
		Player p = Player.inGame("Настройщик");
		Hero h = Player.server().world.hero("Настройщик");
		Strategist s = Strategist.instance;
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		Ui.select(p, "НАСТРОЙКИ");
		String[] items = {"Миникарта", "Отказ от сделок", "Отказ от нападений", "Отказ от отряда", "Авто-починка"};
		int[] ids = {5, 0, 1, 2, 7};
		for (int k = 0; k < items.length; k++) {
			int id = ids[k], value = k == 0 ? 0 : 1;
			Ui.select(p, items[k]);
			assertTrue(p.waitFor(() -> h.settings[id] == value, 10000));
			assertTrue(Ui.shows(p, "Успех!"));
		}
		assertFalse(s.guiDrawMiniMap);
		assertTrue(s.isAutoCancelTrade && s.isAutoCancelFights && s.isAutoCancelParty && s.isAutoFixItems);
		Ui.select(p, "Миникарта");
		assertTrue(p.waitFor(() -> s.guiDrawMiniMap, 10000));
		assertEquals(1, h.settings[5]);
	}
}
