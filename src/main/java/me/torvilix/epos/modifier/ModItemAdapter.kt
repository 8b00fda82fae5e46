/*
 * Shows one modifier group's items as tappable coloured labels, each with a badge counting how
 * often that item has been chosen. setModItem supplies the list, and setPLU calls it on the shared
 * ModDialog.itemAdapter before refreshing that adapter. Each bind looks up the item's PLU through
 * DataSource to get its description. A tap goes to the ModifierManager singleton, which holds the
 * counts, and then every row is rebound so that each badge reads the new count.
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
import me.torvilix.epos.data.DataSource
import me.torvilix.epos.data.ModItem
import me.torvilix.epos.data.PLU
import me.torvilix.epos.ePOSApplication
import me.torvilix.epos.ui.UIUtils
import me.torvilix.epos.ui.activity.ModDialog

/**
 * When type is 0, each label uses the item's own text color; any other value forces black text.
 */
class ModItemAdapter(private val type: Int) : RecyclerView.Adapter<ModItemAdapter.MyHolder>() {
    val TAG = "WSWS"
    var datas: List<ModItem> = ArrayList<ModItem>()
    fun setModItem(_datas: List<ModItem>) {
        try {
            datas = _datas
        }catch (e:Exception){

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = View.inflate(ePOSApplication.currentActivity, R.layout.view_mod_item, null)

        return MyHolder(view)
    }

    /**
     * Acts on the adapter held by ModDialog rather than on this instance, so the new items only
     * appear if that adapter is the one attached to the list.
     */
    fun setPLU(mods: List<ModItem>) {
        ModDialog.itemAdapter.setModItem(mods)
        ModDialog.itemAdapter.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

        val item = datas[position]
        try {
            val item1: PLU = DataSource.getItem(item.itemID)
            holder.tvName.text = item1.itemDesc
            holder.tvName.setOnClickListener{
                // Rebinding every row after the add refreshes this row's badge from getCount.
                ModifierManager.getInstance().addItem(item)
                notifyDataSetChanged()
            }
            val count = ModifierManager.getInstance().getCount(item)

            // A count of 0 must hide the badge, because a recycled holder may still show the count
            // of the item it held before.
            if (count > 0) {
                holder.vgBadge.visibility = View.VISIBLE
                holder.tvCount.text = count.toString()
            } else {
                holder.vgBadge.visibility = View.GONE
            }

        } catch (e: Exception) {
            // unknown item: show its id instead of the description
            holder.tvName.text = item.itemID.toString()
            // Clearing the listener stops a recycled holder from adding an item it no longer
            // shows.
            holder.tvName.setOnClickListener(null)
            holder.vgBadge.visibility = View.GONE
        }

        // This runs for both known and unknown items, so both get the item's color.
        setBackground(holder.tvName, UIUtils.getColor(item.color))

        if (type == 0){
            holder.tvName.setTextColor(UIUtils.getColor(item.textColor))
        }else{
            holder.tvName.setTextColor(Color.BLACK)
        }
    }


    // light grey while pressed, the given color otherwise
    fun setBackground(btn: View, color: Int) {
        // Key passed along with the color, e.g. Color.YELLOW (-256) gives "COLOR@-256".
        val str = "COLOR@$color"
        val states = StateListDrawable()

        // StateListDrawable uses the first entry whose states match, and an empty state set
        // matches every state, so the pressed entry has to be added first.
        states.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(Color.LTGRAY))
        states.addState(intArrayOf(), UIUtils.getOrgColorDrawable(str, color))
        btn.setBackground(states)

    }

    override fun getItemCount(): Int {
        return datas.size
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView
        val vgBadge: ViewGroup
        val tvCount: TextView

        init {
            // Each cast throws if the layout lacks the id or holds a different view type there.
            tvName = itemView.findViewById(R.id.tvName) as TextView
            vgBadge = itemView.findViewById(R.id.vgBadge) as ViewGroup
            tvCount = itemView.findViewById(R.id.tvCount) as TextView
        }
    }


}
