/*
 * Contract for one table function: TableManager keys it by getFunctionID, forwards table picks and
 * the confirmation.
 */
package me.torvilix.epos.table

import me.torvilix.epos.data.TableStatus

interface ITableHandler {
    fun getFunctionID(): Long
    fun allowOccupied(): Boolean
    fun allowLocked(): Boolean
    fun preCheck(): Boolean
    fun handleTable(ts: TableStatus, tbl: String)
    fun handleOK(data: String)
}
