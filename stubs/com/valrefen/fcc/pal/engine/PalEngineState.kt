// Stand-in for the ValreFen card reader SDK's PalEngineState (device SDK, not served): a PAL update's profile and progress.
package com.valrefen.fcc.pal.engine

import com.valrefen.fcc.pal.PalProfile
import com.valrefen.poilib.PoiDeviceDriver
import java.util.UUID

class PalEngineState(
    val id: UUID,
    val profile: PalProfile,
    var manifestIndex: Int,
    var commandIndex: Int,
    var activationMethod: PalCommandActivationMethod,
    val driver: PoiDeviceDriver
) {
    val manifestProgress = ArrayList<PalManifestResult>()
}
