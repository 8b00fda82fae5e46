/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): USB reader events.
   Own code with only the members the app calls; it behaves as if no card reader is attached. */
package com.valrefen.poilib.usb;

import com.valrefen.poilib.PoiDevice;

public interface UsbEventCallbacks {
    void onDeviceConnected(PoiDevice device);

    void onDeviceFailure(String deviceName, String errorMessage);

    void onDeviceReady();
}
