// AdMob stand-in: no registry serves the Google Mobile Ads SDK, so this plain replacement lets the
// app's ad calls run. It shows no ad and never blocks the app.
package com.google.android.gms.ads.interstitial

/** Told when InterstitialAd.load has an ad. */
abstract class InterstitialAdLoadCallback {
    /**
     * The SDK adds onAdFailedToLoad.
     */
    open fun onAdLoaded(ad: InterstitialAd) {}
}
