/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the connection state of a lane.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc.simple;

public class CombinedPoiDeviceConnectionStatus {
    public final boolean connected;
    public final boolean open;

    public CombinedPoiDeviceConnectionStatus(boolean connected, boolean open) {
        this.connected = connected;
        this.open = open;
    }
}
