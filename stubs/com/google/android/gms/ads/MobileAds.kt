// AdMob stand-in: no registry serves the Google Mobile Ads SDK, so this plain replacement lets the
// app's ad calls run. It shows no ad and never blocks the app.
package com.google.android.gms.ads

import android.content.Context

/**
 * The SDK's listener also receives an initialisation status.
 */
object MobileAds {
    /** Nothing is set up: the listener is told at once that initialisation is complete. */
    @JvmStatic
    fun initialize(context: Context, listener: () -> Unit) = listener()
}
