/*
 * Registers a hero, opens the settings menu and sets each display option by selecting an item and
 * then its value. For interface, compass and chat flow it polls until the client's Strategist
 * field and the server hero's settings array hold the same code. The chat font and auto-login
 * values are instead checked by reloading what Com stored. It ends on the information and help
 * screens.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.Com;
import Moduls.Strategist;
import standin.Hero;

/** J26: the display options of НАСТРОЙКИ: interface, compass, chat flow (server), chat font and auto-login (record store), information, help */
@RunWith(PortTestRunner.class)
public class LocalSettingsTest {
	@Test
	public void displayOptions() {
		Player p = Player.inGame("Зоркий");
		Hero h = Player.server().world.hero("Зоркий");
		Strategist s = Strategist.instance;
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		Ui.select(p, "НАСТРОЙКИ");
		Ui.select(p, "Расширенный интерфейс");
		Ui.select(p, "При остановке");
		assertTrue(p.waitFor(() -> s.guiMode == 1 && h.settings[4] == 1, 10000));
		assertTrue(Ui.shows(p, "Расширенный интерфейс: При остановке"));
		Ui.select(p, "Компас");
		Ui.select(p, "Только значки");
		assertTrue(p.waitFor(() -> s.compassMode == 2 && h.settings[6] == 2, 10000));
		Ui.select(p, "Поток чата");
		Ui.select(p, "Клан и Отряд");
		assertTrue(p.waitFor(() -> s.commonChatShowTypes == 2 && h.settings[8] == 2, 10000));
		assertTrue(Ui.shows(p, "Поток чата: Клан и Отряд"));

		Ui.select(p, "Шрифт чата");
		Ui.select(p, "Большой");
		assertTrue(Ui.shows(p, "Шрифт чата: Крупный"));
		boolean auto = Com.autoGameEnter;
		Ui.select(p, "Авто-вход");
		assertTrue(p.waitFor(() -> Com.autoGameEnter != auto, 5000));
		// The old flag and a zero font are put back before LoadMainData, so the asserts below only
		// pass if the toggled flag and the font size 16 were stored.
		Com.autoGameEnter = auto;
		Com.chatFontSize = 0;
		Com.LoadMainData();
		assertEquals(!auto, Com.autoGameEnter);
		assertEquals(16, Com.chatFontSize);

		p.key(KeyEvent.KEYCODE_DPAD_UP);
		// Up is pressed at most 15 more times, until the top text mentions the avatar; the traffic
		// check below runs whichever way the loop ends.
		for (int k = 0; k < 15 && !Ui.topText().contains("Аватарка"); k++)
			p.key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(Ui.shows(p, "Трафик за текущий сеанс"));
		Ui.select(p, "Помощь");
		Ui.select(p, "Об игре");
		assertTrue(Ui.shows(p, "Ходи по карте, сражайся с монстрами"));
	}
}
