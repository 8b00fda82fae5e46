// Stand-in for the ValreFen card reader SDK's PalManifestCommandParser (device SDK, not served): a command line as its name and arguments.
package com.valrefen.fcc.pal.parser

import com.valrefen.fcc.pal.PalFileHelper.PalFile
import com.valrefen.fcc.pal.engine.PalCommand

object PalManifestCommandParser {
    fun parseCommandLine(line: String, files: List<PalFile>): PalCommand {
        val words = line.split(Regex("\\s+"))
        return PalCommand(words[0], words.drop(1))
    }
}
