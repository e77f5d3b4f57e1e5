/*
 * Opens the main menu and each shortcut key from the map, checking a text or a screen type that
 * each one brings up and going back to the map after every one. back and shortcut are also called
 * by other tests, and tapHud taps a map HUD component looked up by its field name.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import SyleNor.MenuManager;

/** J23: the main menu (FIRE) and its shortcuts * # 1 3 7 9 0, the HUD crystals icon, back to the game */
@RunWith(PortTestRunner.class)
public class MainMenuTest {
	/**
	 * Presses BACK at most five times while a menu is visible, then fails the test unless the menu
	 * is gone within 5 seconds, so a deeper stack of menus fails here.
	 */
	static void back(Player p) {
		for (int k = 0; k < 5 && MenuManager.instance.isMenuVisible(); k++)
			p.key(KeyEvent.KEYCODE_BACK);
		assertTrue(p.waitFor(() -> !MenuManager.instance.isMenuVisible(), 5000));
	}

	/**
	 * The expected text is also the failure message, and backing out lets the next call start from
	 * the map.
	 */
	static void shortcut(Player p, int key, String shows) {
		p.key(key);
		assertTrue(shows, Ui.shows(p, shows));
		back(p);
	}

	@Test
	public void mainMenuAndShortcuts() {
		Player p = Player.inGame("Путник");
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(Ui.shows(p, "НАСТРОЙКИ"));
		Ui.select(p, "МИР");
		assertTrue(Ui.shows(p, "Соседи"));
		// One BACK leaves the world submenu for the main menu, checked by its inventory entry.
		p.key(KeyEvent.KEYCODE_BACK);
		assertTrue(Ui.shows(p, "ИНВЕНТАРЬ"));
		back(p);

		shortcut(p, KeyEvent.KEYCODE_STAR, "Переобучение");
		shortcut(p, KeyEvent.KEYCODE_1, "Странник");
		shortcut(p, KeyEvent.KEYCODE_9, "Качества");
		shortcut(p, KeyEvent.KEYCODE_0, "Общий чат");
		shortcut(p, KeyEvent.KEYCODE_POUND, "Нужно быть уровня 2");
		p.key(KeyEvent.KEYCODE_7);
		// Key 7 opens an inventory activity rather than a menu, so the check is on the bottom
		// screen's type.
		assertTrue(p.waitFor(() -> Ui.bottom() instanceof SyleNor.GUIActivityInventory, 10000));
		back(p);
		p.key(KeyEvent.KEYCODE_3);
		assertTrue(p.waitFor(() -> MenuManager.instance.isMenuVisible(), 10000));
		back(p);

		tapHud(p, "uiMountCrys");
		assertTrue(Ui.shows(p, "Переобучение"));
		back(p);
	}

	/** a tap in the middle of a HUD component of the map screen */
	static void tapHud(Player p, String field) {
		// The component is read by field name and cast; its centre is x plus half the width, e.g.
		// x 10 and width 40 give 30.
		SyleNor.UIComponent c = (SyleNor.UIComponent) Ui.get(Base.Com.GameTh, field);
		p.tap(c.x + c.width / 2, c.y + c.height / 2);
	}
}
