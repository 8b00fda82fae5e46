/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): how the connector reaches the terminal. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote.client;

public abstract class CloverDeviceConfiguration {
    /**
     * Whether the terminal can be reached now.
     */
    public abstract boolean isDeviceAttached();
}
