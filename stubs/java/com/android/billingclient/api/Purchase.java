// Stand-in for Google Play Billing (not served by any registry): a purchase and the result of queryPurchases.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final String originalJson, signature, purchaseToken;

    /**
     * This stub takes the token separately, while Play Billing's constructor takes only the JSON
     * and signature and reads the token from the JSON.
     */
    public Purchase(String originalJson, String signature, String purchaseToken) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
