package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J12: walking: a tap on the map sends the hero there and the server learns the new place (1400000) */
@RunWith(PortTestRunner.class)
public class WalkTest {
	@Test
	public void tapMovesTheHero() {
		Player p = Player.login("Странник", "pass1");
		standin.Hero hero = Player.server().world.heroes.get("Странник");
		int x = hero.x;
		p.tap(230, 200);
		assertTrue(p.waitFor(() -> hero.x > x + 36, 30000));
	}
}
