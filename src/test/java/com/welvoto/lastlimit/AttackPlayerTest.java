/*
 * Plays duels end to end against the test server: on map 1 an accepted duel offer is refused in
 * the peace zone, the player then walks to m0, accepts another offer that starts a battle, taps
 * the run icon, surrenders and returns to the map.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.ClientState;
import Base.Com;
import Moduls.Strategist;
import SyleNor.UIComponent;
import ralroto.BattleManager;
import standin.BattleHandlers;
import standin.GameServer;
import standin.Hero;

/** J18: a duel offered in the peace zone is refused ("Мирная зона"); on the valley's map a hero's duel offer, accepted, starts the battle (the offer is gone), given up by surrender */
@RunWith(PortTestRunner.class)
public class AttackPlayerTest {
	@Test
	public void duelThenAttack() throws Exception {
		GameServer server = Player.server();
		Hero h = server.world.add("Задира", "pass7", null, 0, 0), guard = server.world.hero("Стражница");
		h.map = 1;
		h.x = 4 * 36 + 18;
		h.y = 7 * 36 + 18;
		Player p = Player.login("Задира", "pass7");

		BattleHandlers.offerDuel(guard, h);
		assertTrue(Ui.shows(p, "Предложение дуэли"));
		p.key(KeyEvent.KEYCODE_MENU);
		Ui.select(p, "МИР");
		Ui.select(p, "Нападения");
		Ui.select(p, "Стражница");
		assertTrue(Ui.shows(p, "Начать дуэль с"));
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Мирная зона"));
		// The refusal must not start a fight for the hero.
		assertFalse(BattleHandlers.fights.containsKey(h));

		// Taps the left edge of row 7 up to 15 times, running 3 s after each, until the client
		// leaves m1; the wait below allows 30 s more.
		for (int i = 0; i < 15 && "m1".equals(Strategist.instance.curMapId); i++) {
			p.tapMap(18, 7 * 36 + 18);
			p.run(3000);
		}
		assertTrue(p.waitFor(() -> "m0".equals(Strategist.instance.curMapId), 30000));
		p.toMap();
		Hero wanderer = server.world.hero("Странник");
		BattleHandlers.offerDuel(wanderer, h);
		assertTrue(Ui.shows(p, "Предложение дуэли"));
		p.key(KeyEvent.KEYCODE_MENU);
		Ui.select(p, "МИР");
		Ui.select(p, "Нападения");
		Ui.select(p, "Странник");
		Ui.yes(p, true);
		// The battle counts as started once ClientState is 7 and Com.mainTh.getPFter1() is
		// Com.battleTh.
		assertTrue(p.waitFor(() -> ClientState.instance.get() == 7 && Com.mainTh.getPFter1() == Com.battleTh, 60000));
		assertEquals("Странник", BattleManager.getCurrentBattleUnit(1).Name);
		// Accepting consumes the offer, keyed as offerer id, ':', hero id.
		assertFalse(BattleHandlers.duels.contains(wanderer.id + ":" + h.id));
		p.run(700);

		UIComponent run = (UIComponent) Ui.get(Com.battleTh, "uiRunIcon");
		// Taps the centre of the run icon's bounds.
		p.tap(run.x + run.width / 2, run.y + run.height / 2);
		assertTrue(Ui.shows(p, "Сдаться?"));
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Проклятье..."));
		Ui.ok(p);
		p.toMap();
		assertFalse(BattleHandlers.fights.containsKey(h));
	}
}
