/*
 * Holds string key-value pairs for a receipt, passing every operation to a
 * DigitalReceiptPropertiesNative created with each object.
 */
package com.lanvetra.receipt;

import com.lanvetra.nativeclass.DigitalReceiptPropertiesNative;

import java.io.Serializable;
import java.util.HashMap;

public class DigitalReceiptProperties  implements Serializable {
    private static final long serialVersionUID = 45L;

    /**
     * This field is serialized with the object, so serialization succeeds only if its runtime type
     * is Serializable.
     */
    private DigitalReceiptPropertiesNative instance = new DigitalReceiptPropertiesNative();

    public void add(String key, String value) {
        instance.add(key, value);
    }

    public String get(String key) {
        return instance.get(key);
    }

    public HashMap<String, String> getProperties() {
        return instance.getProperties();
    }

    public void remove(String key) {
        instance.remove(key);
    }

    public String toJsonString() {
        return instance.toJsonString();
    }
}
