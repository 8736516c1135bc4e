// AdMob stand-in: no registry serves the Google Mobile Ads SDK, so this plain replacement lets the
// app's ad calls run. It shows no ad and never blocks the app.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The banner's place in a layout; it stays empty. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Does nothing; the SDK's loadAd fetches and shows a banner.
     */
    fun loadAd(request: AdRequest) {}
}
