/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the Tetra reader USB filter.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.androidtetra.usb;

import android.content.Context;

import com.valrefen.logger.Logger;
import com.valrefen.poilib.usb.UsbDeviceFilter;
import com.valrefen.poilib.usb.UsbEventCallbacks;

public class UsbTetraDeviceFilter extends UsbDeviceFilter {
    public UsbTetraDeviceFilter(Context context, UsbEventCallbacks callbacks, Logger logger) {
        super(callbacks, logger);
    }
}
