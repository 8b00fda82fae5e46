/*
 * Declares the native source of the manufacturer list that Platform's constructor passes upward.
 */
package com.lanvetra.platforms.android;

public class PlatformNative {
    static native String[] getSupportedManufacturers();
}
