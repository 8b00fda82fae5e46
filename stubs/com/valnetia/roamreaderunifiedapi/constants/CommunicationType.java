// Stand-in for the RoamReader unified API's CommunicationType enum (device SDK, not served): only the members this project's files use.
package com.valnetia.roamreaderunifiedapi.constants;

public enum CommunicationType {
    Usb, Bluetooth
}
