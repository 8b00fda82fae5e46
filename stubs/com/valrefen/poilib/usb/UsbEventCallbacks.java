/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): USB reader events.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.poilib.usb;

import com.valrefen.poilib.PoiDevice;

public interface UsbEventCallbacks {
    void onDeviceConnected(PoiDevice device);

    void onDeviceFailure(String deviceName, String errorMessage);

    void onDeviceReady();
}
