package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.Com;
import Moduls.Strategist;
import Moduls.Town;
import Moduls.quests.QuestStrateg;
import standin.Hero;

/** J15: the map objects of m0: chest, sign, item and pet sellers, decor creator, race start and finish, quest giver, point and map portals */
@RunWith(PortTestRunner.class)
public class MapObjectsTest {
	/** a tap on the map object; the hero first walks below it when it is off the screen */
	static void visit(Player p, int ind) {
		p.run(1500);
		Town t = Com.currentGameMap.towns[ind];
		// An object less than 60 px below the top of the view is hard to tap. The hero first walks
		// to a point a third of the way down the screen in the object's column.
		if (t.dy - Com.cameraWorld.getCy() < 60) {
			p.tap(t.dx - Com.cameraWorld.getCx(), Com.mainTh.getHeight() / 3);
			p.waitFor(() -> !Strategist.instance.isMoving() && t.dy - Com.cameraWorld.getCy() >= 60, 10000);
			p.run(1500);
		}
		// The tap lands 8 px above the object's dy, in screen coordinates.
		p.tap(t.dx - Com.cameraWorld.getCx(), t.dy - 8 - Com.cameraWorld.getCy());
	}

	@Test
	public void mapObjects() throws Exception {
		Player p = Player.inGame("Искатель");
		Hero h = Player.server().world.hero("Искатель");
		Town[] towns = Com.currentGameMap.towns;
		visit(p, 1);
		assertTrue(Ui.shows(p, "Сундук открыт"));
		assertEquals(1, towns[1].state);
		visit(p, 0);
		assertTrue(Ui.shows(p, "Долина. На восток - перевал"));
		Ui.ok(p);

		visit(p, 2);
		Ui.select(p, "Зелье жизни");
		assertTrue(Ui.shows(p, "Купить Зелье жизни за 10"));
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Успех!"));
		assertEquals(90, h.gold);
		// The client must show the new gold and one item, the bought potion.
		assertTrue(p.waitFor(() -> Strategist.instance.GP_Money == 90 && Strategist.instance.items.size() == 1, 10000));
		MainMenuTest.back(p);
		visit(p, 3);
		assertTrue(Ui.shows(p, "Волчонок"));
		MainMenuTest.back(p);

		visit(p, 6);
		assertTrue(p.waitFor(() -> towns[6].state == 1, 10000));
		visit(p, 7);
		assertTrue(Ui.shows(p, "Забег начался!"));
		visit(p, 8);
		assertTrue(Ui.shows(p, "Финиш! Время:"));

		visit(p, 9);
		assertTrue(Ui.shows(p, "Волки тревожат долину"));
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Волчья угроза квест взят"));
		assertEquals(1, QuestStrateg.instance.quests.size());

		// a portal is reached when no race object stops the hero on the way
		for (int k = 0; k < 3 && Strategist.instance.cy != 11 * 36 + 18; k++) {
			visit(p, 5);
			p.waitFor(() -> Strategist.instance.cx == 10 * 36 + 18 && Strategist.instance.cy == 11 * 36 + 18, 10000);
		}
		assertEquals(10 * 36 + 18, Strategist.instance.cx);
		// Up to 3 tries, until the server moves the hero to map 1.
		for (int k = 0; k < 3 && h.map == 0; k++) {
			visit(p, 4);
			p.waitFor(() -> h.map == 1, 10000);
		}
		assertTrue(p.waitFor(() -> "m1".equals(Com.currentGameMap.nameId) && Strategist.instance.curMapInd == 1, 30000));
	}
}
