/*
 * Checks the login screen's two errors, an unknown name and then a wrong password, before the
 * right password reaches the map with the hero listed online on the server.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;


/** J7: login; an unknown name gives "Неверное имя", a wrong password "Неверный пароль" */
@RunWith(PortTestRunner.class)
public class LoginTest {
	@Test
	public void wrongNameWrongPasswordThenTheHeroOnTheMap() {
		Player p = Player.toFirstMenu();
		Ui.select(p, "Продолжить игру");
		Ui.enter(p, "Никто");
		Ui.enter(p, "pass1");
		assertTrue(Ui.shows(p, "Неверное имя"));
		Ui.select(p, "Продолжить игру");
		// After a failed try the game may open the keyboard at once or first list heroes; the wait
		// ends on either, and only the list needs the extra choice.
		p.waitFor(() -> Ui.bottom() instanceof SyleNor.GUIActivityKeyboard || Ui.list().contains("Другой герой"), 20000);
		if (!(Ui.bottom() instanceof SyleNor.GUIActivityKeyboard))
			Ui.select(p, "Другой герой");
		Ui.enter(p, "Странник");
		Ui.enter(p, "wrong");
		assertTrue(Ui.shows(p, "Неверный пароль"));
		// Only the password is typed again after the wrong one.
		Ui.enter(p, "pass1");
		p.toMap();
		assertTrue(Player.server().world.online.containsKey("Странник"));
	}
}
