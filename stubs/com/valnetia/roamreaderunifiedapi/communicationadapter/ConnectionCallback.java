// Stand-in for the RoamReader unified API's ConnectionCallback (device SDK, not served): only the members this project's files use.
package com.valnetia.roamreaderunifiedapi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;

public interface ConnectionCallback {
    void onOpenSuccess();

    void onOpenError(DeviceStatus deviceStatus);

    void onClose(String message);
}
