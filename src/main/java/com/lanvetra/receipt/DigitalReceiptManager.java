package com.lanvetra.receipt;

import androidx.annotation.NonNull;

import com.lanvetra.nativeclass.DigitalReceiptManagerNative;

import java.io.Serializable;

/**
 * Static facade: every public static call forwards to one DigitalReceiptManagerNative, and a
 * concrete manager supplies the abstract do methods below.
 */
public abstract class DigitalReceiptManager {
    /**
     * Built during class initialization. If the factory throws, the class fails to initialize and
     * every later use of it fails.
     */
    private static DigitalReceiptManagerNative instance = new DigitalReceiptManagerNative(DigitalReceiptManagerFactory.createManager());

    /**
     * Request creation is synchronized on the class, so only one create, update or read is set up
     * at a time. The other static calls are not synchronized.
     */
    public static synchronized CreateRequest create() throws DigitalReceiptManagerException {
        return instance.initCreateRequest();
    }

    public static synchronized CreateRequest create(@NonNull String receiptData) throws DigitalReceiptManagerException {
        return instance.initCreateRequest(receiptData);
    }

    public static synchronized CreateRequest create(@NonNull String receiptData, @NonNull DigitalReceiptProperties properties) throws DigitalReceiptManagerException {
        return instance.initCreateRequest(receiptData, properties);
    }

    public static synchronized UpdateRequest update(@NonNull DigitalReceipt receipt) throws DigitalReceiptManagerException {
        return instance.initUpdateRequest(receipt);
    }

    public static synchronized CreateRequest create(@NonNull DigitalReceiptProperties properties) throws DigitalReceiptManagerException {
        return instance.initCreateRequest(properties);
    }

    public static synchronized UpdateRequest update(@NonNull String receiptUrl) throws DigitalReceiptManagerException {
        return instance.initUpdateRequest(receiptUrl);
    }


    /**
     * Initializes the DigitalReceiptManager with the given key.
     *
     * @param parseKey the key used for initialization.
     */
    @Deprecated
    public static void initialize(String parseKey) {
        // Deprecated key-based form; the no-argument initialize is not deprecated.
        instance.initialize(parseKey);
    }

    public static void initialize() {
        instance.initialize();
    }

    public static boolean isInitialized() {
        return instance.isInitialized();
    }

    public static void setApiKey(String apiKey) {
        instance.setApiKey(apiKey);
    }

    /**
     * Deprecated together with initialize(String).
     */
    @Deprecated
    public abstract void doInitialize(String parseKey);

    public abstract void doInitialize();

    public abstract String doRegisterInitCallback(IDRMInitCallback callback);

    public abstract void doUnregisterInitCallback(String id);
    protected abstract String doGetUrl();

    protected abstract String doGetUrl(DigitalReceipt receipt);

    protected abstract String doGetTokenUrl(String token);

    protected abstract String doGetFallbackUrl(DigitalReceipt receipt);

    protected abstract String doGetMid();

    protected abstract void doMid(String mid);

    protected abstract String doGetSnSuffix();

    protected abstract void doSetSnSuffix(String snSuffix);

    protected abstract void doMakeRequestAsync(Request request, @NonNull CreateOrUpdateCallback callback);

    protected abstract DigitalReceiptAPIResult doMakeRequestSync(Request request);

    protected abstract void doPreRequestTrigger(Request request);

    protected abstract void doPostRequestTrigger(Request request);

    protected abstract void doInvokeTrigger(String trigger);

    protected abstract void doInvokeTriggerWithData(String trigger, String data);

    protected abstract int doStartReceiptBroadcast(DigitalReceipt receipt, int timeoutMillis);

    protected abstract int doStartReceiptBroadcast(String receiptUrl, int timeoutMillis);

    protected abstract int doStopReceiptBroadcast();

    protected abstract void doSetHceSupportedOverride(boolean hceSupportedOverride);

    protected abstract void doSetReceiptBroadcastCallback(INfcReceiverCallback callback);

    protected abstract void doStartSerialClient(String deviceName);

    protected abstract void doStartTcpClient(String address);

    protected abstract String doRegisterActionCallback(String trigger, IWorkflowActionCallback callback);

    protected abstract void doUnregisterActionCallback(String trigger, String id);

    public abstract void doSetApiKey(String apiKey);

    protected abstract boolean getIsInitialized();

    /**
     * Synchronized like create and update.
     */
    public static synchronized ReadRequest read(String receiptId) throws DigitalReceiptManagerException {
        return instance.initReadRequest(receiptId);
    }

    /**
     * Register an init callback with the DigitalReceiptManager.
     *
     * @param callback the callback to register
     * @return an identifier to later use with {@link DigitalReceiptManager#unregisterInitCallback}
     */
    public static String registerInitCallback(@NonNull IDRMInitCallback callback) {
        // Keep the returned id; it is what unregisterInitCallback takes.
        return instance.registerInitCallback(callback);
    }

    /**
     * @param id the id of an init callback that was previously registered
     */
    public static void unregisterInitCallback(String id) {
        instance.unregisterInitCallback(id);
    }

    /**
     * Get the mid (merchant id).
     *
     * @return the mid
     */
    public static String getMid() {
        return instance.getMid();
    }

    /**
     * Set the mid (merchant id).
     *
     */
    public static void mid(@NonNull String mid) {
        instance.setMid(mid);
    }

    /**
     * Get the serial number suffix (identifier) of the application
     *
     * @return the serial number suffix (identifier) of the application
     */
    public static String getSnSuffix() {
        return instance.getSnSuffix();
    }

    /**
     * Set the serial number suffix (identifier) of the application.
     *
     */
    public static void setSnSuffix(@NonNull String serialNumberSuffix) {
        instance.setSnSuffix(serialNumberSuffix);
    }

    /**
     * The CreateOrUpdateCallback interface will allow you to respond to a request's result.
     * <br>Both methods will provide result-specific details.
     */
    public interface CreateOrUpdateCallback extends Serializable {
        void onSuccess(DigitalReceipt receipt);
        void onFailure(DigitalReceiptException exception);
    }

    /**
     * Invoke a trigger.
     *
     */
    public static void invokeTrigger(@NonNull String trigger) {
        instance.invokeTrigger(trigger);
    }

    /**
     * Invoke a trigger with data.
     *
     */
    public static void invokeTriggerWithData(@NonNull String trigger, @NonNull String data) {
        instance.invokeTriggerWithData(trigger, data);
    }

    /**
     * Setting an override for the determination of HCE support.
     *
     */
    public static void setHceSupportedOverride(boolean hceSupportedOverride) {
        instance.setHceSupportedOverride(hceSupportedOverride);
    }

    /**
     * Sets the callback for the receipt broadcast.
     *
     */
    public static void setReceiptBroadcastCallback(@NonNull INfcReceiverCallback callback) {
        instance.setReceiptBroadcastCallback(callback);
    }

    /**
     * Broadcast a Digital Receipt represented by the DigitalReceipt instance,
     * with a default fallback delay of 20000.
     *
     * @return the broadcast result code
     */
    public static int startReceiptBroadcast(@NonNull DigitalReceipt receipt) {
        // 20000 is the default second argument for both the receipt and the URL overloads; change
        // them together.
        return instance.startReceiptBroadcast(receipt, 20000);
    }

    /**
     * Broadcast a Digital Receipt with a custom fallback represented by the DigitalReceipt instance.
     *
     * @return the broadcast result code
     */
    public static int startReceiptBroadcast(@NonNull DigitalReceipt receipt, int fallbackDelay) {
        return instance.startReceiptBroadcast(receipt, fallbackDelay);
    }

    /**
     * Broadcast a Digital Receipt given as a String, with a default fallback delay of 20000.
     *
     * @return the broadcast result code
     */
    public static int startReceiptBroadcast(@NonNull String receiptUrl) {
        return instance.startReceiptBroadcast(receiptUrl, 20000);
    }

    /**
     * Broadcast a Digital Receipt given as a String, with a custom fallback.
     *
     * @return the broadcast result code
     */
    public static int startReceiptBroadcast(@NonNull String receiptUrl, int fallbackDelay) {
        return instance.startReceiptBroadcast(receiptUrl, fallbackDelay);
    }

    /**
     * Stop broadcasting Digital Receipts.
     *
     * @return the broadcast result code
     */
    public static int stopReceiptBroadcast() {
        return instance.stopReceiptBroadcast();
    }

    /**
     * Sets the singleton instance for this class.
     *
     */
    public static void setInstance(@NonNull DigitalReceiptManager manager) {
        // Swaps the manager inside the native wrapper. The static wrapper field itself is never
        // reassigned after class load.
        instance.setInstance(manager);
    }

    /**
     * Starts a TCP client connection
     *
     */
    public static void startTcpClient(@NonNull String address) {
        instance.startTcpClient(address);
    }

    /**
     * Starts a serial port connection
     *
     */
    public static void startSerialClient(@NonNull String deviceName) {
        instance.startSerialClient(deviceName);
    }

    /**
     * Register an action that will be invoked with the triggered action.
     *
     * @return unique id of registration that can be used to unregister
     */
    public static String registerActionCallback(@NonNull String trigger, @NonNull IWorkflowActionCallback callback) {
        // The returned id, together with the same trigger, is what unregisterActionCallback takes.
        return instance.registerActionCallback(trigger, callback);
    }

    /**
     * Unregister an action callback previously registered for the trigger.
     *
     */
    public static void unregisterActionCallback(@NonNull String trigger, String id) {
        instance.unregisterActionCallback(trigger, id);
    }

    /**
     * A request to create, update or read a DigitalReceipt.
     * Make sure to set the callback to listen for the request's result.
     *
     */
    public abstract static class Request implements Serializable {
        private static final long serialVersionUID = 45;
        /**
         * Request is default-serialized, so this native request must be Serializable when set.
         */
        private DigitalReceiptManagerNative.RequestNative requestInstance;

        protected Request(DigitalReceiptManagerNative.RequestNative requestInstance) {
            this.requestInstance = requestInstance;
        }

        /**
         * Setters return Request, not the subclass. execute is declared here, so chained calls
         * still reach it.
         */
        public Request setReceipt(DigitalReceipt receipt) {
            requestInstance.setReceipt(receipt);
            return this;
        }

        public Request setReceiptData(@NonNull String receiptData) throws DigitalReceiptException {
            requestInstance.setReceiptData(receiptData);
            return this;
        }

        public Request setReference(@NonNull String reference) {
            requestInstance.setReference(reference);
            return this;
        }

        public Request setComplete(boolean completeOverride) {
            requestInstance.setComplete(completeOverride);
            return this;
        }

        public Request setReceiptType(@NonNull String receiptType) {
            requestInstance.setReceiptType(receiptType);
            return this;
        }

        public Request setVoid() {
            requestInstance.setVoid();
            return this;
        }

        public Request setReceiptData(byte[] binaryData) {
            requestInstance.setReceiptData(binaryData);
            return this;
        }

        public Request setReceiptData(long shortData) {
            requestInstance.setReceiptData(shortData);
            return this;
        }

        public Request setFallbackReceiptData(@NonNull DigitalReceipt.FallbackReceiptData fallbackReceiptData) {
            requestInstance.setFallbackReceiptData(fallbackReceiptData);
            return this;
        }

        /**
         * The outcome is reported through the callback, and the call returns the request itself.
         */
        public abstract Request execute(@NonNull DigitalReceiptManager.CreateOrUpdateCallback callback);

        /**
         * Returns the receipt directly or throws DigitalReceiptException.
         */
        public abstract DigitalReceipt execute() throws DigitalReceiptException;

        public DigitalReceipt getReceipt() {
            return requestInstance.getReceipt();
        }

        public String getReceiptId() {
            return requestInstance.getReceiptId();
        }

        public String getReceiptReference() {
            return requestInstance.getReceiptReference();
        }

        public Type getType() {
            return requestInstance.getType();
        }

        public DigitalReceipt.State getState() {
            return requestInstance.getState();
        }

        public String getUrl() {
            return requestInstance.getUrl();
        }

        public int stopReceiptBroadcast() {
            return requestInstance.stopReceiptBroadcast();
        }

        public int startReceiptBroadcast(int timeoutMillis) {
            return requestInstance.startReceiptBroadcast(timeoutMillis);
        }

        public int startReceiptBroadcast() {
            return requestInstance.startReceiptBroadcast();
        }

        public enum Type {CREATE, UPDATE, READ}
    }

    /**
     * UpdateRequest, CreateRequest and ReadRequest have identical bodies. Each execute forwards
     * straight to the native request.
     */
    public static final class UpdateRequest extends Request {
        private static final long serialVersionUID = 45;

        protected UpdateRequest() {
            super(null);
        }

        @Override
        @NonNull
        public UpdateRequest execute(@NonNull CreateOrUpdateCallback callback) {
            super.requestInstance.execute(callback);
            return this;
        }

        @NonNull
        @Override
        public DigitalReceipt execute() throws DigitalReceiptException {
            return super.requestInstance.execute();
        }
    }

    public static final class CreateRequest extends Request {
        private static final long serialVersionUID = 45;

        protected CreateRequest() {
            super(null);
        }

        @Override
        @NonNull
        public CreateRequest execute(@NonNull CreateOrUpdateCallback callback) {
            super.requestInstance.execute(callback);
            return this;
        }

        @NonNull
        @Override
        public DigitalReceipt execute() throws DigitalReceiptException {
            return super.requestInstance.execute();
        }
    }

    public static final class ReadRequest extends Request {
        private static final long serialVersionUID = 45;

        protected ReadRequest() {
            super(null);
        }

        @Override
        @NonNull
        public ReadRequest execute(@NonNull CreateOrUpdateCallback callback) {
            super.requestInstance.execute(callback);
            return this;
        }
        @NonNull
        @Override
        public DigitalReceipt execute() throws DigitalReceiptException {
            return super.requestInstance.execute();
        }
    }
}
