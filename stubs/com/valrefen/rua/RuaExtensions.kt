// Stand-in for the ValreFen card reader SDK's top-level RUA helpers (device SDK, not served): only the members this project's files use.
package com.valrefen.rua

import com.valrefen.logger.Logger
import com.valrefen.poilib.PaymentData
import com.valrefen.rua.card.RuaCardData
import java.math.BigDecimal

val BIG_DECIMAL_ONE_HUNDRED = BigDecimal(100)

fun PaymentData.cloneWithTagMap(tags: Map<Int, ByteArray>, cardData: RuaCardData, pinData: String?) =
    PaymentData(paymentTransactionType, HashMap(tags), pinData)

fun RuaMessage.log(logger: Logger) = logger.d("RUA ${command()} ${responseType()} ${errorCode()} $data")
