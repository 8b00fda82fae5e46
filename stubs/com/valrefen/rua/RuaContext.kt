// Stand-in for the ValreFen card reader SDK's RuaContext (device SDK, not served): the state of one reader lane; no reader display, no card inserted.
package com.valrefen.rua

import com.valnetia.roamreaderunifiedapi.constants.Parameter
import com.valrefen.logger.Logger
import com.valrefen.poilib.HostResponseData
import com.valrefen.poilib.PaymentOptions
import com.valrefen.poilib.PoiDeviceProgressMessage
import com.valrefen.poilib.chip.ChipTagHolder
import com.valrefen.rua.data.DeviceConfiguration
import com.valrefen.rua.data.DisplayControlScreens
import com.valrefen.rua.data.DisplayControlScreensText
import com.valrefen.rua.data.RuaConfiguredReader
import com.valrefen.rua.util.RuaProgressHelper

class RuaContext(
    val config: RuaConfig,
    val deviceConfig: DeviceConfiguration,
    val logger: Logger,
    val transactionManager: TransactionManager
) {
    interface TransactionManager {
        fun sendCommand(inputMap: Map<Parameter, Any>, handler: (RuaMessage) -> Unit)
    }

    var ruaMessageResponseHandler: (RuaMessage) -> Unit = {}
    val chipTags = ChipTagHolder()
    val displayControlScreensText = DisplayControlScreensText(emptyMap())
    var hostResponseData: HostResponseData? = null
    var paymentOpts: PaymentOptions? = null
    var hasInitiatedTransaction = false
    var forceContact = false
    var chipDeclined = false
    var supportsPin = false
    var commandDelay = 0L
    private val progressHelper = RuaProgressHelper()

    val isContactConfigured get() = RuaConfiguredReader.CONTACT in config.readers
    val isContactlessConfigured get() = RuaConfiguredReader.CONTACTLESS in config.readers
    val isSwipeConfigured get() = RuaConfiguredReader.SWIPE in config.readers

    fun canSupportPin() = supportsPin

    fun requiresHostReversal() = hostResponseData?.status?.isApproved == true

    fun updateProgress(message: PoiDeviceProgressMessage) = progressHelper.updateProgress(message)

    fun updateDisplay(screen: DisplayControlScreens) = false

    fun isCardInserted() = false

    fun addDelay(ms: Long) {
        commandDelay += ms
    }

    fun deserializeTagLengthValueAndLog(message: RuaMessage) {
        logger.d(message.data.toString())
    }
}
