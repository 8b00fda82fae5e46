// Stand-in for the ValreFen card reader SDK's RuaCardReadState (device SDK, not served): the state that starts a card read.
package com.valrefen.rua.flow

import com.valrefen.rua.RuaContext
import com.valrefen.rua.RuaMessage

class RuaCardReadState(context: RuaContext) : RuaAbstractState(context) {
    override fun handleDeviceMessage(deviceMessage: RuaMessage) = handleUnknownMessageEvent(deviceMessage)
}
