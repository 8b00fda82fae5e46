package com.lanvetra.receipt;

public class DigitalReceiptManagerException extends Exception {
    /**
     * The constructor does not set this; getMessage returns the message.
     */
    public String errorMessage;

    public DigitalReceiptManagerException(String errorMessage) {
        super(errorMessage);
    }
}
