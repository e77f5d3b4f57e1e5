/*
 * Puts Странник into a resident fight with the wolf before Соратник logs in. The test waits for
 * the open swords mark on him, taps him and accepts the offer to join. The battle must have
 * Странник as unit 1. One tap on the wolf, unit 2, wins it, which ends the server's fight and
 * raises the hero to level 2.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.ClientState;
import Base.Com;
import Moduls.otherheroes.HeroOnMap;
import Moduls.otherheroes.HeroesOnMapManager;
import ralroto.BattleManager;
import ralroto.BattleUnit;
import standin.BattleHandlers;
import standin.GameServer;
import standin.Hero;

/** J19: joining a battle in progress: a tap on a hero under crossed swords, "Сражаться?", the battle on his side, won */
@RunWith(PortTestRunner.class)
public class JoinBattleTest {
	@Test
	public void joinTheWanderer() throws Exception {
		GameServer server = Player.server();
		Hero wanderer = server.world.hero("Странник");
		BattleHandlers.residentFight(wanderer, 0);
		Player p = Player.inGame("Соратник");
		Hero h = server.world.hero("Соратник");
		assertTrue(p.waitFor(() -> HeroesOnMapManager.instance.heroes.size() > 0
				&& ((HeroOnMap) HeroesOnMapManager.instance.heroes.elementAt(0)).swords == HeroOnMap.SWORDS_STATE_OPEN, 20000));
		// The tap aims 15 above the hero's map position.
		p.tapMap(wanderer.x, wanderer.y - 15);
		assertTrue(Ui.shows(p, "Противник: Волк"));
		Ui.yes(p, true);
		assertTrue(p.waitFor(() -> ClientState.instance.get() == 7 && Com.mainTh.getPFter1() == Com.battleTh, 30000));
		assertEquals("Странник", BattleManager.getCurrentBattleUnit(1).Name);
		p.run(700);

		BattleUnit wolf = BattleManager.getCurrentBattleUnit(2);
		// Aims 10 pixels above the wolf's centre in battle coordinates, shifted by the battle
		// camera into screen coordinates.
		p.tap(wolf.cx - Com.cameraBattle.getCx(), wolf.cy - 10 - Com.cameraBattle.getCy());
		assertTrue(Ui.shows(p, "Ярость и Удача!"));
		Ui.ok(p);
		p.toMap();
		assertFalse(BattleHandlers.fights.containsKey(wanderer));
		assertEquals(2, h.level);
	}
}
