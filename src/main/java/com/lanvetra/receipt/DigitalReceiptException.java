/*
 * Checked exception carrying a status code, message and optional receipt; the message goes to
 * Exception and, with the other values, into a native object behind the getters.
 */
package com.lanvetra.receipt;

import com.lanvetra.nativeclass.DigitalReceiptExceptionNative;

public class DigitalReceiptException extends Exception {

    private DigitalReceiptExceptionNative instance;
    public String getErrorMessage() {
        return instance.getErrorMessage();
    }

    public DigitalReceipt getReceipt() {
        return instance.getReceipt();
    }

    public int getStatusCode() {
        return instance.getStatusCode();
    }

    public DigitalReceiptException(int statusCode, String errorMessage) {
        super(errorMessage);
        this.instance = new DigitalReceiptExceptionNative(statusCode, errorMessage);
    }

    /**
     * Same as the two-argument form, but the receipt is also handed to the native object.
     */
    public DigitalReceiptException(int statusCode, String errorMessage, DigitalReceipt receipt) {
        super(errorMessage);
        this.instance = new DigitalReceiptExceptionNative(statusCode, errorMessage, receipt);
    }
}
