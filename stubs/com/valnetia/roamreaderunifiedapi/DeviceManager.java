// Stand-in for the RoamReader unified API's DeviceManager interface (device SDK, not served): only the members this project's files use.
package com.valnetia.roamreaderunifiedapi;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingCallback;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

public interface DeviceManager {
    boolean initialize(Context applicationContext, Boolean isDebug, DeviceStatusHandler handler, LedPairingCallback callback);

    DisplayControl getDisplayControl();

    KeyPadControl getKeypadControl();

    DeviceType getType();

    boolean release();
}
