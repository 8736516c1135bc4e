// AdMob stand-in: no registry serves the Google Mobile Ads SDK, so this plain replacement lets the
// app's ad calls run. It shows no ad and never blocks the app.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest

/** A full-screen ad that shows nothing. */
class InterstitialAd private constructor() {
    /**
     * Shows nothing here; the SDK's show displays a full-screen ad.
     */
    fun show(activity: Activity) {}

    companion object {
        /** Every load succeeds at once with an ad that shows nothing. */
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            callback.onAdLoaded(InterstitialAd())
    }
}
