/*
 * Decodes an SMD resistor marking typed on on-screen keys into a resistance string, and lets the
 * user save it as a named favorite. Each key press goes through doOnClick, which edits colorCode
 * and decimalIndex and then calls updateValue to recompute value and show it. fav opens a name
 * dialog. Saving either appends a new entry to the RN2fav shared preferences or, when that name is
 * already stored, asks before overwriting the entry. A banner ad loads in onCreate, and an
 * interstitial is loaded when the dialog opens and may be shown after a new save.
 */
package com.renrevia.everyresistor

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.transition.TransitionManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.renrevia.everyresistor.databinding.ActivitySmdBinding
import kotlin.math.pow

class ActivitySmd : AppCompatActivity() {

    /**
     * Holds a loaded interstitial until saveFavorite shows it; null means none is ready, and it
     * stays null after a failed load since only onAdLoaded is handled.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * One request, built with the activity and reused for the banner in onCreate and for every
     * interstitial load.
     */
    private val adRequest = AdRequest.Builder().build()

    private fun loadInterstitial(adRequest: AdRequest) {
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d("TAG", "The ad was loaded.")
                    // The qualified this is needed because the callback parameter shadows the
                    // field of the same name.
                    this@ActivitySmd.interstitialAd = interstitialAd
                } })
    }

    /**
     * Maps the count of divide-by-1000 steps from updateValue to a unit: 0 to 3 give Ω, KΩ, MΩ and
     * GΩ, 4 marks the milliohm case, and any other number falls back to plain Ω.
     */
    private fun unitPrefix(prefixOrder: Int): String {
            return when (prefixOrder) {
                0 -> " \u03a9"
                1 -> " K\u03a9"
                2 -> " M\u03a9"
                3 -> " G\u03a9"
                4 -> " m\u03a9"
                else -> " \u03a9"
            }
    }

    /**
     * Position in colorCode of the decimal marker or multiplier letter, or -1 when there is none;
     * it selects which decoding updateValue uses.
     */
    private var decimalIndex = -1

    /**
     * Rebuilds the display string from the first length characters of colorCode and stores it both
     * in value and on screen.
     */
    private fun updateValue(length: Int) {
        var prefixOrder = 0
        val resText = findViewById<TextView>(R.id.value)
        var r = ""
        when {
            // Fewer than three characters shows zero, and value follows it below.
            length<3 -> r = "0 \u03a9"
            else -> {
                var valor = when {
                    decimalIndex != -1 -> {
                        when {
                            decimalIndex == 2 && length == 3 && colorCode[2] != 'R' -> {
                                // Two significant digits looked up in the table, third band is the
                                // multiplier letter. An 'R' here is the decimal marker, so 47R is 47 Ω.
                                val base = resistorValues[(colorCode[0] - '0') * 10 + (colorCode[1] - '0')].toDouble()
                                val char = colorCode[2]
                                when (char) {
                                    'Z' -> { base*0.001 }
                                    'Y' -> { base*0.01 }
                                    'X' -> { base*0.1 }
                                    'R' -> { base*0.01 }
                                    'S' -> { base*0.1 }
                                    'A' -> { base*1 }
                                    'B' -> { base*10 }
                                    'C' -> { base*100 }
                                    'D' -> { base*1000 }
                                    'E' -> { base*10000 }
                                    'F' -> { base*100000 }
                                    'H' -> { base*10 }
                                    else -> { base }
                                }
                            }
                            // Positional decoding around the marker. Digits before it get exponent
                            // decimalIndex-i-1, and j shifts those after it one place down, so 4R7
                            // gives 4*10^0 + 7*10^-1 = 4.7, and R47 gives 0.4 + 0.07 = 0.47.
                            length>0 -> {
                                var j = 0
                                var c = 0.0
                                var i = 0
                                while (i < length) {
                                    // The marker itself carries no digit, so it is skipped.
                                    if (decimalIndex == i) {
                                        j = 1
                                    } else {
                                        c += (colorCode[i] - '0')*10.0.pow(decimalIndex-i-1+j)
                                    }
                                    i++
                                }
                                c
                            }
                            else ->  0.0
                        }
                    }
                    else -> {
                        // Without a marker, every character but the last forms the significand and
                        // the last is the power of ten, so 472 gives 47 * 10^2 = 4700.
                        var c = 0.0
                        var i = length-2
                        while (i>=0) {
                            val bf = (colorCode[i] - '0') * 10.0.pow(length - i - 2)
                            c += bf
                            i--
                        }
                        c*10.0.pow(colorCode[length-1]-'0')
                    }
                }
                // Scales into the 1 to 999 range and counts the steps for unitPrefix, so 4700
                // becomes 4.7 with prefixOrder 1, shown as 4.70 KΩ.
                while(valor>=1000) {
                    valor/=1000
                    prefixOrder++
                }
                // Values under one are shown as whole milliohms, truncated: 0.47 becomes 470 mΩ,
                // and a zero value becomes 0 mΩ, which fav refuses to save.
                if (valor<1) {
                    prefixOrder = 4;
                    valor = ((1000*valor).toInt()).toDouble()
                }
                r = unitPrefix(prefixOrder)
                // Whole numbers print without decimals; others get two places, formatted in the
                // default locale.
                if (valor%1==0.0) {
                    r = "${valor.toInt()}$r";
                } else { r = "${"%.2f".format(valor)}$r"; }
            }
        }
        value = r
        resText.text = r
    }

    /**
     * Handles a key whose tag is a string: its first character picks the action and its second is
     * the character to append. The cast throws if the tag is not a String.
     */
    fun doOnClick(view: View) {
        val code = findViewById<TextView>(R.id.code)
        val tag = view.tag as String
        val l = colorCode.length
        when (tag[0] - '0') {
            // Action 0 deletes the last character and resets decimalIndex when the deleted
            // character was the marker.
            0 -> {
                if (colorCode.isNotEmpty()) {
                    colorCode = colorCode.substring(0,l-1)
                    if (decimalIndex==l-1) {
                        decimalIndex = -1
                    }
                }
            }
            // Action 1 appends a digit, up to four characters; once a marker is set, digits are
            // accepted only while an R sits among the first three characters.
            1 -> {
                if(l<4 && (decimalIndex==-1 || colorCode[0]=='R' || colorCode[1]=='R' || colorCode[2]=='R')) {
                    colorCode += tag[1]
                }
            }
            // Action 2 places a single decimal marker within the first three characters and
            // records its position.
            2 -> if (l<3 && decimalIndex==-1) { colorCode += tag[1]; decimalIndex = l }
            3 -> {
                // Action 3 appends a multiplier letter only right after exactly two digits forming
                // 1 to 96. Those are the indexes with nonzero entries in resistorValues, and they
                // keep the lookup in updateValue in range.
                if (l==2 && decimalIndex==-1) {
                    val value = (colorCode[0]-'0')*10 + (colorCode[1]-'0')
                    if (value in 1..96) {
                        colorCode += tag[1]
                        decimalIndex = l
                    }
                }
            }
        }
        // The code view and value are refreshed after every key, even when the press changed
        // nothing.
        code.text = colorCode
        updateValue(colorCode.length)
    }

    /**
     * Results of findFavorite: whether the name exists, and its 1-based slot.
     */
    private var favFound = false
    private var favIndex = 0

    /**
     * Scans slots 1 to num for the first exact name match; with num 0 nothing is searched and
     * favFound stays false.
     */
    private fun findFavorite(resName: String) {
        val sp = getSharedPreferences("RN2fav", Context.MODE_PRIVATE)
        val numFavs = sp.getInt("num", 0)
        favFound = false
        if(numFavs !=0) {
            for (i in 1..numFavs) {
                if (sp.getString("names$i", "") == resName) {
                    name = sp.getString("names$i", "")
                    favIndex = i
                    favFound = true
                    break
                }
            }
        }
    }

    /**
     * Appends a favorite in slot num+1, writing value, name, colorCode and a fixed doble of 00
     * under keys suffixed with that slot, and stores the new count. apply writes in the
     * background.
     */
    private fun saveFavorite() {
        var cant = getSharedPreferences("RN2fav", Context.MODE_PRIVATE).getInt("num",0)
        cant += 1
        val editor = getSharedPreferences("RN2fav", Context.MODE_PRIVATE).edit()
        editor.putInt("num",cant)
        editor.putString("values$cant", value)
        editor.putString("names$cant", name)
        editor.putString("colors$cant", colorCode)
        editor.putString("doble$cant","00")
        editor.apply()
        // Half the saves (a draw of 6 to 10 out of 1 to 10) show a ready interstitial; clearing
        // the field afterwards means each loaded ad is shown at most once.
        if ((1..10).random()>5) {
            if (interstitialAd != null) {
                interstitialAd?.show(this)
                interstitialAd = null
            }
        }

    }

    /**
     * Overwrites the value and code in the slot found by findFavorite, keeps its stored name, then
     * closes the confirmation popup.
     */
    private fun onOverwriteConfirm(popupWindow: PopupWindow, view: View) {
        val editor = getSharedPreferences("RN2fav", Context.MODE_PRIVATE).edit()
        editor.putString("values$favIndex", value)
        editor.putString("colors$favIndex", colorCode)
        editor.putString("doble$favIndex","00")
        Log.d("TAG", "cambiado")
        editor.apply()
        popupWindow.dismiss()
    }

    /**
     * The typed marking, its formatted resistance, and the favorite name entered in the dialog.
     */
    private var colorCode = ""
    private var value = "0 \u03a9"
    private var name: String? = ""

    fun fav(view: View) {
        // Only nonzero results can be saved; these two strings are what updateValue writes for a
        // short code and for a zero value.
        if(value != "0 \u03a9" && value != "0 m\u03a9" ) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val popupView = inflater.inflate(R.layout.dialog_fav, binding.anchorView, false)
        var popupWindow = PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT)
        popupWindow.isFocusable = true
        var popupOk = popupView.findViewById<CardView>(R.id.button_ok)
        var popupCancel = popupView.findViewById<CardView>(R.id.button_cancel)
        popupWindow.showAtLocation(binding.anchorView, Gravity.CENTER, 0, -150)
            // An interstitial is requested here so it may be ready by the time saveFavorite runs.
            if(interstitialAd == null) {loadInterstitial(adRequest)}

            popupOk.setOnClickListener {
                name = popupView.findViewById<EditText>(R.id.resName).text.toString()
                // An empty name does nothing and leaves the dialog open.
                if (name!!.isNotEmpty()) {
                    findFavorite(name!!)
                    // A taken name closes the first dialog and opens a second popup asking whether
                    // to overwrite that slot.
                    if (favFound) {
                        Log.d("TAG", "es fav")
                        popupWindow.dismiss()
                        // --- SEGUNDO POP-UP PARA CANCELAR---
                        val pupView = inflater.inflate(R.layout.dialog_cancel, binding.anchorView, false)
                        var pupWindow = PopupWindow(
                            pupView, WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT
                        )
                        pupWindow.isFocusable = true
                        pupView.findViewById<TextView>(R.id.text_cancel).text =
                            name + getString(R.string.delpop)
                        var pupOk = pupView.findViewById<CardView>(R.id.button_ok)
                        var pupCancel = pupView.findViewById<CardView>(R.id.button_cancel)
                        pupWindow.showAtLocation(binding.anchorView, Gravity.CENTER, 0, -150)
                        Log.d("TAG", "ponemos cartel")
                        pupOk.setOnClickListener {
                            onOverwriteConfirm(pupWindow, it)
                        }
                        // --- CANCELAR SEGUNDO POP-UP ---
                        pupCancel.setOnClickListener {
                            pupWindow.dismiss()
                        }
                    } else {
                        // A new name goes into the next free slot.
                        saveFavorite()
                        popupWindow.dismiss()
                    }
                }
            }


        // ----- CANCELAR POP-UP -----
        popupCancel.setOnClickListener {
            popupWindow.dismiss()
        }
        //POPUPWINDOW DATAS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.elevation = 10.0F
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val slideIn = Slide()
            slideIn.slideEdge = Gravity.TOP
            popupWindow.enterTransition = slideIn
            val slideOut = Slide()
            slideOut.slideEdge = Gravity.END
            popupWindow.exitTransition = slideOut
        }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                TransitionManager.beginDelayedTransition(binding.anchorView)
            }
        }
    }

    private lateinit var binding: ActivitySmdBinding
    private lateinit var mAdView: AdView
    /**
     * Significand table indexed by the two-digit code checked in doOnClick; index 0 and the last
     * three entries are 0.
     */
    private val resistorValues = intArrayOf(0,100,102,105,107,110,113,115,118,
        121,124,127,130,133,137,140,143,147,150,154,158,162,165,169,174,178,
        182,187,191,196,200,205,210,215,221,226,232,237,243,249,255,261,267,
        274,280,287,294,301,309,316,324,332,340,348,357,365,374,383,392,402,
        412,422,432,442,453,464,475,487,499,511,523,536,549,562,576,590,604,
        619,634,649,665,681,698,715,732,750,768,787,806,825,845,866,887,909,
        931,953,976,0,0,0)


    /**
     * The binding is inflated and set as content before findViewById looks up the banner, which
     * then loads with the shared adRequest.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySmdBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mAdView = findViewById(R.id.adView)
        mAdView.loadAd(adRequest)
    }
}
