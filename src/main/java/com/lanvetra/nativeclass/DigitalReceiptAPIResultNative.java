/*
 * Wraps a result object that lives in the native library, keeping only a long handle to it on the
 * Java side. Each public getter passes that handle to a private native method of the same name, so
 * every read goes to native memory. One constructor builds an error result and the other a success
 * result. Java serialization stores the native object as a UTF string, and readObject rebuilds a
 * new handle from it. finalize passes the handle to destroy.
 */
package com.lanvetra.nativeclass;

import com.lanvetra.receipt.DigitalReceipt;

public class DigitalReceiptAPIResultNative implements java.io.Serializable {

    static {

        // The library loads once, when the class is initialized and before any native method here
        // is called; if loading fails, class initialization fails.
        System.loadLibrary("cppsdklib");
    }

    public native long deserializeFromString(java.lang.String str);

    private void readObject(java.io.ObjectInputStream inputStream) throws java.io.IOException, java.lang.ClassNotFoundException {
        // The handle is transient, so defaultReadObject leaves it at 0. It is set only from the
        // string that writeObject appends after the default fields, and both methods must keep
        // that order.
        inputStream.defaultReadObject();
        nativeHandle = deserializeFromString(inputStream.readUTF());
    }

    private void writeObject(java.io.ObjectOutputStream outputStream) throws java.io.IOException {
        outputStream.defaultWriteObject();
        // writeUTF throws UTFDataFormatException if the modified UTF-8 encoding of the serialized
        // string exceeds 65535 bytes.
        outputStream.writeUTF(serializeToString(nativeHandle));
    }

    private native void destroy(long nativeHandle);

    @Override
    protected void finalize() {
        // The garbage collector calls finalize at most once per object, and it passes whatever
        // handle is stored.
        destroy(nativeHandle);
    }

    private native Exception getException(long nativeHandle);

    public Exception getException() {
        return getException(nativeHandle);
    }

    private native DigitalReceipt getReceipt(long nativeHandle);

    public DigitalReceipt getReceipt() {
        return getReceipt(nativeHandle);
    }

    private native java.lang.String getReceiptJsonStr(long nativeHandle);

    public java.lang.String getReceiptJsonStr() {
        return getReceiptJsonStr(nativeHandle);
    }

    private native int getStatusCode(long nativeHandle);

    public int getStatusCode() {
        return getStatusCode(nativeHandle);
    }

    private native java.lang.String getUrl(long nativeHandle);

    public java.lang.String getUrl() {
        return getUrl(nativeHandle);
    }

    private native long initializeError(int statusCode, Exception exception, DigitalReceipt receipt);

    private native long initializeSuccess(int statusCode, java.lang.String url, java.lang.String receiptJsonStr, DigitalReceipt receipt);

    public native java.lang.String serializeToString(long ptr);


    /**
     * The error form takes an Exception, and the success form below takes a url and receipt JSON
     * string; both take a status code and a receipt.
     */
    public DigitalReceiptAPIResultNative(int statusCode, Exception exception, DigitalReceipt receipt) {
        nativeHandle = initializeError(statusCode, exception, receipt);
    }

    public DigitalReceiptAPIResultNative(int statusCode, java.lang.String url, java.lang.String receiptJsonStr, DigitalReceipt receipt) {
        nativeHandle = initializeSuccess(statusCode, url, receiptJsonStr, receipt);
    }

    /**
     * Transient, so default serialization skips it; only readObject and the constructors assign
     * it.
     */
    private transient long nativeHandle;
}
