/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the card entry modes of a RUA reader.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.rua.data;

public enum RuaConfiguredReader {
    SWIPE, CONTACT, CONTACTLESS
}
