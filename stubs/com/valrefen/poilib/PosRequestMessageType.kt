// Stand-in for the ValreFen card reader SDK's PosRequestMessageType enum (device SDK, not served): only the members this project's files use.
package com.valrefen.poilib

enum class PosRequestMessageType { PAYMENT, CONTINUE_PAYMENT, AUTHORIZATION }
