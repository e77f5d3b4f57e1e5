package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.Com;
import SyleNor.UIComponent;
import ralroto.BattleBottle;
import ralroto.BattleManager;
import ralroto.BattleUnit;
import standin.BattleHandlers;
import standin.GameServer;
import standin.Hero;

/** J20: commands in battle: rage without rage ("Мало ярости!"), a potion, a move, the retreat */
@RunWith(PortTestRunner.class)
public class BattleCommandsTest {
	@Test
	public void commandTheHero() throws Exception {
		GameServer server = Player.server();
		Player p = Player.inGame("Воевода");
		Hero h = server.world.hero("Воевода");
		BattleResultTest.intoFightWithTheWolf(p, h);

		p.key(KeyEvent.KEYCODE_BACK);
		// Rage has not built up this early in the fight, so the back key's rage command is refused
		// with this message.
		assertTrue(Ui.shows(p, "Мало ярости!"));

		p.key(KeyEvent.KEYCODE_1);
		// The client's potion count and the server's potions map must both reach 2.
		assertTrue(p.waitFor(() -> potion().count == 2, 5000));
		assertEquals(2, (int) BattleHandlers.potions.get(h));

		BattleUnit hero = BattleManager.getCurrentBattlePlayerAvatar();
		// The target is 60 pixels left of the hero in battle coordinates, and the tap subtracts
		// the battle camera's offset. The check allows the hero to stop up to 9 pixels short: a
		// hero at cx 200 gives x = 140, which passes once cx < 150.
		int x = hero.cx - 60;
		p.tap(x - Com.cameraBattle.getCx(), hero.cy - Com.cameraBattle.getCy());
		assertTrue(p.waitFor(() -> BattleManager.getCurrentBattlePlayerAvatar().cx < x + 10, 5000));

		// The run icon is read from a field of the battle screen by name, and the tap lands on its
		// centre.
		UIComponent run = (UIComponent) Ui.get(Com.battleTh, "uiRunIcon");
		p.tap(run.x + run.width / 2, run.y + run.height / 2);
		assertTrue(Ui.shows(p, "Отступить из боя?"));
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Отступление"));
		Ui.ok(p);
		p.toMap();
		// After the retreat the server's fight is gone and the hero is still level 1.
		assertFalse(BattleHandlers.fights.containsKey(h));
		assertEquals(1, h.level);
	}

	// the battle's state is a copy after each correction of guessed ticks: read it anew
	private static BattleBottle potion() {
		return (BattleBottle) BattleManager.getCurrentBattlePlayerMember().bottlesBySlot.get((byte) 0);
	}
}
