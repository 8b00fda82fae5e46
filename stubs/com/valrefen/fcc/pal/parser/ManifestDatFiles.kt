// Stand-in for the ValreFen card reader SDK's ManifestDatFiles (device SDK, not served): a manifest.dat and its verify.dat.
package com.valrefen.fcc.pal.parser

import com.valrefen.fcc.pal.PalFileHelper.PalFile

class ManifestDatFiles(val manifest: PalFile, val verifyDat: PalFile?)
