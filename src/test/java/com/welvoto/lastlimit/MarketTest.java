/*
 * Gives a new buyer 1000 gold and one lot of his own on the server, logs in and works through the
 * market menus. It tries an offer he cannot afford, buys a shield, searches with no result,
 * withdraws his own lot and reads the deals. After each action the server's gold, items and lots
 * are checked, and the client's Strategist copy is polled.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Moduls.Strategist;
import standin.EconomyHandlers;
import standin.EconomyHandlers.Item;
import standin.EconomyHandlers.Lot;
import standin.Hero;

/** J36: МИР → Рынок: buying (and not enough gold), a search that finds nothing, taking one's lot back, the deals */
@RunWith(PortTestRunner.class)
public class MarketTest {
	@Test
	public void useMarket() throws Exception {
		Hero h = Player.server().world.add("Покупатель", "pass17", null, 0, 0);
		h.gold = 1000;
		Item bow = new Item(8, "Лук", 4, 1, 100);
		// The lot's seller is the buyer himself, which is what lets the bow be withdrawn later
		// under his own goods.
		EconomyHandlers.lots.add(new Lot(bow, 150, h));
		Player p = Player.login("Покупатель", "pass17");

		p.key(KeyEvent.KEYCODE_MENU);
		Ui.select(p, "МИР");
		Ui.select(p, "Рынок");
		Ui.select(p, "Предложения");
		Ui.select(p, "Корона");
		assertTrue(Ui.shows(p, "Не хватает 4000"));
		Ui.select(p, "Щит");
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Успех!"));
		// 1000 - 940 = 60, the price the deals list reports for the shield at the end.
		assertEquals(940, h.gold);
		assertTrue(EconomyHandlers.items(h).stream().anyMatch(i -> i.name.equals("Щит")));
		assertTrue(p.waitFor(() -> Strategist.instance.GP_Money == 940 && Strategist.instance.items.size() == 1, 10000));

		InventoryTest.back(p);
		Ui.select(p, "Поиск");
		Ui.enter(p, "меч");
		assertTrue(Ui.shows(p, "Ничего не найдено"));
		Ui.ok(p);

		Ui.select(p, "Твои товары");
		Ui.select(p, "Лук");
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Успех!"));
		// The same Item object must come back to the hero and no lot may still hold it; both
		// checks compare by identity.
		assertTrue(EconomyHandlers.items(h).contains(bow));
		assertFalse(EconomyHandlers.lots.stream().anyMatch(l -> l.item == bow));

		InventoryTest.back(p);
		Ui.select(p, "События");
		assertTrue(Ui.shows(p, "Продаж нет"));
		// The deals list opens on a page with no sales; a list change to index 2 brings up the
		// entry with the shield bought for 60.
		InventoryTest.event(p, SyleNor.GUIHandler.ACTION_EVENT_TEXT_LIST_CHANGED, 2);
		assertTrue(Ui.shows(p, "Щит за 60"));
	}
}
