package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.Com;

/** J7: with Авто-вход on, the next start logs in by itself with the password saved in the record store */
@RunWith(PortTestRunner.class)
public class AutoLoginTest {
	@Test
	public void nextStartLogsInBySelf() {
		Player p = Player.login("Странник", "pass1");
		// Logging in turns auto-enter on.
		assertTrue(Com.autoGameEnter);
		p.key(KeyEvent.KEYCODE_MENU);
		Ui.select(p, "НАСТРОЙКИ");
		Ui.select(p, "Выход из игры");
		Ui.yes(p, true);
		Ui.select(p, "Завершить игру");
		// Leaving may ask once more; confirm only if the activity is not already closing.
		p.waitFor(() -> Ui.bottom() instanceof SyleNor.GUIActivityYesNo || p.activity.isFinishing(), 20000);
		if (!p.activity.isFinishing())
			Ui.yes(p, true);
		assertTrue(p.waitFor(() -> p.activity.isFinishing(), 20000));
		// The server must see the hero gone before the next start.
		assertFalse(Player.server().world.online.containsKey("Странник"));

		// a new process starts with these cleared; here the next start runs in the same JVM
		Com.settingsChanged = false;
		Com.savedPassword = null;
		Com.newg_name = null;
		Player again = Player.start();
		again.press("OK");
		again.press("ИГРАТЬ");
		// No login form is filled: the saved password alone gets the hero back online.
		again.toMap();
		assertTrue(Player.server().world.online.containsKey("Странник"));
	}
}
