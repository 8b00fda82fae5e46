/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the driver of a reader lane.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.poilib;

public interface PoiDeviceDriver {
    void openLane();
}
