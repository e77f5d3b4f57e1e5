package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J8: password recovery sends the password to the hero's e-mail */
@RunWith(PortTestRunner.class)
public class RecoverPasswordTest {
	@Test
	public void passwordGoesToTheMail() {
		Player p = Player.toFirstMenu();
		Ui.select(p, "Забыл пароль");
		Ui.enter(p, "Странник");
		// The game either asks to confirm sending or reports at once; both are handled, and the
		// wait's result is not checked.
		p.waitFor(() -> Ui.bottom() instanceof SyleNor.GUIActivityYesNo || Ui.bottom() instanceof SyleNor.GUIActivityOK, 20000);
		if (Ui.bottom() instanceof SyleNor.GUIActivityYesNo)
			Ui.yes(p, true);
		// The mail line starts with the hero's address and carries his password.
		assertTrue(p.waitFor(() -> Player.server().world.mails.stream().anyMatch(m -> m.startsWith("wanderer@example.com") && m.contains("pass1")), 20000));
		assertTrue(Ui.shows(p, "wanderer@example.com"));
	}
}
