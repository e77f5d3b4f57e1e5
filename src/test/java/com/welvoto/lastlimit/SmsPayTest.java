package com.welvoto.lastlimit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import Moduls.Strategist;
import SyleNor.MenuManager;
import standin.PaidHandlers;

/** J43: paying by SMS, sent through javax.wireless.messaging: a tariff of the server's list, the map's premium SMS */
@RunWith(PortTestRunner.class)
public class SmsPayTest {
	@Test
	public void smsPayments() throws Exception {
		Player p = Player.inGame("Смска");
		// neither way has an entry in the menus (dormant paths): the test opens list 85 and Yes/No 151 itself
		MenuManager.instance.showMenu(85);
		Ui.select(p, "Россия +15");
		Ui.yes(p, true);
		assertTrue(Ui.shows(p, "Отправка смс прошла успешно!"));
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The tariff's short number, as the server's list gives it.
		assertEquals("7132", sms.getDestinationAddress());
		// The text ends in the hero's id padded to 8 digits: id 42 gives "_00000042".
		assertEquals(String.format("ll_lastlimit_000-1_03_%08d", Strategist.instance.id), sms.getText());
		assertTrue(p.waitFor(() -> Ui.list().stream().anyMatch(t -> t.contains("Золото")), 20000));
		MenuManager.instance.getMenuListById(37).showYesNoMenu(151, "Отправить смс?");
		Ui.yes(p, true);
		assertTrue(p.waitFor(() -> PaidHandlers.smsPaid.contains("Смска"), 20000));
		// Only the latest SMS is kept by the shadow, so it is read again after the second one.
		sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(PaidHandlers.SMS_NUMBER, sms.getDestinationAddress());
		assertEquals(PaidHandlers.SMS_TEXT, sms.getText());
	}
}
