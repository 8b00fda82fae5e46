package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import com.valnetia.roamreaderunifiedapi.callback.LedPairingCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.utils.ByteUtils;

class MOBY5500DeviceManager$StartPairingCallback
extends MOBY5500DeviceManager.PairingCommandCallback {
    final MOBY5500DeviceManager deviceManager;
    final LedPairingCallback callback;

    MOBY5500DeviceManager$StartPairingCallback(MOBY5500DeviceManager moby5500DeviceManager, LedPairingCallback ledPairingCallback) {
        moby5500DeviceManager.super();
        this.deviceManager = moby5500DeviceManager;
        this.callback = ledPairingCallback;
    }

    @Override
    public void onSuccess(Command command, byte[] response) {
        if ("FFFFFFFF01".equals(ByteUtils.byteArray2HexString(response))) {
            this.deviceManager.postDeviceStatusOnUiThread(this.deviceManager.currentDeviceStatusHandler, true, null);
        } else {
            this.deviceManager.pairingCallback = this.callback;
            MOBY5500DeviceManager.showLedSequencesFor(this.deviceManager, response);
        }
    }

    @Override
    public void onError(Command command, ErrorCode errorCode, String message, byte[] extData) {
        super.onError(command, errorCode, message, extData);
    }
}
