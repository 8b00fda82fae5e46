/*
 * Walks the device_filter XML resource event by event. For each usb-device tag whose two ids are
 * both nonzero, it formats them as hex text into a local list.
 */
package me.torvilix.epos.kt

import android.content.res.XmlResourceParser
import me.torvilix.epos.R
import me.torvilix.epos.ePOSApplication

class KtTest {

    private fun getDeviceIdsAsString(vid: Int, pid: Int): String {
        // Each id is uppercased and padded to at least two hex digits. For example, vid 1155 and
        // pid 5 give "0x483|0x05".
        val vendorIdAsString = "0x"+vid.toString(16).uppercase().padStart(2,'0')
        val deviceIdAsString = "0x"+pid.toString(16).uppercase().padStart(2,'0')
        return "$vendorIdAsString|$deviceIdAsString"
    }

    private fun addFilter() {
        val result = ArrayList<String>()
        // The loop starts from the parser's current event and advances with next() until
        // END_DOCUMENT.
        val xmlParser = ePOSApplication.context.resources.getXml(R.xml.device_filter)
        val eventType = xmlParser.eventType
        xmlParser.apply {
            var currentEventType = eventType
            while (currentEventType != XmlResourceParser.END_DOCUMENT) {
                if (currentEventType == XmlResourceParser.START_TAG && name == "usb-device") {
                    // Attributes are read by position: index 1 is the vendor id, index 0 the product id
                    val vendorId = getAttributeIntValue(1, 0)
                    val productId = getAttributeIntValue(0, 0)
                    // Zero is both the default passed to getAttributeIntValue and the skip marker,
                    // so a missing or non-integer id drops the entry.
                    if (productId!=0 && vendorId!=0)
                        result.add(getDeviceIdsAsString(vendorId,productId))
                }
                currentEventType = next()
            }
        }
    }

}
