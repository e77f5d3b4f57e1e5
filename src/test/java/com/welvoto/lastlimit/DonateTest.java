/*
 * Checks that both the donate item and the retraining offer start a view intent for the payment
 * page, with the hero's name appended at the end.
 */
package com.welvoto.lastlimit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** J41: БОНУСЫ → Донаты opens the payment page in the browser; so does the offer when crystals run short */
@RunWith(PortTestRunner.class)
public class DonateTest {
	static final String PAGE = "https://secure.xsolla.com/paystation2/index.php?marketplace=mobile&theme=100&country=RU&project=PROJECT_ID&v1=";

	@Test
	public void donateOpensThePaymentPage() throws Exception {
		Player p = Player.inGame("Dar");
		p.key(KeyEvent.KEYCODE_STAR);
		Ui.select(p, "Донаты");
		Intent page = opened(p);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The page is the fixed prefix plus the hero's name; the offer adds a further out
		// parameter.
		assertEquals(PAGE + "Dar", page.getDataString());
		Ui.select(p, "Переобучение");
		assertTrue(Ui.shows(p, "У тебя 0"));
		Ui.yes(p, true);
		assertEquals(PAGE + "Dar&out=30", opened(p).getDataString());
	}

	/**
	 * Polls the shadow activity's started-activity queue. Each getNextStartedActivity call removes
	 * the intent it returns, so the one-element array keeps it for the return.
	 */
	static Intent opened(Player p) {
		Intent[] i = new Intent[1];
		assertTrue(p.waitFor(() -> (i[0] = shadowOf(p.activity).getNextStartedActivity()) != null, 10000));
		return i[0];
	}
}
