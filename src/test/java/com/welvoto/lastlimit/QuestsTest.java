/*
 * Gives a new hero two quests on the server, a kill quest on m0 and a gold quest on m1 that is
 * handed in on its map, and then works them from the client. The kill quest is opened from the
 * list, tracked, reopened from the HUD quest info and refused. The hero then walks to m1, which
 * completes the gold quest and shows its reward. The server's quest lists, tracking and gold are
 * checked alongside QuestStrateg and Strategist.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import java.util.List;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Moduls.Strategist;
import Moduls.quests.QuestStrateg;
import SyleNor.UIComponent;
import standin.EconomyHandlers;
import standin.EconomyHandlers.Quest;
import standin.Hero;

/** J37: the quests list, one quest tracked, shown from the HUD and refused; a finished quest handed in on its map (reward window) */
@RunWith(PortTestRunner.class)
public class QuestsTest {
	@Test
	public void quests() throws Exception {
		Hero h = Player.server().world.add("Следопыт", "pass18", null, 0, 0);
		Quest hunt = new Quest("m0", 0, 1, "Волчья охота", "Убей двух волков у реки.");
		hunt.monster = "wolf";
		hunt.monsterName = "Волк";
		hunt.kills = 2;
		Quest gift = new Quest("m1", 0, 0, "Дар старейшины", "Принеси на перевал 10 золота.");
		gift.needGold = 10;
		gift.onMapDone = true;
		gift.rewGold = 40;
		gift.rewExp = 20;
		EconomyHandlers.quests(h).addAll(List.of(hunt, gift));
		Player p = Player.login("Следопыт", "pass18");

		p.key(KeyEvent.KEYCODE_3);
		Ui.select(p, "Волчья охота");
		Ui.select(p, "Подробнее");
		assertTrue(Ui.shows(p, "Убей двух волков"));
		// The details of this quest, with no kills yet, show no remaining count.
		assertFalse(Ui.topText().contains("Осталось"));
		Ui.ok(p);
		Ui.select(p, "Следить");
		// Tracking is kept on the server per hero id and compared by identity.
		assertTrue(p.waitFor(() -> EconomyHandlers.tracked.get(h.id) == hunt, 10000));
		InventoryTest.back(p);

		// the tracked quest's info on the map opens it
		UIComponent info = (UIComponent) Ui.get(Base.Com.GameTh, "uiMountQuestInfo");
		// The tap waits until the component is enabled and has a width, since its centre is
		// computed from its box.
		assertTrue(p.waitFor(() -> info.enabled && info.width > 0, 10000));
		p.tap(info.x + info.width / 2, info.y + info.height / 2);
		assertTrue(Ui.shows(p, "Волчья охота"));
		Ui.ok(p);
		Ui.select(p, "Отказаться");
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Ты отказался от квеста"));
		assertEquals(List.of(gift), EconomyHandlers.quests(h));
		assertNull(EconomyHandlers.tracked.get(h.id));
		// After refusing, the client lists one quest, matching the gift left on the server.
		assertEquals(1, QuestStrateg.instance.quests.size());

		// on the next map the quest of that map is handed in: the reward window
		for (int i = 0; i < 15 && "m0".equals(Strategist.instance.curMapId); i++) {
			// The target 702, 270 in map pixels is turned into screen pixels, with x capped at 250
			// and y kept at least 80; a camera at 0,0 gives 250, 270.
			p.tap(Math.min(19 * 36 + 18 - Base.Com.cameraWorld.getCx(), 250), Math.max(7 * 36 + 18 - Base.Com.cameraWorld.getCy(), 80));
			p.run(3000);
		}
		assertTrue(Ui.shows(p, "Дар старейшины: квест выполнен!"));
		// The handed-in quest's gold is checked on the server hero here and then polled on the
		// client's money.
		assertEquals(130, h.gold);
		// The done list must hold an entry whose key is 0:0 and whose map is m1.
		assertTrue(h.done.stream().anyMatch(d -> d[0].equals("0:0") && d[1].equals("m1")));
		assertTrue(p.waitFor(() -> QuestStrateg.instance.quests.isEmpty() && Strategist.instance.GP_Money == 130, 10000));
		Ui.ok(p);
	}
}
