package me.torvilix.epos.data

/**
 * Groups order lines into trees: each top-level line (modifierLevel 0) gets its modifiers in
 * `items`, and each modifier its own sub-modifiers, taken from the lines of the whole order.
 */
object OIUtils {

    /**
     * Returns the top-level lines of [selected], each with `items` filled (two levels deep) from
     * [all], matched by parent_index.
     */
    fun processAllItem(selected: List<Orderitem>, all: List<Orderitem>): List<Orderitem> {
        val tops = ArrayList<Orderitem>()
        for (oi in selected) {
            if (oi.modifierLevel != 0L) continue
            oi.items = oi.getSubitem(all)
            for (sub in oi.items) {
                sub.items = sub.getSubitem(all)
            }
            tops.add(oi)
        }
        return tops
    }
}
