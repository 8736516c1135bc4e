/*
 * Clicks each card on MainActivity and checks the next started intent: its target class, and its
 * bands extra, 3 to 6 for the band cards and 0, getIntExtra's default, for SMD and favourites.
 * Each target is then started with its intent to show it opens.
 */
package com.renrevia.everyresistor

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    @Test
    fun eachCardOpensItsScreen() {
        val menu = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val cards = listOf(R.id.b3 to 3, R.id.b4 to 4, R.id.b5 to 5, R.id.b6 to 6, R.id.bs to 0, R.id.bf to 0)
        val screens = listOf(ActivityBands::class, ActivityBands::class, ActivityBands::class, ActivityBands::class,
            ActivitySmd::class, FavouritesActivity::class)
        for ((card, screen) in cards.zip(screens)) {
            menu.findViewById<View>(card.first).performClick()
            // nextStartedActivity removes the intent it returns, so each card sees its own.
            val intent = shadowOf(menu).nextStartedActivity
            assertEquals(screen.java.name, intent.component!!.className)
            assertEquals(card.second, intent.getIntExtra("bands", 0))
            // The screen itself opens.
            Robolectric.buildActivity(screen.java, intent).setup()
        }
    }
}
