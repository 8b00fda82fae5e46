// Stand-in for the ValreFen card reader SDK's PaymentData (device SDK, not served): only the members this project's files use.
package com.valrefen.poilib

class PaymentData(
    val paymentTransactionType: PaymentTransactionType?,
    val tags: Map<Int, ByteArray>,
    val pinData: String?
)
