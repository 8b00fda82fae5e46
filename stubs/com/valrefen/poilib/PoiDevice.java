/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): a connected card reader.
   Own code with only the members the app calls; it behaves as if no card reader is attached. */
package com.valrefen.poilib;

public class PoiDevice {
    public final String name;

    public PoiDevice(String name) {
        this.name = name;
    }
}
