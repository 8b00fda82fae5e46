package com.lanvetra.receipt;

import com.lanvetra.nativeclass.DigitalReceiptNative;
import com.lanvetra.util.Serializer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DigitalReceipt object represents a digital receipt and includes
 * the details about the receipt needed for broadcasting it.
 */
public class DigitalReceipt implements Serializable {

    public String getReceiptReference() {
        return instance.getReceiptReference();
    }

    public String getReceiptType() {
        return instance.getReceiptType();
    }

    public enum State {COMPLETE, INCOMPLETE, VOID};
    public enum ReceiptFormat {JSON, BINARY, BINARY_TRANSACTION_ONLY}

    /**
     * Same value in every serializable class here. Changing it makes streams written earlier fail
     * to deserialize.
     */
    private static final long serialVersionUID = 45;
    /**
     * All receipt state lives in this native object. It is transient so default serialization
     * skips it, and writeObject stores it separately as a byte array.
     */
    private transient DigitalReceiptNative instance;

    /**
     * Get the URL of the receipt
     *
     * @return The URL of the receipt
     */
    public String getUrl() {
        return instance.getUrl();
    }

    /**
     * Get the fallback URL of the receipt
     *
     * @return The fallback URL of the receipt
     */
    public String getFallbackUrl() {
        return instance.getFallbackUrl();
    }

    /**
     * Get the hash for the receipt
     * @deprecated This method is deprecated.
     */
    @Deprecated
    public String getHash() {
        return instance.getHash();
    }

    /**
     * Start broadcasting the Digital Receipt represented by this DigitalReceipt instance.
     *
     * @return the broadcast result code
     */
    public int startReceiptBroadcast() {
        return instance.startReceiptBroadcast();
    }

    /**
     * Stop broadcasting Digital Receipts.
     *
     * @return the broadcast result code
     */
    public int stopReceiptBroadcast() {
        return instance.stopReceiptBroadcast();
    }

    /**
     * Get the UID for the receipt
     *
     * @return The UID of the receipt
     */
    public String getReceiptUid() {
        return instance.getReceiptUid();
    }

    /**
     * Get the data type of the receipt
     *
     * @return The receipt's data type
     */
    public ReceiptFormat getDataType() {
        return instance.getDataType();
    }

    public String getUrlToken() {
        return instance.getUrlToken();
    }

    /**
     * Same as startReceiptBroadcast() but passes an explicit timeout to the native receipt.
     */
    public int startReceiptBroadcast(int timeoutMillis) {
        return instance.startReceiptBroadcast(timeoutMillis);
    }

    /**
     * Order matters: default fields first, then the native object as one byte array. readObject
     * reads them back in the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        byte[] bytes = Serializer.writeObject(instance);
        out.writeObject(bytes);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The cast assumes the bytes were produced by writeObject above from a
        // DigitalReceiptNative.
        instance = (DigitalReceiptNative) Serializer.readObject((byte[]) in.readObject());
    }

    public ReceiptData getReceiptData() {
        return instance.getReceiptData();
    }

    public DigitalReceiptProperties getReceiptProperties() {
        return instance.getReceiptProperties();
    }

    /**
     * Builder for DigitalReceipt objects
     */
	public static class Builder {

        /**
         * Builder state is held by the native builder. Every setter forwards to it and returns
         * this so calls can be chained.
         */
        private DigitalReceiptNative.ReceiptBuilderNative builderInstance;

        /**
         * Create a Builder for a DigitalReceipt
         *
         */
        public Builder() {
            builderInstance = new DigitalReceiptNative.ReceiptBuilderNative();
        }

        /**
         * Builds a new DigitalReceipt object with the values of this Builder.
         *
         * @return a new DigitalReceipt object representing the receipt with receipt data
         */
        public DigitalReceipt build() {
            return builderInstance.build();
        }

        /**
         * Builds a receipt from the given receipt and the provided URL.
         *
         * @param receipt - the receipt to build from
         * @param receiptUrl - the digital receipt URL
         * @return the resulting Builder
         */
        public Builder buildReceiptWithURL(DigitalReceipt receipt, String receiptUrl) {
            // Unlike the setters, returns the Builder the native builder hands back, which need
            // not be this one.
            return this.builderInstance.buildReceiptWithURL(receipt, receiptUrl);
        }

        /**
         * Set the hash for the DigitalReceipt.
         *
         * @param hash a hash of the final receipt
         *
         * @return this Builder.
         *
         * @deprecated This method is deprecated along with {@link DigitalReceipt#getHash()}
         */
        @Deprecated
        public Builder setHash(String hash) {
            // Deprecated together with getHash; the value is still forwarded.
            this.builderInstance.setHash(hash);
            return this;
        }

        /**
         * Set the receipt data for the DigitalReceipt.
         *
         * @param receiptData The String data of the final receipt
         * @return this Builder.
         * @throws DigitalReceiptException when the receipt data cannot be set.
         */
        public Builder setReceiptData(String receiptData) throws DigitalReceiptException {
            // String and JSON data may be rejected with DigitalReceiptException. The long and
            // byte[] overloads declare no such failure.
            this.builderInstance.setReceiptData(receiptData);
            return this;
        }

        /**
         * Set the receipt data for the DigitalReceipt as a JSONObject.
         *
         * @param receiptData The JSONObject data of the final receipt
         * @return this Builder.
         * @throws DigitalReceiptException when the receipt data cannot be set.
         */
        public Builder setReceiptData(JSONObject receiptData) throws DigitalReceiptException {
            this.builderInstance.setReceiptData(receiptData);
            return this;
        }

        /**
         * Set the receipt data for the DigitalReceipt.
         *
         * @param receiptData The long data of the final receipt
         * @return this Builder.
         */
        public Builder setReceiptData(long receiptData) {
            this.builderInstance.setReceiptData(receiptData);
            return this;
        }

        /**
         * Set the receipt data for the DigitalReceipt.
         *
         * @param receiptData - Binary receipt data in byte array format
         * @return this Builder.
         */
        public Builder setReceiptData(byte[] receiptData) {
            this.builderInstance.setReceiptData(receiptData);
            return this;
        }


        /**
         * Set the reference for the DigitalReceipt.
         *
         * @param receiptReference This is a receipt reference that is used to identify
         *                         this DigitalReceipt.
         * @return this Builder.
         */
        public Builder setReceiptReference(String receiptReference) {
            this.builderInstance.setReceiptReference(receiptReference);
            return this;
        }

        /**
         * Set the type for the DigitalReceipt.
         *
         * @param receiptType the receipt type.
         * @return this Builder.
         */
        public Builder setReceiptType(String receiptType) {
            this.builderInstance.setReceiptType(receiptType);
            return this;
        }

        /**
         * Set the Unique ID of the DigitalReceipt.
         *
         * @param receiptUid This can be a guid value or another ID that can be used to uniquely
         *                   identify the related transaction.
         * @return this Builder.
         */
        public Builder setReceiptUid(String receiptUid) {
            this.builderInstance.setReceiptUid(receiptUid);
            return this;
        }

        /**
         * Set the token for the DigitalReceipt.
         *
         * @param urlToken the URL token
         *
         * @return this Builder.
         */
        public Builder setUrlToken(String urlToken) {
            this.builderInstance.setUrlToken(urlToken);
            return this;
        }

        /**
         * Hands an existing receipt to the native builder to start from.
         */
        public Builder(DigitalReceipt receipt) {
            builderInstance = new DigitalReceiptNative.ReceiptBuilderNative(receipt);
        }

        public Builder setReceiptProperties(DigitalReceiptProperties properties) {
            builderInstance.setReceiptProperties(properties);
            return this;
        }

        public Builder setReceiptData(ReceiptData data) {
            builderInstance.setReceiptData(data);
            return this;
        }
	}

	/**
	 * ReceiptData uses default serialization, so the native data object must itself be
	 * Serializable or writing fails with NotSerializableException.
	 */
	public static class ReceiptData implements Serializable {
        private static final long serialVersionUID = 45;
        private DigitalReceiptNative.ReceiptDataNative receiptDataInstance;

        public ReceiptData(byte[] binaryData) {
            super();
            this.receiptDataInstance = new DigitalReceiptNative.ReceiptDataNative(binaryData);
        }

        /**
         * The long and String forms declare JSONException; the byte[] and JSONObject forms declare
         * none.
         */
        public ReceiptData(long shortData) throws JSONException {
            super();
            this.receiptDataInstance = new DigitalReceiptNative.ReceiptDataNative(shortData);
        }

        public ReceiptData(JSONObject receiptDataJson) {
            super();
            this.receiptDataInstance = new DigitalReceiptNative.ReceiptDataNative(receiptDataJson);
        }

        public ReceiptData(String receiptData) throws JSONException {
            super();
            this.receiptDataInstance = new DigitalReceiptNative.ReceiptDataNative(receiptData);
        }

        /**
         * Typed as Object because the four constructors take different kinds of data.
         */
        public Object getData() {
            return this.receiptDataInstance.getData();
        }
    }
	
	/**
	 * Also default-serialized: the native field below is not transient, so it must be Serializable
	 * too.
	 */
	public static class FallbackReceiptData implements Serializable {

        private static final long serialVersionUID = 45;

        public static class Builder {

            /**
             * Builder state lives in the native builder. Each setter forwards its string as given
             * and returns this.
             */
            private DigitalReceiptNative.FallbackReceiptDataBuilderNative instance;

            public Builder() {
                instance = new DigitalReceiptNative.FallbackReceiptDataBuilderNative();
            }

            /**
             * Extra fields come back through FallbackReceiptData.getExtraFields as a name-to-value
             * map.
             */
            public Builder addExtraField(String fieldName, String fieldValue) {
                instance.addExtraField(fieldName, fieldValue);
                return this;
            }

            public FallbackReceiptData build() {
                return instance.build();
            }

            public Builder setAmount(String amount) {
                instance.setAmount(amount);
                return this;
            }

            public Builder setCurrencyCode(String currencyCode) {
                instance.setCurrencyCode(currencyCode);
                return this;
            }

            public Builder setDisplayTime(String displayTime) {
                instance.setDisplayTime(displayTime);
                return this;
            }

            public Builder setIsoTime(String isoTime) {
                instance.setIsoTime(isoTime);
                return this;
            }

            public Builder setMerchantName(String merchantName) {
                instance.setMerchantName(merchantName);
                return this;
            }

            public Builder setPaymentMethod(String paymentMethod) {
                instance.setPaymentMethod(paymentMethod);
                return this;
            }

            public Builder setReceiptNo(String receiptNo) {
                instance.setReceiptNo(receiptNo);
                return this;
            }

            public Builder setStoreName(String storeName) {
                instance.setStoreName(storeName);
                return this;
            }
        }

        /**
         * Create a Builder for a FallbackReceiptData
         *
         * @return A Builder object
         */
        public static Builder builder() {
            // Same as new Builder().
            return new Builder();
        }

        /**
         * Every getter below reads from this native object.
         */
        private DigitalReceiptNative.FallbackReceiptDataNative instance;

        public String getAmount() {
            return instance.getAmount();
        }

        public String getCurrencyCode() {
            return instance.getCurrencyCode();
        }

        public String getDisplayTime() {
            return instance.getDisplayTime();
        }

        public HashMap<String, String> getExtraFields() {
            return instance.getExtraFields();
        }

        public String getIsoTime() {
            return instance.getIsoTime();
        }

        public String getMerchantName() {
            return instance.getMerchantName();
        }

        public String getPaymentMethod() {
            return instance.getPaymentMethod();
        }

        public String getReceiptNo() {
            return instance.getReceiptNo();
        }

        public String getStoreName() {
            return instance.getStoreName();
        }
    }
}
