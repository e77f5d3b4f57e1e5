package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Moduls.chat.Chat;
import standin.GameServer;
import standin.SocialHandlers;

/** J29: chat: common chat needs level 2, an unknown private name is not found, an empty message is not sent, a sent one and a reply come back in the flow */
@RunWith(PortTestRunner.class)
public class ChatTest {
	@Test
	public void chatInPrivate() throws Exception {
		Player p = Player.inGame("Болтун");
		GameServer s = Player.server();
		// Key 0 opens the chat menu.
		p.key(KeyEvent.KEYCODE_0);
		Ui.select(p, "Общий чат");
		// A level 1 hero is kept out of the common chat.
		assertTrue(Ui.shows(p, "Нужно быть уровня 2"));
		Ui.select(p, "Приват");
		Ui.select(p, "Введи имя");
		Ui.enter(p, "Никто");
		assertTrue(Ui.shows(p, "Игрок не найден"));
		Ui.enter(p, "Странник");
		assertTrue(p.waitFor(() -> Chat.chatWindow.isActive, 10000));
		String field = Chat.chatWindow.textInput.getLabel();
		// The private field's label ends with the recipient's name.
		assertTrue(field, field.endsWith(": Странник"));
		p.press("Сказать");
		p.run(500);
		// Pressing Сказать on an empty field sends nothing.
		assertTrue(SocialHandlers.said.isEmpty());
		p.type(field, "Привет, Странник");
		p.press("Сказать");
		assertTrue(p.formShows("Болтун>> Привет, Странник"));
		SocialHandlers.say(s.world, s.world.hero("Странник"), "Здравствуй", 2, s.world.hero("Болтун").id);
		assertTrue(p.formShows("Странник>> Здравствуй"));
		// The field is cleared after a message is sent.
		assertTrue(p.waitFor(() -> Chat.chatWindow.textInput.getString().isEmpty(), 10000));
		p.run(300);
		p.press("Выйти");
		assertTrue(p.waitFor(() -> !Chat.chatWindow.isActive, 10000));
	}
}
