/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): what hears
   the progress messages of a reader (RuaProgressHelper). Own code with only the members the app calls. */
package com.valrefen.poilib;

public interface PoiDeviceProgressListener {
    void onProgressMessage(PoiDeviceProgressMessage message);
}
