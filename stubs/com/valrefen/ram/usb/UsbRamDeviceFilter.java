/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the RAM reader USB filter.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.ram.usb;

import android.content.Context;

import com.valrefen.logger.Logger;
import com.valrefen.poilib.usb.UsbDeviceFilter;
import com.valrefen.poilib.usb.UsbDeviceInfo;
import com.valrefen.poilib.usb.UsbEventCallbacks;

public class UsbRamDeviceFilter extends UsbDeviceFilter {
    public UsbRamDeviceFilter(Context context, UsbEventCallbacks callbacks, Logger logger, UsbDeviceInfo... devices) {
        super(callbacks, logger);
    }
}
