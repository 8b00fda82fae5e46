/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the RUA reader USB filter.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.rua.usb;

import android.content.Context;

import com.valrefen.logger.Logger;
import com.valrefen.poilib.PoiDevice;
import com.valrefen.poilib.usb.UsbDeviceFilter;
import com.valrefen.poilib.usb.UsbEventCallbacks;
import com.valrefen.rua.RuaConfig;

public class UsbRuaDeviceFilter extends UsbDeviceFilter {
    private final RuaConfig config;

    public UsbRuaDeviceFilter(Context context, RuaConfig config, UsbEventCallbacks callbacks, Logger logger) {
        super(callbacks, logger);
        this.config = config;
    }

    /** The stand-in's reader: one of the configured RUA type. */
    @Override
    protected void findDevices() {
        callbacks.onDeviceConnected(new PoiDevice(config.deviceType.name()));
    }
}
