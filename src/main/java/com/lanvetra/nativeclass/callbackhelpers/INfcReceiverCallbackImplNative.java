/*
 * Relays NFC broadcast outcomes (completion, an error message or a timeout) to native code,
 * passing the stored handle with each call to the matching native method.
 */
package com.lanvetra.nativeclass.callbackhelpers;

import com.lanvetra.receipt.INfcReceiverCallback;

public class INfcReceiverCallbackImplNative implements INfcReceiverCallback {

    static {
        System.loadLibrary("cppsdklib");
    }

    /**
     * Set once by the constructor and passed back unchanged on every forward.
     */
    private long nativeHandle;

    public INfcReceiverCallbackImplNative(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    public void onBroadcastComplete() {
        onBroadcastComplete(nativeHandle);
    }


    public void onBroadcastError(String error) {
        onBroadcastError(nativeHandle, error);
    }


    public void onBroadcastTimeout() {
        onBroadcastTimeout(nativeHandle);
    }


    private native void onBroadcastComplete(long nativeHandle);

    private native void onBroadcastError(long nativeHandle, String error);

    private native void onBroadcastTimeout(long nativeHandle);
}
