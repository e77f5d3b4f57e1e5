/*
 * Adds a bear to the first map before start, switches touch control to keys, and creates the hero
 * Охотник. It then moves the hero by holding direction keys. Near the bear on the left, the back
 * key's attack is refused as too far and no fight opens. Walking right and down meets the wolf,
 * whose battle must open with enemy index 0.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.ClientState;
import Base.Com;
import Moduls.Strategist;
import ralroto.BattleManager;
import standin.BattleHandlers;
import standin.GameMap;
import standin.GameServer;

/** J17: fighting a monster in keys mode: a bear across the water is out of reach; the wolf met on the way opens the battle */
@RunWith(PortTestRunner.class)
public class FightMonsterTest {
	@Test
	public void fightTheWolf() throws Exception {
		GameServer server = Player.server();
		server.world.maps.get(0).enemies.add(new GameMap.Enemy("bear", "Медведь", "bear", 502, 1).way(16, 7 * 36 + 18, 2000));
		Player p = Player.start();
		p.press("OK");
		p.press("Настройки");
		p.choose(Player.RENDER, Player.CANVAS);
		p.choose("Тач управление героем:", "Клавиши");
		p.press("OK");
		assertTrue(p.waitFor(() -> Ui.list().contains("Начать игру"), 120000));
		Ui.select(p, "Начать игру");
		Ui.selectAt(p, 0);
		Ui.enter(p, "Охотник");
		Ui.enter(p, "secret1");
		Ui.enter(p, "");
		p.toMap();

		// The key stays down until the hero's x drops below 45 or 15 seconds pass.
		hold(p, KeyEvent.KEYCODE_DPAD_LEFT, () -> Strategist.instance.cx < 45, 15000);
		p.key(KeyEvent.KEYCODE_BACK);
		assertTrue(Ui.shows(p, "Далеко, подойдите ближе"));
		assertFalse(BattleHandlers.fights.containsKey(server.world.hero("Охотник")));

		hold(p, KeyEvent.KEYCODE_DPAD_RIGHT, () -> Strategist.instance.cx > 540, 20000);
		hold(p, KeyEvent.KEYCODE_DPAD_DOWN, () -> Strategist.instance.cy > 400, 10000);
		// State 7 with the battle screen on top is how these tests recognise an open battle.
		assertTrue(p.waitFor(() -> ClientState.instance.get() == 7 && Com.mainTh.getPFter1() == Com.battleTh, 30000));
		assertEquals("Волк", BattleManager.getCurrentBattleUnit(1).Name);
		assertEquals(0, BattleHandlers.fights.get(server.world.hero("Охотник")).enemyInd);
		p.run(1000);
		p.save("j17-battle");
	}

	/**
	 * Sends a single down event and its up event with the wait between, so the client sees one
	 * long press. The 300 ms run afterwards lets it handle the release.
	 */
	private static void hold(Player p, int key, BooleanSupplier until, long ms) {
		View v = p.shown();
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		p.waitFor(until, ms);
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		p.run(300);
	}
}
