package me.torvilix.epos.service.db.callable

import me.torvilix.epos.data.Order
import me.torvilix.epos.data.Orderitem
import me.torvilix.epos.db.DAO
import me.torvilix.epos.service.db.DBServiceType
import me.torvilix.epos.service.db.IDBCallable
import me.torvilix.epos.table.data.TransferItems

/**
 * Moves items (with their sub items) to another order: each row is written again under the new
 * order, with the indexes TableManager.transferItems gave them. Returns the number of rows.
 */
class OrderItemTransferUpdater : IDBCallable<TransferItems, Long> {
    private var ti: TransferItems? = null

    override fun getType(): DBServiceType = DBServiceType.UPDATE_ORDERITEM_TRANSFER

    override fun setInput(input: TransferItems) {
        ti = input
    }

    override fun call(): Long {
        val t = ti!!
        val order = DAO.getInstance().getDao(Order::class.java).queryForId(t.newOrderID) as Order
        var count = 0L
        fun save(item: Orderitem) {
            item.order = order
            DAO.getInstance().getDao(Orderitem::class.java).createOrUpdate(item)
            count++
            item.items?.forEach { save(it) }
        }
        t.items.forEach { save(it) }
        return count
    }
}
