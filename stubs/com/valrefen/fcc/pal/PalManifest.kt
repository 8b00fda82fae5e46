// Stand-in for the ValreFen card reader SDK's PalManifest (device SDK, not served): one manifest of a PAL package.
package com.valrefen.fcc.pal

import android.net.Uri
import com.valrefen.fcc.pal.engine.PalCommand
import com.valrefen.poilib.SemanticVersion

class PalManifest(val name: String, val version: SemanticVersion, val uri: Uri, val hash: String?) {
    var useSchedule = false
    var description: String? = null
    var variant: String? = null
    var type: String? = null
    var timeout: Int? = null
    var commands: List<PalCommand> = emptyList()
}
