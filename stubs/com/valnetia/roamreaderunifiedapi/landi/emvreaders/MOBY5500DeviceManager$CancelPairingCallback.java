// Stand-in for the RoamReader unified API's MOBY5500 cancel-pairing command callback (device SDK, not served): reports the cancel.
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.Command;

class MOBY5500DeviceManager$CancelPairingCallback extends MOBY5500DeviceManager.PairingCommandCallback {
    final MOBY5500DeviceManager deviceManager;

    MOBY5500DeviceManager$CancelPairingCallback(MOBY5500DeviceManager deviceManager) {
        deviceManager.super();
        this.deviceManager = deviceManager;
    }

    @Override
    public void onSuccess(Command command, byte[] response) {
        if (deviceManager.hasPairingCallback()) {
            deviceManager.notifyPairingCanceled();
        }
    }
}
