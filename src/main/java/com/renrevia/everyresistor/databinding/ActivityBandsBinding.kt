/*
 * Inflates activity_bands without a parent and hands the one resulting LinearLayout out twice, as
 * root and as mainLayout; the cast throws if that layout's root view is anything else.
 */
package com.renrevia.everyresistor.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.renrevia.everyresistor.R

/** The view binding of activity_bands, as view binding would generate it: mainLayout is its root view. */
class ActivityBandsBinding private constructor(val root: LinearLayout, val mainLayout: LinearLayout) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityBandsBinding {
            val root = inflater.inflate(R.layout.activity_bands, null, false) as LinearLayout
            return ActivityBandsBinding(root, root)
        }
    }
}
