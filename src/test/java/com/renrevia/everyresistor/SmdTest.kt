/*
 * Robolectric tests of the SMD keypad: keys are found by view tag and clicked in order, then the
 * value or code text is read, covering three- and four-digit codes, R as the decimal point, EIA-96
 * letter codes, the keypad's input limits and saving to favourites file 2.
 */
package com.renrevia.everyresistor

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmdTest {
    private fun open() = Robolectric.buildActivity(ActivitySmd::class.java).setup().get()

    /** Taps the keys of a code, '<' for delete, and reads the value. */
    private fun ActivitySmd.type(keys: String): String {
        for (key in keys) {
            // Tags pair a key kind with its label: 1 for digits, 2 for R, 0D for delete and 3 for
            // letters.
            val tag = when {
                key.isDigit() -> "1$key"
                key == 'R' -> "2R"
                key == '<' -> "0D"
                else -> "3$key"
            }
            window.decorView.findViewWithTag<View>(tag).performClick()
        }
        return findViewById<TextView>(R.id.value).text.toString()
    }

    private fun ActivitySmd.code() = findViewById<TextView>(R.id.code).text.toString()


    @Test
    fun codesGiveTheirValue() {
        // 472 is 47 × 10² = 4700 Ω, shown as 4.70 KΩ; 1002 is 100 × 10² = 10 KΩ.
        assertEquals("4.70 KΩ", open().type("472"))
        assertEquals("10 KΩ", open().type("1002"))
        // R stands for the decimal point: 4R7 is 4.7 Ω and R47 is 0.47 Ω, shown as 470 mΩ.
        assertEquals("4.70 Ω", open().type("4R7"))
        assertEquals("47 Ω", open().type("47R"))
        assertEquals("470 mΩ", open().type("R47"))
        // 01C is EIA-96: code 01 is 100 and C multiplies by 100.
        assertEquals("10 KΩ", open().type("01C"))
    }

    @Test
    fun keypadRules() {
        val short = open()
        assertEquals("0 Ω", short.type("47"))
        // Deleting the R turns decimal parsing off again, so digits are taken as before.
        val deleted = open()
        assertEquals("4.70 KΩ", deleted.type("4R<72"))
        assertEquals("472", deleted.code())
        // A letter only follows exactly two digits making 01 to 96.
        val letters = open()
        letters.type("4C")
        assertEquals("4", letters.code())
        letters.type("7C")
        assertEquals("47C", letters.code())
        val outOfTable = open()
        outOfTable.type("97C")
        assertEquals("97", outOfTable.code())
        val long = open()
        // Codes stop at four characters, so the fifth key, 3, is ignored.
        long.type("10023")
        assertEquals("1002", long.code())
    }

    @Test
    fun nothingIsSavedAtZeroOrWithoutAName() {
        val screen = open()
        // 472< leaves 47, an incomplete code worth 0 Ω, and fav opens no dialog.
        screen.type("472<")
        assertEquals("0 Ω", screen.type(""))
        screen.findViewById<View>(R.id.fav).performClick()
        assertNull(popup())
        screen.type("<<000")
        assertEquals("0 mΩ", screen.type(""))
        screen.findViewById<View>(R.id.fav).performClick()
        assertNull(popup())
        screen.type("<<<472")
        screen.save("")
        assertTrue(popup()!!.isShowing)
        assertEquals(0, favourites(2).getInt("num", 0))
    }

    @Test
    fun savesAndOverwritesAFavourite() {
        val screen = open()
        screen.type("472")
        screen.save("pull-up")
        assertEquals(listOf("pull-up", "4.70 KΩ", "472", "00"), favourites(2).slot(1))
        // <1 turns 472 into 471, 47 × 10 = 470 Ω, written over the same name once confirmed.
        screen.type("<1")
        screen.save("pull-up")
        askedToReplace("pull-up").findViewById<View>(R.id.button_ok).performClick()
        assertEquals(1, favourites(2).getInt("num", 0))
        assertEquals(listOf("pull-up", "470 Ω", "471", "00"), favourites(2).slot(1))
    }
}
