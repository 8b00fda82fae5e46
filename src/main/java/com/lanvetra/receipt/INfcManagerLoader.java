/*
 * Implements INfcManager through one shared DynamicLoader, forwarding each call by method name
 * with its arguments followed by their parameter types.
 */
package com.lanvetra.receipt;

import com.lanvetra.util.DynamicLoader;

public class INfcManagerLoader extends DynamicLoader implements INfcManager {

    private static final INfcManagerLoader sharedInstance = new INfcManagerLoader();

    public static INfcManagerLoader getInstance() {
        return sharedInstance;
    }

    @Override
    public boolean isHceSupported() {
        // This is an unboxing cast, so a null result from invokeMethod would throw
        // NullPointerException here.
        return (boolean) invokeMethod("isHceSupported");
    }

    @Override
    public void setInternalNFCBroadcastCallback(INfcReceiverCallback callback) {
        invokeMethod("setInternalNFCBroadcastCallback", callback, INfcReceiverCallback.class);
    }

    @Override
    public void setReceiptBroadcastCallback(INfcReceiverCallback callback) {
        invokeMethod("setReceiptBroadcastCallback", callback, INfcReceiverCallback.class);
    }

    @Override
    public void startReceiptBroadcast(String identifier, int timeout) {
        // Arguments come first, then their types in the same order; int.class, not Integer.class,
        // describes the primitive timeout parameter.
        invokeMethod("startReceiptBroadcast", identifier, timeout, String.class, int.class);
    }

    @Override
    public void stopReceiptBroadcast() {
        invokeMethod("stopReceiptBroadcast");
    }
}
