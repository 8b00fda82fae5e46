// Stand-in for the RoamReader unified API's Device (device SDK, not served): only the members this project's files use.
package com.valnetia.roamreaderunifiedapi.data;

import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;

public class Device {
    private final CommunicationType connectionType;

    public Device(CommunicationType connectionType) {
        this.connectionType = connectionType;
    }

    public CommunicationType getConnectionType() {
        return connectionType;
    }
}
