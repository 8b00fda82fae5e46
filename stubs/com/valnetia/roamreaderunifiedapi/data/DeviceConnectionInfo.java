// Stand-in for the RoamReader unified API's DeviceConnectionInfo (device SDK, not served): only the members this project's files use.
package com.valnetia.roamreaderunifiedapi.data;

public class DeviceConnectionInfo {
    public final Device device;

    public DeviceConnectionInfo(Device device) {
        this.device = device;
    }
}
