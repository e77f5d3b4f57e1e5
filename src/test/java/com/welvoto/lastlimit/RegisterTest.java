package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J6: registration; a taken name gives "Имя уже занято!" and the name entry again */
@RunWith(PortTestRunner.class)
public class RegisterTest {
	@Test
	public void takenNameThenNewHeroEntersTheGame() {
		Player p = Player.toFirstMenu();
		Ui.select(p, "Начать игру");
		// Picks the first entry of the list shown after "Начать игру".
		Ui.selectAt(p, 0);
		Ui.enter(p, "Странник");
		Ui.enter(p, "secret1");
		Ui.enter(p, "new@mail.example");
		// After the taken name, entry starts over: name, password and mail again.
		assertTrue(Ui.shows(p, "Имя уже занято!"));
		Ui.enter(p, "Новичок");
		Ui.enter(p, "secret1");
		Ui.enter(p, "new@mail.example");
		p.toMap();
		standin.Hero hero = Player.server().world.heroes.get("Новичок");
		assertEquals("secret1", hero.password);
		assertTrue(Player.server().world.online.containsKey("Новичок"));
	}
}
