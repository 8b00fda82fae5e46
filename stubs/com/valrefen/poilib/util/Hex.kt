// Stand-in for the ValreFen card reader SDK's Hex (device SDK, not served): bytes as upper-case hex.
package com.valrefen.poilib.util

object Hex {
    fun encode(bytes: ByteArray): String = bytes.joinToString("") { String.format("%02X", it) }
}
