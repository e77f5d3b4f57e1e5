/*
 * Seeds Кладовщик with 3000 gold and four items before login. The inventory is driven by posting
 * GUI action events straight to the current listener rather than by taps. The items go through put
 * on, repair, take off, sharpen, use, sell and market in that order. Each step is checked on the
 * same Item objects the server holds.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import java.util.List;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Moduls.Strategist;
import SyleNor.GUIHandler;
import SyleNor.GUIHandlerEvents;
import standin.EconomyHandlers;
import standin.EconomyHandlers.Item;
import standin.Hero;

/** J38: the inventory: put on, repair the worn, take off, sharpen, use, sell, put on the market */
@RunWith(PortTestRunner.class)
public class InventoryTest {
	@Test
	public void manageItems() throws Exception {
		Hero h = Player.server().world.add("Кладовщик", "pass15", null, 0, 0);
		h.gold = 3000;
		List<Item> inv = EconomyHandlers.items(h);
		Item sword = new Item(1, "Меч", 4, 1, 100), potion = new Item(5, "Зелье", 5, 3, 20), ring = new Item(3, "Кольцо", 6, 1, 200);
		Item chips = new Item(0, "Камень заточки", 12, 10, 10);
		// The sword starts worn at 60 so the repair has work to do; afterwards it is 100.
		sword.durability = 60;
		inv.addAll(List.of(sword, potion, ring, chips));
		Player p = Player.login("Кладовщик", "pass15");
		assertTrue(p.waitFor(() -> Strategist.instance.items.size() == 4, 10000));

		p.key(KeyEvent.KEYCODE_7);
		event(p, GUIHandler.ACTION_EVENT_INVENTORY_SELECTED, 14);
		Ui.select(p, "Меч");
		Ui.select(p, "Надеть");
		assertTrue(Ui.shows(p, "Надето: Меч"));
		assertEquals(1, sword.state);
		back(p);
		back(p);
		// the grid's left soft key: repair the worn items
		event(p, GUIHandler.ACTION_EVENT_INVENTORY_FIX_SELECTED, null);
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Починено за 10"));
		assertEquals(100, sword.durability);
		event(p, GUIHandler.ACTION_EVENT_INVENTORY_SELECTED, 15);
		Ui.select(p, "Меч");
		Ui.select(p, "Снять");
		assertTrue(Ui.shows(p, "Снято: Меч"));
		Ui.select(p, "Заточить");
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Меч заточен до +1"));
		assertEquals(1, sword.upgrade);
		// Sharpening used 5 of the 10 stones.
		assertEquals(5, chips.count);

		// nothing is worn now: back to the grid through "Список пуст"
		back(p);
		Ui.ok(p);
		event(p, GUIHandler.ACTION_EVENT_INVENTORY_SELECTED, 14);
		Ui.select(p, "Зелье");
		Ui.select(p, "Использовать");
		assertTrue(Ui.shows(p, "Использовано: Зелье"));
		// One use leaves 2 of the 3 potions; selling both removes the item from the inventory.
		assertEquals(2, potion.count);
		Ui.select(p, "Сбыть");
		Ui.number(p, 2);
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Ушло в сбытое"));
		assertFalse(inv.contains(potion));

		Ui.select(p, "Кольцо");
		Ui.select(p, "Выставить на рынок");
		Ui.number(p, 300);
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Выставлено на рынок"));
		assertTrue(EconomyHandlers.lots.stream().anyMatch(l -> l.seller == h && l.item == ring && l.cost == 300));
		// Starts from 3000 gold; the 10 is the repair cost shown earlier, and the other terms are
		// applied as the expression lists them.
		assertEquals(3000 - 10 - 1000 + 4 - 30, h.gold);
		// The client's gold and item count must catch up with the server.
		assertTrue(p.waitFor(() -> Strategist.instance.GP_Money == h.gold && Strategist.instance.items.size() == 2, 10000));
	}

	/**
	 * Reads the GUI's currentEventListener field by name and queues the action as if the GUI had
	 * raised it. It then runs 300 ms so the client handles it.
	 */
	static void event(Player p, int action, Object param) {
		Ui.gui().addActionEvent((GUIHandlerEvents) Ui.get(Ui.gui(), "currentEventListener"), action, param);
		p.run(300);
	}

	/**
	 * Going back from a text list uses the same event path, with true as the parameter.
	 */
	static void back(Player p) {
		event(p, GUIHandler.ACTION_EVENT_TEXT_LIST_BACK_SELECTED, true);
	}
}
