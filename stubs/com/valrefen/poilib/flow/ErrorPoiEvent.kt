// Stand-in for the ValreFen card reader SDK's ErrorPoiEvent (device SDK, not served): a failed payment with its code.
package com.valrefen.poilib.flow

import com.valrefen.poilib.PaymentData

class ErrorPoiEvent(
    val message: String,
    val code: Int,
    val exception: Exception?,
    val requiresReversal: Boolean,
    val paymentData: PaymentData?,
    val hostResponse: Any?,
    val details: Any?
) : PoiEvent()
