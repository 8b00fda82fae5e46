/*
 * Keeps one handler per function ID. setFunction chooses a handler, and later table picks reach it
 * through execFunction and the confirmation through execOK. setFunction must run first: both calls
 * dispatch on the stored ID, which starts at 0. The class also reads orders and order items
 * through the ORM DAO, using query builders and raw SQL. It renumbers items moved to another order
 * and pushes table status over the socket server after writes, and getInstance hands out one
 * shared instance.
 */
package me.torvilix.epos.table

import android.util.Log

import com.j256.ormlite.dao.GenericRawResults
import com.j256.ormlite.field.DataType
import com.j256.ormlite.stmt.QueryBuilder

import me.torvilix.epos.data.Button
import me.torvilix.epos.data.Order
import me.torvilix.epos.data.Orderitem
import me.torvilix.epos.data.TableStatus
import me.torvilix.epos.db.DAO
import me.torvilix.epos.ePOSApplication
import me.torvilix.epos.service.db.DBService
import me.torvilix.epos.service.db.DBServiceType
import me.torvilix.epos.socketio.WSServer
import me.torvilix.epos.table.data.TransferItems
import me.torvilix.epos.table.handler.ChangeTableNoHandler
import me.torvilix.epos.table.handler.ChangeTableNoNewHandler
import me.torvilix.epos.table.handler.MasterTableCreateHandler
import me.torvilix.epos.table.handler.MasterTableResetHandler
import me.torvilix.epos.table.handler.MergeTableHandler
import me.torvilix.epos.table.handler.MergeTableNewHandler
import me.torvilix.epos.table.handler.TransferItemsHandler
import me.torvilix.epos.ui.activity.ScreenShowActivity
import me.torvilix.epos.utils.LogUtils

import org.jgroups.util.Triple

class TableManager {


    /**
     * Screen that was showing before the table screen opened, recorded by setFunction; only this
     * class can set it.
     */
    var lastScreenID: Long = 0
        private set
    /**
     * Function ID chosen by setFunction; execFunction and execOK dispatch on it.
     */
    private var table_fuction_id: Long = 0
    /**
     * execOK passes whatever this holds at call time to the current handler's handleOK.
     */
    var data = ""
    /**
     * Keyed by each handler's getFunctionID, so a handler sharing an ID with an earlier one
     * replaces it.
     */
    private val handlerHashMap: LinkedHashMap<Long, ITableHandler> = LinkedHashMap()
    private var mode: Int = 0

    private fun register() {
        registerHandler(ChangeTableNoHandler())
        registerHandler(ChangeTableNoNewHandler())
        registerHandler(TransferItemsHandler())  //move
        registerHandler(MergeTableHandler())
        registerHandler(MergeTableNewHandler())     //merge
        registerHandler(MasterTableCreateHandler())
        registerHandler(MasterTableResetHandler())
    }

    init {
       register()
    }

    /**
     * The cast runs before the lookup, so it applies even to unknown IDs. The table screen opens
     * only when a handler exists and its preCheck passes; otherwise the stored function and screen
     * stay as they were.
     */
    fun setFunction(functionID: Long) {
        val activity = ePOSApplication.currentActivity as ScreenShowActivity
        val h = handlerHashMap[functionID]
        if (h != null && h.preCheck()) {
            table_fuction_id = functionID
            lastScreenID = ePOSApplication.lastScreenID
            activity.showScreen(ePOSApplication.TABLE_SCREEN_ID)
        }
    }
    /**
     * Returns to the application's recorded screen rather than this class's lastScreenID, and
     * leaves the chosen function ID set.
     */
    fun cancelTableFuntion() {
        val activity = ePOSApplication.currentActivity as ScreenShowActivity
        activity.showScreen(ePOSApplication.lastScreenID)
    }
    private fun registerHandler(ith: ITableHandler) {
        handlerHashMap.put(ith.getFunctionID(), ith)
    }

    /**
     * Does nothing when no handler matches the current function ID.
     */
    fun execFunction(ts: TableStatus, tbl: String) {
        val h = handlerHashMap[table_fuction_id]
        h?.handleTable(ts, tbl)
    }

    fun execOK() {
        val h = handlerHashMap[table_fuction_id]
        h?.handleOK(data)
    }
    fun containSeatInfo(tbl: String?): Boolean {
        if(tbl == null) return false
        val seat = "^.*(@S).*[0-9]$"
        return tbl.matches(seat.toRegex())
    }

    /**
     * Targets ti.newOrderID and numbers the items after its highest itemIndex. An empty list is
     * first filled with every item of ti.oldOrderID. The result is always an empty string.
     */
    fun transferItems(ti: TransferItems) : String    {

        try{
            var orderIndex = getMaxIndex(ti.newOrderID)+ 1
            if(ti.items.size == 0) {
                ti.items = DAO.instance.getDao(Orderitem::class.java).queryForEq("orderid", ti.oldOrderID) as List<Orderitem>
            }
            LogUtils.e("TEMPTRANSFER", "new size " + ti.items.size)
            // renumber items and their sub items sequentially after the target order's last index
            for(item in ti.items) {
                // Numbering is depth first. With a max index of 4 and one item whose first subitem
                // has one child and whose second has none, the item gets 5, the subitems 6 and 8
                // with parent 5, and the child 7 with parent 6; the next item starts at 9.
                var subIndex = orderIndex + 1
                item.itemIndex = orderIndex
                for(sub in item.items) {
                    var sub2Index = subIndex + 1
                    sub.itemIndex = subIndex
                    sub.parent_index = orderIndex
                    for(sub2 in sub.items){
                        sub2.itemIndex = sub2Index
                        sub2.parent_index = subIndex
                        sub2Index++
                    }
                    subIndex = sub2Index
                }
                orderIndex = subIndex
            }
            // The DB service stores the renumbered items before table status is pushed; a push
            // failure is only printed.
            DBService.instance.execute(DBServiceType.UPDATE_ORDERITEM_TRANSFER, ti)
            try {
                WSServer.updateAllTS()


            }catch (e: Exception) {
                e.printStackTrace()
            }
        }catch (e: Exception) {

        }


        return ""
    }
    /**
     * Orders whose isClosed flag is false.
     */
    fun getOpenOrders() : List<Order> {
        val queryBuilder = DAO.getInstance().getDao(Order::class.java).queryBuilder() as QueryBuilder<Order, Long>
        queryBuilder.where().eq("isClosed", false)
        return queryBuilder.query()
    }

    /**
     * Reads the first column of each result row as an order ID and loads that order; if an
     * exception occurs, the orders loaded so far are returned.
     */
    fun getIssueOrders(sql: String) : List<Order> {
        val issueOrders = ArrayList<Order>()
        val orderDao = DAO.getInstance().getDao(Order::class.java)
        var rawResults: GenericRawResults<Array<Any>>? = null
        try{

            rawResults = orderDao.queryRaw(sql, arrayOf(DataType.LONG)) as GenericRawResults<Array<Any>>
            for (resultArray : Array<Any> in rawResults) {
                Log.e("HKHK", "get id " + resultArray[0])
                val order : Order = DAO.getInstance().getDao(Order::class.java).queryForId(resultArray[0] as Long) as Order
                issueOrders.add(order)
            }
        }catch(e : Exception) {

        }finally {
            try {
                rawResults!!.close()
            }catch(e : Exception) {}
        }

        return issueOrders
    }
    /**
     * Open bar tabs: tabname set, ordertype equal to BAR_TAB_TYPE and not closed.
     */
    fun getOpenTabOrders() : List<Order> {
        val queryBuilder = DAO.getInstance().getDao(Order::class.java).queryBuilder() as QueryBuilder<Order, Long>
        queryBuilder.where().isNotNull("tabname").
                and().eq("ordertype", Order.BAR_TAB_TYPE).
                and().
                eq("isClosed", false)
        return queryBuilder.query()
    }

    @Throws(Exception::class)
    fun getOILineCount(orderID : Long): Long {
        val orderDao = DAO.getInstance().getDao(Order::class.java)
        val sql = "select count(*) from orderitem where orderid = " + orderID
        var rawResults : GenericRawResults<Array<Any>>? = null
        var count : Long = 0
        try{

            rawResults = orderDao.queryRaw(sql, arrayOf(DataType.LONG)) as GenericRawResults<Array<Any>>
            for (resultArray : Array<Any> in rawResults) {
                count = resultArray[0] as Long



            }
        }catch(e : Exception) {

        }finally {
            rawResults!!.close()
        }
        return count
    }

    @Throws(Exception::class)
    fun getMaxIndex(orderID: Long) : Long {
        val orderDao = DAO.getInstance().getDao(Order::class.java)
        val sql = "select MAX(itemIndex) from orderitem where orderid = " + orderID
        var rawResults : GenericRawResults<Array<Any>>? = null
        var count : Long = 0
        try{

            rawResults = orderDao.queryRaw(sql, arrayOf(DataType.LONG)) as GenericRawResults<Array<Any>>
            for (resultArray : Array<Any> in rawResults) {
                count = resultArray[0] as Long

            }
        }catch(e : Exception) {

        }finally {
            rawResults!!.close()
        }
        return count
    }

    /**
     * Passes the order ID, an empty string and the target table ID to the DB service and then
     * pushes table status. It returns the service result as text, or an empty string if the update
     * throws.
     */
    fun updateOrder(ts: TableStatus) : String{
        var res = ""
        try{
            res = DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_CHANGE_TABLE_NO_TO_DB,
                    Triple(ts.orderID, "", ts.tableID)).toString()
            try {
                WSServer.updateAllTS()

            }catch (e: Exception) {
                e.printStackTrace()
            }
        }catch (e: Exception) {

        }
        return res
    }
    /**
     * For buttonType 13 the table ID is the button's itemLink as text; any other button uses its
     * caption.
     */
    fun getTableIDFromButtonInfo(bInfo: Button) : String{
        if(bInfo.buttonType == 13) {
            return "" + bInfo.itemLink
        }
        return bInfo.caption
    }

    fun needHide() {

    }

    companion object {
        private var instance: TableManager? = null

        @JvmStatic
        fun getInstance() : TableManager{
            if(instance == null)
                instance = TableManager()
            return instance!!
        }
    }
}
