/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the base of the reader filters.
   Own code with only the members the app calls; it behaves as if no card reader is attached. */
package com.valrefen.poilib.usb;

import com.valrefen.logger.Logger;

public abstract class UsbDeviceFilter {
    protected final UsbEventCallbacks callbacks;
    protected final Logger logger;

    protected UsbDeviceFilter(UsbEventCallbacks callbacks, Logger logger) {
        this.callbacks = callbacks;
        this.logger = logger;
    }
}
