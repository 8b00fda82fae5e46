// Stand-in for the RoamReader unified API's DeviceStatus enum (device SDK, not served): only the member the stand-ins use.
package com.valnetia.roamreaderunifiedapi.constants;

public enum DeviceStatus {
    Disconnected
}
