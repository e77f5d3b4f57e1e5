package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Moduls.Strategist;
import standin.ClanHandlers;
import standin.ClanHandlers.Clan;
import standin.GameServer;
import standin.Hero;

/** J34: the leader accepts an application, gives from the treasury ("Казна пуста!"), sets ranks ("Запрещено"), calls to a friend, expels, hands over the power */
@RunWith(PortTestRunner.class)
public class ClanMembersTest {
	@Test
	public void manageMembersAndApplications() {
		GameServer server = Player.server();
		Hero lead = server.world.add("Вождь", "pass9", null, 0, 0);
		lead.level = 5;
		lead.crystals = 10;
		Hero friend = server.world.hero("Странник"), asker = server.world.add("Проситель", "pass8", null, 1, 1);
		Clan c = ClanHandlers.create(server.world, "Вожди", lead);
		// A fresh seven-flag array gives the friend no ranks; the rank menu later sets index
		// GENERAL.
		c.members.put(friend, new boolean[7]);
		c.requests.add(asker);
		Player p = Player.login("Вождь", "pass9");

		p.key(KeyEvent.KEYCODE_MENU);
		Ui.select(p, "МИР");
		Ui.select(p, "Клан");
		Ui.select(p, "Заявки");
		Ui.select(p, "(1)Проситель");
		Ui.yes(p, true);
		assertTrue(c.members.containsKey(asker));
		assertTrue(c.requests.isEmpty());

		BrowseClansTest.back(p);
		Ui.select(p, "Соклановцы");
		Ui.select(p, "(3)Странник");
		Ui.select(p, "Дать из казны");
		// The treasury starts at zero, so the first give is refused.
		assertTrue(Ui.shows(p, "Казна пуста!"));

		BrowseClansTest.back(p);
		BrowseClansTest.back(p);
		Ui.select(p, "Пополнить казну");
		// 100 goes in and 50 goes out, leaving 50. The friend's gold rises from 100 to 150.
		Ui.number(p, 100);
		Ui.yes(p, true);
		assertEquals(100, c.treasury);
		Ui.select(p, "Соклановцы");
		Ui.select(p, "(3)Странник");
		Ui.select(p, "Дать из казны");
		Ui.number(p, 50);
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Переведено 50"));
		assertEquals(150, friend.gold);
		assertEquals(50, c.treasury);

		Ui.select(p, "Звания");
		Ui.select(p, "Сделать Генералом");
		assertTrue(Ui.shows(p, "Отнять Генерала"));
		assertTrue(c.members.get(friend)[ClanHandlers.GENERAL]);

		BrowseClansTest.back(p);
		Ui.select(p, "К другу!");
		Ui.yes(p, true);
		// The call to a friend spends crystals, 10 down to 5 on the client, and puts the leader on
		// the friend's map position.
		assertTrue(p.waitFor(() -> Strategist.instance.GP_Crystals == 5, 10000));
		assertTrue(p.waitFor(() -> lead.x == friend.x && lead.y == friend.y, 10000));

		Ui.select(p, "(3)Странник");
		Ui.select(p, "Выгнать");
		Ui.yes(p, true);
		assertFalse(c.members.containsKey(friend));

		Ui.select(p, "(5)Вождь");
		Ui.select(p, "Звания");
		Ui.select(p, "Сделать Курсантом");
		// Changing the leader's own rank is refused.
		assertTrue(Ui.shows(p, "Запрещено"));

		BrowseClansTest.back(p);
		BrowseClansTest.back(p);
		Ui.select(p, "(1)Проситель");
		Ui.select(p, "Отдать власть!");
		Ui.yes(p, true);
		// assertSame requires the very Hero object of the accepted applicant as leader.
		assertSame(asker, c.leader);
	}
}
