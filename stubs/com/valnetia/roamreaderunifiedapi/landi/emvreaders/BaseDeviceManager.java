// Stand-in for the RoamReader unified API's BaseDeviceManager (device SDK, not served): only the members this project's files use.
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.communicationmanager.BaseCommunicationManager;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.data.Device;

public abstract class BaseDeviceManager implements DeviceManager {
    protected BaseCommunicationManager communicationManager;
    protected DeviceStatusHandler currentDeviceStatusHandler;

    protected abstract boolean supportsUSBInterface();

    protected abstract boolean supportsAudioJackInterface();

    protected abstract boolean supportsBluetoothInterface();

    protected abstract boolean supportsNFC();

    protected abstract boolean supportsRKI();

    protected DisplayControl getNotSupportedDisplayControl() {
        return new DisplayControl() { };
    }

    protected KeyPadControl getNotSupportedKeyPadControl() {
        return new KeyPadControl() { };
    }

    /**
     * Reports success without setting up anything, while the SDK's initialize prepares
     * communication with the reader.
     */
    public boolean initialize(Context applicationContext) {
        return true;
    }

    public boolean initialize(Context applicationContext, DeviceStatusHandler handler) {
        currentDeviceStatusHandler = handler;
        return initialize(applicationContext);
    }

    /**
     * Returns true without closing any connection or freeing anything, unlike the SDK, which
     * releases the reader here.
     */
    @Override
    public boolean release() {
        return true;
    }

    protected CommunicationType getActivatedDeviceCommunicationType() {
        Device device = communicationManager.getActivatedDevice();
        return device == null ? null : device.getConnectionType();
    }

    protected void closeDevice(String message) {
        postDeviceStatusOnUiThread(currentDeviceStatusHandler, false, message);
    }

    protected boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    protected void postRunnableOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected void postDeviceStatusOnUiThread(final DeviceStatusHandler handler, final boolean connected, final String message) {
        if (handler == null) {
            return;
        }
        postRunnableOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    handler.onConnected();
                } else {
                    handler.onDisconnected(message);
                }
            }
        });
    }
}
