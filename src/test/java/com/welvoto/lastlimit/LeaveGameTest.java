/*
 * Logs in and leaves through the settings menu with a confirm. It then waits for the first menu
 * and for the server to drop the hero from its online map.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J10: leaving the game to the login screen (1408000) */
@RunWith(PortTestRunner.class)
public class LeaveGameTest {
	@Test
	public void exitReturnsToTheFirstMenu() {
		Player p = Player.login("Странник", "pass1");
		p.key(KeyEvent.KEYCODE_MENU);
		Ui.select(p, "НАСТРОЙКИ");
		Ui.select(p, "Выход из игры");
		Ui.yes(p, true);
		assertTrue(p.waitFor(() -> Ui.list().contains("Начать игру"), 30000));
		assertTrue(p.waitFor(() -> !Player.server().world.online.containsKey("Странник"), 10000));
	}
}
