/*
 * Wraps a native digital receipt, plus four nested helpers, each holding its own long handle to a
 * native object. The outer class serializes like the other wrappers: it writes a UTF string after
 * the default fields and rebuilds the handle from it on read. ReceiptBuilderNative and
 * FallbackReceiptDataBuilderNative create a native builder in their constructor, take values
 * through setters, and produce a DigitalReceipt or FallbackReceiptData from build.
 * ReceiptDataNative builds its native object from a pointer, bytes, a string or a JSON object.
 * FallbackReceiptDataNative adopts a pointer and offers getters and serialization. Each finalize
 * passes its handle to destroy, and only the outer class loads the library in a static block.
 */
package com.lanvetra.nativeclass;

import com.lanvetra.receipt.DigitalReceipt;
import com.lanvetra.receipt.DigitalReceiptException;
import com.lanvetra.receipt.DigitalReceiptProperties;

import java.util.HashMap;

import org.json.JSONObject;

public class DigitalReceiptNative implements java.io.Serializable{
    /**
     * Transient, so defaultWriteObject skips it. Its value comes from a constructor-side native
     * call or from readObject.
     */
    private transient long nativeHandle;

    static {
        // Loads once per class initialization; the nested classes rely on their own native methods
        // being linkable after this.
        System.loadLibrary("cppsdklib");
    }
    /**
     * Public, and it returns a new handle rather than changing this object. readObject stores that
     * handle.
     */
    public native long deserializeFromString(String str);
    private void readObject(java.io.ObjectInputStream inputStream) throws java.io.IOException, java.lang.ClassNotFoundException {
        inputStream.defaultReadObject();
        // Reads the string written by writeObject, after the default fields, in the same order.
        nativeHandle = deserializeFromString(inputStream.readUTF());
    }

    private void writeObject(java.io.ObjectOutputStream outputStream) throws java.io.IOException {
        outputStream.defaultWriteObject();
        // The modified UTF-8 form of the string is limited to 65535 bytes, and longer data makes
        // writeUTF throw.
        outputStream.writeUTF(serializeToString(nativeHandle));
    }
    private native void destroy(long nativeHandle);

    @Override
    protected void finalize() {

        // Passes the stored handle with no zero check, unlike DigitalReceiptExceptionNative.
        destroy(nativeHandle);
    }

    /**
     * Returns the receipt's ReceiptFormat enum value straight from native code.
     */
    private native DigitalReceipt.ReceiptFormat getDataType(long nativeHandle);

    public DigitalReceipt.ReceiptFormat getDataType() {
        return getDataType(nativeHandle);
    }

    /**
     * Takes any pointer, not only this object's handle; writeObject passes nativeHandle.
     */
    public native String serializeToString(long ptr);

    private native String getFallbackUrl(long nativeHandle);

    public String getFallbackUrl() {
        return getFallbackUrl(nativeHandle);
    }

    private native String getHash(long nativeHandle);

    /**
     * Still forwards to native getHash; the builder's setHash is the matching way to set it.
     */
    @Deprecated
    public String getHash() {
        return getHash(nativeHandle);
    }

    /**
     * Gets the receipt's data.
     * @return ReceiptData that represent's this digital receipt's data.
     */
    
    private native DigitalReceipt.ReceiptData getReceiptData(long nativeHandle);

    /**
     * Forwards the handle to the native getReceiptData declared above.
     */
    public DigitalReceipt.ReceiptData getReceiptData() {
        return getReceiptData(nativeHandle);
    }

    private native String getReceiptId(long nativeHandle);

    @Deprecated
    public String getReceiptId() {
        // getReceiptUid below is a separate, non-deprecated native accessor.
        return getReceiptId(nativeHandle);
    }

    private native DigitalReceiptProperties getReceiptProperties(long nativeHandle);

    public DigitalReceiptProperties getReceiptProperties() {
        return getReceiptProperties(nativeHandle);
    }

    private native String getReceiptReference(long nativeHandle);

    public String getReceiptReference() {
        return getReceiptReference(nativeHandle);
    }

    private native String getReceiptType(long nativeHandle);

    public String getReceiptType() {
        return getReceiptType(nativeHandle);
    }

    private native String getReceiptUid(long nativeHandle);

    public String getReceiptUid() {
        return getReceiptUid(nativeHandle);
    }


    private native String getUrl(long nativeHandle);

    public String getUrl() {
        return getUrl(nativeHandle);
    }

    private native String getUrlToken(long nativeHandle);

    public String getUrlToken() {
        return getUrlToken(nativeHandle);
    }

    private native int startReceiptBroadcast(long nativeHandle);

    /**
     * Returns the native int result. The two-argument form below adds a timeout in milliseconds.
     */
    public int startReceiptBroadcast() {
        return startReceiptBroadcast(nativeHandle);
    }

    
    private native int stopReceiptBroadcast(long nativeHandle);

    public int stopReceiptBroadcast() {
        return stopReceiptBroadcast(nativeHandle);
    }

    private native int startReceiptBroadcast(long nativeHandle, int timeOutMs);

    public int startReceiptBroadcast(int timeOutMs) {
        return startReceiptBroadcast(nativeHandle, timeOutMs);
    }
    /**
     * Not Serializable. It creates its native builder in either constructor and must be given all
     * values before build is called.
     */
    public static class ReceiptBuilderNative {
        private native DigitalReceipt build(long nativeHandle);

        public DigitalReceipt build() {
            return build(nativeHandle);
        }
        /**
         * The string is expected to be base64 and is passed through unchanged.
         */
        private native void setHash(long nativeHandle, String base64Hash);

        public void setHash(String base64Hash) {
            setHash(nativeHandle, base64Hash);
        }

        private native long initialize();
        /**
         * The no-argument form starts empty, while the other form seeds the builder from an
         * existing DigitalReceipt.
         */
        public ReceiptBuilderNative() {
            nativeHandle = initialize();
        }
        private native long initialize(DigitalReceipt receipt);
        public ReceiptBuilderNative(DigitalReceipt receipt) {
            nativeHandle = initialize(receipt);
        }

        private native void destroy(long nativeHandle);

        @Override
        protected void finalize() {


            // Releases the native builder even after build has run.
            destroy(nativeHandle);
        }

        /**
         * Unlike build, this returns a DigitalReceipt.Builder made from the given receipt and url.
         */
        private native DigitalReceipt.Builder buildReceiptWithURL(long nativeHandle, DigitalReceipt receipt, String url);
        public DigitalReceipt.Builder buildReceiptWithURL(DigitalReceipt receipt, String url) {
            return buildReceiptWithURL(nativeHandle, receipt, url);
        }

        /**
         * There are five setReceiptData overloads. The String and JSONObject forms declare
         * DigitalReceiptException, while the byte[], ReceiptData and raw-pointer forms declare
         * none.
         */
        private native void setReceiptData(long nativeHandle, byte[] data);
        public void setReceiptData(byte[] data) {
            setReceiptData(nativeHandle, data);
        }

        private native void setReceiptData(long nativeHandle, String jsonStr) throws DigitalReceiptException;

        public void setReceiptData(String jsonStr) throws DigitalReceiptException {
            setReceiptData(nativeHandle, jsonStr);
        }

        private native void setReceiptData(long nativeHandle, JSONObject json) throws DigitalReceiptException;

        public void setReceiptData(JSONObject json) throws DigitalReceiptException {
            setReceiptData(nativeHandle, json);
        }
        private native void setReceiptData(long nativeHandle, DigitalReceipt.ReceiptData receiptData);
        public void setReceiptData(DigitalReceipt.ReceiptData receiptData) {
            setReceiptData(nativeHandle, receiptData);
        }
        /**
         * The long is a raw native pointer passed through unchanged.
         */
        private native void setReceiptData(long nativeHandle, long ptr);
        public void setReceiptData(long ptr) {
            setReceiptData(nativeHandle, ptr);
        }

        private native void setReceiptProperties(long nativeHandle, DigitalReceiptProperties properties);

        public void setReceiptProperties(DigitalReceiptProperties properties) {
            setReceiptProperties(nativeHandle, properties);
        }

        private native void setReceiptReference(long nativeHandle, String reference);

        public void setReceiptReference(String reference) {
            setReceiptReference(nativeHandle, reference);
        }

        private native void setReceiptType(long nativeHandle, String receiptType);

        public void setReceiptType(String receiptType) {
            setReceiptType(nativeHandle, receiptType);
        }

        private native void setReceiptUid(long nativeHandle, String uid);

        public void setReceiptUid(String uid) {
            setReceiptUid(nativeHandle, uid);
        }

        private native void setUrlToken(long nativeHandle, String token);

        public void setUrlToken(String token) {
            setUrlToken(nativeHandle, token);
        }

        /**
         * Not transient, but the class is not Serializable, so serialization never touches it.
         */
        private long nativeHandle;
    }

	/**
	 * Collects fallback fields into a native builder created in the constructor, then build
	 * returns a FallbackReceiptData.
	 */
	public static class FallbackReceiptDataBuilderNative {
		public FallbackReceiptDataBuilderNative() {
            // Calls the native initialize declared further below, so every builder owns a native
            // object from construction.
            nativeHandle = initialize();
		}

        private native void destroy(long nativeHandle);

        @Override
        protected void finalize() {

            // The garbage collector calls this at most once, with the handle from initialize.
            destroy(nativeHandle);
        }
		
		
		private native long initialize();
		
		private native DigitalReceipt.FallbackReceiptData build(long nativeHandle);

		public DigitalReceipt.FallbackReceiptData build() {
			return build(nativeHandle);
		}
		
		/**
         * Set the merchant name.
         *
         * @param merchantName The merchant name.
         */
		private native void setMerchantName(long nativeHandle, java.lang.String merchantName);
		public void setMerchantName(java.lang.String merchantName) {
			setMerchantName(nativeHandle, merchantName);
		}
		
		/**
         * Set the store name.
         *
         * @param storeName The store name.
         */
		private native void setStoreName(long nativeHandle, java.lang.String storeName);
		public void setStoreName(java.lang.String storeName) {
			setStoreName(nativeHandle, storeName);
		}
		
		/**
         * Set the receipt number.
         *
         * @param receiptNo The receipt number.
         */
		private native void setReceiptNo(long nativeHandle, java.lang.String receiptNo);
		
		public void setReceiptNo(java.lang.String receiptNo) {
			setReceiptNo(nativeHandle, receiptNo);
		}
		
		/**
         * Set the amount.
         *
         * @param amount The amount.
         */
		private native void setAmount(long nativeHandle, java.lang.String amount);
		
		public void setAmount(java.lang.String amount) {
			setAmount(nativeHandle, amount);
		}
		
		/**
         * Set the currency code.
         *
         * @param currencyCode The currency code.
         */
		private native void setCurrencyCode(long nativeHandle, java.lang.String currencyCode);
		
		public void setCurrencyCode(java.lang.String currencyCode) {
			setCurrencyCode(nativeHandle, currencyCode);
		}
		
		/**
         * Set the ISO time.
         *
         * @param isoTime The ISO time.
         */
		private native void setIsoTime(long nativeHandle, java.lang.String isoTime);
		
		public void setIsoTime(java.lang.String isoTime) {
			setIsoTime(nativeHandle, isoTime);
		}
		
		/**
         * Set the display time.
         *
         * @param displayTime The display time.
         */
		private native void setDisplayTime(long nativeHandle, java.lang.String displayTime);
		
		public void setDisplayTime(java.lang.String displayTime) {
			setDisplayTime(nativeHandle, displayTime);
		}
		
		/**
         * Set the payment method.
         *
         * @param paymentMethod The payment method.
         */
		private native void setPaymentMethod(long nativeHandle, java.lang.String paymentMethod);
		
		public void setPaymentMethod(java.lang.String paymentMethod) {
			setPaymentMethod(nativeHandle, paymentMethod);
		}
		
		/**
         * Add a custom field to the fallback data.
         *
         * @param name The name / key of the field to add.
         * @param value The value of the field to add.
         */
		private native void addExtraField(long nativeHandle, java.lang.String name, java.lang.String value);
		
		/**
		 * Name and value go straight to native code; the Java side checks neither null nor
		 * repeated names.
		 */
		public void addExtraField(java.lang.String name, java.lang.String value) {
			addExtraField(nativeHandle, name, value);
		}

		/**
		 * Set once in the constructor and read by every setter.
		 */
		private long nativeHandle;
	}

/**
 * Each constructor calls the initialize overload matching its argument type: a pointer, bytes, a
 * string or a JSONObject. The long form passes the pointer to initialize instead of storing it
 * directly.
 */
public static class ReceiptDataNative {

    public ReceiptDataNative(long ptr) {
		nativeHandle = initialize(ptr);
	}
	
	private native long initialize(long ptr);
	
	private native void destroy(long nativeHandle);

    @Override
    protected void finalize() {

        destroy(nativeHandle);
    }
	

	/**
	 * Returns a plain Object, so callers must cast it to the type they expect.
	 */
	private native Object getData(long nativeHandle);

	public Object getData() {
		return getData(nativeHandle);
	}
	
	public ReceiptDataNative(byte[] data) {
		nativeHandle = initialize(data);
	}
	
	private native long initialize(byte[] data);
	
	public ReceiptDataNative(java.lang.String data) {
		nativeHandle = initialize(data);
	}
	
	private native long initialize(java.lang.String data);
	
	public ReceiptDataNative(JSONObject json) {
		nativeHandle = initialize(json);
	}
	
	private native long initialize(JSONObject json);
	
	private long nativeHandle;
}

/**
 * A read-only view of native fallback data. It adopts an existing pointer and can be serialized as
 * a UTF string.
 */
public static class FallbackReceiptDataNative implements java.io.Serializable{

    /**
     * nativeHandle is not transient, so defaultReadObject sets it from the stream first. That
     * value is cleared and then replaced with a handle rebuilt from the string.
     */
    private void readObject(java.io.ObjectInputStream inputStream) throws java.io.IOException, java.lang.ClassNotFoundException {
        inputStream.defaultReadObject();
        nativeHandle = 0;
        nativeHandle = deserializeFromString(inputStream.readUTF());
    }

    private void writeObject(java.io.ObjectOutputStream outputStream) throws java.io.IOException {
        outputStream.defaultWriteObject();
        // Since the handle is not transient, defaultWriteObject also writes the raw long before
        // this string.
        outputStream.writeUTF(serializeToString(nativeHandle));
    }

    public FallbackReceiptDataNative(long ptr) {
		// Stores the pointer as is, and finalize later passes it to destroy.
		nativeHandle = ptr;
	}

    private native void destroy(long nativeHandle);

    @Override
    protected void finalize() {

        destroy(nativeHandle);
    }

    /**
     * Public and returns a new handle; readObject is its only caller here.
     */
    public native long deserializeFromString(java.lang.String str);

	public native String serializeToString(long ptr);
	
	/**
     * @return The merchant name.
     */
    public native String getMerchantName(long nativeHandle);
	
    /**
     * Each no-argument getter passes the stored handle. The handle-taking native forms are public
     * too, so they accept any native fallback pointer.
     */
    public String getMerchantName() {
		return getMerchantName(nativeHandle);
	}
	
    /**
     * @return The store name.
     */
    public native String getStoreName(long nativeHandle);
	
    public String getStoreName() {
		return getStoreName(nativeHandle);
	}
	
    /**
     * @return The receipt number.
     */
    public native String getReceiptNo(long nativeHandle);
	
    public String getReceiptNo() {
		return getReceiptNo(nativeHandle);
	}
	
    /**
     * @return The receipt / transaction total amount.
     */
    public native String getAmount(long nativeHandle);
	
    public String getAmount() {
		return getAmount(nativeHandle);
	}
	
    /**
     * @return The receipt / transaction currency code.
     */
    public native String getCurrencyCode(long nativeHandle);
	
    public String getCurrencyCode() {
		return getCurrencyCode(nativeHandle);
	}
	
    /**
     * @return ISO datetime string.
     */
    public native String getIsoTime(long nativeHandle);
	
    public String getIsoTime() {
		return getIsoTime(nativeHandle);
	}
	
    /**
     * @return DateTime display string. 
     */
    public native String getDisplayTime(long nativeHandle);
	
    public String getDisplayTime() {
		return getDisplayTime(nativeHandle);
	}
	
    /**
     * @return The method of payment.
     */
    public native String getPaymentMethod(long nativeHandle);
	
    public String getPaymentMethod() {
		return getPaymentMethod(nativeHandle);
	}
	
    /**
     * @return Any extra custom fields added to the fallback data.
     */
    public native HashMap<String, String> getExtraFields(long nativeHandle);
	
    /**
     * Returns the extra fields as a HashMap built by native code.
     */
    public HashMap<String, String> getExtraFields() {
		return getExtraFields(nativeHandle);
	}	

	/**
	 * Set by the constructor or by readObject, and read by every getter.
	 */
	private long nativeHandle;
}
}
