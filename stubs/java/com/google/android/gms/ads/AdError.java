/* Plain stand-in for the Google Mobile Ads SDK, which can not be had here: no ads are fetched or shown. */
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
