// Stand-in for the ValreFen card reader SDK's RuaTransactionType enum (device SDK, not served): the EMV transaction type codes used.
package com.valrefen.rua

enum class RuaTransactionType(val type: String) {
    SALE("00"),
    REFUND("20")
}
