package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Moduls.Strategist;
import standin.Hero;

/** J39: ГЕРОЙ → Умения raises skills; the top level, a level too low and no free points are refused */
@RunWith(PortTestRunner.class)
public class LearnSkillsTest {
	@Test
	public void learnSkills() throws Exception {
		Hero h = Player.server().world.add("Ученик", "pass16", null, 0, 0);
		h.skillPoints = 2;
		// Index 3 (Магия) starts at 5, the top level.
		h.skills[3] = 5;
		Player p = Player.login("Ученик", "pass16");

		p.key(KeyEvent.KEYCODE_9);
		Ui.select(p, "Умения");
		Ui.select(p, "Магия");
		assertTrue(Ui.shows(p, "Навык максимального уровня"));

		Ui.select(p, "Сила");
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Навык улучшен"));
		assertEquals(1, h.skills[0]);
		// one point left: the next level of Сила needs hero level 2
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Недостаточен уровень героя"));
		assertEquals(1, h.skills[0]);
		// the question stays: no, back to the skills
		Ui.yes(p, false);
		Ui.select(p, "Ловкость");
		Ui.yes(p, true);
		// Ловкость spends the last point, so the client shows 0.
		assertTrue(p.waitFor(() -> h.skills[1] == 1 && Strategist.instance.GP_SkillPoints == 0, 10000));
		Ui.select(p, "Выносливость");
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Нет свободных баллов"));
		// With no points left, nothing is raised and nothing is spent.
		assertEquals(0, h.skills[2]);
		assertEquals(0, h.skillPoints);
	}
}
