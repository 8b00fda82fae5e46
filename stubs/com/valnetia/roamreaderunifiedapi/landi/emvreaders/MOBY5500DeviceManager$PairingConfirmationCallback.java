// Stand-in for the RoamReader unified API's MOBY5500 pairing confirmation (device SDK, not served): hands the answer to the device manager.
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import com.valnetia.roamreaderunifiedapi.callback.LedPairingConfirmationCallback;

class MOBY5500DeviceManager$PairingConfirmationCallback implements LedPairingConfirmationCallback {
    final MOBY5500DeviceManager deviceManager;

    MOBY5500DeviceManager$PairingConfirmationCallback(MOBY5500DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    @Override
    public void confirm() {
        deviceManager.confirmPairing();
    }

    @Override
    public void redo() {
        deviceManager.restartLedSequence();
    }

    @Override
    public void cancel() {
        deviceManager.cancelPairing();
    }
}
