/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the RUA reader USB filter.
   Own code with only the members the app calls; it behaves as if no card reader is attached. */
package com.valrefen.rua.usb;

import android.content.Context;

import com.valrefen.logger.Logger;
import com.valrefen.poilib.usb.UsbDeviceFilter;
import com.valrefen.poilib.usb.UsbEventCallbacks;
import com.valrefen.rua.RuaConfig;

public class UsbRuaDeviceFilter extends UsbDeviceFilter {
    public UsbRuaDeviceFilter(Context context, RuaConfig config, UsbEventCallbacks callbacks, Logger logger) {
        super(callbacks, logger);
    }
}
