/* Stand-in for the RoamReader unified API (vendor library, not served by any registry): reader device types.
   Own code with only the members the app calls. */
package com.valnetia.roamreaderunifiedapi.constants;

public enum DeviceType {
    RP45USB, MOBY5500
}
