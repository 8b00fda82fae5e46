/*
 * Manages one reader type as a singleton over a communication manager, and runs an LED pairing
 * handshake for connections other than USB. initialize chooses the path. For non-USB devices,
 * Runner runs startLedPairing, which opens the connection and sends a start command.
 * StartPairingCallback then either reports the device as ready or stores the app's
 * LedPairingCallback and shows the LED sequences decoded from the response. The user's answer
 * comes back through PairingConfirmationCallback as confirm, redo or cancel, and each sends its
 * own command. Outcomes go to the stored pairingCallback, which is cleared after each report, and
 * device status goes to currentDeviceStatusHandler.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingCallback;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingConfirmationCallback;
import com.valnetia.roamreaderunifiedapi.communicationadapter.CommandCallback;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.communicationmanager.BaseCommunicationManager;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.DeviceConnectionInfo;
import com.valnetia.roamreaderunifiedapi.data.LedSequence;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiCommunicationManager;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.behaviors.BTConnectionBehavior;
import com.valnetia.roamreaderunifiedapi.utils.ByteUtils;
import com.valnetia.roamreaderunifiedapi.utils.Runner;

import java.util.ArrayList;

public class MOBY5500DeviceManager extends BaseDeviceManager {

    private static final String TAG = "MOBY5500DeviceManager";
    /**
     * Passed as the timeout with every pairing command.
     */
    private static final int PAIRING_TIMEOUT = 30000;
    /**
     * Shared instance; release clears it, so the next getInstance builds a fresh manager.
     */
    private static DeviceManager instance = null;

    /**
     * Set by StartPairingCallback only when the start command returns LED data. It is read by
     * showLedSequences and the notify methods, and reset to null after each success, failure or
     * cancel report.
     */
    LedPairingCallback pairingCallback;
    /**
     * A single object reused for every LED prompt, routing the user's confirm, redo or cancel back
     * to this manager.
     */
    private LedPairingConfirmationCallback confirmationCallback = new PairingConfirmationCallback(this);

    private MOBY5500DeviceManager(BaseCommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    /**
     * Not synchronized. Whichever getInstance overload runs first fixes the communication manager,
     * and later calls return that instance without looking at their argument.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new MOBY5500DeviceManager(new LandiCommunicationManager());
        }
        return instance;
    }

    final void restartLedSequence() {
        // Waits 2000 ms on the main looper, then sends the restart payload. Its response is LED
        // data that goes back through showLedSequences to the same pairingCallback, so that
        // callback must still be set.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.wtf(TAG, "restartLedSequence");
                communicationManager.execute(Command.InternalUseOnly_RestartLedSequence, "FFFFFFFF04", PAIRING_TIMEOUT, new PairingCommandCallback() {
                    @Override
                    public void onError(Command command, ErrorCode errorCode, String message, byte[] extData) {
                        super.onError(command, errorCode, message, extData);
                    }

                    @Override
                    public void onSuccess(Command command, byte[] response) {
                        showLedSequences(response);
                    }
                });
            }
        }, 2000);
    }


    @Override
    protected boolean supportsUSBInterface() {
        return true;
    }

    @Override
    protected boolean supportsAudioJackInterface() {
        return false;
    }

    @Override
    protected boolean supportsBluetoothInterface() {
        return true;
    }

    @Override
    protected boolean supportsNFC() {
        return true;
    }

    @Override
    protected boolean supportsRKI() {
        return true;
    }

    @Override
    public DisplayControl getDisplayControl() {
        return getNotSupportedDisplayControl();
    }

    @Override
    public KeyPadControl getKeypadControl() {
        return getNotSupportedKeyPadControl();
    }

    @Override
    public DeviceType getType() {
        return DeviceType.MOBY5500;
    }

    @Override
    public boolean release() {
        // The singleton is cleared before base release, so a later getInstance cannot hand back
        // this released object.
        instance = null;
        return super.release();
    }

    /**
     * Unlike confirm and restart, cancel is sent at once with no delay; CancelPairingCallback
     * reports the outcome.
     */
    final void cancelPairing() {
        Log.wtf(TAG, "cancelPairing");
        communicationManager.execute(Command.InternalUseOnly_CancelLedSequence, "FFFFFFFF03", PAIRING_TIMEOUT, new CancelPairingCallback(this));
    }

    final void confirmPairing() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.wtf(TAG, "confirmPairing");
                // onSuccess is empty. The app hears of success as soon as the command is sent,
                // before any reply from the device.
                communicationManager.execute(Command.InternalUseOnly_ConfirmLedSequence, "FFFFFFFF02", PAIRING_TIMEOUT, new PairingCommandCallback() {
                    @Override
                    public void onSuccess(Command command, byte[] response) {
                    }

                    @Override
                    public void onCommandSent(Command command, String message) {
                        super.onCommandSent(command, message);
                        if (hasPairingCallback()) {
                            notifyPairingSucceeded();
                        } else {
                            Log.wtf(TAG, "pairing success - callback not initalized");
                        }

                        // Ready status is posted even when no pairing callback was set.
                        postDeviceStatusOnUiThread(currentDeviceStatusHandler, true, null);
                    }

                    @Override
                    public void onError(Command command, ErrorCode errorCode, String message, byte[] extData) {
                        super.onError(command, errorCode, message, extData);
                    }
                });
            }
        }, 2000);
    }

    final boolean hasPairingCallback() {
        return this.pairingCallback != null;
    }

    final void notifyPairingCanceled() {
        // When responses must go to the UI thread and this is another thread, the report is
        // posted; otherwise it runs inline. Either way the callback is cleared, so a later command
        // error takes the CardReaderNotConnected branch instead of reporting a second outcome.
        if (RoamReaderUnifiedAPI.postResponseOnUIThread() && !isUiThread()) {
            postRunnableOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pairingCallback.canceled();
                    pairingCallback = null;
                }
            });
        } else {
            pairingCallback.canceled();
            pairingCallback = null;
        }
    }

    private void notifyPairingFailed() {
        if (RoamReaderUnifiedAPI.postResponseOnUIThread() && !isUiThread()) {
            postRunnableOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A posted run can come after another report has already cleared the callback;
                    // this check makes it a no-op then.
                    if (pairingCallback != null) {
                        pairingCallback.fail();
                        pairingCallback = null;
                    }
                }
            });
        } else {
            pairingCallback.fail();
            pairingCallback = null;
        }
    }

    private void notifyPairingSucceeded() {
        if (RoamReaderUnifiedAPI.postResponseOnUIThread() && !isUiThread()) {
            postRunnableOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pairingCallback.success();
                    pairingCallback = null;
                }
            });
        } else {
            pairingCallback.success();
            pairingCallback = null;
        }
    }

    // Gives the pairing callback classes of this package access to the private showLedSequences
    static void showLedSequencesFor(MOBY5500DeviceManager manager, byte[] data) {
        manager.showLedSequences(data);
    }

    @Override
    public boolean initialize(Context applicationContext, Boolean isDebug, final DeviceStatusHandler onDeviceStatusChangedHandler, final LedPairingCallback callback) {
        // Returns false when there is no activated device. USB delegates to the two-argument
        // initialize and returns its result. Other connection types return true at once, and the
        // pairing result arrives later through the callbacks.
        if (communicationManager.getActivatedDevice() == null) {
            return false;
        }

        // Stored before pairing starts because the pairing callbacks post status to this handler.
        currentDeviceStatusHandler = onDeviceStatusChangedHandler;

        if (communicationManager.getActivatedDevice().getConnectionType() == CommunicationType.Usb) {
            return initialize(applicationContext, onDeviceStatusChangedHandler);
        } else {
            Runner.getInstance().run(new Runnable() {
                @Override
                public void run() {
                    initialize(applicationContext);
                    startLedPairing(communicationManager.getActivatedDevice(), callback);
                }
            });
        }
        return true;
    }

    public static DeviceManager getInstance(BaseCommunicationManager communicationManager) {
        if (instance == null) {
            instance = new MOBY5500DeviceManager(communicationManager);
        }
        return instance;
    }

    private void startLedPairing(final Device d, final LedPairingCallback callback) {
        // A successful open sends the start command. An open error posts a failed status carrying
        // the DeviceStatus text, and close events are ignored.
        communicationManager.open(new DeviceConnectionInfo(d), new BTConnectionBehavior(), new ConnectionCallback() {
            @Override
            public void onOpenSuccess() {
                startLedSequence(callback);
            }

            @Override
            public void onOpenError(DeviceStatus deviceStatus) {
                String errorMessage = deviceStatus.toString();
                Log.e(TAG, "startLedPairing::onOpenError" + "::message::" + errorMessage);
                postDeviceStatusOnUiThread(currentDeviceStatusHandler, false, errorMessage);
            }

            @Override
            public void onClose(String message) {
            }
        });
    }

    private void showLedSequences(final byte[] data) {
        // This always posts to the UI thread, whatever postResponseOnUIThread says, and it
        // dereferences pairingCallback when the runnable runs.
        postRunnableOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<LedSequence> ledSequences = LedSequence.getLedSequences(data);
                pairingCallback.confirmLedSequence(ledSequences, confirmationCallback);
            }
        });
    }

    private void startLedSequence(LedPairingCallback callback) {
        communicationManager.execute(Command.InternalUseOnly_StartLedSequence, "FFFFFFFF01", PAIRING_TIMEOUT, new StartPairingCallback(this, callback));
    }

    /**
     * Shared base for pairing commands: it logs sends and ignores timeouts, progress and
     * suspension. On error it fails an in-progress pairing; otherwise, on CardReaderNotConnected,
     * it closes the device.
     */
    abstract class PairingCommandCallback implements CommandCallback {
        @Override
        public void onCommandSent(Command command, String message) {
            Log.e(TAG, "PairingCommandCallback::onCommandSent::Command::" + command.toString() + "::msg::" + message);
        }

        @Override
        public void onError(Command command, ErrorCode errorCode, String message, byte[] extData) {
            Log.e(TAG, "PairingCommandCallback::onError::Command::" + command.toString() + "::errorCode::" + errorCode + "::message::" + message);
            if (hasPairingCallback()) {
                notifyPairingFailed();
            } else if (ErrorCode.CardReaderNotConnected == errorCode) {
                // For example, a Bluetooth error whose message lacks "Bluetooth channel" returns
                // without closing, while the same error code on USB always closes.
                if (getActivatedDeviceCommunicationType() == CommunicationType.Bluetooth && !message.contains("Bluetooth channel")) {
                    return;
                }
                closeDevice(message);
            }
        }

        @Override
        public void onCommandTimeout(Command command, String message) {
        }

        @Override
        public void onProgress(Command command, ProgressMessage progressMessage, String message) {
        }

        @Override
        public void onSuspended(Command command) {
        }
    }

    static class StartPairingCallback
    extends MOBY5500DeviceManager.PairingCommandCallback {
        final MOBY5500DeviceManager deviceManager;
        final LedPairingCallback callback;

        StartPairingCallback(MOBY5500DeviceManager moby5500DeviceManager, LedPairingCallback ledPairingCallback) {
            // PairingCommandCallback is an inner class, so this binds the given manager as its
            // enclosing instance. The inherited onError then reads that manager's state.
            moby5500DeviceManager.super();
            this.deviceManager = moby5500DeviceManager;
            this.callback = ledPairingCallback;
        }

        @Override
        public void onSuccess(Command command, byte[] response) {
            // A response whose hex form equals the sent start payload ends the flow with a ready
            // status and no LED prompt. Any other response is treated as LED sequence data.
            if ("FFFFFFFF01".equals(ByteUtils.byteArray2HexString(response))) {
                this.deviceManager.postDeviceStatusOnUiThread(this.deviceManager.currentDeviceStatusHandler, true, null);
            } else {
                // The app callback is stored before the sequences are shown, because the prompt
                // and every later report read it from the manager.
                this.deviceManager.pairingCallback = this.callback;
                MOBY5500DeviceManager.showLedSequencesFor(this.deviceManager, response);
            }
        }

        @Override
        public void onError(Command command, ErrorCode errorCode, String message, byte[] extData) {
            super.onError(command, errorCode, message, extData);
        }
    }

    // Hands the answer to a shown LED sequence to the device manager.
    static class PairingConfirmationCallback implements LedPairingConfirmationCallback {
        final MOBY5500DeviceManager deviceManager;

        PairingConfirmationCallback(MOBY5500DeviceManager deviceManager) {
            this.deviceManager = deviceManager;
        }

        @Override
        public void confirm() {
            deviceManager.confirmPairing();
        }

        @Override
        public void redo() {
            // Like confirm, redo sends its command after a 2000 ms delay.
            deviceManager.restartLedSequence();
        }

        @Override
        public void cancel() {
            deviceManager.cancelPairing();
        }
    }

    // Reports a cancelled pairing to the pairing callback.
    static class CancelPairingCallback extends MOBY5500DeviceManager.PairingCommandCallback {
        final MOBY5500DeviceManager deviceManager;

        CancelPairingCallback(MOBY5500DeviceManager deviceManager) {
            deviceManager.super();
            this.deviceManager = deviceManager;
        }

        @Override
        public void onSuccess(Command command, byte[] response) {
            // Reports only when a pairing is still in progress, so a cancel after another outcome
            // stays silent.
            if (deviceManager.hasPairingCallback()) {
                deviceManager.notifyPairingCanceled();
            }
        }
    }
}
