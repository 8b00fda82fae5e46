// Stand-in for the ValreFen card reader SDK's RuaHostAuthState (device SDK, not served): waits for the host's answer (the state it came from is kept).
package com.valrefen.rua.flow

import com.valrefen.rua.RuaContext
import com.valrefen.rua.RuaMessage

class RuaHostAuthState(context: RuaContext, val previousState: RuaAbstractState) : RuaAbstractState(context) {
    override fun handleDeviceMessage(deviceMessage: RuaMessage) = handleUnknownMessageEvent(deviceMessage)
}
