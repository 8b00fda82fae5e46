// Stand-in for the ValreFen card reader SDK's PosRequestMessage (device SDK, not served): a POS message type with its data.
package com.valrefen.poilib

class PosRequestMessage(val type: PosRequestMessageType, private val data: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> getData(): T = data as T
}
