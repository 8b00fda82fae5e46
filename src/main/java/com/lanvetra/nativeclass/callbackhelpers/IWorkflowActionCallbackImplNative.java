/*
 * Forwards each workflow action name to native code along with the stored handle, and releases the
 * handle through native destroy when the object is finalized.
 */
package com.lanvetra.nativeclass.callbackhelpers;

import com.lanvetra.receipt.IWorkflowActionCallback;

public class IWorkflowActionCallbackImplNative implements IWorkflowActionCallback {

    static {
        System.loadLibrary("cppsdklib");
    }

    /**
     * Opaque to Java; it is only handed back to the native methods.
     */
    private long nativeHandle;

    public IWorkflowActionCallbackImplNative(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    @Override
    protected void finalize() {
        destroy(nativeHandle);
    }

    public void onActionCalled(String action) {
        onActionCalled(nativeHandle, action);
    }


    private native void destroy(long nativeHandle);

    private native void onActionCalled(long nativeHandle, String action);
}
