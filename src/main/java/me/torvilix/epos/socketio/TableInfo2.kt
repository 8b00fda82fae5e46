/*
 * Holds a table ID, terminal ID and optional employee; the no-arg constructor supplies empty
 * defaults.
 */
package me.torvilix.epos.socketio

import me.torvilix.epos.data.Employee

data class TableInfo2(val tableID:String, val termID:Long, val employee: Employee?){
    constructor(): this("",0,null)
}
