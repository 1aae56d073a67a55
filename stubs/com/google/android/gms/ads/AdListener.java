package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK, which is not served here: what an interstitial reports.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
