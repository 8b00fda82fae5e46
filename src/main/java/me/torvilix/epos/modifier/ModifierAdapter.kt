/*
 * Lists modifier groups as labels and keeps one group selected, highlighted in yellow. A tap on a
 * group passes its items to ModifierManager.showModItem. setMod loads the groups and selects the
 * first one. Each tap changes selectedID and rebinds all rows, which clears the old highlight.
 */
package me.torvilix.epos.modifier

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import me.torvilix.epos.R
import me.torvilix.epos.data.Mod
import me.torvilix.epos.data.ModItem
import me.torvilix.epos.ePOSApplication
import me.torvilix.epos.ui.UIUtils

/**
 * type only matters for unselected groups: 0 uses the group's own text color, anything else black.
 */
class ModifierAdapter(private val type: Int) : RecyclerView.Adapter<ModifierAdapter.MyHolder>() {
    val TAG = "WSWS"
    var datas: List<Mod> = ArrayList<Mod>()
    var selectedID: Long = 0
    /**
     * An empty list makes _datas[0] throw before datas is assigned, and the catch then leaves both
     * datas and selectedID as they were.
     */
    fun setMod(_datas: List<Mod>) {
        try {
            // the first group starts out selected
            selectedID = _datas[0].id
            datas = _datas
        }catch (e:Exception){

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = View.inflate(ePOSApplication.currentActivity, R.layout.view_mod_cat, null)

        return MyHolder(view)
    }

    fun setModItem(mods: List<ModItem>) {
        ModifierManager.getInstance().showModItem(mods)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

        val mod = datas[position]
        holder.tvName.text = mod.name + " >>"
        holder.tvName.setOnClickListener{
            // Setting the id before notifyDataSetChanged is what moves the yellow highlight on
            // rebind.
            selectedID = mod.id
            val modItems = mod.modItems
            setModItem(modItems)
            notifyDataSetChanged()
        }
        // A selected group ignores its own colors and type; for example, a group whose textColor
        // is white still shows black on yellow while selected.
        if (mod.id == selectedID){
            setBackground(holder.tvName, Color.YELLOW)
            holder.tvName.setTextColor(Color.BLACK)
        }else {
            setBackground(holder.tvName, UIUtils.getColor(mod.color))
            if (type == 0){
                holder.tvName.setTextColor(UIUtils.getColor(mod.textColor))
            }else{
                holder.tvName.setTextColor(Color.BLACK)
            }
        }

    }

    // light grey while pressed, the given color otherwise
    fun setBackground(btn: View, color: Int) {
        val str = "COLOR@$color"
        val states = StateListDrawable()

        // The pressed entry goes first because the empty state set matches everything and would
        // otherwise always win.
        states.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(Color.LTGRAY))
        states.addState(intArrayOf(), UIUtils.getOrgColorDrawable(str, color))
        btn.setBackground(states)

    }

    override fun getItemCount(): Int {
        return datas.size
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView

        init {
            tvName = itemView.findViewById(R.id.tvName) as TextView
        }
    }


}
