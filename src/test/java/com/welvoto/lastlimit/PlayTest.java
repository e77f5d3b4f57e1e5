package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.Com;

/** J3: ИГРАТЬ loads the game and shows the cover on the game canvas */
@RunWith(PortTestRunner.class)
public class PlayTest {
	@Test
	public void playShowsTheCover() throws Exception {
		Player p = Player.start();
		// OK accepts the agreement; the settings are left as they are, unlike Player.toCover.
		p.press("OK");
		p.press("ИГРАТЬ");
		assertTrue(p.waitFor(() -> Com.mainTh.getPFter1() instanceof Base.Cover, 20000));
		// The game canvas must be the display's current screen, and the activity must show it as
		// its canvas view.
		assertSame(Com.mainTh, Com.display.getCurrent());
		assertTrue(p.waitFor(() -> p.shown().getClass().getSimpleName().equals("CanvasView"), 5000));
	}
}
