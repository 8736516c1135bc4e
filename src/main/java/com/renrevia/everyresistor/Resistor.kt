package com.renrevia.everyresistor

/**
 * A saved favourite as the list shows it: the body and band layer drawables, and the stored name,
 * value, colorCode (the colour code, or the code of an SMD resistor) and bands (the doble flags, one per
 * band, whose length is the band count).
 */
data class Resistor(
    val givenImage: Int,
    val band1Image: Int,
    val band2Image: Int,
    val band3Image: Int,
    val band4Image: Int,
    val band5Image: Int,
    val band6Image: Int,
    val name: String,
    val value: String,
    val colorCode: String,
    val bands: String
)
