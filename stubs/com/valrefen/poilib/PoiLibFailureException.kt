// Stand-in for the ValreFen card reader SDK's PoiLibFailureException (device SDK, not served): a failure with its error code.
package com.valrefen.poilib

class PoiLibFailureException @JvmOverloads constructor(message: String, val code: Int = 0) : RuntimeException(message)
