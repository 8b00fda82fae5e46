package me.torvilix.epos.service.db.callable

import me.torvilix.epos.ObjectUtils
import me.torvilix.epos.OrderManager
import me.torvilix.epos.data.Order
import me.torvilix.epos.data.OrderTax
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
        // is; one the move left without lines is closed as a zero check, which frees its table.
        val (to, from) = listOf(t.newOrderID, t.oldOrderID).map { OrderManager.getInstance().getLocalOrder("" + it, 0L) }
        // The moved lines bring no tax rows: the target takes a copy of each of the source's it
        // lacks, worked out on its own lines, as a split's check does (OrderManager.splitByGuestAll).
        for (ot in from.ordertaxs) if (to.ordertaxs.none { it.taxID == ot.taxID })
            to.ordertaxs.add(OrderTax().also { ObjectUtils.restrictFieldCopy(ot, it); it.id = null; it.order = to })
        for (o in listOf(to, from)) {
            o.getTotal()
            if (o.orderitems.isEmpty() && count > 0) o.closeZeroOrder(ePOSApplication.employee)
            DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_TO_DB, Triple(o, ePOSApplication.employee, o.isClosed))
        }
        return count
    }
}
