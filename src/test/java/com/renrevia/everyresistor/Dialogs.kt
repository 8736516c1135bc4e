/*
 * Helpers shared by the calculator and favourites tests: they fetch the newest popup from the
 * application's shadow, type into and confirm the name dialog, check the replace prompt's wording,
 * and read the favourites files the app writes. Each file holds a count under num and, for each
 * slot from 1 to num, the keys names, values, colors and doble with the slot number appended.
 */
package com.renrevia.everyresistor

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The popup window shown last: dialog_fav or dialog_cancel. */
fun popup(): PopupWindow? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

/** Types a name into the dialog_fav shown last and taps its OK. */
fun answer(name: String) {
    // The !! fails the test at once if no popup has been shown.
    val dialog = popup()!!.contentView
    dialog.findViewById<EditText>(R.id.resName).setText(name)
    dialog.findViewById<View>(R.id.button_ok).performClick()
}

/** Taps a calculator's fav and answers its dialog_fav with this name. */
fun Activity.save(name: String) {
    findViewById<View>(R.id.fav).performClick()
    answer(name)
}

/** The dialog_cancel shown last, once it is checked to ask about replacing this name. */
fun askedToReplace(name: String): View {
    val ask = popup()!!.contentView
    assertEquals(name + ask.context.getString(R.string.delpop), ask.findViewById<TextView>(R.id.text_cancel).text.toString())
    return ask
}

/** The favourites file of this band count, 2 for SMD. */
fun favourites(bands: Int): SharedPreferences =
    RuntimeEnvironment.getApplication().getSharedPreferences("RN${bands}fav", Context.MODE_PRIVATE)

/** Slot i of a favourites file as names, values, colors, doble. */
fun SharedPreferences.slot(i: Int) = listOf("names", "values", "colors", "doble").map { getString("$it$i", null) }
