/*
 * Partial IPlatform implementation that passes its manufacturer, HCE and NFC broadcast calls to
 * static methods of IPlatformWrapperNative. Storage, file, message, discovery and serial methods
 * stay abstract for subclasses.
 */
package com.lanvetra.receipt;

import com.lanvetra.nativeclass.IPlatformWrapperNative;

public abstract class IPlatformWrapper implements IPlatform {
    /**
     * Initializes the native side with the wrapper type name and arguments before any of the
     * static calls below can be made through this object. Each construction calls initialize, so a
     * second wrapper calls it again.
     */
    protected IPlatformWrapper(String wrapperClassType, String[] arguments) {
        IPlatformWrapperNative.initialize(wrapperClassType, arguments);
    }

    @Override
    public String getManufacturerId() {
        return IPlatformWrapperNative.getManufacturerId();
    }

    @Override
    public boolean isHceSupported() {
        return IPlatformWrapperNative.isHceSupported();
    }

    @Override
    public void setApiKeyFromManufacturerInfo() {
        IPlatformWrapperNative.setApiKeyFromManufacturerInfo();
    }

    @Override
    public void setInternalNFCBroadcastCallback(INfcReceiverCallback callback) {
        IPlatformWrapperNative.setInternalNFCBroadcastCallback(callback);
    }

    @Override
    public void setReceiptBroadcastCallback(INfcReceiverCallback callback) {
        IPlatformWrapperNative.setReceiptBroadcastCallback(callback);
    }

    @Override
    public void startReceiptBroadcast(String data, int timeout) {
        IPlatformWrapperNative.startReceiptBroadcast(data, timeout);
    }

    @Override
    public void stopReceiptBroadcast() {
        IPlatformWrapperNative.stopReceiptBroadcast();
    }
}
