/*
 * Shows a list of Resistor items in a RecyclerView, inflating resistor_item rows and filling each
 * with the item's images, name, value and color code. A tap on a row is passed to the listener as
 * its adapter position, so the caller looks the item up in its own list. When a row is bound, the
 * length of bands decides its form. A two-character bands value shows colorCode as text. Any other
 * length splits colorCode into per-band values, which colorForDigit turns into color filters on
 * the six band images.
 */
package com.renrevia.everyresistor

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ResistorAdapter(
    private val resistors: List<Resistor>,
    private val listener: OnResistorClickListener

) : RecyclerView.Adapter<ResistorAdapter.ResistorViewHolder>() {

    /**
     * Receives only the adapter position of the tapped row, which the caller resolves against the
     * list it gave the adapter.
     */
    interface OnResistorClickListener {
        fun onResistorClick(position: Int)
    }

    inner class ResistorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val foregroundLayout: LinearLayout = itemView.findViewById(R.id.view_foreground)

        val givenImage: ImageView = itemView.findViewById(R.id.resGiven)
        val band1Image: ImageView = itemView.findViewById(R.id.rb1)
        val band2Image: ImageView = itemView.findViewById(R.id.rb2)
        val band3Image: ImageView = itemView.findViewById(R.id.rb3)
        val band4Image: ImageView = itemView.findViewById(R.id.rb4)
        val band5Image: ImageView = itemView.findViewById(R.id.rb5)
        val band6Image: ImageView = itemView.findViewById(R.id.rb6)

        val nameView: TextView = itemView.findViewById(R.id.nameGiven)

        val valueView: TextView = itemView.findViewById(R.id.valueGiven)
        val codeView: TextView = itemView.findViewById(R.id.codeGiven)

        /**
         * Registering in init wires each holder once, at creation, so recycled holders keep the
         * same listener.
         */
        init {
            // Add click listener
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // adapterPosition is NO_POSITION when the row's item has been removed or a layout
            // update is pending, and the check below drops such taps.
            val position = adapterPosition
            // Check if the position is valid
            if (position != RecyclerView.NO_POSITION) {
                // Call the listener's onResistorClick method
                listener.onResistorClick(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResistorViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.resistor_item, parent, false)
        return ResistorViewHolder(view)
    }

    override fun getItemCount() = resistors.size

    /**
     * Visibility is set in both branches because holders are reused. A row hidden for a
     * two-character item would otherwise stay hidden when it is bound to another item.
     */
    override fun onBindViewHolder(holder: ResistorViewHolder, position: Int) {
        val resistor = resistors[position]
        val bandName = resistor.bands
        val bandCode = resistor.colorCode


        // Only the length of bands picks the branch; its characters steer the parsing in the else
        // branch.
        val bandCount = bandName.length

        holder.givenImage.setImageResource(resistor.givenImage)
        holder.band1Image.setImageResource(resistor.band1Image)
        holder.band2Image.setImageResource(resistor.band2Image)
        holder.band3Image.setImageResource(resistor.band3Image)
        holder.band4Image.setImageResource(resistor.band4Image)
        holder.band5Image.setImageResource(resistor.band5Image)
        holder.band6Image.setImageResource(resistor.band6Image)

        // Bind text and images
        holder.nameView.text = resistor.name
        holder.valueView.text = resistor.value

        holder.codeView.text = resistor.colorCode


        if (bandCount == 2) {
            // Two-character band layouts show the code as text and hide every band image
            holder.codeView.visibility = View.VISIBLE
            holder.band1Image.visibility = View.GONE
            holder.band2Image.visibility = View.GONE
            holder.band3Image.visibility = View.GONE
            holder.band4Image.visibility = View.GONE
            holder.band5Image.visibility = View.GONE
            holder.band6Image.visibility = View.GONE

            holder.codeView.text = bandCode
        } else {
            holder.codeView.visibility = View.GONE
            holder.band1Image.visibility = View.VISIBLE
            holder.band2Image.visibility = View.VISIBLE
            holder.band3Image.visibility = View.VISIBLE
            holder.band4Image.visibility = View.VISIBLE
            holder.band5Image.visibility = View.VISIBLE
            holder.band6Image.visibility = View.VISIBLE
            // A band that receives no code characters keeps this empty string, which colorForDigit
            // sends to its fallback.
            var band1Color = ""
            var band2Color = ""
            var band3Color = ""
            var band4Color = ""
            var band5Color = ""

            // A '1' in the band layout marks a band whose code takes two characters
            var idx = 0 // colorCode index
            // The last character of bands is never read, and whatever colorCode holds after the
            // loop becomes band 6. For example, bands "00100" with code "471052" gives band1 "4",
            // band2 "7", band3 "10", band4 "0", band5 empty and band6 "2". colorCode must be long
            // enough for every index read here, or the lookup throws.
            for (x in 0 until bandCount - 1) {
                if (bandName[x] == '1') {
                    // A '1' at position 0 or 1 matches no branch, so its two characters are
                    // skipped and that band stays empty.
                    when (x) {
                        2 -> band3Color = "$band3Color${bandCode[idx]}${bandCode[idx + 1]}"
                        3 -> band4Color = "$band4Color${bandCode[idx]}${bandCode[idx + 1]}"
                        4 -> band5Color = "$band5Color${bandCode[idx]}${bandCode[idx + 1]}"
                    }
                    // A '1' always consumes two code characters, stored at position 2 (the
                    // multiplier of 4 bands), 3 or 4.
                    idx += 2
                } else {
                    when (x) {
                        0 -> band1Color = "$band1Color${bandCode[idx]}"
                        1 -> band2Color = "$band2Color${bandCode[idx]}"
                        2 -> band3Color = "$band3Color${bandCode[idx]}"
                        3 -> band4Color = "$band4Color${bandCode[idx]}"
                        4 -> band5Color = "$band5Color${bandCode[idx]}"
                    }
                    idx++
                }
            }

            // When the loop has used every character, substring returns an empty string. A bands
            // value of length 0 or 1 skips the loop and hands the whole code to band 6.
            val band6Color = bandCode.substring(idx) // Last band

            // Apply colors to the appropriate bands
            holder.band1Image.setImageResource(resistor.band1Image)
            // The tint is recomputed on every bind, so a recycled row never keeps the previous
            // item's band colors.
            holder.band1Image.setColorFilter(Color.parseColor(colorForDigit(band1Color)))

            holder.band2Image.setImageResource(resistor.band2Image)
            holder.band2Image.setColorFilter(Color.parseColor(colorForDigit(band2Color)))

            holder.band3Image.setImageResource(resistor.band3Image)
            holder.band3Image.setColorFilter(Color.parseColor(colorForDigit(band3Color)))

            holder.band4Image.setImageResource(resistor.band4Image)
            holder.band4Image.setColorFilter(Color.parseColor((colorForDigit(band4Color))))

            holder.band5Image.setImageResource(resistor.band5Image)
            holder.band5Image.setColorFilter(Color.parseColor((colorForDigit(band5Color))))

            holder.band6Image.setImageResource(resistor.band6Image)
            holder.band6Image.setColorFilter(Color.parseColor((colorForDigit(band6Color))))
        }
    }

    /**
     * Maps band values "0" through "12" to opaque #AARRGGBB strings that Color.parseColor accepts.
     * Any other string, including the empty one left for unset bands, falls back to the same value
     * as "0".
     */
    private fun colorForDigit(b: String): String {
        return when (b) {
            "0" -> "#ff000000"
            "1" -> "#ff8b4513"
            "2" -> "#ffff0000"
            "3" -> "#ffffa500"
            "4" -> "#ffffff00"
            "5" -> "#ff00ff00"
            "6" -> "#ff0f0fff"
            "7" -> "#ff800080"
            "8" -> "#ff808080"
            "9" -> "#ffffffff"
            "10" -> "#ffffd700"//gold
            "11" -> "#ffc0c0c0"//silver
            "12" -> "#ffffc0cb"
            else -> "#ff000000"

        }
    }
}
