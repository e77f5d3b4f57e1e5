/*
 * Opens the qualities window twice: from the hero menu and by tapping the mount name in the HUD.
 * Each time it checks the name with the level.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import SyleNor.MenuManager;

/** J24: the hero's qualities, from ГЕРОЙ → Качества and from the HUD name */
@RunWith(PortTestRunner.class)
public class HeroQualitiesTest {
	@Test
	public void qualities() {
		Player p = Player.inGame("Силач");
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		Ui.select(p, "ГЕРОЙ");
		Ui.select(p, "Качества");
		assertTrue(Ui.shows(p, "Силач (1ур)"));
		assertTrue(Ui.shows(p, "100"));
		Ui.ok(p);
		assertTrue(Ui.shows(p, "Фотографии"));
		MainMenuTest.back(p);

		MainMenuTest.tapHud(p, "uiMountName");
		assertTrue(Ui.shows(p, "Силач (1ур)"));
		Ui.ok(p);
		// Closed from the HUD, it leaves no menu visible.
		assertTrue(p.waitFor(() -> !MenuManager.instance.isMenuVisible(), 5000));
	}
}
