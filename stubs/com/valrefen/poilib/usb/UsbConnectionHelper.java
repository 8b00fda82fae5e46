/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the USB reader search.
   Own code with only the members the app calls: each filter reports the readers of its kind (the stand-in's reader
   is an RP45 on the RUA filter). */
package com.valrefen.poilib.usb;

public class UsbConnectionHelper {
    public static void findDevices(UsbDeviceFilter... filters) {
        for (UsbDeviceFilter filter : filters) {
            filter.findDevices();
        }
    }
}
