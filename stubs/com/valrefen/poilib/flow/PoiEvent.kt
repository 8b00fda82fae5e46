// Stand-in for the ValreFen card reader SDK's PoiEvent (device SDK, not served): an event a reader state raises.
package com.valrefen.poilib.flow

open class PoiEvent
