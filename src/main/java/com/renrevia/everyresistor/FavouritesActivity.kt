/*
 * Shows the saved favourite resistors from every band-count preference file in one list sorted by
 * name, and lets the user rename an entry by tapping it and delete one by swiping, with undo.
 * loadAllFavourites reads the files, and refreshFavourites sorts the result and rebinds the
 * RecyclerView. Edits write only to the file for the item's band length, then either reload
 * everything or patch the list in place. The field matchIndex is shared state: isNameSaved sets
 * it, and later steps read it, so isNameSaved must run right before each use. A delete compacts
 * the numbered keys by shifting later entries down, and undo shifts them back up.
 */
package com.renrevia.everyresistor

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.transition.TransitionManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.renrevia.everyresistor.databinding.FavouritesBinding
import java.util.ArrayList

/**
 * Favourites are stored per band count in preference files "RN<n>fav", where n is the length of bands
 * (2 to 6). Each file keeps a "num" count and 1-based keys names<i>, values<i>, colors<i> and
 * doble<i>. The list on screen merges all files sorted by name, so a list position does not map to
 * a stored index, and entries are matched by name instead.
 */
class FavouritesActivity : AppCompatActivity(), ResistorAdapter.OnResistorClickListener, SwipeCallback.SwipeListener  {
    /**
     * refreshFavourites replaces this with a new list object on each reload, while onSwiped,
     * removeResistorAt and insertResistorAt edit it in place so list positions stay in step with
     * the adapter.
     */
    private var resistorList = ArrayList<Resistor>()
    /**
     * Built here for the initial empty list, and replaced by refreshFavourites each time the list
     * object is replaced.
     */
    private var adapter =  ResistorAdapter(resistorList, this)
    /**
     * This is the 1-based stored index last found by isNameSaved; it keeps its old value when no
     * name matches, so callers run isNameSaved just before reading it.
     */
    private var matchIndex = 0
    /**
     * Set in onCreate before refreshFavourites, which uses its recyclerView.
     */
    private lateinit var binding: FavouritesBinding


    /**
     * Scans names1 to names<num> only in the file for clickedItem's band length, so equal names
     * under other band counts are not found. On a match it records the index in matchIndex. With
     * num 0 the loop is skipped and the result is false.
     */
    private fun isNameSaved(nameR: String, clickedItem:Resistor): Boolean{
        val preferencesName   = "RN${clickedItem.bands.length}fav"
        val preferences       = getSharedPreferences(preferencesName, Context.MODE_PRIVATE)

        val numResistor = preferences.getInt("num", 0)
        if (numResistor != 0) {
            for (i in 1..numResistor) {
                val storedName = preferences.getString("names$i","")
                if(storedName==nameR){
                    matchIndex = i
                    return true
                }
            }

        }
        return false
    }

    /**
     * Handles OK on the rename popup. An empty name leaves the popup open and changes nothing. A
     * name already used by another entry in the same file opens a confirmation popup; otherwise
     * the entry is renamed in place. A name equal to the current one takes the in-place path and
     * writes back the same value.
     */
    private fun confirmEditName(popupView: View, clickedItem: Resistor, popupWindow: PopupWindow, inflater: LayoutInflater, view: View){
        val resName   = popupView.findViewById<EditText>(R.id.resName)
        val nameG = resName.text.toString()
        if(nameG.isNotEmpty()){
            // This isNameSaved call leaves matchIndex on the clashing entry, which applyRename
            // relies on if the user confirms.
            if(isNameSaved(nameG,clickedItem) && nameG!=clickedItem.name) {
                Log.d("TAG", "es fav")
                popupWindow.dismiss()
                val cancelView      = inflater.inflate(R.layout.dialog_cancel, binding.coordinatorLayout,false)
                val cancelPopup     = PopupWindow(cancelView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                cancelPopup.isFocusable = true
                // The message is the typed name followed by the delpop string.
                cancelView.findViewById<TextView>(R.id.text_cancel).text = nameG + getString(R.string.delpop)
                val buttonOk1   = cancelView.findViewById<CardView>(R.id.button_ok)
                val buttonCancel1 = cancelView.findViewById<CardView>(R.id.button_cancel)

                binding.coordinatorLayout.let {
                    cancelPopup.showAtLocation(it, Gravity.CENTER, 0, -150) }
                Log.d("TAG", "ponemos cartel")


                // OK resolves the clash through applyRename, and Cancel only closes the
                // confirmation; the rename popup was already dismissed above.
                buttonOk1.setOnClickListener {
                    applyRename(clickedItem,nameG,cancelPopup)
                }

                buttonCancel1.setOnClickListener {
                    dismissEditPopup(cancelPopup)

                }


            }else{
                // Points matchIndex at the clicked entry's own stored index, found by its current
                // name, before that slot's name is overwritten.
                isNameSaved(clickedItem.name,clickedItem)
                val preferencesName   = "RN${clickedItem.bands.length}fav"
                val preferences       = getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
                val editor            = preferences.edit()
                editor.putString("names$matchIndex", nameG)
                editor.apply()
                popupWindow.dismiss()
                // A full reload is needed because the new name can move the entry to another
                // position in the sorted list.
                refreshFavourites()
            }



        }
    }

    /**
     * Removes the entry at matchIndex, the one whose name clashes, then gives its name to the
     * clicked entry. Example: num is 4, the clash 'A' is at 2 and the clicked 'B' is at 4. Slots 2
     * and 3 take slots 3 and 4, and slot 4 gets empty strings from the absent slot 5. num becomes
     * 3, and 'B', now found at 3, is renamed 'A'.
     */
    private fun applyRename(clickedItem: Resistor,nameG: String,popupWindow: PopupWindow) {
        var preferencesName   = "RN${clickedItem.bands.length}fav"
        val preferences       = getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
        var editor            = getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit()


        val numResistor = preferences.getInt("num", 0)

        // Reads go to preferences, which still holds the values from before this editor is
        // applied, so each slot takes its successor's original data.
        for (i in matchIndex..numResistor){
            editor.putString("names$i", preferences.getString("names${i + 1}", ""))
            editor.putString("values$i", preferences.getString("values${i + 1}", ""))
            editor.putString("colors$i", preferences.getString("colors${i + 1}", ""))
            editor.putString("doble$i", preferences.getString("doble${i + 1}", ""))
        }



        editor.putInt("num", numResistor-1)
        editor.apply()
        // apply updates the in-memory preferences at once, so this lookup sees the shifted slots
        // and finds the clicked entry's new index.
        isNameSaved(clickedItem.name,clickedItem)
        preferencesName   = "RN${clickedItem.bands.length}fav"
        editor            = getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit()




        editor.putString("names$matchIndex", nameG)
        editor.apply()
        Log.d("TAG", "cambiado")
        popupWindow.dismiss()
        refreshFavourites()

    }


    /**
     * Closes the name-clash confirmation popup without changing anything.
     */
    private fun dismissEditPopup(popupWindow: PopupWindow){
        popupWindow.dismiss()

    }
    /**
     * Closes the rename popup when its Cancel is pressed.
     */
    private fun dismissDeletePopup(popupWindow: PopupWindow){
        popupWindow.dismiss()
    }

    /**
     * Undo for a swipe delete. It puts the item back at its old list position and reopens the gap
     * at its old stored index numResistor by moving later slots up one. It then writes the saved
     * fields there and restores num. Example: num was 4 and 'B' at 2 was deleted, leaving A, C, D
     * in slots 1 to 3. Slot 4 takes D and slot 3 takes C, then slot 2 gets B and num is 4 again.
     */
    private fun restoreDeletedItem(favActivity:FavouritesActivity,deletedItem:Resistor, deletedPosition: Int, preNumResistor: Int,numResistor:Int, editor: SharedPreferences.Editor, preferences: SharedPreferences,name:String,value:String,colorCode:String,bands:String, view: View?) {
        favActivity.insertResistorAt(deletedItem, deletedPosition)
        // Clears the empty-list message that onSwiped may have shown.
        favActivity.findViewById<TextView>(R.id.nofav).text = ""
        // Reads come from the stored state left by the delete, so each slot i takes the entry now
        // at i-1.
        for (i in preNumResistor downTo numResistor+1) {
            editor.putString("names$i", preferences.getString("names${i - 1}", ""))
            editor.putString("values$i", preferences.getString("values${i - 1}", ""))
            editor.putString("colors$i", preferences.getString("colors${i - 1}", ""))
            editor.putString("doble$i", preferences.getString("doble${i - 1}", ""))
        }
        editor.putInt("num", preNumResistor)
        editor.putString("names$numResistor", name)
        editor.putString("values$numResistor", value)
        editor.putString("colors$numResistor", colorCode)
        // The item's bands string is stored under the doble key.
        editor.putString("doble$numResistor", bands)
        editor.apply()


    }

    /**
     * Reads every favourite from the files for band lengths 2 to 6, ordered by band count and then
     * by stored index; sorting by name is left to refreshFavourites.
     */
    private fun loadAllFavourites(): ArrayList<Resistor> {

        val temporalListR = ArrayList<Resistor>()
        var resistor: Resistor
        var nameFav: String
        var valueFav: String
        var colorFav: String
        var doble: String


        // Reads the files for bands lengths 2 to 6 in turn; a file with num 0 adds nothing.
        var bandCount = 2
        while(bandCount<=6) {


            val pref = "RN${bandCount}fav"

            val preferences = getSharedPreferences(pref, Context.MODE_PRIVATE)
            val count = preferences.getInt("num", 0)


            if (count != 0) {
                for (i in 1..count) {



                    colorFav = preferences.getString("colors$i", "")!!
                    doble = preferences.getString("doble$i", "")!!
                    valueFav = preferences.getString("values$i", "")!!
                    nameFav = preferences.getString("names$i", "")!!

               // The band count picks the drawables. Count 2 uses resistorsmd with every band slot
               // trans. Counts 3 to 6 use resistor, with r1 up to r<count-1> shown, the rest
               // trans, and r6 in the last slot.
               resistor = when(bandCount){

                    2-> {
                        Resistor(
                            R.drawable.resistorsmd, R.drawable.trans, R.drawable.trans,
                            R.drawable.trans, R.drawable.trans, R.drawable.trans, R.drawable.trans, nameFav, valueFav, colorFav, doble)
                    }
                    3-> {
                        Resistor(
                            R.drawable.resistor, R.drawable.r1, R.drawable.r2,
                            R.drawable.trans, R.drawable.trans, R.drawable.trans, R.drawable.r6, nameFav, valueFav, colorFav, doble)
                    }
                    4-> {
                        Resistor(
                            R.drawable.resistor, R.drawable.r1, R.drawable.r2,
                            R.drawable.r3, R.drawable.trans, R.drawable.trans, R.drawable.r6, nameFav, valueFav, colorFav, doble)                    }
                5-> {
                    Resistor(
                        R.drawable.resistor, R.drawable.r1, R.drawable.r2,
                        R.drawable.r3, R.drawable.r4, R.drawable.trans, R.drawable.r6, nameFav, valueFav, colorFav, doble)
                }

                    else     -> Resistor(
                    R.drawable.resistor, R.drawable.r1, R.drawable.r2,
                    R.drawable.r3, R.drawable.r4, R.drawable.r5, R.drawable.r6, nameFav, valueFav, colorFav, doble
                )
                }


                temporalListR.add(resistor)
                }
            }
            bandCount += 1
        }

        return temporalListR

    }


    /**
     * resistorList is replaced with a new list rather than refilled, so a new adapter is made for
     * it. The sort uses String.compareTo, which is case-sensitive, so for example 'Zeta' comes
     * before 'alpha'.
     */
    private fun refreshFavourites() {
        resistorList.clear()
        resistorList = loadAllFavourites()
        adapter = ResistorAdapter(resistorList,this)
        resistorList.sortWith { x1, x2 ->
            x1.name.compareTo(x2.name)
        }

        adapter.notifyDataSetChanged()
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.setHasFixedSize(true)
    }

    /**
     * Positions here are positions in the sorted list, not stored indexes.
     */
    private fun removeResistorAt(position : Int){

        resistorList.removeAt(position)

        adapter.notifyItemRemoved(position)

    }

    /**
     * Used by undo; notifyItemInserted adds the row back without a full reload.
     */
    private fun insertResistorAt(resistor: Resistor, position: Int) {

        resistorList.add(position, resistor)
        adapter.notifyItemInserted(position)

    }





    /**
     * Deletes the swiped favourite. It finds the stored index by scanning names from 1 for the
     * first equal name, shifts the later slots down, then removes the row and offers undo.
     * Example: num is 3 and 'B' is at 2. Slot 2 takes slot 3, slot 3 gets empty strings from the
     * absent slot 4, and num becomes 2.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        if (viewHolder is ResistorAdapter.ResistorViewHolder) {


            val name     = resistorList[viewHolder.adapterPosition].name
            val value    = resistorList[viewHolder.adapterPosition].value
            val colorCode = resistorList[viewHolder.adapterPosition].colorCode
            val bands    = resistorList[viewHolder.adapterPosition].bands
            val preferencesName   = "RN${bands.length}fav"
            val preferences       = getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
            val editor            = getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit()
            // This is the count before the delete, which the undo needs to restore num.
            val preNumResistor = preferences.getInt("num", 0)
            var found = false
            var numResistor = 0

            while(!found) {
                numResistor += 1
                val storedName = preferences.getString("names$numResistor","")
                if(storedName==name){
                    found = true


                }
            }
            // Reads see the values from before this editor is applied, so the order of the copies
            // does not affect the result.
            for (i in numResistor..preNumResistor) {
                editor.putString("names$i", preferences.getString("names${i + 1}", ""))
                editor.putString("values$i", preferences.getString("values${i + 1}", ""))
                editor.putString("colors$i", preferences.getString("colors${i + 1}", ""))
                editor.putString("doble$i", preferences.getString("doble${i + 1}", ""))
            }




            editor.putInt("num", preNumResistor-1)
            editor.apply()


            // Captured before removal so undo can reinsert the same object at the same position.
            val deletedItem     = resistorList[viewHolder.adapterPosition]
            val deletedPosition = viewHolder.adapterPosition
            removeResistorAt(viewHolder.adapterPosition)

            val snackbar = Snackbar.make(binding.coordinatorLayout, "$name ${getString(R.string.delres)}", Snackbar.LENGTH_LONG)
            // The undo closure captures the stored index and the pre-delete count, so it assumes
            // the file has not changed since this swipe.
            snackbar.setAction("UNDO") { view -> this@FavouritesActivity.restoreDeletedItem(this@FavouritesActivity, deletedItem, deletedPosition, preNumResistor,numResistor,editor,preferences,name,value,colorCode,bands, view)}

            // Shows the no-favourites message once the last row is gone.
            if(adapter.itemCount==0){
                findViewById<TextView>(R.id.nofav).setText(R.string.infofav)
            }
            snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            snackbar.show()


        }

    }

    /**
     * Opens the rename popup for the tapped row. Its OK goes to confirmEditName, and its Cancel
     * just closes it.
     */
    override fun onResistorClick(position: Int) {
        val clickedItem = resistorList[position]
        val inflater    = this.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView  = inflater.inflate(R.layout.dialog_fav,binding.coordinatorLayout,false)
        val width       = LinearLayout.LayoutParams.MATCH_PARENT
        val height      = LinearLayout.LayoutParams.WRAP_CONTENT
        //Rename layout


        val popupWindow = PopupWindow(popupView, width, height)
        popupWindow.isFocusable = true


        val buttonOk    = popupView.findViewById<CardView>(R.id.button_ok)
        val buttonCancel= popupView.findViewById<CardView>(R.id.button_cancel)

        buttonOk.setOnClickListener{x->confirmEditName(popupView, clickedItem,popupWindow,inflater,x)}

        buttonCancel.setOnClickListener{dismissDeletePopup(popupWindow)}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android version is lollipop or higher
            popupWindow.elevation = 10.0F
        }
        // On API 23 and up the popup slides in from the top edge and out toward the end edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val slideIn = Slide()
            slideIn.slideEdge = Gravity.TOP
            popupWindow.enterTransition = slideIn

            val slideOut = Slide()
            slideOut.slideEdge = Gravity.END
            popupWindow.exitTransition = slideOut
        }
        // Shown once its elevation and transitions are set, so the enter slide plays. The -150
        // offset moves the popup up from the centre of coordinatorLayout.
        popupWindow.showAtLocation(binding.coordinatorLayout, Gravity.CENTER, 0, -150)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(binding.coordinatorLayout)
        }
        // Rebinds the tapped row.
        adapter.notifyItemChanged(position)



    }


    /**
     * binding must be set before refreshFavourites, which fills its recyclerView. Swipes reach
     * onSwiped through SwipeCallback, with this activity as its listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

                super.onCreate(savedInstanceState)
                binding = FavouritesBinding.inflate(layoutInflater)
                setContentView(binding.root)

                refreshFavourites()


                val swipeCallback = SwipeCallback(0,ItemTouchHelper.RIGHT,this)
                val itemTouchHelper =  ItemTouchHelper(swipeCallback)
                itemTouchHelper.attachToRecyclerView(binding.recyclerView)
                // This covers only the first load; later deletes and undos update the message in
                // onSwiped and restoreDeletedItem.
                if(adapter.itemCount==0){
                    findViewById<TextView>(R.id.nofav).setText(R.string.infofav)
                }


            }



}
