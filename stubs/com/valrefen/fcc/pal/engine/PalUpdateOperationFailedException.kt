// Stand-in for the ValreFen card reader SDK's PalUpdateOperationFailedException (device SDK, not served).
package com.valrefen.fcc.pal.engine

class PalUpdateOperationFailedException(message: String, cause: Throwable?) : Exception(message, cause)
