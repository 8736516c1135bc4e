/*
 * Inflates the favourites layout without a parent, exposing its CoordinatorLayout as both root and
 * coordinatorLayout, and looks the RecyclerView up by R.id.recyclerView just once, at inflate
 * time, so the binding keeps that one view.
 */
package com.renrevia.everyresistor.databinding

import android.view.LayoutInflater
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.renrevia.everyresistor.R

/** The view binding of favourites, as view binding would generate it: coordinatorLayout is its root view. */
class FavouritesBinding private constructor(
    val root: CoordinatorLayout,
    val coordinatorLayout: CoordinatorLayout,
    val recyclerView: RecyclerView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FavouritesBinding {
            val root = inflater.inflate(R.layout.favourites, null, false) as CoordinatorLayout
            return FavouritesBinding(root, root, root.findViewById(R.id.recyclerView))
        }
    }
}
