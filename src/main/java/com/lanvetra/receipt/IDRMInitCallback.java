/*
 * Callback for the three stages of manager initialization: before it starts, success, and failure.
 */
package com.lanvetra.receipt;

public interface IDRMInitCallback {
    void onDRMPreInit();
    void onDRMInitSuccess();
    void onDRMInitFailed();
}
