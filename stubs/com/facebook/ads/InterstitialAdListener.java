package com.facebook.ads;

/**
 * Stand-in for the Facebook ad SDK, which is not served here: what an interstitial reports.
 */
public interface InterstitialAdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
