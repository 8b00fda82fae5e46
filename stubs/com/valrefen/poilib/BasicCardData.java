/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the data of a read card.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.poilib;

public class BasicCardData {
    private final String entryMode;

    public BasicCardData(String entryMode) {
        this.entryMode = entryMode;
    }

    public String entryMode() {
        return entryMode;
    }
}
