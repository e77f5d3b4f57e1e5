package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Moduls.Strategist;
import standin.Hero;

/** J25: the settings kept on the server (1458000), brought back by the login: minimap, refusing trades, fights, parties, auto-repair */
@RunWith(PortTestRunner.class)
public class ServerSettingsTest {
	@Test
	public void settingsToggle() {
		Hero h = Player.server().world.add("Настройщик", "pass25", null, 0, 0);
		// Indices as the ids array below uses them: 5 minimap, 2 refusing parties; minimap off and
		// party refusal on at login.
		h.settings[5] = 0;
		h.settings[2] = 1;
		Player p = Player.login("Настройщик", "pass25");
		Strategist s = Strategist.instance;
		assertFalse(s.guiDrawMiniMap);
		assertTrue(s.isAutoCancelParty);
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		Ui.select(p, "НАСТРОЙКИ");
		String[] items = {"Миникарта", "Отказ от сделок", "Отказ от нападений", "Отказ от отряда", "Авто-починка"};
		int[] ids = {5, 0, 1, 2, 7};
		for (int k = 0; k < items.length; k++) {
			// Each selection toggles one setting; all but the party one end at 1, the party one
			// starts at 1 and flips to 0.
			int id = ids[k], value = k == 3 ? 0 : 1;
			Ui.select(p, items[k]);
			assertTrue(p.waitFor(() -> h.settings[id] == value, 10000));
			assertTrue(Ui.shows(p, "Успех!"));
		}
		// The client's flags must follow the server's values, not only the "Успех!" message.
		assertTrue(s.guiDrawMiniMap && s.isAutoCancelTrade && s.isAutoCancelFights && s.isAutoFixItems);
		assertFalse(s.isAutoCancelParty);
	}
}
