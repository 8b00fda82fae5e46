/*
 * Wraps a native error object, made of a status code, a message and an optional receipt, behind a
 * long handle. The getters forward the handle to private native methods. The object serializes as
 * a UTF string that is turned back into a fresh handle on read. finalize releases the handle only
 * when it is non-zero.
 */
package com.lanvetra.nativeclass;

import com.lanvetra.receipt.DigitalReceipt;

public class DigitalReceiptExceptionNative implements java.io.Serializable {
    
	static {
	   
    	System.loadLibrary("cppsdklib");
	}

	private native long deserializeFromString(java.lang.String str);
	
	/**
	 * nativeHandle is not transient here, so defaultReadObject first sets it from the stream. That
	 * value is cleared and then replaced with a handle rebuilt from the UTF string.
	 */
	private void readObject(java.io.ObjectInputStream inputStream) throws java.io.IOException, java.lang.ClassNotFoundException {
		inputStream.defaultReadObject();
		nativeHandle = 0;
		nativeHandle = deserializeFromString(inputStream.readUTF());
	}

	private void writeObject(java.io.ObjectOutputStream outputStream) throws java.io.IOException {
		outputStream.defaultWriteObject();
		// Because the handle is not transient, defaultWriteObject also writes the raw long, which
		// readObject then discards. After that field comes the string, which is the data
		// readObject actually uses.
		outputStream.writeUTF(serializeToString(nativeHandle));
	}
	private native void destroy(long nativeHandle);
	
	@Override
	protected void finalize() {

		// A handle of 0 means there is no native object, so destroy is skipped.
		if (nativeHandle != 0) {
			destroy(nativeHandle);
		}
	}

	private native java.lang.String getErrorMessage(long nativeHandle);

	public java.lang.String getErrorMessage() {
		return getErrorMessage(nativeHandle);
	}

	private native DigitalReceipt getReceipt(long nativeHandle);

	public DigitalReceipt getReceipt() {
		return getReceipt(nativeHandle);
	}

	private native int getStatusCode(long nativeHandle);

	public int getStatusCode() {
		return getStatusCode(nativeHandle);
	}

	/**
	 * These two overloads differ only by the receipt argument, and each constructor below picks
	 * one of them.
	 */
	private native long initialize(int statusCode, java.lang.String errorMessage);

	private native long initialize(int statusCode, java.lang.String errorMessage, DigitalReceipt receipt);

	private native java.lang.String serializeToString(long ptr);

	public DigitalReceiptExceptionNative(int statusCode, java.lang.String errorMessage) {
		nativeHandle = initialize(statusCode, errorMessage);
	}

	public DigitalReceiptExceptionNative(int statusCode, java.lang.String errorMessage, DigitalReceipt receipt) {
		nativeHandle = initialize(statusCode, errorMessage, receipt);
	}

	/**
	 * Not transient, so it takes part in default serialization. The value read back is overwritten
	 * in readObject.
	 */
	private long nativeHandle;
}
