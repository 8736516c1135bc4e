// AdMob stand-in: no registry serves the Google Mobile Ads SDK, so this plain replacement lets the
// app's ad calls run. It shows no ad and never blocks the app.
package com.google.android.gms.ads

/** A request for an ad; it carries nothing. */
class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
