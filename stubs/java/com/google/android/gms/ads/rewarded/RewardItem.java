/* Plain stand-in for the Google Mobile Ads SDK, which can not be had here: no ads are fetched or shown. */
package com.google.android.gms.ads.rewarded;

/**
 * No getAmount() or getType(), unlike the SDK.
 */
public interface RewardItem {
}
