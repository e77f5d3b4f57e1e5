/*
 * A private message from Стражница puts her among the recent writers, which the ignore menu
 * offers. The test then ignores and restores her, checking the server's ignore set each time.
 * After backing out, it adds Странник by name, sees an unknown name fail, and removes him,
 * checking the server's friend set.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Moduls.chat.Chat;
import standin.GameServer;
import standin.Hero;
import standin.SocialHandlers;

/** J30: ignore a recent writer and take her back; add a friend by name ("Провал!" for an unknown name) and remove him */
@RunWith(PortTestRunner.class)
public class FriendsTest {
	@Test
	public void friendsAndIgnores() {
		Player p = Player.inGame("Дружок");
		GameServer s = Player.server();
		Hero me = s.world.hero("Дружок"), guard = s.world.hero("Стражница"), wanderer = s.world.hero("Странник");
		SocialHandlers.say(s.world, guard, "Привет", 2, me.id);
		// The message must reach the client's recent writers before the ignore menu can list her.
		assertTrue(p.waitFor(() -> Chat.instance.getLastWriters().length == 1, 10000));

		p.key(KeyEvent.KEYCODE_0);
		Ui.select(p, "Игнор");
		Ui.select(p, "Стражница");
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Успех!"));
		assertTrue(SocialHandlers.ignores.get(me.id).contains(guard.id));
		Ui.select(p, "Твои игноры");
		assertTrue(p.waitFor(() -> Ui.list().contains("Игнорируемые:"), 10000));
		Ui.select(p, "Стражница");
		Ui.yes(p, true);
		// Once she is removed, only the heading remains in the list.
		assertTrue(p.waitFor(() -> Ui.list().equals(java.util.List.of("Игнорируемые:")), 10000));
		assertTrue(SocialHandlers.ignores.get(me.id).isEmpty());

		p.key(KeyEvent.KEYCODE_BACK);
		// Ui.screen() is the failure message, so a failed wait reports what was on screen.
		assertTrue(Ui.screen(), p.waitFor(() -> Ui.list().contains("Твои игноры"), 10000));
		p.key(KeyEvent.KEYCODE_BACK);
		Ui.select(p, "Друзья");
		Ui.select(p, "Добавить в друзья");
		Ui.select(p, "Введи имя");
		Ui.enter(p, "Странник");
		// Adding by name shows up on the server's friend set for this hero's id.
		assertTrue(p.waitFor(() -> SocialHandlers.friends.get(me.id).contains(wanderer.id), 5000));
		Ui.select(p, "Введи имя");
		Ui.enter(p, "Никто");
		assertTrue(Ui.shows(p, "Провал!"));
		p.run(1000);
		p.key(KeyEvent.KEYCODE_BACK);
		Ui.select(p, "Убрать из друзей");
		assertTrue(p.waitFor(() -> !Ui.list().contains("Твои друзья:"), 10000));
		Ui.select(p, "Странник");
		Ui.yes(p, true);
		assertTrue(p.waitFor(() -> SocialHandlers.friends.get(me.id).isEmpty(), 5000));
	}
}
