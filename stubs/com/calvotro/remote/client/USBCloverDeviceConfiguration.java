/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): a terminal on the USB port. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote.client;

import android.content.Context;

public class USBCloverDeviceConfiguration extends CloverDeviceConfiguration {
    private final Context context;
    private final String applicationId;

    public USBCloverDeviceConfiguration(Context context, String applicationId) {
        this.context = context;
        this.applicationId = applicationId;
    }

    /**
     * The terminal on the USB port is the stand-in's own CloverDevice, which is always there.
     */
    @Override
    public boolean isDeviceAttached() {
        return true;
    }
}
