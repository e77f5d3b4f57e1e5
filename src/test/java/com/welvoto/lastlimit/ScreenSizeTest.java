package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.View;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.Com;
import Engine.Mystery;

/** J49: a new screen size rebuilds the buffers and the cameras */
@RunWith(PortTestRunner.class)
public class ScreenSizeTest {
	@Test
	public void rotationRebuildsTheBuffers() throws Exception {
		Player p = Player.toCover();
		p.run(500);
		View v = p.shown();
		float s = p.activity.getScreenScale();
		// Laid out in view pixels, 480×300 game pixels times the scale; the game must pick up the
		// new size on its own.
		v.layout(0, 0, (int) (480 * s), (int) (300 * s));
		assertTrue(p.waitFor(() -> p.activity.appledResWidth == 480 && p.activity.appledResHeight == 300, 10000));
		assertEquals(480, Mystery.BuffImage.getWidth());
		assertEquals(300, Mystery.BuffImage.getHeight());
		assertEquals(480, Com.cameraScreen.getCw());
		// The frame is in view pixels; divided by the scale, cut to int, it must give the 480 game
		// pixels.
		assertEquals(480, p.frame().getWidth() / (int) s);
		p.save("cover-landscape");
	}
}
