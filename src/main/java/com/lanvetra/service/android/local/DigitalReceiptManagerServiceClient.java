/*
 * Implements the receipt manager by forwarding each operation to a separate service process as a
 * numbered command over a bound ISdkService binder. doInitialize starts the binding. Until
 * onServiceConnected delivers the binder, actions passed to submitToBinder wait in actionQueue and
 * are replayed in FIFO order once it arrives. The direct getters and the synchronous request do
 * not wait: they return null, false or an error result instead. Results come back in two ways:
 * through returnParams filled during sendCommand, or later through serviceCallback.onResponse,
 * which routes each response by its command code to the callback maps below.
 */
package com.lanvetra.service.android.local;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lanvetra.platforms.android.Platform;
import com.lanvetra.receipt.DigitalReceipt;
import com.lanvetra.receipt.DigitalReceiptAPIResult;
import com.lanvetra.receipt.DigitalReceiptException;
import com.lanvetra.receipt.DigitalReceiptManager;
import com.lanvetra.receipt.DigitalReceiptStatusCode;
import com.lanvetra.receipt.IDRMInitCallback;
import com.lanvetra.receipt.INfcReceiverCallback;
import com.lanvetra.receipt.IWorkflowActionCallback;
import com.lanvetra.service.android.local.ServiceConstants.Responses;
import com.lanvetra.util.Serializer;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.UUID;

/**
 * Holds the connection state (serviceBinder, actionQueue) and four callback registries that the
 * service callback reads from its binder thread.
 */
public class DigitalReceiptManagerServiceClient extends DigitalReceiptManager {

    private static final String TAG = DigitalReceiptManagerServiceClient.class.getSimpleName();
    
    /**
     * Pending async request callbacks, keyed by the UUID string that sendCommand returned when the
     * request was sent. An entry is removed on the first ON_SUCCESS or ON_FAILURE for its id, so
     * each callback is invoked at most once. All access locks on the map itself.
     */
    private final HashMap<String, DigitalReceiptManager.CreateOrUpdateCallback> requestAndHandleCallbackMap = new HashMap<>();
    /**
     * Actions submitted while serviceBinder is null, drained in insertion order by
     * onServiceConnected; ArrayDeque keeps plain FIFO order and never calls compareTo.
     */
    private final Queue<IBinderActionComparable> actionQueue = new ArrayDeque<>();
    /**
     * Registered with the service on each connection. The service calls onResponse with three
     * things: the id of the originating request or registration, a response code and its
     * parameters. Incoming IPC calls like this run on a binder thread, not the caller's thread.
     */
    private final ISdkServiceCallback serviceCallback = new ISdkServiceCallback.Stub() {
        @Override
        public void onResponse(String id, int command, ServiceArg[] returnParams) throws RemoteException {

            // Response codes that match no case fall through to default and are ignored.
            switch (command) {
                case Responses.REQUEST.ON_SUCCESS:
                case Responses.REQUEST.ON_FAILURE: {
                    CreateOrUpdateCallback callback;
                    synchronized (requestAndHandleCallbackMap) {
                        // Ids that are unknown or already handled are dropped. Checking
                        // containsKey, rather than testing remove() for null, tells an absent id
                        // apart from one stored with a null callback.
                        if (!requestAndHandleCallbackMap.containsKey(id)) {
                            return;
                        }
                        // Removal uses the same lock that doMakeRequestAsync holds while sending
                        // and storing. A response arriving on another thread while sendCommand is
                        // still running therefore waits until its callback has been stored.
                        callback = requestAndHandleCallbackMap.remove(id);
                    }
                    if (callback == null) {
                        ServiceClientNative.log(1, "[ServiceClient] empty callback provided to callback map.");
                    }
                    // Both request responses carry exactly one parameter, a serialized object as a
                    // byte array.
                    if (returnParams == null || returnParams.length != 1) {
                        ServiceClientNative.log(1, "[ServiceClient] Invalid number of return parameters for response REQUEST.");
                        return;
                    }
                    Object arg0 = returnParams[0].getValue();
                    byte[] data;
                    if (arg0 instanceof byte[]) {
                        data = (byte[]) arg0;
                    } else {
                        ServiceClientNative.log(1, "[ServiceClient] Expected a byte array for response REQUEST.");
                        data = (byte[]) arg0;
                    }
                    // On success the bytes are deserialized into a DigitalReceipt, on failure into
                    // a DigitalReceiptException. Deserialization errors, cast errors and
                    // exceptions thrown by the callback itself are all logged with the id, never
                    // thrown back to the service.
                    try {
                        if (command == Responses.REQUEST.ON_SUCCESS) {
                            DigitalReceipt digitalReceipt = (DigitalReceipt) Serializer.readObject(data);
                            callback.onSuccess(digitalReceipt);
                        } else {
                            DigitalReceiptException digitalReceiptException = (DigitalReceiptException) Serializer.readObject(data);
                            callback.onFailure(digitalReceiptException);
                        }
                    } catch (IOException | ClassNotFoundException e) {
                        ServiceClientNative.log(1, "Could not process callback for UUID " + id + ": " + e);
                    } catch (Exception e) {
                        ServiceClientNative.log(1, "Unexpected error while processing callback for UUID " + id + ": " + e);
                    }

                    break;
                }
                case Responses.NFC.ON_COMPLETE:
                case Responses.NFC.ON_ERROR:
                case Responses.NFC.ON_TIMEOUT: {
                    ServiceClientNative.log(2, "[ServiceClient] NFC broadcast callback");
                    // Without a receiver set through doSetReceiptBroadcastCallback, all three NFC
                    // responses are discarded after the log line.
                    if (nfcCallback == null) {
                        return;
                    }
                    if (command == Responses.NFC.ON_COMPLETE) {
                        ServiceClientNative.log(2, "[ServiceClient] NFC broadcast complete via " + nfcCallback);
                        nfcCallback.onBroadcastComplete();
                    } else if (command == Responses.NFC.ON_ERROR) {
                        // Only the error response carries a parameter, its message string;
                        // complete and timeout carry none.
                        if (returnParams == null || returnParams.length != 1) {
                            ServiceClientNative.log(2, "[ServiceClient] Invalid number of return parameters for response NFC.");
                            return;
                        }
                        ServiceClientNative.log(2, "[ServiceClient] NFC broadcast error via " + nfcCallback);
                        nfcCallback.onBroadcastError((String) returnParams[0].getValue());
                    } else {
                        ServiceClientNative.log(2, "[ServiceClient] NFC broadcast timeout via " + nfcCallback);
                        nfcCallback.onBroadcastTimeout();
                    }

                    break;
                }
                case Responses.ACTION.ON_CALLED: { // Response for triggers.
                    ServiceClientNative.log(2, "[ServiceClient] Workflow action callback");
                    // Ids come from doRegisterActionCallback; responses for ids that were never
                    // registered, or already removed, are ignored.
                    if (!workflowActionCallbackMap.containsKey(id)) {
                        return;
                    }
                    if (returnParams == null || returnParams.length != 1) {
                        ServiceClientNative.log(1, "[ServiceClient] Invalid number of return parameters for response ACTION.");
                        return;
                    }
                    Object arg0 = returnParams[0].getValue();
                    String triggerData;
                    if (arg0 instanceof String) {
                        triggerData = (String) arg0;
                    } else {
                        ServiceClientNative.log(1, "[ServiceClient] Expected a byte array for response ACTION.");
                        triggerData = (String) arg0;
                    }
                    // Actually inform the callback of the new trigger data.
                    IWorkflowActionCallback workflowActionCallback = workflowActionCallbackMap.get(id);
                    Objects.requireNonNull(workflowActionCallback).onActionCalled(triggerData);

                    break;
                }
                case Responses.INIT.ON_PRE_INIT:
                case Responses.INIT.ON_SUCCESS:
                case Responses.INIT.ON_FAILED: {
                    // Routed only to a callback still registered under this id. ON_PRE_INIT,
                    // ON_SUCCESS and ON_FAILED each map to one callback method.
                    if (initCallbackMap.isEmpty() || !initCallbackMap.containsKey(id)) return;

                    IDRMInitCallback callback = initCallbackMap.get(id);
                    if (callback == null) return;

                    switch (command) {
                        case Responses.INIT.ON_SUCCESS:
                            callback.onDRMInitSuccess();
                            break;
                        case Responses.INIT.ON_FAILED:
                            callback.onDRMInitFailed();
                            break;
                        case Responses.INIT.ON_PRE_INIT:
                            callback.onDRMPreInit();
                            break;
                        default:
                            break;
                    }

                    break;
                }
                default:
                    break;
            }

        }
    };
    /**
     * Null before onServiceConnected and again after onServiceDisconnected. submitToBinder and the
     * direct getters test it to choose between running now, queuing, or returning a default.
     */
    private ISdkService serviceBinder = null;
    /**
     * Passed to bindService; the framework calls these methods on connect and disconnect to set or
     * clear serviceBinder.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceClientNative.log(1, "[ServiceClient] service connected");
            // asInterface returns the local implementation when the service is in this process and
            // a marshalling Proxy otherwise.
            serviceBinder = ISdkService.Stub.asInterface(service);
            try {
                // Registration happens before the queue is drained, so responses to replayed
                // actions already have a receiver. A failure here is only logged, and queued
                // actions still run.
                serviceBinder.registerCallback(serviceCallback);
            } catch (RemoteException e) {
                ServiceClientNative.log(1, "[ServiceClient] could not register callback: " + e);
            }

            // Run through the action queue since we have a chance to actually do things now.
            while (!actionQueue.isEmpty() && serviceBinder != null) {
                attemptBinderAction(actionQueue.remove());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ServiceClientNative.log(1, "[ServiceClient] service disconnected");
            // After this, submitted actions queue again until the next onServiceConnected. The
            // callback maps are kept, so registrations survive a reconnect on this side.
            serviceBinder = null;
        }
    };
    /**
     * Single NFC broadcast receiver; each doSetReceiptBroadcastCallback replaces it rather than
     * adding one.
     */
    private INfcReceiverCallback nfcCallback = null;
    /**
     * Workflow action callbacks keyed by the random UUIDs that doRegisterActionCallback hands out.
     */
    private final HashMap<String, IWorkflowActionCallback> workflowActionCallbackMap = new HashMap<>();
    /**
     * Init callbacks keyed by the random UUIDs that doRegisterInitCallback hands out.
     */
    private final HashMap<String, IDRMInitCallback> initCallbackMap = new HashMap<>();

    /**
     * Returns true only when four checks pass in order: a platform context exists, the service
     * package is installed, its service component resolves, and bindService accepts the request.
     * The binder itself arrives later, asynchronously, through serviceConnection.
     */
    private boolean bindToService() {
        Context context = Platform.getContext();
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            // The returned package info is discarded; the call is used only to detect a missing
            // package through NameNotFoundException.
            pm.getPackageInfo("com.lanvetra.service.android.global", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("Pi-xcels global service app is not installed, please install it first.");
            return false;
        }

        // Check if we can get to the package.
        Intent serviceIntent = new Intent();
        serviceIntent.setClassName("com.lanvetra.service.android.global", "com.lanvetra.service.android.global.GlobalSdkService");
        // An empty list means the package exists but the named service component cannot be
        // resolved for this app.
        List<ResolveInfo> resolveInfoList = pm.queryIntentServices(serviceIntent, 0);
        if (resolveInfoList.isEmpty()) {
            System.out.println("Pi-xcels global service app is not available.");
            return false;
        }

        // Now actually try to bind.
        Intent serviceBindIntent = new Intent();
        ComponentName componentName = new ComponentName("com.lanvetra.service.android.global", "com.lanvetra.service.android.global.GlobalSdkService");
        serviceBindIntent.setComponent(componentName);
        try {
            // BIND_AUTO_CREATE lets the system start the service if it is not already running.
            if (context.bindService(serviceBindIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                System.out.println("Sucessfully bound to pi-xcels global service.");
                return true;
            }
        } catch (SecurityException e) {
            System.out.println("Failed to bind to pi-xcels global service.");
            Log.e(TAG, "Could not bind to SDK service.", e);
        }

        // Reached when bindService returned false or threw SecurityException. Under the Android
        // binding contract, a connection passed to bindService is released with unbindService even
        // when the bind failed.
        context.unbindService(serviceConnection);
        return false;
    }

    /**
     * Runs the action at once when connected and queues it otherwise. Callers that read
     * returnParams after this call therefore see filled values only in the connected case.
     */
    private void submitToBinder(IBinderAction binderAction) {
        if (serviceBinder != null) {
            attemptBinderAction(binderAction);
        } else {
            actionQueue.add(new IBinderActionComparable(binderAction));
        }
    }

    /**
     * Only RemoteException is caught and logged. Other runtime exceptions propagate to the
     * submitting caller, or out of onServiceConnected during replay.
     */
    private void attemptBinderAction(IBinderAction binderAction) {
        try {
            binderAction.doWithBinder(serviceBinder);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed binder action", e);
        }
    }

    @Override
    protected void doMid(String mid) {
        submitToBinder(binder -> {
            // Set the MID in the service.
            ServiceArg[] params = new ServiceArg[1];
            params[0] = new ServiceArg(mid);
            ServiceArg[] returnParams = new ServiceArg[0]; // SDK will not process response on this mid action.
            binder.sendCommand(10, params, returnParams);
        });
    }

    @Override
    protected String doGetMid() {
        try {
            ServiceArg[] params = new ServiceArg[0];
            ServiceArg[] returnParams = new ServiceArg[1];
            // When connected, sendCommand fills returnParams before this returns. When the action
            // is queued instead, returnParams[0] stays null, the dereference throws, and the catch
            // returns an empty string.
            submitToBinder(binder -> binder.sendCommand(24, params, returnParams));
            return (String) returnParams[0].getValue();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void doSetHceSupportedOverride(boolean isHceSupportedOverride) {
        submitToBinder(binder -> {
            // Set the HCE supported override in the service
            ServiceArg[] params = new ServiceArg[1];
            params[0] = new ServiceArg(isHceSupportedOverride);
            ServiceArg[] returnParams = new ServiceArg[0]; // SDK will not process response on this hce supported override action.
            binder.sendCommand(32, params, returnParams);
        });
    }

    @Override
    protected void doSetSnSuffix(String snSuffix) {
        submitToBinder(binder -> {
            // Set the SN suffix in the service.
            ServiceArg[] params = new ServiceArg[1];
            params[0] = new ServiceArg(snSuffix);
            ServiceArg[] returnParams = new ServiceArg[0]; // SDK will not process response on this snSuffix action.
            binder.sendCommand(11, params, returnParams);
        });
    }

    @Override
    protected String doGetSnSuffix() {
        try {
            ServiceArg[] params = new ServiceArg[0];
            ServiceArg[] returnParams = new ServiceArg[1];
            submitToBinder(binder -> binder.sendCommand(25, params, returnParams));
            return (String) returnParams[0].getValue();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected boolean getIsInitialized() {
        if (serviceBinder == null) return false;

        boolean answer = false;
        try {
            ServiceArg[] params = new ServiceArg[0];
            ServiceArg[] returnParams = new ServiceArg[1];
            serviceBinder.sendCommand(12, params, returnParams);

            Object answerObj = returnParams[0].getValue();
            if (answerObj instanceof Boolean) {
                answer = (Boolean) answerObj;
            }
        } catch (RemoteException ignored) {
        }

        return answer;
    }

    @Override
    public int doStartReceiptBroadcast(String publicReceiptId, int timeoutDuration) {
        try {
            ServiceArg[] params = new ServiceArg[2];
            params[0] = new ServiceArg(publicReceiptId);
            params[1] = new ServiceArg(timeoutDuration);
            ServiceArg[] returnParams = new ServiceArg[1];
            submitToBinder(binder -> binder.sendCommand(17, params, returnParams));
            return (int) returnParams[0].getValue();
        } catch (Exception e) {
            return DigitalReceiptStatusCode.ERROR_OPERATION_FAILED;
        }
    }

    @Override
    protected int doStartReceiptBroadcast(DigitalReceipt digitalReceipt, int timeoutDuration) {
        if (digitalReceipt == null) {
            ServiceClientNative.log(1, "[ServiceClient] doStartReceiptBroadcast: digitalReceipt is null");
            return DigitalReceiptStatusCode.ERROR_OPERATION_FAILED;
        }
        try {
            ServiceArg[] params = new ServiceArg[2];
            params[0] = new ServiceArg(digitalReceipt);
            params[1] = new ServiceArg(timeoutDuration);
            ServiceArg[] returnParams = new ServiceArg[1];
            submitToBinder(binder -> binder.sendCommand(35, params, returnParams));
            return (int) returnParams[0].getValue();
        } catch (Exception e) {
            return DigitalReceiptStatusCode.ERROR_OPERATION_FAILED;
        }
    }

    @Override
    public int doStopReceiptBroadcast() {
        try {
            ServiceArg[] params = new ServiceArg[0];
            ServiceArg[] returnParams = new ServiceArg[1];
            submitToBinder(binder -> binder.sendCommand(18, params, returnParams));
            return (int) returnParams[0].getValue();
        } catch (Exception e) {
            return DigitalReceiptStatusCode.ERROR_OPERATION_FAILED;
        }
    }

    @Override
    public void doSetReceiptBroadcastCallback(INfcReceiverCallback callback) {
        // Stored locally before the service is told, so NFC responses find the receiver even while
        // the command is still queued.
        this.nfcCallback = callback;
        submitToBinder(binder -> {
            // Set the NFC callback in the service.
            ServiceArg[] params = new ServiceArg[0];
            ServiceArg[] returnParams = new ServiceArg[0]; // SDK will not process response on this action.
            binder.sendCommand(20, params, returnParams);
        });
    }

    @Override
    public void doInitialize() {
        // The init command is submitted only after bindService succeeds; at that point the binder
        // is usually still null, so it waits in the queue for onServiceConnected. Nothing is sent
        // when binding fails.
        if (bindToService()) {
            submitToBinder(binder -> {
                binder.sendCommand(13, new ServiceArg[0], new ServiceArg[0]); // SDK will not process response on this action.
            });
        }
    }

    @Override
    public void doInitialize(String apiKey) {
        doInitialize();
        // The API key command is submitted after the init command. Immediate execution and FIFO
        // replay both keep that order.
        doSetApiKey(apiKey);
    }

    @Override
    public void doSetApiKey(String apiKey) {
        ServiceArg[] params = new ServiceArg[1];
        params[0] = new ServiceArg(apiKey);
        ServiceArg[] returnParams = new ServiceArg[0]; // SDK will not process response on this action.
        submitToBinder(binder -> binder.sendCommand(19, params, returnParams));
    }

    /**
     * Serializes the request, sends it as one byte array and deserializes the single returned byte
     * array into a result. Serialization, deserialization and transport failures become an Error
     * result with REQUEST_HTTP_SERVER_ERROR, carrying the request's receipt.
     */
    private DigitalReceiptAPIResult requestThroughBinder(ISdkService binder, DigitalReceiptManager.Request request) {
        try {
            // Send a request to the service running in the other process.
            byte[] transactionData = Serializer.writeObject(request);
            ServiceArg[] params = new ServiceArg[1];
            params[0] = new ServiceArg(transactionData);
            ServiceArg[] returnParams = new ServiceArg[1];
            binder.sendCommand(14, params, returnParams);

            // Process the response into a digital receipt.
            return (DigitalReceiptAPIResult) Serializer.readObject((byte[]) returnParams[0].getValue());
        } catch (IOException | ClassNotFoundException | RemoteException e) {
            // Assume remote communication issue.
            return new DigitalReceiptAPIResult.Error(DigitalReceiptStatusCode.REQUEST_HTTP_SERVER_ERROR, new DigitalReceiptException(DigitalReceiptStatusCode.REQUEST_HTTP_SERVER_ERROR, "Could not communicate with service binder: " + e), request.getReceipt());
        }
    }

    @Override
    protected void doPreRequestTrigger(Request request) {
        try {
            // Send a request to the service running in the other process.
            byte[] transactionData = Serializer.writeObject(request);
            ServiceArg[] params = new ServiceArg[1];
            params[0] = new ServiceArg(transactionData);
            ServiceArg[] returnParams = new ServiceArg[0]; // SDK will not process response for pre request trigger.
            submitToBinder(binder -> binder.sendCommand(27, params, returnParams));
        } catch (IOException e) {
            ServiceClientNative.log(1, "[ServiceClient] doPreRequestTrigger: Could not communicate with service binder: " + e);
        }
    }

    @Override
    protected void doPostRequestTrigger(Request request) {
        try {
            // Send a request to the service running in the other process.
            byte[] transactionData = Serializer.writeObject(request);
            ServiceArg[] params = new ServiceArg[1];
            params[0] = new ServiceArg(transactionData);
            ServiceArg[] returnParams = new ServiceArg[0]; // SDK will not process response for post request trigger.
            submitToBinder(binder -> binder.sendCommand(28, params, returnParams));
        } catch (IOException e) {
            ServiceClientNative.log(1, "[ServiceClient] doPostRequestTrigger: Could not communicate with service binder: " + e);
        }
    }

    @Override
    protected DigitalReceiptAPIResult doMakeRequestSync(DigitalReceiptManager.Request request) {
        if (serviceBinder == null) {
            return new DigitalReceiptAPIResult.Error(DigitalReceiptStatusCode.REQUEST_HTTP_SERVER_ERROR, new DigitalReceiptException(DigitalReceiptStatusCode.REQUEST_HTTP_SERVER_ERROR, "Service not initialized."), request.getReceipt());
        }
        return requestThroughBinder(serviceBinder, request);
    }

    @Override
    protected void doMakeRequestAsync(DigitalReceiptManager.Request request, DigitalReceiptManager.CreateOrUpdateCallback callback) {
        // Serialization and sending both happen inside the action, so a queued request is
        // serialized at replay time. IO and remote failures are reported through
        // callback.onFailure, never thrown to the caller.
        submitToBinder(binder -> {
            try {
                byte[] transactionData = Serializer.writeObject(request);

                // Send the request to the binder.
                ServiceArg[] params = new ServiceArg[1];
                params[0] = new ServiceArg(transactionData);
                ServiceArg[] returnParams = new ServiceArg[0]; // Currently not used return parameters in api commands request. Instead use async handling.
                synchronized (requestAndHandleCallbackMap) {
                    // The returned UUID is the id the service later uses in the ON_SUCCESS or
                    // ON_FAILURE response, which is how onResponse finds this callback.
                    String uuid = binder.sendCommand(15, params, returnParams);

                    // Keep track of the callback in a map.
                    requestAndHandleCallbackMap.put(uuid, callback);
                }
            } catch (IOException | RemoteException e) {
                callback.onFailure(new DigitalReceiptException(DigitalReceiptStatusCode.REQUEST_HTTP_SERVER_ERROR, e.toString()));
            }
        });
    }

    @Override
    protected String doGetTokenUrl(String dummyReceiptNumber) {
        if (serviceBinder == null) return null;
        try {
            ServiceArg[] params = new ServiceArg[1];
            params[0] = new ServiceArg(dummyReceiptNumber);
            ServiceArg[] returnParams = new ServiceArg[1];
            serviceBinder.sendCommand(16, params, returnParams);
            Object urlObj = returnParams[0].getValue();
            if (!(urlObj instanceof String)) return null;
            return (String) urlObj;
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    protected String doGetUrl() {
        if (serviceBinder == null) return null;
        try {
            ServiceArg[] params = new ServiceArg[0];
            ServiceArg[] returnParams = new ServiceArg[1];
            serviceBinder.sendCommand(26, params, returnParams);
            Object urlObj = returnParams[0].getValue();
            if (!(urlObj instanceof String)) return null;
            return (String) urlObj;
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    protected String doGetUrl(DigitalReceipt digitalReceipt) {
        if (serviceBinder == null) return null;
        try {
            ServiceArg[] params = new ServiceArg[1];
            params[0] = new ServiceArg(digitalReceipt);
            ServiceArg[] returnParams = new ServiceArg[1];
            serviceBinder.sendCommand(33, params, returnParams);
            Object urlObj = returnParams[0].getValue();
            if (!(urlObj instanceof String)) return null;
            return (String) urlObj;
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    protected String doGetFallbackUrl(DigitalReceipt digitalReceipt) {
        if (serviceBinder == null) return null;
        try {
            ServiceArg[] params = new ServiceArg[1];
            params[0] = new ServiceArg(digitalReceipt);
            ServiceArg[] returnParams = new ServiceArg[1];
            serviceBinder.sendCommand(34, params, returnParams);
            Object urlObj = returnParams[0].getValue();
            if (!(urlObj instanceof String)) return null;
            return (String) urlObj;
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    protected void doInvokeTrigger(String triggerId) {
        submitToBinder(binder -> {
            ServiceArg[] params;
            params = new ServiceArg[1];
            params[0] = new ServiceArg(triggerId);
            ServiceArg[] returnParams = new ServiceArg[0]; // SDK will not process response for this invoke action.
            binder.sendCommand(21, params, returnParams);
        });
    }

    @Override
    protected void doInvokeTriggerWithData(String triggerId, String triggerData) {
        // Logs the trigger data before submitting; the trigger id and the data travel as two
        // string arguments.
        ServiceClientNative.log(2, "[ServiceClient] invoking trigger with data: " + triggerData);
        submitToBinder(binder -> {
            ServiceArg[] params;
            params = new ServiceArg[2];
            params[0] = new ServiceArg(triggerId);
            params[1] = new ServiceArg(triggerData);
            ServiceArg[] returnParams = new ServiceArg[0]; // SDK will not process response for this invoke action.
            binder.sendCommand(31, params, returnParams);
        });
    }

    @Override
    protected String doRegisterActionCallback(String triggerId, IWorkflowActionCallback callback) {
        // Create a UUID and save the callback to respond to initiated triggers.
        String callbackId = UUID.randomUUID().toString();
        workflowActionCallbackMap.put(callbackId, callback);

        // Inform the Pi-xcels service that this process wants to register for this trigger.
        submitToBinder(binder -> {
            ServiceArg[] params = new ServiceArg[2];
            params[0] = new ServiceArg(triggerId);
            params[1] = new ServiceArg(callbackId);
            ServiceArg[] returnParams = new ServiceArg[0]; // SDK will not process response for this action.
            binder.sendCommand(22, params, returnParams);
        });

        return callbackId;
    }

    @Override
    protected void doUnregisterActionCallback(String triggerId, String callbackId) {
        // Inform the Pi-xcels service that this process no longer wants to register for this trigger.
        submitToBinder(binder -> {
            ServiceArg[] params = new ServiceArg[2];
            params[0] = new ServiceArg(triggerId);
            params[1] = new ServiceArg(callbackId);
            ServiceArg[] returnParams = new ServiceArg[0]; // SDK will not process response for this action.
            binder.sendCommand(23, params, returnParams);

            // Remove UUID to no longer respond to initiated triggers.
            workflowActionCallbackMap.remove(callbackId);
        });
    }

    @Override
    protected void doStartSerialClient(String comName) {
        // Not implemented in service client.
    }

    @Override
    protected void doStartTcpClient(String ip) {
        // Not implemented in service client.
    }

    @Override
    public String doRegisterInitCallback(IDRMInitCallback callback) {
        // Generate an UUID, register callback for sdk related initialization callbacks.
        String callbackId = UUID.randomUUID().toString();
        initCallbackMap.put(callbackId, callback);

        submitToBinder(binder -> {
            ServiceArg[] params = new ServiceArg[1];
            params[0] = new ServiceArg(callbackId);
            ServiceArg[] returnParams = new ServiceArg[0]; // SDK will not process response for this action.
            binder.sendCommand(29, params, returnParams);
        });
        return callbackId;
    }

    @Override
    public void doUnregisterInitCallback(String callbackId) {
        initCallbackMap.remove(callbackId);

        submitToBinder(binder -> {
            ServiceArg[] params = new ServiceArg[1];
            params[0] = new ServiceArg(callbackId);
            ServiceArg[] returnParams = new ServiceArg[0]; // SDK will not process response for this action.
            binder.sendCommand(30, params, returnParams);
        });
    }

    /**
     * A unit of work that needs a connected binder. A RemoteException it throws is logged by
     * attemptBinderAction.
     */
    private interface IBinderAction {
        void doWithBinder(ISdkService binder) throws RemoteException;
    }

    /**
     * Wraps an action for storage in actionQueue. It delegates doWithBinder unchanged, and
     * compareTo treats every instance as equal.
     */
    private static class IBinderActionComparable implements IBinderAction, Comparable<IBinderActionComparable> {
        private final DigitalReceiptManagerServiceClient.IBinderAction action;

        IBinderActionComparable(IBinderAction action) {
            this.action = action;
        }

        @Override
        public void doWithBinder(ISdkService binder) throws RemoteException {
            action.doWithBinder(binder);
        }

        // Not implemented because any action submitted before the service binder was initialized should only be executed after.
        // It can just be FIFO in that case since they're all initialized in the same order.
        @Override
        public int compareTo(IBinderActionComparable o) {
            return 0;
        }
    }
}
