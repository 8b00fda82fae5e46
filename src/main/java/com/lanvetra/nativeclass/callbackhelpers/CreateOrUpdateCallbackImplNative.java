/*
 * Forwards receipt create-or-update results into native code. onSuccess and onFailure each pass
 * the stored handle and their argument to a matching native method, and finalization passes the
 * handle to native destroy. The native library loads when the class initializes, before any
 * instance exists.
 */
package com.lanvetra.nativeclass.callbackhelpers;

import com.lanvetra.receipt.DigitalReceipt;
import com.lanvetra.receipt.DigitalReceiptException;
import com.lanvetra.receipt.DigitalReceiptManager;

public class CreateOrUpdateCallbackImplNative implements DigitalReceiptManager.CreateOrUpdateCallback {

    static {
        System.loadLibrary("cppsdklib");
    }

    private long nativeHandle;

    public CreateOrUpdateCallbackImplNative(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    protected void finalize() {
        destroy(nativeHandle);
    }

    public void onFailure(DigitalReceiptException exception) {
        onFailure(nativeHandle, exception);
    }


    public void onSuccess(DigitalReceipt receipt) {
        onSuccess(nativeHandle, receipt);
    }


    private native void destroy(long nativeHandle);

    private native void onFailure(long nativeHandle, DigitalReceiptException exception);

    private native void onSuccess(long nativeHandle, DigitalReceipt receipt);
}
