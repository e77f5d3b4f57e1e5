// Stand-in for Google Play Billing (not served by any registry): the 1.x client as FrameWork uses it.
// It answers unpaid: nothing is owned, a purchase flow ends USER_CANCELED; only setTestPurchases changes that.
// A consumed purchase is owned no more.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static List<Purchase> testPurchases = new ArrayList<Purchase>();

    // test hook: purchases the player owns and the next purchase flows deliver
    public static void setTestPurchases(List<Purchase> purchases) {
        testPurchases = new ArrayList<Purchase>(purchases);
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Reports setup as OK at once, inside the call, without connecting; the real client reports
     * the result later, after connecting to Play.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponseCode.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<SkuDetails>();
        for (String sku : params.skus)
            list.add(new SkuDetails(sku));
        responseListener.onSkuDetailsResponse(BillingResponseCode.OK, list);
    }

    /**
     * Calls the listener before returning, unlike the real client, which shows the purchase screen
     * and reports later.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (testPurchases.isEmpty()) {
            listener.onPurchasesUpdated(BillingResponseCode.USER_CANCELED, null);
            return BillingResponseCode.USER_CANCELED;
        }
        listener.onPurchasesUpdated(BillingResponseCode.OK, new ArrayList<Purchase>(testPurchases));
        return BillingResponseCode.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<Purchase>(testPurchases));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        for (Purchase p : new ArrayList<Purchase>(testPurchases))
            if (p.getPurchaseToken().equals(purchaseToken))
                testPurchases.remove(p);
        consumeListener.onConsumeResponse(BillingResponseCode.OK, purchaseToken);
    }
}
