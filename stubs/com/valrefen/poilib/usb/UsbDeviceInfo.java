/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): USB vendor/product ids of a reader.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.poilib.usb;

public class UsbDeviceInfo {
    public final int vendorId;
    public final int productId;

    public UsbDeviceInfo(int vendorId, int productId) {
        this.vendorId = vendorId;
        this.productId = productId;
    }
}
