// Stand-in for the RoamReader unified API's DeviceStatusHandler (device SDK, not served): told when a reader connects or goes.
package com.valnetia.roamreaderunifiedapi.callback;

public interface DeviceStatusHandler {
    void onConnected();

    void onDisconnected(String message);
}
