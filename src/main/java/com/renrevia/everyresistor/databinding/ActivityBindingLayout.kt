package com.renrevia.everyresistor.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.renrevia.everyresistor.R

/** The view binding of activity_bands, as view binding would generate it: mainLayout is its root view. */
class ActivityBindingLayout private constructor(val root: LinearLayout, val mainLayout: LinearLayout) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityBindingLayout {
            val root = inflater.inflate(R.layout.activity_bands, null, false) as LinearLayout
            return ActivityBindingLayout(root, root)
        }
    }
}
