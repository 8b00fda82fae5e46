// Stand-in for the ValreFen card reader SDK's DriverMap (device SDK, not served): the server name of a reader driver is the driver name.
package com.valrefen.fcc

object DriverMap {
    fun getDriverNameForServer(driver: String): String = driver
}
