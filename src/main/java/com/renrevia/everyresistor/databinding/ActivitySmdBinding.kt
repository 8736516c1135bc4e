/*
 * Inflates activity_smd without a parent and exposes its single LinearLayout as both root and
 * anchorView; the cast throws if the layout's root is another view type.
 */
package com.renrevia.everyresistor.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.renrevia.everyresistor.R

/** The view binding of activity_smd, as view binding would generate it: anchorView is its root view. */
class ActivitySmdBinding private constructor(val root: LinearLayout, val anchorView: LinearLayout) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySmdBinding {
            val root = inflater.inflate(R.layout.activity_smd, null, false) as LinearLayout
            return ActivitySmdBinding(root, root)
        }
    }
}
