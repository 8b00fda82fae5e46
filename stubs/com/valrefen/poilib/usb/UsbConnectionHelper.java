/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the USB reader search.
   Own code with only the members the app calls; it behaves as if no card reader is attached. */
package com.valrefen.poilib.usb;

public class UsbConnectionHelper {
    /**
     * The reader drivers are not present, so no filter finds a device and no callback fires.
     */
    public static void findDevices(UsbDeviceFilter... filters) {
    }
}
