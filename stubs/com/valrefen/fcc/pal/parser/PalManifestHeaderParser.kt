// Stand-in for the ValreFen card reader SDK's PalManifestHeaderParser (device SDK, not served): keeps each header value, typed where the parser reads it typed.
package com.valrefen.fcc.pal.parser

import com.valrefen.logger.Logger
import com.valrefen.poilib.SemanticVersion

object PalManifestHeaderParser {
    fun parseHeaderLine(key: String, value: String, headerValues: HashMap<String, Any?>, index: Int, logger: Logger?) {
        headerValues[key] = when (key) {
            "VERSION" -> SemanticVersion.parse(value)
            "SCHEDULED" -> value.toBoolean()
            "TIMEOUT" -> value.toInt()
            else -> value
        }
    }
}
