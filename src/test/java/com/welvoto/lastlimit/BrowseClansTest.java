package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.Com;
import Moduls.Strategist;
import standin.ClanHandlers;
import standin.GameServer;
import standin.Hero;
import standin.Writer;

/** J32: browsing the citadels and the clans, applying to a clan: the crystals check, the application */
@RunWith(PortTestRunner.class)
public class BrowseClansTest {
	@Test
	public void browseAndApply() {
		GameServer server = Player.server();
		Hero h = server.world.add("Искатель", "pass9", null, 0, 0);
		Player p = Player.login("Искатель", "pass9");

		p.key(KeyEvent.KEYCODE_MENU);
		Ui.select(p, "МИР");
		Ui.select(p, "Цитадели");
		Ui.select(p, "Цитадель Долины");
		assertTrue(Ui.shows(p, "Владелец: Стражи Предела"));

		// Twice back: out of the citadel, then out of the citadel list.
		back(p);
		back(p);
		Ui.select(p, "Клан");
		Ui.select(p, "Все кланы Предела");
		Ui.select(p, "Стражи Предела");
		assertTrue(Ui.shows(p, "(5)Стражница"));
		Ui.select(p, "Дать заявку");
		// A fresh hero is below the level a clan application needs.
		assertTrue(Ui.shows(p, "Нужно быть уровня 2"));

		// the hero grows to the level, still without crystals: the offer to get them
		h.level = 2;
		// Sent as the server's own event -118 so the client learns the new level.
		server.world.online.get(h.name).push(Writer.ev(-118).h(h.level).bytes());
		assertTrue(p.waitFor(() -> Strategist.instance.GP_Level == 2, 10000));
		Ui.select(p, "Дать заявку");
		assertTrue(Ui.shows(p, "Получить кристаллы?"));
		// Decline, so the crystals check is met later.
		Ui.yes(p, false);

		h.crystals = 10;
		// Event -113 carries the new crystal count.
		server.world.online.get(h.name).push(Writer.ev(-113).i(h.crystals).bytes());
		assertTrue(p.waitFor(() -> Strategist.instance.GP_Crystals == 10, 10000));
		Ui.select(p, "Дать заявку");
		assertTrue(Ui.shows(p, "Это будет стоить " + Com.c_clan_join_cost));
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Заявка в клан Стражи Предела подана"));
		assertTrue(ClanHandlers.clan(server.world, "Стражи Предела").requests.contains(h));
		// The join cost is taken off the client's crystals.
		assertEquals(10 - Com.c_clan_join_cost, Strategist.instance.GP_Crystals);
	}

	/** the back key, once the list is on screen */
	static void back(Player p) {
		// The back key is pressed only once the list shows, then after a short pause.
		p.waitFor(() -> !Ui.list().isEmpty(), 20000);
		p.run(500);
		p.key(KeyEvent.KEYCODE_BACK);
	}
}
