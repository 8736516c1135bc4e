/*
 * Lets the user pick a color for each band of a 3- to 6-band resistor, shows the decoded
 * resistance, tolerance and temperature coefficient, and stores named favorites. onCreate reads
 * the band count and reveals the extra band tables. Each color cell click goes to doOnClick, which
 * restores the old cell, stores the new digit, highlights the new cell and its row image, and then
 * calls updateValue to rebuild colorCode and resultValue. fav opens a name dialog. A new name is
 * appended by saveFavorite, while an existing name has its slot overwritten. Both go into a
 * SharedPreferences file per band count, with entries numbered 1 to "num". A banner ad loads at
 * start, and an interstitial is loaded when the dialog opens and may be shown after a save.
 */
package com.renrevia.everyresistor

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.transition.TransitionManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TableLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.renrevia.everyresistor.databinding.ActivityBandsBinding
import kotlin.math.pow

class ActivityBands : AppCompatActivity() {

    private lateinit var adView: AdView
    /**
     * Set only by the load callback and cleared after being shown, so null means no ad is ready to
     * show.
     */
    private var interstitialAd : InterstitialAd? = null
    private var bandCount = 0
    /**
     * Slot number (1-based) of the favorite matched by the last findFavorite call; only meaningful
     * while favExists is true.
     */
    private var favIndex = 0
    /**
     * Selected color index for each band, from 0 to 12. Every band starts at 0 (black) until a
     * cell is clicked.
     */
    private var digit1 = 0
    private var digit2 = 0
    private var digit3 = 0
    private var digit4 = 0
    private var digit5 = 0
    private var digit6 = 0
    private var favExists = false
    private lateinit var binding: ActivityBandsBinding
    private val adRequest = AdRequest.Builder().build()
    /**
     * One character per position of colorCode: "1" marks a band whose index is 10 to 12 and so was
     * written as two characters. It is rebuilt by updateDoubleFlags right before each save.
     */
    private var doubleFlags = ""
    /**
     * Starts as "0 Ω", and fav refuses to save while it still equals that text.
     */
    private var resultValue = "0 Ω"
    private var favName: String? = ""
    /**
     * Digits of the selected colors concatenated, saved with a favorite. onCreate pads it to one
     * zero per band, e.g. "000000" for 6 bands.
     */
    private var colorCode = "000"


    private fun loadInterstitialAd(request: AdRequest){
        // Failure to load is not handled, so interstitialAd simply stays null and saveFavorite
        // skips showing an ad.
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000",request,object :InterstitialAdLoadCallback(){
            override fun onAdLoaded(ad: InterstitialAd) {
                Log.d("TAG", "The ad was loaded.");
                interstitialAd = ad
            }
        })
    }



    private fun getBandColor(i: Int): Int {
        // Index 0 to 12 follows the resistor color order, with gold, silver and pink as 10, 11 and
        // 12. Any other index falls back to black.
        val resource = when(i){
            0 -> R.color.black
            1 -> R.color.brown
            2 -> R.color.red
            3 -> R.color.orange
            4 -> R.color.yellow
            5 -> R.color.green
            6 -> R.color.blue
            7 -> R.color.violet
            8 -> R.color.grey
            9 -> R.color.white
            10 -> R.color.gold
            11 -> R.color.silver
            12 -> R.color.pink
            else -> R.color.black
        }
        return ContextCompat.getColor(this,resource)
    }

    // One flag per band: "1" where the band uses gold, silver or pink
    private fun updateDoubleFlags() {
        // Bands 1 and 2 (and band 3 in 5- or 6-band mode) never get a flag, even though their
        // index could be 10 or more. Flags are computed only for bands 4 and 5. Lengths: 3 bands
        // gives 3 characters, 4 gives 4, 5 gives 5, and 6 gives "000"+4+5+"0" = 6.
        doubleFlags = if (bandCount in 5..6){
            "000"
        } else{
            "00"
        }
        doubleFlags += if (digit4 in 10..12){
            "1"
        }else{
            "0"
        }
        if (bandCount != 3){
            doubleFlags += if (digit5 in 10..12){
                "1"
            }else{
                "0"
            }
        }
        if (bandCount == 6){
            doubleFlags += "0"
        }
    }

    private fun getUnitSuffix(i: Int): String {
        // The index counts thousands steps taken in updateValue, except 4, which marks a value
        // scaled up into milliohms.
        return when (i) {
            0 -> " Ω"
            1 -> " KΩ"
            2 -> " MΩ"
            3 -> " GΩ"
            4 -> " mΩ"
            else -> " Ω"
        }
    }

    private fun getTempCoefficientText(i: Int): String {
        // Indexed by the sixth band's color. Indexes beyond 8 add no text.
        return when (i) {
            0 -> " (250 ppm/k)"
            1 -> " (100 ppm/k)"
            2 -> " (50 ppm/k)"
            3 -> " (15 ppm/k)"
            4 -> " (25 ppm/k)"
            5 -> " (20 ppm/k)"
            6 -> " (10 ppm/k)"
            7 -> " (5 ppm/k)"
            8 -> " (1 ppm/k)"
            else -> ""
        }
    }

    private fun getToleranceText(i: Int): String {
        // Indexed by the fifth band's color. Black (0), white (9) and pink (12) add no tolerance
        // text.
        return when (i) {
            1 -> " ± 1%"
            2 -> " ± 2%"
            3 -> " ± 0.05%"
            4 -> " ± 0.02%"
            5 -> " ± 0.5%"
            6 -> " ± 0.25%"
            7 -> " ± 0.1%"
            8 -> " ± 0.01%"
            10 -> " ± 5%"
            11 -> " ± 10%"
            else -> ""
        }
    }

    private fun updateValue() {
        val valueView = findViewById<TextView>(R.id.value)
        var tempCoefficientText = ""
        if (bandCount == 3) {
            // Digits are joined without separators, so an index of 10 or more adds two characters;
            // doubleFlags records which bands do this.
            colorCode = digit1.toString() + digit2 + digit4
        }
        if (bandCount == 4) {
            colorCode = digit1.toString() + digit2 + digit4 + digit5
        }
        if (bandCount == 5) {
            colorCode = digit1.toString() + digit2 + digit3 + digit4 + digit5
        }
        if (bandCount == 6) {
            colorCode = digit1.toString() + digit2 + digit3 + digit4 + digit5 + digit6
        }
            // Only the first three digits decide zero. In 3- and 4-band mode digit3 is never
            // changed from 0, so those modes check just the first two.
            resultValue = if (digit1 == 0 && digit2 == 0 && digit3 == 0) {
                "0 Ω"
            } else {
                // Worked example, 4 bands brown, black, red, gold: 1*100+0+0 = 100, times 10^2 =
                // 10000, divided by 10 = 1000. The loop then gives 1 with i=1, which displays "1
                // KΩ ± 5%".
                var value = (digit1 * 100 + digit2 * 10 + digit3).toDouble()
                value = when (digit4) {
                    10 -> value * .1
                    11 -> value * .01
                    12 -> value * .001
                    else -> value * 10.0.pow(digit4)
                }
                // With 3 or 4 bands, digit3 stays 0, so the hundreds/tens/units sum is ten times
                // the two-digit value. Dividing by 10 restores it.
                if (bandCount <= 4) {
                    value /= 10.0
                }
                var i = 0
                while (value >= 1000) {
                    value /= 1000
                    i += 1
                }
                // Values under 1 are shown in milliohms, truncated to a whole number. For example,
                // 5 bands 0,0,1 with pink multiplier: 1*0.001 = 0.001, then *1000 = 1 gives "1
                // mΩ", while 0.0005 would become 0.
                if (value < 1) {
                    value *= 1000
                    value = value.toInt().toDouble()
                    i = 4
                }
                val sufstr = getUnitSuffix(i)
                val tolerancestr = if (bandCount >= 4) getToleranceText(digit5) else ""
                if (bandCount == 6) {
                    tempCoefficientText = getTempCoefficientText(digit6)
                }
                // whole numbers are shown without decimals
                val valuestr = if (value % 1 == 0.0) value.toInt().toString() else String.format("%.2f", value)
                valuestr + sufstr + tolerancestr + tempCoefficientText
            }
        valueView.text = resultValue
    }


    /**
     * Scans entries names1 to names<num> in this band count's preference file and stops at the
     * first exact match. favExists is reset first, so a miss leaves it false while favIndex keeps
     * its old value.
     */
    private fun findFavorite(name: String) {

        val sharedPreferences = getSharedPreferences("RN$bandCount" + "fav",Context.MODE_PRIVATE)
        val max = sharedPreferences.getInt("num",0)
        favExists = false
        if (max != 0) {
            for (i in 1..max) {
                if (sharedPreferences.getString("names$i","") == name){
                    favName = sharedPreferences.getString("names$i","")
                    favIndex = i
                    favExists = true
                    break
                }
            }
        }
    }






    /**
     * Must run before the band's digit is changed, because it reads the old digit to find the
     * previously selected cell, whose id is "b" + band + index, e.g. "b410". It restores that
     * cell's full band color and normal typeface.
     */
    private fun clearHighlight(band: Int){
        var digit = 0
        var bn = "b"
        when (band) {
            1 -> {bn += "1"
            digit = digit1
            }
            2 -> {bn += "2"
            digit = digit2}
            3 -> {bn += "3"
            digit = digit3 }
            4 -> {bn += "4"
            digit = digit4
            }
            5 -> {bn += "5"
            digit = digit5 }
            6 -> {bn += "6"
            digit = digit6}
            else -> bn += band.toString()
        }

        bn += digit.toString()
        val identifier = resources.getIdentifier(bn,"id",packageName)
        val tvb = findViewById<TextView>(identifier)
        val bandcolor = getBandColor(digit)
        tvb.setBackgroundColor(bandcolor)
        tvb.setTypeface(null, Typeface.NORMAL)
    }

    /**
     * Appends a new favorite at slot num+1 and writes the new count together with its colors,
     * value, name and flags. updateDoubleFlags runs first so the flags match the current
     * selection.
     */
    private fun saveFavorite() {
        updateDoubleFlags()
        var maxfav = getSharedPreferences("RN$bandCount" + "fav", Context.MODE_PRIVATE).getInt("num",0)
        maxfav++
        val editor = getSharedPreferences("RN$bandCount" + "fav", Context.MODE_PRIVATE).edit()
        editor.putInt("num",maxfav)
        editor.putString("colors$maxfav", colorCode)
        editor.putString("values$maxfav",resultValue)
        editor.putString("names$maxfav",favName)
        editor.putString("doble$maxfav",doubleFlags)
        editor.apply()
        // Values 6 to 10 pass, so the ad is shown on about half of saves. It is dropped after
        // showing, and fav loads a fresh one next time.
        val rand = (1..10).random()
        if(rand > 5){
            if(interstitialAd != null){
                interstitialAd?.show(this)
                interstitialAd = null
            }
        }
    }


    /**
     * Maps the band number in the tag to a row image id. Band 5 in 4- or 5-band mode and band 4 in
     * 3-band mode use r6, band 4 in 4-band mode uses r3, and every other band uses its own number.
     */
    private fun highlightColorRow(s: String){
        val nam = when{
            s[0] - '0' == 5 && (bandCount == 4 || bandCount == 5) -> "6"
            s[0] - '0' == 4 && bandCount == 3 -> "6"
            bandCount == 4 && s[0] - '0' == 4 -> "3"
            else -> {s[0]}
        }

        val row = "r$nam"
        val cont = "b" + (s[0] - '0') + (s[1] - '0')
        val tvb = findViewById<TextView>(resources.getIdentifier(cont,"id",packageName))
        tvb.setTypeface(null, Typeface.BOLD_ITALIC)
        val bandcolor = getBandColor(s[1] - '0')
        // selected cell gets a more transparent version of the band color
        tvb.setBackgroundColor(bandcolor - 0x44000000)
        val view = findViewById<ImageView>(resources.getIdentifier(row,"id",packageName))
        view.setColorFilter(bandcolor, PorterDuff.Mode.SRC_ATOP)
    }


    fun doOnClick(view: View){

        val s = view.tag as String
        // tag: band number, then color index, both as chars offset from '0'
        val band = s[0] - '0'
        val color = s[1] - '0'
        // Called before the digit is updated, so it un-highlights the cell of the previous choice.
        clearHighlight(band)

        when (band) {
            1 -> digit1 = color
            2 -> digit2 = color
            3 -> digit3 = color
            4 -> digit4 = color
            5 -> digit5 = color
            6 -> digit6 = color
        }


        highlightColorRow(s)
        updateValue()
    }

    fun fav (view: View){
        var popupWindow : PopupWindow

        // Nothing is saved while no resistance has been picked.
        if (resultValue == "0 Ω") {
            return
        }
        var customPopupView: View
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        customPopupView = inflater.inflate(R.layout.dialog_fav, binding.mainLayout, false)
        // create the popup window
        val width = LinearLayout.LayoutParams.MATCH_PARENT
        val height = LinearLayout.LayoutParams.WRAP_CONTENT
        popupWindow = PopupWindow(customPopupView, width, height)
        // lets taps outside the popup also dismiss it
        popupWindow.setFocusable(true)
        var buttonDialogOk = customPopupView.findViewById<View>(R.id.button_ok)
        var buttonDialogCancel = customPopupView.findViewById<View>(R.id.button_cancel)
        popupWindow.showAtLocation(binding.mainLayout, Gravity.CENTER, 0, -150)

        // The interstitial is requested here so it can load while the user types a name.
        if(interstitialAd == null) {
            loadInterstitialAd(adRequest)
        }

        buttonDialogOk.setOnClickListener {
            favName = customPopupView.findViewById<EditText>(R.id.resName).text.toString()
            // An empty name leaves the dialog open and saves nothing.
            if (favName!!.isNotEmpty()){
                findFavorite(favName!!)
                // For a name that already exists, a confirmation dialog replaces the name dialog.
                // Confirming overwrites that slot's value, colors and flags in place, while its
                // name and the count stay unchanged.
                if (favExists) {
                    Log.d("TAG","es fav")
                    popupWindow.dismiss()
                    customPopupView = inflater.inflate(R.layout.dialog_cancel, binding.mainLayout, false)

                    // create the popup window
                    val width1 = LinearLayout.LayoutParams.MATCH_PARENT
                    val height1 = LinearLayout.LayoutParams.WRAP_CONTENT
                    popupWindow = PopupWindow(customPopupView, width1, height1)
                    customPopupView.findViewById<TextView>(R.id.text_cancel).text = "$favName${getString(R.string.delpop)}"
                    // lets taps outside the popup also dismiss it
                    popupWindow.setFocusable(true)

                    buttonDialogOk = customPopupView.findViewById(R.id.button_ok)
                    buttonDialogCancel = customPopupView.findViewById(R.id.button_cancel)

                    popupWindow.showAtLocation(binding.mainLayout, Gravity.CENTER, 0, -150)
                    Log.d("TAG","ponemos cartel")
                    buttonDialogOk.setOnClickListener {
                        updateDoubleFlags()
                        val editor = getSharedPreferences("RN$bandCount" + "fav",Context.MODE_PRIVATE).edit()
                        editor.putString("values$favIndex",resultValue)
                        editor.putString("colors$favIndex",colorCode)
                        editor.putString("doble$favIndex",doubleFlags)
                        Log.d("TAG","cambiado")
                        editor.apply()
                        popupWindow.dismiss()
                    }
                    buttonDialogCancel.setOnClickListener { popupWindow.dismiss() }
                }  else{
                    // New names are appended, and this may show the interstitial before the dialog
                    // is dismissed.
                    saveFavorite()
                    popupWindow.dismiss()
                }
            }
        }
        buttonDialogCancel.setOnClickListener { popupWindow.dismiss() }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(10.0f); }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val slide = Slide()
            slide.setSlideEdge(Gravity.TOP)
            popupWindow.setEnterTransition(slide);
            val slidend = Slide()
            slidend.setSlideEdge(Gravity.END)
            popupWindow.setExitTransition(slidend);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Here we need to put our main layout !!!
            TransitionManager.beginDelayedTransition(binding.mainLayout)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState) // Always call the superclass first

        binding = ActivityBandsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        adView = findViewById(R.id.adView)

        // Load the banner ad.
        adView.loadAd(adRequest)


        // Get the extras (if there are any)
        val extras = intent.extras
        // A missing extra gives 0 bands, and then none of the optional tables are shown.
        bandCount = extras?.getInt("bands") ?: 0
        // Each threshold reveals one more band table and row image, cumulatively. A 6-band
        // resistor passes all three checks, so colorCode grows from "000" to "000000".
        if (bandCount >= 4) {
            val layout5 = findViewById<TableLayout>(R.id.bandLayout5)
            val view5 = findViewById<ImageView>(R.id.r3)
            layout5.visibility = View.VISIBLE
            view5.visibility = View.VISIBLE
            colorCode += "0"
        }

        if (bandCount >= 5) {
            val layout3 = findViewById<TableLayout>(R.id.bandLayout3)
            val view4 = findViewById<ImageView>(R.id.r4)
            layout3.visibility = View.VISIBLE
            view4.visibility = View.VISIBLE
            colorCode += "0"
        }

        if (bandCount == 6) {
            val layout6 = findViewById<TableLayout>(R.id.bandLayout6)
            val view6 = findViewById<ImageView>(R.id.r5)
            layout6.visibility = View.VISIBLE
            view6.visibility = View.VISIBLE
            colorCode += "0"
        }
    }


}
