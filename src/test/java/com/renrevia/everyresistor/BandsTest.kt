/*
 * Robolectric tests of the band calculator: each test opens ActivityBands with a band count, taps
 * colour cells by id name, then checks the value text, which band rows show, the highlight and
 * tints, and what saving writes to that count's favourites file. In b42, 4 is the band and 2 the
 * colour index, so b11 b20 b42 b510 give 10 × 10² = 1 KΩ.
 */
package com.renrevia.everyresistor

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BandsTest {
    private fun open(bands: Int) =
        Robolectric.buildActivity(ActivityBands::class.java, Intent().putExtra("bands", bands)).setup().get()

    /**
     * Ids are resolved by name at run time, so a misspelt cell gives id 0, no view, and a click
     * that fails.
     */
    private fun ActivityBands.cell(id: String) = findViewById<TextView>(resources.getIdentifier(id, "id", packageName))

    /** Taps the cells b<band><index> and reads the value. */
    private fun ActivityBands.read(vararg cells: String): String {
        cells.forEach { cell(it).performClick() }
        return findViewById<TextView>(R.id.value).text.toString()
    }


    /**
     * This is the filter a tinted band should carry; PorterDuffColorFilter compares by colour and
     * mode, so assertEquals can match it against an ImageView's colorFilter.
     */
    private fun ActivityBands.tint(color: Int) = PorterDuffColorFilter(ContextCompat.getColor(this, color), PorterDuff.Mode.SRC_ATOP)

    @Test
    fun tappedColoursGiveTheValue() {
        assertEquals("1 KΩ ± 5%", open(4).read("b11", "b20", "b42", "b510"))
        assertEquals("47 KΩ", open(3).read("b14", "b27", "b43"))
        // Five bands read three digits: 4, 7, 0 make 470, and index 1 multiplies by 10 to 4700,
        // shown as 4.70 KΩ.
        assertEquals("4.70 KΩ ± 1%", open(5).read("b14", "b27", "b30", "b41", "b51"))
        assertEquals("100 KΩ ± 1% (100 ppm/k)", open(6).read("b11", "b20", "b30", "b43", "b51", "b61"))
    }

    @Test
    fun multipliersBelowOneAndZeroDigits() {
        assertEquals("4.70 Ω ± 5%", open(4).read("b14", "b27", "b410", "b510"))
        assertEquals("47 mΩ", open(4).read("b14", "b27", "b412"))
        // b10 follows b11 on band 1, so the later tap wins and both digits are 0; zero times any
        // multiplier prints 0 Ω.
        assertEquals("0 Ω", open(4).read("b11", "b10", "b20", "b45"))
    }

    @Test
    fun rowsOfBands3To6ShowOnlyForTheCountsThatUseThem() {
        val rows = mapOf('3' to R.id.bandLayout3, '5' to R.id.bandLayout5, '6' to R.id.bandLayout6)
        // Three bands show none of rows 3, 5 and 6, four add row 5, five add 3 and 5, six all
        // three; any visibility but VISIBLE counts as hidden.
        for ((bands, shown) in mapOf(3 to "", 4 to "5", 5 to "35", 6 to "356")) {
            val screen = open(bands)
            for ((row, id) in rows) {
                assertEquals("row $row of $bands bands", row in shown, screen.findViewById<View>(id).visibility == View.VISIBLE)
            }
        }
    }

    @Test
    fun theChosenCellIsHighlightedAndItsBandTakesTheColour() {
        val screen = open(4)
        screen.read("b14", "b17")
        assertEquals(Typeface.NORMAL, screen.cell("b14").typeface?.style ?: Typeface.NORMAL)
        assertEquals(ContextCompat.getColor(screen, R.color.yellow), (screen.cell("b14").background as ColorDrawable).color)
        assertEquals(Typeface.BOLD_ITALIC, screen.cell("b17").typeface.style)
        assertEquals(screen.tint(R.color.violet), screen.findViewById<ImageView>(R.id.r1).colorFilter)
        // With 4 bands the multiplier is drawn by r3 and the tolerance by r6.
        screen.read("b410", "b511")
        assertEquals(screen.tint(R.color.gold), screen.findViewById<ImageView>(R.id.r3).colorFilter)
        assertEquals(screen.tint(R.color.silver), screen.findViewById<ImageView>(R.id.r6).colorFilter)
    }

    @Test
    fun savesANewFavourite() {
        val screen = open(4)
        screen.read("b11", "b20", "b42", "b510")
        screen.save("kilo")
        assertEquals(1, favourites(4).getInt("num", 0))
        // Slot 1 holds the colour indices joined, 1 0 2 10 as 10210, and doble flags 0001 marking
        // the one index with two digits.
        assertEquals(listOf("kilo", "1 KΩ ± 5%", "10210", "0001"), favourites(4).slot(1))
    }

    @Test
    fun nothingIsSavedAtZeroOrWithoutAName() {
        val screen = open(3)
        // At 0 Ω fav shows no dialog at all; each test runs in a fresh application, so popup() is
        // still null.
        screen.findViewById<View>(R.id.fav).performClick()
        assertNull(popup())
        screen.read("b11")
        screen.save("")
        assertTrue(popup()!!.isShowing)
        assertEquals(0, favourites(3).getInt("num", 0))
    }

    @Test
    fun aSavedNameIsOverwrittenOnceConfirmed() {
        val screen = open(4)
        screen.read("b11", "b20", "b42", "b510")
        screen.save("kilo")
        screen.read("b43", "b511")
        screen.save("kilo")
        askedToReplace("kilo").findViewById<View>(R.id.button_ok).performClick()
        assertEquals(1, favourites(4).getInt("num", 0))
        assertEquals(listOf("kilo", "10 KΩ ± 10%", "10311", "0001"), favourites(4).slot(1))
    }
}
