/*
 * Shows a fixed row of prefix labels in a RecyclerView with single selection and mirrors the
 * chosen label into ModifierManager.prefix. The index in selected, -1 for none, decides each row's
 * colors at bind time. Taps and resetPrefix change selected and the shared prefix together, then
 * rebind every row.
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
import me.torvilix.epos.ePOSApplication
import me.torvilix.epos.ui.UIUtils

class PrefixAdapter: RecyclerView.Adapter<PrefixAdapter.MyHolder>() {
    /**
     * Labels shown one per row; getItemCount follows this array's size.
     */
    var datas = arrayOf("走", "轉", "多", "少", "加")
    /**
     * Index into datas of the highlighted label; -1 matches no position, so every row is drawn
     * white.
     */
    var selected = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrefixAdapter.MyHolder {
        val v = View.inflate(ePOSApplication.currentActivity, R.layout.view_mod_item, null)
        return MyHolder(v)
    }

    fun resetPrefix(){
        selected = -1
        ModifierManager.prefix = ""
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PrefixAdapter.MyHolder, position: Int) {
        val s = datas[position]
        holder.tvName.text = s
        if (position == selected){
            setBackground(holder.tvName, Color.GRAY)
            holder.tvName.setTextColor(Color.WHITE)
        }else{
            setBackground(holder.tvName, Color.WHITE)
            holder.tvName.setTextColor(Color.BLACK)
        }
        // Tapping the selected prefix clears it, otherwise it becomes the active prefix
        holder.tvName.setOnClickListener {
            if (selected == position) {
                selected = -1
                ModifierManager.prefix = ""
            } else {
                selected = position
                ModifierManager.prefix = s
            }
            // A full rebind is needed so the previously selected row also loses its gray
            // highlight.
            notifyDataSetChanged()
        }
    }

    /**
     * StateListDrawable uses the first matching state, so the empty catch-all set must be added
     * after the pressed state or pressed would never show light gray.
     */
    fun setBackground(btn: View, color:Int){
        val orgColor = "COLOR@" + color
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(Color.LTGRAY))
        drawable.addState(intArrayOf(), UIUtils.getOrgColorDrawable(orgColor, color))
        btn.background = drawable
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    class MyHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val tvName = itemView.findViewById<TextView>(R.id.tvName)!!
    }


}
