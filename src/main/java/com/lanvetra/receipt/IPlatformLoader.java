/*
 * Implements IPlatform by forwarding every call through a shared DynamicLoader instance, naming
 * the target method and passing its arguments followed by their parameter types in matching order.
 * The four methods declared to throw IOException catch RuntimeException from invokeMethod. When
 * that exception's cause is an IOException, they rethrow the cause, so callers get the checked
 * exception the interface promises; any other RuntimeException passes through unchanged.
 */
package com.lanvetra.receipt;

import com.lanvetra.util.DynamicLoader;

import java.io.IOException;

public class IPlatformLoader extends DynamicLoader implements IPlatform {

    private static final IPlatformLoader sharedInstance = new IPlatformLoader();

    public static IPlatformLoader getInstance() {
        return sharedInstance;
    }

    @Override
    public String getManufacturerId() {
        return (String) invokeMethod("getManufacturerId");
    }

    @Override
    public boolean isHceSupported() {
        // This is an unboxing cast, so a null result from invokeMethod throws
        // NullPointerException.
        return (boolean) invokeMethod("isHceSupported");
    }

    @Override
    public String load(String key) {
        // One argument, then its type; String.class identifies the load(String) signature.
        return (String) invokeMethod("load", key, String.class);
    }

    @Override
    public byte[] loadFile(String path, String filename) throws IOException {
        try {
            return (byte[]) invokeMethod("loadFile", path, filename, String.class, String.class);
        } catch (RuntimeException e) {
            Throwable cause = e.getCause();
            // Only an IOException cause is unwrapped, including its subclasses. For example, a
            // RuntimeException wrapping FileNotFoundException reaches the caller as that
            // FileNotFoundException.
            if (cause instanceof IOException) {
                throw (IOException)cause;
            }
            // Any other failure, including one with no cause, is rethrown as the original
            // RuntimeException.
            throw e;
        }
    }

    @Override
    public void platformSerialConnect() throws IOException {
        try {
            // Same unwrapping as loadFile: an IOException cause becomes the declared checked
            // exception.
            invokeMethod("platformSerialConnect");
        } catch (RuntimeException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            throw e;
        }
    }

    @Override
    public void platformSerialDisconnect() {
        invokeMethod("platformSerialDisconnect");
    }

    @Override
    public void platformSerialSend(String text) throws IOException {
        try {
            // Same unwrapping as loadFile, so a failed send surfaces as IOException when the
            // underlying cause is one.
            invokeMethod("platformSerialSend", text, String.class);
        } catch (RuntimeException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            throw e;
        }
    }

    @Override
    public void remove(String key) {
        invokeMethod("remove", key, String.class);
    }

    @Override
    public void save(String key, String value) {
        invokeMethod("save", key, value, String.class, String.class);
    }

    @Override
    public void saveFile(String path, String filename, byte[] contents) throws IOException {
        try {
            // Three arguments, then three types; byte[].class pairs with contents, and a mismatch
            // in count or order breaks the signature lookup.
            invokeMethod("saveFile", path, filename, contents, String.class, String.class, byte[].class);
        } catch (RuntimeException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException)cause;
            }
            throw e;
        }
    }

    @Override
    public void setApiKeyFromManufacturerInfo() {
        invokeMethod("setApiKeyFromManufacturerInfo");
    }

    @Override
    public void setInternalNFCBroadcastCallback(INfcReceiverCallback callback) {
        invokeMethod("setInternalNFCBroadcastCallback", callback, INfcReceiverCallback.class);
    }

    @Override
    public void setPlatformSerialReadCallback(IPlatformSerialCallback callback) {
        // The interface class is given as the parameter type, matching the declared parameter of
        // setPlatformSerialReadCallback.
        invokeMethod("setPlatformSerialReadCallback", callback, IPlatformSerialCallback.class);
    }

    @Override
    public void setReceiptBroadcastCallback(INfcReceiverCallback callback) {
        invokeMethod("setReceiptBroadcastCallback", callback, INfcReceiverCallback.class);
    }

    @Override
    public void showMessage(String message) {
        invokeMethod("showMessage", message, String.class);
    }

    @Override
    public void startPlatformDiscoveryServiceBroadcast(String serviceName, int port, String serviceType) {
        // Positions pair up as serviceName with String.class, port with int.class and serviceType with
        // String.class. Reordering either list breaks the signature lookup.
        invokeMethod("startPlatformDiscoveryServiceBroadcast", serviceName, port, serviceType, String.class, int.class, String.class);
    }

    @Override
    public void startReceiptBroadcast(String identifier, int timeout) {
        // identifier pairs with String.class and timeout with int.class, in the same order as the
        // argument list.
        invokeMethod("startReceiptBroadcast", identifier, timeout, String.class, int.class);
    }

    @Override
    public void stopPlatformDiscoveryServiceBroadcast() {
        invokeMethod("stopPlatformDiscoveryServiceBroadcast");
    }

    @Override
    public void stopReceiptBroadcast() {
        invokeMethod("stopReceiptBroadcast");
    }
}
