/*
 * Robolectric tests of FavouritesActivity: each test writes entries straight into the per-count
 * SharedPreferences files, opens the activity, and checks the listed rows, swipe-to-delete with
 * undo, and renaming through the name dialog. Rows are fetched only after idling the main looper,
 * so work posted there, such as layout, has run. The fixtures show the stored format: colour
 * indices joined, with doble marking the two-digit ones, so 471010 with 0011 reads 4, 7, 10, 10.
 */
package com.renrevia.everyresistor

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.R as MaterialR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    private val smd = listOf("b", "4.70 KΩ", "472", "00")
    private val gold = listOf("a", "4.70 Ω ± 5%", "471010", "0011")
    private val tenK = listOf("c", "10 KΩ ± 5%", "10310", "0001")
    private val hundred = listOf("b", "100 Ω ± 5%", "10110", "0001")
    private val sixBands = listOf("d", "100 KΩ ± 1% (100 ppm/k)", "100311", "000000")

    /** Saves rows of names, values, colors and doble as the calculators do. */
    private fun store(bands: Int, vararg rows: List<String>) {
        // num gets the row count and row i goes to slot i + 1, the 1-based slots the slot helper
        // reads.
        val editor = favourites(bands).edit().putInt("num", rows.size)
        rows.forEachIndexed { i, row -> listOf("names", "values", "colors", "doble").zip(row).forEach { (key, v) -> editor.putString("$key${i + 1}", v) } }
        // commit writes synchronously, so the entries are on file before the activity is opened.
        editor.commit()
    }

    private fun open() = Robolectric.buildActivity(FavouritesActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun FavouritesActivity.row(position: Int): View {
        idle()
        // A row not laid out has no view holder, and !! then fails the test.
        return findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun FavouritesActivity.names(): List<String> {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.nameGiven).text.toString() }
    }

    private fun FavouritesActivity.tint(color: Int) = PorterDuffColorFilter(ContextCompat.getColor(this, color), PorterDuff.Mode.SRC_ATOP)

    private fun FavouritesActivity.swipeRight(position: Int) {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        val row = row(position)
        // The touch runs along the row's vertical centre, from x 5 to the list's right edge in ten
        // moves 10 ms apart, so ItemTouchHelper sees a right swipe across the full width.
        val y = row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5f, y, 0))
        for (step in 1..10) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10L, MotionEvent.ACTION_MOVE, 5f + step * list.width / 10f, y, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, list.width.toFloat(), y, 0))
        // The row slides out before the swipe is handed on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun listsEverySavedResistorByName() {
        store(2, smd)
        store(4, tenK, gold)
        store(6, sixBands)
        val screen = open()
        // Entries from files 2, 4 and 6 merge into one list sorted by name: gold, stored second in
        // file 4, is listed first.
        assertEquals(listOf("a", "b", "c", "d"), screen.names())
        val banded = screen.row(0)
        assertEquals("4.70 Ω ± 5%", banded.findViewById<TextView>(R.id.valueGiven).text.toString())
        assertEquals(View.GONE, banded.findViewById<View>(R.id.codeGiven).visibility)
        // gold decodes to 4, 7, 10, 10; with four bands its multiplier and tolerance tint rb3 and
        // rb6, both gold, as in the calculator.
        val bands = mapOf(R.id.rb1 to R.color.yellow, R.id.rb2 to R.color.violet, R.id.rb3 to R.color.gold, R.id.rb6 to R.color.gold)
        for ((band, color) in bands) {
            assertEquals(screen.tint(color), banded.findViewById<ImageView>(band).colorFilter)
        }
        // Row 3 is the six-band d, whose fifth index, 1, tints rb5 brown.
        assertEquals(screen.tint(R.color.brown), screen.row(3).findViewById<ImageView>(R.id.rb5).colorFilter)
        val code = screen.row(1)
        assertEquals("472", code.findViewById<TextView>(R.id.codeGiven).text.toString())
        assertEquals(View.GONE, code.findViewById<View>(R.id.rb1).visibility)
    }

    @Test
    fun withNoneSavedItSaysSo() {
        val screen = open()
        assertEquals(screen.getString(R.string.infofav), screen.findViewById<TextView>(R.id.nofav).text.toString())
    }

    @Test
    fun aRightSwipeDeletesAndUndoPutsItBack() {
        store(4, gold, hundred, tenK)
        val screen = open()
        // Rows are a, b, c, so position 1 deletes hundred; tenK then moves down from slot 3 to
        // slot 2 and num drops to 2.
        screen.swipeRight(1)
        assertEquals(listOf("a", "c"), screen.names())
        assertEquals(2, favourites(4).getInt("num", 0))
        assertEquals(tenK, favourites(4).slot(2))
        val snackbar = screen.findViewById<TextView>(MaterialR.id.snackbar_text)
        assertEquals("b " + screen.getString(R.string.delres), snackbar.text.toString())
        screen.findViewById<View>(MaterialR.id.snackbar_action).performClick()
        assertEquals(listOf("a", "b", "c"), screen.names())
        assertEquals(3, favourites(4).getInt("num", 0))
        assertEquals(listOf(gold, hundred, tenK), (1..3).map { favourites(4).slot(it) })
    }

    @Test
    fun tappingARowRenamesIt() {
        store(4, gold, tenK)
        val screen = open()
        screen.row(0).performClick()
        answer("")
        assertEquals("a", favourites(4).getString("names1", null))
        // Its own name asks nothing: the dialog just closes.
        answer("a")
        assertFalse(popup()!!.isShowing)
        screen.row(0).performClick()
        answer("z")
        // Renaming a to z rewrites names1 in place, and the list re-sorts, moving z after c.
        assertEquals(listOf("z", "c"), favourites(4).slot(1).take(1) + favourites(4).slot(2).take(1))
        assertEquals(listOf("c", "z"), screen.names())
    }

    @Test
    fun takingAnotherEntrysNameReplacesThatEntryOnceConfirmed() {
        store(4, gold, hundred, tenK)
        val screen = open()
        // Row 2 is c, tenK; the name a belongs to gold in slot 1, so the dialog asks before
        // replacing it.
        screen.row(2).performClick()
        answer("a")
        askedToReplace("a").findViewById<View>(R.id.button_cancel).performClick()
        assertEquals(3, favourites(4).getInt("num", 0))
        screen.row(2).performClick()
        answer("a")
        // Confirming deletes gold and renames tenK to a; the remaining slots close up, so hundred
        // is slot 1 and the renamed tenK slot 2.
        askedToReplace("a").findViewById<View>(R.id.button_ok).performClick()
        assertEquals(2, favourites(4).getInt("num", 0))
        assertEquals(listOf(hundred, listOf("a") + tenK.drop(1)), (1..2).map { favourites(4).slot(it) })
        assertEquals(listOf("a", "b"), screen.names())
    }
}
