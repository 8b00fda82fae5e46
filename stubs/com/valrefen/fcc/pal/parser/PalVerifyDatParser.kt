// Stand-in for the ValreFen card reader SDK's PalVerifyDatParser (device SDK, not served): verify.dat is not checked here.
package com.valrefen.fcc.pal.parser

import com.valrefen.fcc.pal.PalManifest
import com.valrefen.logger.Logger

object PalVerifyDatParser {
    fun parse(lines: List<String>, manifest: PalManifest, logger: Logger?) {
    }
}
