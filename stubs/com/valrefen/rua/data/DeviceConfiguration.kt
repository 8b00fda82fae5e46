// Stand-in for the ValreFen card reader SDK's DeviceConfiguration (device SDK, not served): the reader's EMV contact and contactless configs.
package com.valrefen.rua.data

import com.valrefen.poilib.chip.TerminalBaseConfig

class DeviceConfiguration(val emvContactData: EmvData?, val emvClessData: EmvData?) {
    class EmvData(val terminalGeneralConfig: TerminalBaseConfig?, val terminalAidConfigs: List<TerminalBaseConfig>?)
}

/** A decimal config value as 8 hex digits; "00000000" when missing. */
fun String?.toHexOrDefault(): String = this?.let { String.format("%08X", it.toLong()) } ?: "00000000"
