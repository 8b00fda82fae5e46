// Stand-in for the ValreFen card reader SDK's RuaOnlineState (device SDK, not served): the idle state of a connected reader.
package com.valrefen.rua.flow

import com.valrefen.rua.RuaContext
import com.valrefen.rua.RuaMessage

class RuaOnlineState(context: RuaContext, delayForPrompt: Boolean = false) : RuaAbstractState(context) {
    init {
        this.delayForPrompt = delayForPrompt
    }

    override fun handleDeviceMessage(deviceMessage: RuaMessage) = handleUnknownMessageEvent(deviceMessage)
}
