/*
 * Exposes one native log call, backed by a library loaded once at class initialization.
 */
package com.lanvetra.service.android.local;

class ServiceClientNative {
    
    public static native void log(int value, String response);

    static
    {
        System.loadLibrary("cppserviceclientlib");;
    }

}
