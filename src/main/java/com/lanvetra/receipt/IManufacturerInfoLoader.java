/*
 * Implements IManufacturerInfo by forwarding each getter by name through
 * DynamicLoader.invokeMethod and casting the result to String.
 */
package com.lanvetra.receipt;

import com.lanvetra.util.DynamicLoader;

public class IManufacturerInfoLoader extends DynamicLoader implements IManufacturerInfo {

    /**
     * Created once when the class loads; getInstance always returns this object.
     */
    private static final IManufacturerInfoLoader sharedInstance = new IManufacturerInfoLoader();

    public static IManufacturerInfoLoader getInstance() {
        return sharedInstance;
    }

    @Override
    public String getApiKey() {
        // The cast throws ClassCastException if the invoked method returns a non-String.
        return (String) invokeMethod("getApiKey");
    }

    @Override
    public String getBrand() {
        return (String) invokeMethod("getBrand");
    }

    @Override
    public String getModel() {
        return (String) invokeMethod("getModel");
    }

    @Override
    public String getSN() {
        return (String) invokeMethod("getSN");
    }
}
