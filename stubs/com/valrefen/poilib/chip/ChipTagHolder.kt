// Stand-in for the ValreFen card reader SDK's ChipTagHolder (device SDK, not served): the chip tags the POS side holds.
package com.valrefen.poilib.chip

class ChipTagHolder {
    val posTags: MutableMap<Int, ByteArray> = HashMap()
}
