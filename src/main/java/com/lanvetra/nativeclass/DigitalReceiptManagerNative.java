/*
 * Bridges a receipt manager to the native library. The outer class is a set of native instance
 * methods with no handle field in Java. Its constructor only hands the Java DigitalReceiptManager
 * to native code through setInstance. The nested RequestNative wraps one native request by handle,
 * and each public method forwards to a private native overload with that handle. It serializes by
 * writing the request type and then a string, and it rebuilds its handle from both on read.
 */
package com.lanvetra.nativeclass;

import com.lanvetra.receipt.DigitalReceipt;
import com.lanvetra.receipt.DigitalReceiptException;
import com.lanvetra.receipt.DigitalReceiptManager;
import com.lanvetra.receipt.DigitalReceiptProperties;
import com.lanvetra.receipt.IDRMInitCallback;
import com.lanvetra.receipt.INfcReceiverCallback;
import com.lanvetra.receipt.IWorkflowActionCallback;

public class DigitalReceiptManagerNative {
	/**
	 * Adopts an existing native pointer instead of creating one, and its finalize later passes
	 * that pointer to destroy.
	 */
	public static class RequestNative implements java.io.Serializable {
		public RequestNative(long ptr) {
			nativeHandle = ptr;
		}


		private native long deserializeFromString(DigitalReceiptManager.Request.Type type, String str);
		private native String serializeToString(long ptr);
		private void readObject(java.io.ObjectInputStream inputStream) throws java.io.IOException, java.lang.ClassNotFoundException {
			inputStream.defaultReadObject();
			// The type is read before the string, matching writeObject. If the stream holds other
			// object types there, the casts throw ClassCastException.
			nativeHandle = deserializeFromString((DigitalReceiptManager.Request.Type) inputStream.readObject(), (String) inputStream.readObject());
		}

		private void writeObject(java.io.ObjectOutputStream outputStream) throws java.io.IOException {
			outputStream.defaultWriteObject();
			// The type must be written first, because deserializeFromString takes the type as its
			// first argument.
			outputStream.writeObject(getType(nativeHandle));
			outputStream.writeObject(serializeToString(nativeHandle));
		}


		private native void destroy(long nativeHandle);

		@Override
		protected void finalize() {

			// Called by the garbage collector at most once, with the adopted handle.
			destroy(nativeHandle);
		}

		/**
		 * Two ways to run a request. This one takes a CreateOrUpdateCallback and returns nothing,
		 * while execute() returns the receipt directly and can throw DigitalReceiptException.
		 */
		private native void execute(long nativeHandle, DigitalReceiptManager.CreateOrUpdateCallback callback);

		public void execute(DigitalReceiptManager.CreateOrUpdateCallback callback) {
			execute(nativeHandle, callback);
		}

		private native DigitalReceipt execute(long nativeHandle) throws DigitalReceiptException;

		public DigitalReceipt execute() throws DigitalReceiptException {
			return execute(nativeHandle);
		}


		private native DigitalReceipt getReceipt(long nativeHandle);

		public DigitalReceipt getReceipt() {
			return getReceipt(nativeHandle);
		}


		private native String getReceiptId(long nativeHandle);

		public String getReceiptId() {
			return getReceiptId(nativeHandle);
		}


		private native String getReceiptReference(long nativeHandle);

		public String getReceiptReference() {
			return getReceiptReference(nativeHandle);
		}


		private native DigitalReceipt.State getState(long nativeHandle);

		public DigitalReceipt.State getState() {
			return getState(nativeHandle);
		}


		private native DigitalReceiptManager.Request.Type getType(long nativeHandle);

		public DigitalReceiptManager.Request.Type getType() {
			return getType(nativeHandle);
		}


		private native String getUrl(long nativeHandle);

		public String getUrl() {
			return getUrl(nativeHandle);
		}


		private native void setComplete(long nativeHandle, boolean state);

		public void setComplete(boolean state) {
			setComplete(nativeHandle, state);
		}


		private native void setFallbackReceiptData(long nativeHandle, DigitalReceipt.FallbackReceiptData data);

		public void setFallbackReceiptData(DigitalReceipt.FallbackReceiptData data) {
			setFallbackReceiptData(nativeHandle, data);
		}


		private native void setReceipt(long nativeHandle, DigitalReceipt receipt);

		public void setReceipt(DigitalReceipt receipt) {
			setReceipt(nativeHandle, receipt);
		}


		/**
		 * Of the three setReceiptData forms, only the String form declares
		 * DigitalReceiptException. The long and byte[] forms declare none.
		 */
		private native void setReceiptData(long nativeHandle, String receiptData) throws DigitalReceiptException;

		public void setReceiptData(String receiptData) throws DigitalReceiptException {
			setReceiptData(nativeHandle, receiptData);
		}
		/**
		 * The long argument is a raw native pointer, passed through unchanged.
		 */
		private native void setReceiptData(long nativeHandle, long ptr);
		public void setReceiptData(long ptr) {
			setReceiptData(nativeHandle, ptr);
		}
		private native void setReceiptData(long nativeHandle, byte[] data);
		public void setReceiptData(byte[] data) {
			setReceiptData(nativeHandle, data);
		}

		private native void setReceiptType(long nativeHandle, String receiptType);

		public void setReceiptType(String receiptType) {
			setReceiptType(nativeHandle, receiptType);
		}


		private native void setReference(long nativeHandle, String reference);

		public void setReference(String reference) {
			setReference(nativeHandle, reference);
		}


		private native void setVoid(long nativeHandle);

		public void setVoid() {
			setVoid(nativeHandle);
		}


		/**
		 * Returns the native int result. The overload below also takes a timeout in milliseconds.
		 */
		private native int startReceiptBroadcast(long nativeHandle);

		public int startReceiptBroadcast() {
			return startReceiptBroadcast(nativeHandle);
		}


		private native int stopReceiptBroadcast(long nativeHandle);

		public int stopReceiptBroadcast() {
			return stopReceiptBroadcast(nativeHandle);
		}

		private native int startReceiptBroadcast(long nativeHandle, int timeOutInMs);

		public int startReceiptBroadcast(int timeOutInMs) {
			return startReceiptBroadcast(nativeHandle, timeOutInMs);
		}

		/**
		 * Transient, so it is restored only by readObject.
		 */
		private transient long nativeHandle;
	}

    static {
    	
    	// Runs when DigitalReceiptManagerNative is initialized. The nested RequestNative has no
    	// static block of its own.
    	System.loadLibrary("cppsdklib");
	}

    public native String getMid();

    public native String getSnSuffix();

	/**
	 * The four overloads cover no argument, properties only, receipt data only, and both.
	 */
	public native DigitalReceiptManager.CreateRequest initCreateRequest();

	public native DigitalReceiptManager.CreateRequest initCreateRequest(DigitalReceiptProperties properties);

	public native DigitalReceiptManager.CreateRequest initCreateRequest(String receiptData);

	public native DigitalReceiptManager.CreateRequest initCreateRequest(String receiptData, DigitalReceiptProperties properties);

	/**
	 * Read requests take a uid. Update requests take either a DigitalReceipt or a uid.
	 */
	public native DigitalReceiptManager.ReadRequest initReadRequest(String uid);

	public native DigitalReceiptManager.UpdateRequest initUpdateRequest(DigitalReceipt receipt);

	public native DigitalReceiptManager.UpdateRequest initUpdateRequest(String uid);

	/**
	 * Overloaded with and without a merchant id string, which setMid can also set on its own.
	 */
	public native void initialize();

	public native void initialize(String mid);

	public native void invokeTrigger(String trigger);

	public native void invokeTriggerWithData(String trigger, String data);

	public native boolean isInitialized();

	/**
	 * Both register methods return a String. The unregister methods below take a String uid, and
	 * the action callback form also repeats the action name.
	 */
	public native String registerActionCallback(String action, IWorkflowActionCallback callback);

	public native String registerInitCallback(IDRMInitCallback callback);

    public native void setApiKey(String apiKey);

	public native void setHceSupportedOverride(boolean isOverriding);

	public native void setInstance(DigitalReceiptManager instance);

	public native void setMid(String mid);

	public native void setReceiptBroadcastCallback(INfcReceiverCallback callback);

    public native void setSnSuffix(String snSuffix);

	/**
	 * Four overloads start a broadcast from a receipt or a url string, with or without a timeout
	 * in milliseconds. stopReceiptBroadcast takes no target.
	 */
	public native int startReceiptBroadcast(DigitalReceipt receipt);
    public native int startReceiptBroadcast(String url);
	public native int startReceiptBroadcast(DigitalReceipt receipt,  int timeoutInMs);
	public native int startReceiptBroadcast(String url,  int timeoutInMs);

	public native void startSerialClient(String device);

    public native void startTcpClient(String mid);

	public native int stopReceiptBroadcast();

	public native void unregisterActionCallback(String action, String uid);

	public native void unregisterInitCallback(String uid);

    /**
     * No handle is stored in Java; the only step is passing the manager instance to native code.
     */
    public DigitalReceiptManagerNative(final DigitalReceiptManager instance) {

		setInstance(instance);
    }
}
