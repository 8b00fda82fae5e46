package me.torvilix.epos.service.db.callable

import me.torvilix.epos.OrderManager
import me.torvilix.epos.data.Order
import me.torvilix.epos.data.Orderitem
import me.torvilix.epos.db.DAO
import me.torvilix.epos.ePOSApplication
import me.torvilix.epos.service.db.DBService
import me.torvilix.epos.service.db.DBServiceType
import me.torvilix.epos.service.db.IDBCallable
import me.torvilix.epos.table.data.TransferItems
import org.jgroups.util.Triple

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
        // Both checks are stored again with their total and taxes worked out anew, as a held check
        // is; one left without lines is closed as a zero check, which frees its table.
        for (id in listOf(t.newOrderID, t.oldOrderID)) {
            val o = OrderManager.getInstance().getLocalOrder("" + id, 0L)
            o.getTotal()
            if (o.orderitems.isEmpty()) o.closeZeroOrder(ePOSApplication.employee)
            DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_TO_DB, Triple(o, ePOSApplication.employee, o.isClosed))
        }
        return count
    }
}
