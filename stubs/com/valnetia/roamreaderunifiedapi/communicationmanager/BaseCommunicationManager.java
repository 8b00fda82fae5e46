// Stand-in for the RoamReader unified API's BaseCommunicationManager (device SDK, not served): no reader is attached, so commands and opens fail.
package com.valnetia.roamreaderunifiedapi.communicationmanager;

import com.valnetia.roamreaderunifiedapi.communicationadapter.CommandCallback;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.DeviceConnectionInfo;

public abstract class BaseCommunicationManager {
    public Device getActivatedDevice() {
        return null;
    }

    public void open(DeviceConnectionInfo info, Object behavior, ConnectionCallback callback) {
        callback.onOpenError(DeviceStatus.Disconnected);
    }

    /**
     * The data and timeout arguments go unused here, while the SDK sends the data to the reader
     * and waits up to the timeout for its answer.
     */
    public void execute(Command command, String data, int timeout, CommandCallback callback) {
        callback.onError(command, ErrorCode.CardReaderNotConnected, "Card reader not connected", null);
    }
}
