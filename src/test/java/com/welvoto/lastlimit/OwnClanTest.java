/*
 * Takes one founder from leaving a clan to founding and running a new one through the world menu.
 * The server hero is set to level 3 with 30 crystals and placed in an existing clan. That clan's
 * name is later reused to trigger the taken-name error. A temporary directory holds the icon that
 * is reached through the file chooser. Each step is checked on the server's clan record, and where
 * the client tracks it, on Strategist.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Moduls.Strategist;
import standin.ClanHandlers;
import standin.ClanHandlers.Clan;
import standin.GameServer;
import standin.Hero;

/** J33: one's own clan: leaving the old one, creating it (the name taken), its text, its icon, donating gold */
@RunWith(PortTestRunner.class)
public class OwnClanTest {
	@Test
	public void createAndRunOwnClan() throws Exception {
		GameServer server = Player.server();
		Hero h = server.world.add("Основатель", "pass9", null, 0, 0);
		h.level = 3;
		h.crystals = 30;
		// Each member maps to a boolean[7], all false here.
		ClanHandlers.clan(server.world, "Стражи Предела").members.put(h, new boolean[7]);
		File icons = Files.createTempDirectory("clanicon").toFile();
		// Only four bytes are written; the upload check later expects the stored icon to be
		// exactly this long.
		Files.write(new File(icons, "icon.png").toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		Player p = Player.login("Основатель", "pass9");

		p.key(KeyEvent.KEYCODE_MENU);
		Ui.select(p, "МИР");
		Ui.select(p, "Клан");
		Ui.select(p, "Покинуть клан");
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Создать клан"));
		assertNull(ClanHandlers.clanOf(h));

		Ui.select(p, "Создать клан");
		Ui.enter(p, "Стражи Предела");
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Имя клана занято"));
		Ui.enter(p, "Лучники");
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Клан создан!"));
		Clan c = ClanHandlers.clanOf(h);
		assertEquals("Лучники", c.name);
		assertSame(h, c.leader);
		// Crystals fall from 30 to 5, so founding takes 25.
		assertTrue(p.waitFor(() -> Strategist.instance.isInClan && Strategist.instance.GP_Crystals == 5, 10000));

		Ui.select(p, "О нас");
		// The about text is edited in a native form; the wait needs the shown view to be a group
		// with an EditText somewhere inside.
		assertTrue(p.waitFor(() -> p.shown() instanceof android.view.ViewGroup && edit(p.shown()) != null, 10000));
		edit(p.shown()).setText("Лучшие стрелки Долины");
		p.press("Отправить");
		assertTrue(p.waitFor(() -> c.about.equals("Лучшие стрелки Долины"), 10000));

		Ui.select(p, "Добавить иконку");
		// The chooser starts at the root entry, and each segment of the path after the leading
		// slash is then opened in turn, e.g. /tmp/clanicon1 gives tmp/ then clanicon1/.
		Ui.select(p, "/");
		for (String dir : icons.getPath().substring(1).split("/"))
			Ui.select(p, dir + "/");
		Ui.select(p, "icon.png");
		assertTrue(Ui.shows(p, "Иконка клана загружена!"));
		assertEquals(4, c.iconPng.length);

		Ui.select(p, "Пополнить казну");
		Ui.number(p, 40);
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Золото переведено!"));
		// The 40 donated go to the treasury and leave the hero with 60.
		assertEquals(40, c.treasury);
		assertEquals(60, h.gold);
	}

	/**
	 * Depth-first search for the first EditText under a view, returning null when there is none.
	 */
	private static EditText edit(android.view.View v) {
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				EditText e = edit(((android.view.ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}
}
