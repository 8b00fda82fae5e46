/*
 * Builds a DigitalReceiptManager by reflection. It tries the first class name and falls back to
 * the second when the first cannot be loaded or constructed; each attempt reports failure as null.
 */
package com.lanvetra.receipt;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

class DigitalReceiptManagerFactory {
    /**
     * The class must be a DigitalReceiptManager subclass with a public no-argument constructor. A
     * loaded class of another type makes asSubclass throw ClassCastException, which the catch
     * below does not include, so it propagates.
     */
    private static DigitalReceiptManager instantiateManager(String className) {
        try {
            ClassLoader classLoader = DigitalReceiptManagerFactory.class.getClassLoader();
            Objects.requireNonNull(classLoader);
            DigitalReceiptManager mgr = classLoader.loadClass(className)
                    .asSubclass(DigitalReceiptManager.class)
                    .getConstructor()
                    .newInstance();
            System.out.println("Got instance: " + mgr.getClass().getCanonicalName());
            return mgr;
        }
        catch (ClassNotFoundException|NoSuchMethodException|InstantiationException|IllegalAccessException|InvocationTargetException e) {
            System.out.println("Could not load DigitalReceiptManager instance from " + className + ": " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    public static DigitalReceiptManager createManager() {
        DigitalReceiptManager mgr = instantiateManager("com.lanvetra.service.android.local.DigitalReceiptManagerServiceClient");
        if (mgr != null)
            return mgr;

        // Null here means both class names failed.
        return instantiateManager("com.lanvetra.service.android.DigitalReceiptManagerServer");
    }
}
