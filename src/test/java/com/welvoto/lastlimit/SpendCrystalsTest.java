package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Moduls.Strategist;
import standin.GameData;
import standin.Hero;
import standin.PaidHandlers;
import standin.World;

/** J42: БОНУСЫ spends crystals on gold, premium, protection, bag places, a skills reset, race and gender; the server's "not enough" */
@RunWith(PortTestRunner.class)
public class SpendCrystalsTest {
	@Test
	public void spendCrystals() throws Exception {
		Player p = Player.inGame("Транжира");
		World world = Player.server().world;
		Hero h = world.hero("Транжира");
		Strategist s = Strategist.instance;
		PaidHandlers.give(world, h, 200);
		// 200 crystals given from the server side; the client must show them before spending.
		assertTrue(p.waitFor(() -> s.GP_Crystals == 200, 10000));
		p.key(KeyEvent.KEYCODE_STAR);
		Ui.select(p, "Золото");
		Ui.number(p, 10);
		Ui.yes(p, true);
		// 10 crystals buy 10 × 300 gold on top of the 100 a new hero holds: 3100 gold, 190
		// crystals.
		assertTrue(p.waitFor(() -> s.GP_Money == 100 + 10 * 300 && s.GP_Crystals == 190, 10000));
		Ui.select(p, "Безопасность");
		Ui.number(p, 1);
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Ты теперь в безопасности!"));
		assertTrue(s.protectionStatus);
		Ui.select(p, "Вместимость");
		Ui.number(p, 2);
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Инвентарь расширен!"));
		assertEquals(2, s.buyedBagSize);
		Ui.select(p, "Переобучение");
		Ui.yes(p, true);
		// Protection, two bag places and the reset together take 12 + 40 + 30 = 82 crystals: 190 -
		// 82 = 108.
		assertTrue(p.waitFor(() -> s.GP_Crystals == 190 - 12 - 40 - 30, 10000));
		int race = s.GP_Race;
		Ui.select(p, "Смена расы");
		Ui.select(p, GameData.RACES[race][s.GP_Gender]);
		assertTrue(Ui.shows(p, "Это твоя раса"));
		// 1 - race switches between races 0 and 1; picking one's own race is refused above.
		Ui.select(p, GameData.RACES[1 - race][s.GP_Gender]);
		Ui.yes(p, true);
		assertTrue(p.waitFor(() -> s.GP_Race == 1 - race && h.race == 1 - race, 10000));
		Ui.select(p, "Смена пола");
		Ui.select(p, "Женский");
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Пол сменен!"));
		assertEquals(1, s.GP_Gender);
		// Race and gender together took 108 - 43 = 65 crystals.
		assertEquals(43, s.GP_Crystals);
		Ui.select(p, "Премиум");
		Ui.select(p, "Премиум x1.5");
		Ui.number(p, 2);
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Героизм действует!"));
		assertEquals(0, s.vipStatus);
		// Two periods of premium took 43 - 23 = 20 crystals.
		assertEquals(23, s.GP_Crystals);
		Ui.select(p, "Смена имени питомца");
		assertTrue(Ui.shows(p, "У вас нет питомца"));
		// the crystals went elsewhere meanwhile: the server answers "not enough"
		h.crystals = 0;
		Ui.select(p, "Золото");
		Ui.number(p, 3);
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Не хватает кристаллов!"));
		assertEquals(3100, s.GP_Money);
	}
}
