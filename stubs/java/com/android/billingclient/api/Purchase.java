/* Plain stand-in for Google Play Billing, which can not be had here. It answers unpaid: every purchase
 * flow ends USER_CANCELED with no purchase, unless a test has called BillingClient.deliverNextPurchase(). */
package com.android.billingclient.api;

public class Purchase {

    private final String purchaseToken;

    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /**
     * Always PURCHASED here; real purchases can be pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }
}
