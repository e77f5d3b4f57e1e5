package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.ClientState;
import Base.Com;
import ralroto.BattleManager;
import ralroto.client.BattleTh;

/** J22: watching a recorded battle: the records list, the replay, "Покинуть просмотр боя?" declined, the replay ends by itself */
@RunWith(PortTestRunner.class)
public class WatchRecordTest {
	@Test
	public void watchTheWanderersFight() throws Exception {
		Player p = Player.inGame("Зритель");
		p.key(KeyEvent.KEYCODE_MENU);
		Ui.select(p, "МИР");
		Ui.select(p, "Записи боёв");
		Ui.select(p, "Странник");
		assertTrue(p.waitFor(() -> ClientState.instance.get() == 10 && Com.mainTh.getPFter1() == Com.battleTh, 20000));
		assertFalse(BattleTh.realBattle);
		assertEquals("Волк", BattleManager.getCurrentBattleUnit(1).Name);
		p.run(700);
		p.tap(160, 200);
		assertTrue(Ui.shows(p, "Покинуть просмотр боя?"));
		Ui.yes(p, false);
		assertTrue(p.waitFor(() -> BattleManager.getCurrentBattleUnit(1) == null, 10000));
		assertTrue(p.waitFor(() -> ClientState.instance.get() == 4, 10000));
		p.toMap();
	}
}
