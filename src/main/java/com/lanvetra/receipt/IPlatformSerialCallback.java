/*
 * Receives data read from the platform serial link as a String.
 */
package com.lanvetra.receipt;

public interface IPlatformSerialCallback {
    void onSerialDataReceived(String value);
}
