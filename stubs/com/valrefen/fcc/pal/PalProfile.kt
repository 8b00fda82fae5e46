// Stand-in for the ValreFen card reader SDK's PalProfile (device SDK, not served): the manifests of a PAL package.
package com.valrefen.fcc.pal

import android.net.Uri

class PalProfile(val uri: Uri, val manifests: List<PalManifest>)
