/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): a connected card reader.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.poilib;

public class PoiDevice {
    public final String name;

    public PoiDevice(String name) {
        this.name = name;
    }
}
