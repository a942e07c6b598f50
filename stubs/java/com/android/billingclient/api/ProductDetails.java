/* Plain stand-in for Google Play Billing, which can not be had here. It answers unpaid: every purchase
 * flow ends USER_CANCELED with no purchase, unless a test has called BillingClient.deliverNextPurchase(). */
package com.android.billingclient.api;

public class ProductDetails {
}
