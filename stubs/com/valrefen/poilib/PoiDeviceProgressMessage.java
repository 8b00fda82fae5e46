/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): progress messages of a reader.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.poilib;

public enum PoiDeviceProgressMessage {
    IDLE, PRESENT_CARD, PROCESSING, APPROVED, DECLINED, CANCELLED, CARD_SHOULD_BE_REMOVED
}
