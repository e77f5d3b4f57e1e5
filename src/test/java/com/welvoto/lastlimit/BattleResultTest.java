package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.ClientState;
import Base.Com;
import Moduls.Enemy;
import Moduls.Strategist;
import ralroto.Battle;
import ralroto.BattleManager;
import ralroto.BattleMemberSmall;
import standin.BattleHandlers;
import standin.GameServer;
import standin.Hero;

/** J21: the battle's result: the hero's rage fells the wolf, the win window, the trophies and a new level; the fight's record */
@RunWith(PortTestRunner.class)
public class BattleResultTest {
	@Test
	public void winAgainstTheWolf() throws Exception {
		GameServer server = Player.server();
		Player p = Player.inGame("Победитель");
		Hero h = server.world.hero("Победитель");
		intoFightWithTheWolf(p, h);

		// Rage must build to at least level 1 before # can spend it.
		assertTrue(p.waitFor(() -> rage().getRageLevel() >= 1, 20000));
		p.key(KeyEvent.KEYCODE_POUND);
		assertTrue(p.waitFor(() -> rage().getRageLevel() == 0, 5000));
		// The server got the hero's order with 1 at index 4.
		assertEquals(1, BattleHandlers.fights.get(h).orders.get(0)[4]);
		assertTrue(Ui.shows(p, "Ярость и Удача!"));
		assertTrue(Ui.shows(p, "Опыт +100"));
		Ui.ok(p);
		assertTrue(Ui.shows(p, "Ты получил уровень!"));
		p.save("j21-trophies");
		// The trophies raise the level to 2 on client and server alike.
		assertEquals(2, Strategist.instance.GP_Level);
		assertEquals(2, h.level);
		assertEquals(110, h.gold);
		// The beaten wolf is switched off on the map.
		assertFalse(Com.EnsMap.Enemys[0].Enable);

		// the fight's record (J22): its replay shows the wolf fall before it ends
		p.toMap();
		p.key(KeyEvent.KEYCODE_MENU);
		Ui.select(p, "МИР");
		Ui.select(p, "Записи боёв");
		Ui.select(p, "Победитель");
		// State 10 with a current battle means the replay is playing.
		assertTrue(p.waitFor(() -> ClientState.instance.get() == 10 && BattleManager.getCurrentBattle() != null, 20000));
		Battle replay = BattleManager.getCurrentBattle();
		assertTrue(p.waitFor(replay::isWasEnd, 20000));
		// Unit 1 is gone from the replay before it ends.
		assertNull(replay.getUnit(1));
	}

	private static BattleMemberSmall rage() {
		return BattleManager.getCurrentBattlePlayerMemberSmall();
	}

	/** walks the hero into the wolf until the battle screen is open */
	static void intoFightWithTheWolf(Player p, Hero h) {
		Enemy wolf = Com.EnsMap.Enemys[0];
		// Tap just above the wolf up to 10 times, 3 s each, until the server opens a fight.
		for (int i = 0; i < 10 && !BattleHandlers.fights.containsKey(h); i++) {
			p.tapMap(wolf.cx, wolf.cy - 10);
			p.waitFor(() -> BattleHandlers.fights.containsKey(h), 3000);
		}
		// Battle state 7 and the battle screen on top, then let it run briefly.
		assertTrue(p.waitFor(() -> ClientState.instance.get() == 7 && Com.mainTh.getPFter1() == Com.battleTh, 10000));
		p.run(700);
	}
}
