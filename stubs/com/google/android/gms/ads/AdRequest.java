package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK, which is not served here: a request for an ad.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
