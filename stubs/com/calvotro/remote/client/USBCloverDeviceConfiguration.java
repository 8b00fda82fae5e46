/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): a terminal on the USB port. Own code with only the members the app calls; it behaves as if no terminal is connected over USB. */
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
     * The USB transport is not part of this stand-in, so no terminal is ever attached.
     */
    @Override
    public boolean isDeviceAttached() {
        return false;
    }
}
