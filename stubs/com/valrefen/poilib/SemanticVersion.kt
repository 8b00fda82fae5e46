// Stand-in for the ValreFen card reader SDK's SemanticVersion (device SDK, not served): major.minor.patch.
package com.valrefen.poilib

class SemanticVersion(val major: Int, val minor: Int, val patch: Int) {
    companion object {
        fun parse(text: String): SemanticVersion {
            val parts = text.trim().split(".").map { it.toInt() }
            return SemanticVersion(parts[0], parts.getOrElse(1) { 0 }, parts.getOrElse(2) { 0 })
        }
    }
}
