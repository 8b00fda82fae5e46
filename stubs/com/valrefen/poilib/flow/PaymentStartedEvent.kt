// Stand-in for the ValreFen card reader SDK's PaymentStartedEvent (device SDK, not served): a card has been read.
package com.valrefen.poilib.flow

class PaymentStartedEvent(val cardData: Any?) : PoiEvent()
