/*
 * Follows a party's life on one hero's client while server calls act for the other heroes. An
 * invite made on the server is accepted in the UI, the party chat is used and the party is left.
 * The hero then invites a neighbour, hits the limit on repeated invites, hands over the lead and
 * is expelled by the new leader. Strategist.partyState is polled after each change: 0 after
 * joining or handing over the lead, 1 after an invite is sent, 2 after leaving or being expelled.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Moduls.Strategist;
import Moduls.chat.Chat;
import standin.Hero;
import standin.SocialHandlers;
import standin.World;

/** J31: join a party on an invite, talk in its chat, leave it; invite a neighbour (not too often), make him the leader, be expelled */
@RunWith(PortTestRunner.class)
public class PartyTest {
	@Test
	public void buildAndManageParty() {
		Player p = Player.inGame("Вожак");
		World w = Player.server().world;
		Hero me = w.hero("Вожак"), guard = w.hero("Стражница"), wanderer = w.hero("Странник");
		// The invite is made on the server with the guard as the inviter, and its return value is
		// checked before the client's prompt.
		assertEquals(7900001, SocialHandlers.invite(w, guard, me));
		assertTrue(Ui.shows(p, "Присоединиться к отряду Стражница?"));
		Ui.yes(p, true);
		assertTrue(p.waitFor(() -> Strategist.instance.partyState == 0, 10000));
		// The party is looked up by the joining hero's id, and its first member is the inviter.
		assertSame(guard, SocialHandlers.parties.get(me.id).members.get(0));

		p.run(1000);
		p.key(KeyEvent.KEYCODE_0);
		Ui.select(p, "Чат отряда");
		assertTrue(p.waitFor(() -> Chat.chatWindow.isActive, 10000));
		// The field is found by the chat input's own label; the input emptying afterwards confirms
		// the message went out.
		p.type(Chat.chatWindow.textInput.getLabel(), "Иду к вам");
		p.press("Сказать");
		assertTrue(p.formShows("Вожак>> Иду к вам"));
		assertTrue(p.waitFor(() -> Chat.chatWindow.textInput.getString().isEmpty(), 10000));
		p.run(300);
		p.press("Выйти");
		assertTrue(p.waitFor(() -> !Chat.chatWindow.isActive, 10000));
		p.run(1000);

		p.key(KeyEvent.KEYCODE_MENU);
		Ui.select(p, "МИР");
		Ui.select(p, "Отряд");
		Ui.select(p, "Вожак");
		Ui.select(p, "Покинуть отряд");
		Ui.yes(p, true);
		assertTrue(p.waitFor(() -> SocialHandlers.parties.isEmpty() && Strategist.instance.partyState == 2, 10000));

		Ui.select(p, "Соседи");
		Ui.select(p, "Странник");
		Ui.select(p, "Пригласить в отряд");
		assertTrue(Ui.shows(p, "отправлено"));
		assertTrue(p.waitFor(() -> Strategist.instance.partyState == 1, 10000));
		// A second invite right after the first must be turned down as too frequent.
		Ui.select(p, "Пригласить в отряд");
		assertTrue(Ui.shows(p, "Частые приглашения"));

		p.key(KeyEvent.KEYCODE_BACK);
		Ui.select(p, "Отряд");
		Ui.select(p, "Странник");
		Ui.select(p, "Сделать лидером");
		Ui.yes(p, true);
		assertTrue(p.waitFor(() -> Strategist.instance.partyState == 0, 10000));
		assertSame(wanderer, SocialHandlers.parties.get(me.id).members.get(0));

		// The expulsion runs on the server with the new leader as actor; it must return true
		// before the client shows the message.
		assertTrue(SocialHandlers.expel(w, wanderer, me));
		assertTrue(Ui.shows(p, "Тебя выгнали из отряда"));
		assertEquals(2, Strategist.instance.partyState);
	}
}
