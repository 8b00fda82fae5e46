/*
 * Holds the outcome of a request through two subclasses, Success and Error, each of which hands
 * its constructor arguments to one native result object that backs every getter. That object is
 * transient, so custom writeObject and readObject carry it as a byte array from Serializer,
 * written after the default fields.
 */
package com.lanvetra.receipt;

import com.lanvetra.nativeclass.DigitalReceiptAPIResultNative;
import com.lanvetra.util.Serializer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class DigitalReceiptAPIResult implements Serializable {
    private static final long serialVersionUID = 45;
    private transient DigitalReceiptAPIResultNative instance;

    /**
     * This private constructor leaves only the protected one for subclasses, so each instance
     * receives its native object at construction.
     */
    private DigitalReceiptAPIResult() {}

    protected DigitalReceiptAPIResult(DigitalReceiptAPIResultNative instance) {
        this.instance = instance;
    }

    public DigitalReceipt getReceipt() {
        return instance.getReceipt();
    }

    public int getStatusCode() {
        return instance.getStatusCode();
    }

    public static final class Success extends DigitalReceiptAPIResult {
        public Success(int statusCode, String receiptJsonStr, String receiptUrl, DigitalReceipt receipt) {
            super(new DigitalReceiptAPIResultNative(statusCode, receiptJsonStr, receiptUrl, receipt));
        }
        public String getReceiptJsonStr() {
            return super.instance.getReceiptJsonStr();
        }

        public String getUrl() {
            return super.instance.getUrl();
        }
    }

    public static final class Error extends DigitalReceiptAPIResult {
        public Error(int statusCode, Exception exception, DigitalReceipt receipt) {
            super(new DigitalReceiptAPIResultNative(statusCode, exception, receipt));
        }
        public Exception getException() {
            return super.instance.getException();
        }

    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // readObject reads the default fields and then this byte array, so both methods must keep
        // the same order.
        byte[] serialData = Serializer.writeObject(instance);
        out.writeObject(serialData);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // This restores the transient field; without it every getter would hit a null instance
        // after deserialization.
        instance = (DigitalReceiptAPIResultNative) Serializer.readObject((byte[]) in.readObject());
    }
}
