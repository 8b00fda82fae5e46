/*
 * Shows one order item, coi, followed by its sub items, with a per-row delete button that goes to
 * AutoModManager. coi has to be set before the adapter is refreshed; until then it is a new empty
 * Orderitem. Each bind and count reads coi.getSubitem() again, so changes to coi's sub items
 * appear after a refresh. Tapping a name toggles that row's function bar, except on row 0.
 */
package me.torvilix.epos.modifier

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import me.torvilix.epos.R
import me.torvilix.epos.data.Orderitem
import me.torvilix.epos.ePOSApplication
import me.torvilix.epos.ui.automenu.AutoModManager

class OrderItemModListAdapter : RecyclerView.Adapter<OrderItemModListAdapter.MyHolder>() {
    /**
     * Starts as a new empty Orderitem rather than null.
     */
    var coi: Orderitem = Orderitem()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = View.inflate(ePOSApplication.currentActivity, R.layout.view_orderitem_mod_line, null)

        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val items = coi.getSubitem()
        var target: Orderitem
        // Hidden parts are reset first because holders are recycled between rows.
        holder.vgFunction.visibility = View.GONE
        holder.vgMod.visibility = View.GONE
        holder.btnMod.visibility = View.INVISIBLE
        // row 0 is the item itself, the rest are its sub items
        if (position ==0){
            target = coi
            // Only row 0 shows a quantity, cut to a whole number, e.g. 1.0 shows as "1".
            holder.tvQty.text = target.qty.toInt().toString()

        }else{
            // Row n shows sub item n - 1.
            target = items.get(position - 1)
            holder.tvQty.text = ""
        }

        // A null or nonzero level is indented with "  * "; level 0 shows the plain name.
        if (target.modifierLevel == null || target.modifierLevel.toLong() != 0L)
            holder.tvName.text = "  * " + target.name
        else
            holder.tvName.text = target.name
        // A total of zero or less shows blank.
        if (target.linetotal > 0.0)
            holder.tvLineTotal.text = ePOSApplication.currency.getDF().format(target.linetotal)
        else
            holder.tvLineTotal.text = ""

        if (target.modifierLevel != null && target.modifierLevel > 1){
            holder.btnMod.visibility = View.INVISIBLE
        }else{
            holder.btnMod.visibility = View.VISIBLE
        }

        holder.tvName.setOnClickListener(View.OnClickListener {
            if (position ==0){
                return@OnClickListener
            }
            if (holder.vgFunction.visibility == View.VISIBLE){
                holder.vgFunction.visibility = View.GONE
            }else{
                holder.vgFunction.visibility = View.VISIBLE
            }

        })

        // Delete is hidden in ModifierManager's add mode, and also in AutoModManager's change mode
        // even when not adding.
        if(ModifierManager.ADD_MODE){
            holder.btnDelete.visibility = View.INVISIBLE
        }else{
            holder.btnDelete.visibility = View.VISIBLE
            if (AutoModManager.CHANGE_MODE){
                holder.btnDelete.visibility = View.INVISIBLE
            }
        }
        holder.btnMod.visibility = View.INVISIBLE

        holder.btnDelete.setOnClickListener(View.OnClickListener {
            // Deletion goes through AutoModManager, using the item captured when the row was
            // bound.
            AutoModManager.getInstance().deleteOI(target)
        })


    }

    override fun getItemCount(): Int {
        // One row for coi plus one per sub item, e.g. two sub items give 3 rows.
        return coi.getSubitem().size + 1
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView
        val tvQty: TextView
        val tvLineTotal: TextView
        val vgFunction: ViewGroup
        val btnDelete: Button
        val btnMod: Button

        val vgMod: ViewGroup
        val tvMods: TextView

        init {
            tvName = itemView.findViewById(R.id.tvItemName) as TextView
            tvQty = itemView.findViewById(R.id.tvQty) as TextView
            tvLineTotal = itemView.findViewById(R.id.tvAmount) as TextView
            vgFunction = itemView.findViewById(R.id.vgFunction) as ViewGroup
            btnDelete = itemView.findViewById(R.id.btnDelete) as Button
            btnMod = itemView.findViewById(R.id.btnMod) as Button

            vgMod = itemView.findViewById(R.id.vgMods) as ViewGroup
            tvMods = itemView.findViewById(R.id.tvMods) as TextView
        }
    }
}
