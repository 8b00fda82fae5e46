/*
 * Shows the order held in ModifierManager's current state. Row 0 is the current order item, and
 * the rows after it come from the order's orderitems. Each bind reads that state afresh, so after
 * the manager changes it the adapter only needs a refresh. Tapping a name opens or closes that
 * row's function bar. The delete button and the mod button both hand the row's item back to
 * ModifierManager.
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

class OrderItemListAdapter : RecyclerView.Adapter<OrderItemListAdapter.MyHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = View.inflate(ePOSApplication.currentActivity, R.layout.view_orderitem_line, null)

        return MyHolder(view)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val items = ModifierManager.getInstance().getCurrentState().order.orderitems
        val oi = ModifierManager.getInstance().getCurrentState().oi
        var target: Orderitem
        // Every optional part is reset first, since a recycled holder keeps whatever its previous
        // row set.
        holder.vgFunction.visibility = View.GONE
        holder.vgMod.visibility = View.GONE
        holder.btnMod.visibility = View.INVISIBLE
        // row 0 is the current item, the rest are the order's items
        if (position ==0){
            target = oi
            // Only row 0 shows a quantity, cut to a whole number, e.g. 2.0 shows as "2".
            holder.tvQty.text = target.qty.toInt().toString()
        }else{
            // Row n shows orderitems[n - 1].
            target = items[position - 1]
            holder.tvQty.text = ""
        }

        // A null or nonzero modifier level marks a modifier line, which is indented with "  * ";
        // only level 0 shows the plain name.
        if (target.modifierLevel == null || target.modifierLevel.toLong() != 0L)
            holder.tvName.text = "  * " + target.name
        else
            holder.tvName.text = target.name
        // A total of zero or less shows blank rather than a formatted amount.
        if (target.linetotal > 0.0)
            holder.tvLineTotal.text = ePOSApplication.currency.getDF().format(target.linetotal)
        else
            holder.tvLineTotal.text = ""

        // The mod button shows only for level 0 or 1; null or deeper levels hide it.
        if (target.modifierLevel == null || target.modifierLevel > 1){
            holder.btnMod.visibility = View.INVISIBLE
        }else{
            holder.btnMod.visibility = View.VISIBLE
        }

        holder.tvName.setOnClickListener(View.OnClickListener {
            // Row 0 never opens a function bar.
            if (position ==0){
                return@OnClickListener
            }
            if (holder.vgFunction.visibility == View.VISIBLE){
                holder.vgFunction.visibility = View.GONE
            }else{
                holder.vgFunction.visibility = View.VISIBLE
            }

        })

        // In add mode no row offers delete.
        if(ModifierManager.ADD_MODE){
            holder.btnDelete.visibility = View.INVISIBLE
        }else{
            holder.btnDelete.visibility = View.VISIBLE
        }

        // target is captured at bind time, so the listener acts on the item this holder showed
        // when it was last bound.
        holder.btnDelete.setOnClickListener(View.OnClickListener {
            ModifierManager.getInstance().deleteOI(target)
        })
        holder.btnMod.setOnClickListener(View.OnClickListener {
            ModifierManager.getInstance().checkTextMod(target)
        })
        val orderitems = ModifierManager.getInstance().getCurrentState().order.orderitems
        // The sub-item summary appears only on order rows, only while the manager is at level 1,
        // and only when the item has sub items among orderitems.
        if (position >0 && ModifierManager.getInstance().getLevel() ==1 && target.getSubitem(orderitems).size > 0){
            holder.vgMod.visibility = View.VISIBLE
            holder.tvMods.text = "  > " + ModifierManager.getInstance().getTextMods(orderitems)
        }

    }

    override fun getItemCount(): Int {
        // One extra row is added for the current item in row 0.
        return ModifierManager.getInstance().buildTree().size +1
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
