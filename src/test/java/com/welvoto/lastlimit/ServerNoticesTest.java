package com.welvoto.lastlimit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.Com;
import standin.Hero;
import standin.PaidHandlers;
import standin.World;
import standin.Writer;

/** J48: the server's events: a float text, a notice, the rate and share prompts of a new level, a device ban */
@RunWith(PortTestRunner.class)
public class ServerNoticesTest {
	@Test
	public void serverEvents() throws Exception {
		Player p = Player.inGame("Вестник");
		World world = Player.server().world;
		Hero h = world.hero("Вестник");
		PaidHandlers.heroEvent(world, h, 1002, new Writer().s("Праздник у реки!").bytes());
		assertTrue(Ui.shows(p, "Праздник у реки!"));
		PaidHandlers.heroEvent(world, h, 1010, new Writer().s("Сервер перезапустится через 5 минут").i(0).bytes());
		assertTrue(Ui.shows(p, "Сервер перезапустится через 5 минут"));
		Ui.ok(p);
		// a new level: rate the game, then (rated already) share it
		PaidHandlers.heroEvent(world, h, 1000, new Writer().z(true, false).bytes());
		Ui.select(p, "Оценить");
		Intent rate = DonateTest.opened(p);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(p.activity.getString(R.string.market_url), rate.getDataString());
		PaidHandlers.heroEvent(world, h, 1000, new Writer().z(true, true).bytes());
		Ui.select(p, "Поделиться");
		// Sharing goes through a chooser; the share intent itself is the chooser's EXTRA_INTENT.
		Intent share = DonateTest.opened(p).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(p.activity.getString(R.string.market_url)));
		// the device ban is kept for the next logins; a tap on the splash quits
		PaidHandlers.heroEvent(world, h, 1011, new Writer().j(h.id).bytes());
		assertTrue(p.waitFor(() -> Com.getBannedDevicePlayerId() == h.id, 10000));
		// The tap sits inside the condition so it repeats until the splash takes one and the
		// activity finishes.
		assertTrue(p.waitFor(() -> {
			p.tap(100, 100);
			return p.activity.isFinishing();
		}, 20000));
	}
}
