/*
 * Starts the game fresh and checks that the first form shows the agreement with Выйти and OK, and
 * that OK leads to a form offering ИГРАТЬ and Настройки without Выйти.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J1: the agreement form, then ИГРАТЬ / Настройки */
@RunWith(PortTestRunner.class)
public class AgreementTest {
	@Test
	public void okLeadsToPlayAndSettings() {
		Player p = Player.start();
		assertTrue(p.formShows("пользовательским соглашением"));
		assertTrue(p.texts().containsAll(java.util.List.of("Выйти", "OK")));
		p.press("OK");
		assertTrue(p.formShows("Для начала игры, нажмите ИГРАТЬ"));
		assertTrue(p.texts().containsAll(java.util.List.of("ИГРАТЬ", "Настройки")));
		assertFalse(p.texts().contains("Выйти"));
	}
}
