/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the base of the reader filters.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.poilib.usb;

import com.valrefen.logger.Logger;

public abstract class UsbDeviceFilter {
    protected final UsbEventCallbacks callbacks;
    protected final Logger logger;

    protected UsbDeviceFilter(UsbEventCallbacks callbacks, Logger logger) {
        this.callbacks = callbacks;
        this.logger = logger;
    }

    /** Reports each attached reader of this filter's kind to the callbacks; none by default. */
    protected void findDevices() {
    }
}
