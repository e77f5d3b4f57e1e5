package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import java.util.List;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Moduls.Strategist;
import standin.EconomyHandlers;
import standin.EconomyHandlers.Item;
import standin.Hero;

/** J35: a trade with a neighbour: the 3-second protection, gold within what the hero has, at most 5 items, the deal */
@RunWith(PortTestRunner.class)
public class TradeTest {
	@Test
	public void tradeWithPlayer() throws Exception {
		Hero h = Player.server().world.add("Купец", "pass19", null, 0, 0), other = Player.server().world.hero("Странник");
		h.gold = 1000;
		String[] names = {"Меч", "Шлем", "Кольцо", "Сапоги", "Плащ"};
		List<Item> inv = EconomyHandlers.items(h);
		for (int k = 0; k < names.length; k++)
			inv.add(new Item(10 + k, names[k], new int[] {4, 0, 6, 7, 1}[k], 1, 50));
		Player p = Player.login("Купец", "pass19");

		p.key(KeyEvent.KEYCODE_1);
		Ui.select(p, "Странник");
		Ui.select(p, "Торговать");
		// Странник has just offered 50 gold
		Ui.select(p, "Согласен?");
		assertTrue(Ui.shows(p, "Защитный интервал еще"));

		Ui.select(p, "Золото");
		Ui.waitFor(p, SyleNor.GUIActivityNumber.class);
		assertEquals(1000 * 100 / 125, Ui.get(Ui.bottom(), "maxValue"));
		Ui.number(p, 200);
		for (String name : names) {
			Ui.select(p, "Добавить вещь");
			Ui.select(p, name);
		}
		Ui.select(p, "Добавить вещь");
		assertTrue(Ui.shows(p, "Не больше 5 вещей в сделке"));
		Ui.select(p, "Плащ");
		Ui.yes(p, true);
		EconomyHandlers.Trade t = EconomyHandlers.trades.get(0);
		assertTrue(p.waitFor(() -> t.items.get(0).size() == 4 && t.gold[0] == 200, 10000));

		Ui.select(p, "Согласен?");
		assertTrue(Ui.shows(p, "Обмен с Странник совершен!"));
		assertEquals(1000 - 200 - 50 + 50, h.gold);
		assertEquals(1, inv.size());
		assertTrue(EconomyHandlers.items(other).stream().anyMatch(i -> i.name.equals("Меч")));
		assertTrue(p.waitFor(() -> Strategist.instance.GP_Money == 800 && Strategist.instance.items.size() == 1
				&& Strategist.instance.trades.isEmpty(), 10000));
	}
}
