/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the RUA reader configuration.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.rua;

import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valrefen.rua.data.RuaConfiguredReader;

import java.util.EnumSet;

public class RuaConfig {
    public final DeviceType deviceType;
    public final EnumSet<RuaConfiguredReader> readers;

    public RuaConfig(DeviceType deviceType, EnumSet<RuaConfiguredReader> readers) {
        this.deviceType = deviceType;
        this.readers = readers;
    }
}
