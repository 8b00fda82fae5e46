// Stand-in for the ValreFen card reader SDK's RuaCardData (device SDK, not served): the card fields of a reader answer.
package com.valrefen.rua.card

import com.valnetia.roamreaderunifiedapi.constants.Parameter
import com.valrefen.rua.RuaContext
import com.valrefen.rua.RuaMessage

class RuaCardData(context: RuaContext, message: RuaMessage) {
    val applicationId: String = message.data[Parameter.ApplicationIdentifier] as String? ?: ""
    val pan: String = message.data[Parameter.PAN] as String? ?: ""
    val pinData: String? = message.data[Parameter.EncryptedPINBlock] as String?

    fun bin() = pan.take(6)
}
