// Stand-in for the ValreFen card reader SDK's PalCommand (device SDK, not served): one command line of a manifest.
package com.valrefen.fcc.pal.engine

import android.net.Uri

class PalCommand(val name: String, val arguments: List<String>) {
    var lineNumber = 0
    var rawText: String? = null
    var manifestFileName: Uri? = null
}
