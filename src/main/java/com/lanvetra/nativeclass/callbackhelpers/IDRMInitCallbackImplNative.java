/*
 * Relays the three DRM initialization events (pre-init, success and failure) to native code by
 * passing the stored handle to a matching native method. Finalization hands the handle to native
 * destroy.
 */
package com.lanvetra.nativeclass.callbackhelpers;

import com.lanvetra.receipt.IDRMInitCallback;

public class IDRMInitCallbackImplNative implements IDRMInitCallback {

    static {
        System.loadLibrary("cppsdklib");
    }

    private long nativeHandle;

    public IDRMInitCallbackImplNative(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    protected void finalize() {
        // Runs when the garbage collector finalizes this object, so the native side learns of the
        // release only then.
        destroy(nativeHandle);
    }

    public void onDRMInitFailed() {
        onDRMInitFailed(nativeHandle);
    }


    public void onDRMInitSuccess() {
        onDRMInitSuccess(nativeHandle);
    }


    public void onDRMPreInit() {
        onDRMPreInit(nativeHandle);
    }


    private native void destroy(long nativeHandle);

    private native void onDRMInitFailed(long nativeHandle);

    private native void onDRMInitSuccess(long nativeHandle);

    private native void onDRMPreInit(long nativeHandle);
}
