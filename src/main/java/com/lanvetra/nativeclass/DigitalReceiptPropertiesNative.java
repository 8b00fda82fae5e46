/*
 * Holds a set of string key/value properties in native memory. The constructor creates it, add,
 * get and remove work by key, getProperties returns a HashMap, and toJsonString returns JSON text.
 * finalize releases it, and the class is not Serializable.
 */
package com.lanvetra.nativeclass;

import java.util.HashMap;

public class DigitalReceiptPropertiesNative {

    static {

        System.loadLibrary("cppsdklib");
    }


    private native long initialize();

    public DigitalReceiptPropertiesNative()
    {
        // Each instance owns one native property set from construction until finalize.
        nativeHandle = initialize();
    }

    private native void destroy(long nativeHandle);

    @Override
    protected void finalize() {

        destroy(nativeHandle);
    }

    private native void add(long nativeHandle, java.lang.String key, java.lang.String value);

    /**
     * How an existing key or a null value is treated is decided in native code.
     */
    public void add(java.lang.String key, java.lang.String value) {
        add(nativeHandle, key, value);
    }


    private native java.lang.String get(long nativeHandle, java.lang.String key);

    public java.lang.String get(java.lang.String key) {
        return get(nativeHandle, key);
    }


    private native HashMap<java.lang.String, java.lang.String> getProperties(long nativeHandle);

    public HashMap<java.lang.String, java.lang.String> getProperties() {
        return getProperties(nativeHandle);
    }


    private native void remove(long nativeHandle, java.lang.String key);

    public void remove(java.lang.String key) {
        remove(nativeHandle, key);
    }


    private native java.lang.String toJsonString(long nativeHandle);

    public java.lang.String toJsonString() {
        return toJsonString(nativeHandle);
    }


    /**
     * Never reassigned after construction.
     */
    private long nativeHandle;
}
