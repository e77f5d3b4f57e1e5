package com.welvoto.lastlimit;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

import javax.microedition.PortTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import Moduls.Strategist;
import standin.GameServer;
import standin.Hero;

/** J40: БОНУСЫ → Кристаллы buys through Google Play, which answers unpaid; a paid purchase needs the verify host */
@RunWith(PortTestRunner.class)
public class BuyCrystalsTest {
	@Test
	public void noCrystalsWithoutAVerifiedPurchase() throws Exception {
		Player p = Player.inGame("Покупатель");
		GameServer server = Player.server();
		Hero h = server.world.hero("Покупатель");
		// The star key opens the bonus menu.
		p.key(KeyEvent.KEYCODE_STAR);
		buy(p);
		// Play answers unpaid: nothing bought
		assertEquals(0, h.crystals);
		// paid, but the verify host (billing.example) can't be reached here: nothing credited, the purchase stays owned
		Purchase paid = new Purchase("{\"productId\":\"crys_100\",\"purchaseToken\":\"t1\"}", "sig", "t1");
		BillingClient.setTestPurchases(List.of(paid));
		buy(p);
		p.run(2000);
		assertEquals(0, h.crystals);
		assertEquals(0, Strategist.instance.GP_Crystals);
		// Left unconsumed, since it was never verified.
		assertEquals(List.of(paid), owned());
	}

	static void buy(Player p) {
		Ui.select(p, "Кристаллы");
		Ui.select(p, "+100");
		assertTrue(Ui.shows(p, "Пожалуйста, подтвердите оплату"));
		Ui.ok(p);
	}

	static List<Purchase> owned() {
		// Reads what the billing client still holds as owned in-app purchases.
		return BillingClient.newBuilder(null).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
	}
}
