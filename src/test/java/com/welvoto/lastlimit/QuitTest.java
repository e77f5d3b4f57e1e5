package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J4: Выйти ends the Activity */
@RunWith(PortTestRunner.class)
public class QuitTest {
	@Test
	public void exitFinishesTheActivity() {
		Player p = Player.start();
		// Pressed on the first form, before the agreement's OK.
		p.press("Выйти");
		assertTrue(p.waitFor(() -> p.activity.isFinishing(), 10000));
	}
}
