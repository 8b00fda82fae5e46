// Stand-in for the ValreFen card reader SDK's display texts (device SDK, not served): the text of each reader screen.
package com.valrefen.rua.data

class DisplayControlScreensText(private val texts: Map<DisplayControlScreens, String>) {
    fun getLocalizedText(screen: DisplayControlScreens): String? = texts[screen]
}
