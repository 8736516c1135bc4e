package com.renrevia.everyresistor

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity(), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        MobileAds.initialize(this) {} // setup AdMob
        val card3=findViewById<CardView>(R.id.b3)
        val card4=findViewById<CardView>(R.id.b4)
        val card5=findViewById<CardView>(R.id.b5)
        val card6=findViewById<CardView>(R.id.b6)
        val cardSmd=findViewById<CardView>(R.id.bs)
        val cardFav=findViewById<CardView>(R.id.bf)

        // Each card passes itself to onClick, where its tag picks the screen.
        card3.setOnClickListener { this.onClick(card3) }
        card4.setOnClickListener { this.onClick(card4) }
        card5.setOnClickListener { this.onClick(card5) }
        card6.setOnClickListener { this.onClick(card6) }
        cardSmd.setOnClickListener { this.onClick(cardSmd) }
        cardFav.setOnClickListener { this.onClick(cardFav) }
    }

    /**
     * The tag must be a non-empty String; a missing or non-String tag throws.
     */
    override fun onClick(v: View) {
        val i: Int = (v.tag as String)[0] - '0'     //first digit of the tag: number of bands, 7 for SMD, otherwise favourites

    // First characters 3 to 6 open ActivityBands with that count under "bands".
    if(3<=i&&i<=6){
        val  intent= Intent(this, ActivityBands::class.java)//Intent for open an Activity
        val  bundle= Bundle()//We need a Bundle for Intent
        bundle.putInt("bands",i)//Bands is the number of bands
        intent.putExtras(bundle)

        //goes to the activityBands:
        setTransition(intent)
    }else if(i==7){
        val  intent= Intent(this, ActivitySmd::class.java)//Intent for open an Activity
        setTransition(intent)
    }else{
        // Any other first character, including a non-digit, opens the favourites.
        val  intent= Intent(this, FavouritesActivity::class.java)//Intent for open an Activity
        setTransition(intent)        }
    }

    private fun setTransition(intent: Intent) {
        intent.flags=Intent.FLAG_ACTIVITY_SINGLE_TOP//reuse the activity if it is already on top
        startActivity(intent)
    }
}
