/*
 * Walks the password change through three refused inputs and one accepted input. It then checks
 * that the server's hero, its sent mails and the client's saved password all hold the new value.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Base.Com;

/** J9: changing the password (4670000); a space, a wrong length and letters only are refused; the new one is mailed */
@RunWith(PortTestRunner.class)
public class ChangePasswordTest {
	@Test
	public void changePassword() {
		Player p = Player.inGame("Хранитель");
		p.key(KeyEvent.KEYCODE_DPAD_CENTER);
		Ui.select(p, "НАСТРОЙКИ");
		Ui.select(p, "Сменить пароль");
		Ui.enter(p, "new pass1");
		assertTrue(Ui.shows(p, "Нельзя использовать пробел в пароле"));
		Ui.enter(p, "a1");
		assertTrue(Ui.shows(p, "Неверная длина пароля"));
		Ui.enter(p, "onlyletters");
		assertTrue(Ui.shows(p, "Нужны буквы и символы!"));
		// Eight characters mixing letters and a digit, with no space, pass all three checks; the
		// yes confirms the change.
		Ui.enter(p, "newpass7");
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Пароль сменен и отправлен на почту хранитель@mail.example"));
		assertEquals("newpass7", Player.server().world.hero("Хранитель").password);
		assertTrue(Player.server().world.mails.contains("хранитель@mail.example: newpass7"));
		assertEquals("newpass7", Com.savedPassword);
		// The settings menu is back on screen after the change.
		assertTrue(Ui.shows(p, "Сменить пароль"));
	}
}
