// Stand-in for the ValreFen card reader SDK's PoiDeviceProperties (device SDK, not served): only the members this project's files use.
package com.valrefen.poilib.properties

class PoiDeviceProperties(val driver: String, val productName: String)
