/*
 * Drives the game UI end to end: a logged-in player opens the settings, writes an about-me text in
 * the box titled TITLE and sends it, then the test checks the server hero, Strategist and the
 * return to the main screen; typing again and cancelling leaves the text as it was.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.Com;
import Moduls.Strategist;
import standin.Hero;

/** J27: the about-me text (1452000) written in the native text box; Отмена keeps the old text */
@RunWith(PortTestRunner.class)
public class AboutMeTest {
	static final String TITLE = "Напиши текст о себе";

	@Test
	public void aboutMe() {
		Player p = Player.inGame("Мечтатель");
		Hero h = Player.server().world.hero("Мечтатель");
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		Ui.select(p, "НАСТРОЙКИ");
		Ui.select(p, "Подпись");
		p.type(TITLE, "Люблю горы");
		p.press("Отправить");
		// Sending is asynchronous, so the hero's text is polled for up to 10 s.
		assertTrue(p.waitFor(() -> "Люблю горы".equals(h.about), 10000));
		assertEquals("Люблю горы", Strategist.instance.GP_AboutMe);
		assertTrue(p.waitFor(() -> Com.display.getCurrent() == Com.mainTh, 5000));
		assertTrue(Ui.shows(p, "Сменить пароль"));

		Ui.select(p, "Подпись");
		assertTrue(p.formShows("Люблю горы"));
		p.type(TITLE, "Другое");
		p.press("Отмена");
		assertTrue(Ui.shows(p, "Сменить пароль"));
		assertEquals("Люблю горы", h.about);
	}
}
