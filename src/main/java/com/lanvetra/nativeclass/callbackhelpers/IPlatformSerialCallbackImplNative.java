/*
 * Passes each received serial data string to native code together with the stored handle.
 * Finalization releases that handle through native destroy.
 */
package com.lanvetra.nativeclass.callbackhelpers;

import com.lanvetra.receipt.IPlatformSerialCallback;

public class IPlatformSerialCallbackImplNative implements IPlatformSerialCallback {

    static {
        System.loadLibrary("cppsdklib");
    }

    /**
     * Opaque to Java; it is only handed back to the native methods.
     */
    private long nativeHandle;

    public IPlatformSerialCallbackImplNative(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    protected void finalize() {
        destroy(nativeHandle);
    }

    public void onSerialDataReceived(String data) {
        onSerialDataReceived(nativeHandle, data);
    }


    private native void destroy(long nativeHandle);

    private native void onSerialDataReceived(long nativeHandle, String data);
}
