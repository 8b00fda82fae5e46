/*
 * Lets subclasses create an object of a class named at run time and call its public methods by
 * name through reflection. loadClass must succeed before invokeMethod is used, because
 * invokeMethod relies on the stored class and instance; isLoaded reports whether both are set.
 */
package com.lanvetra.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class DynamicLoader {

    private Object instance;
    private Class loadedClass;

    /**
     * For a method taking (String, int), call invokeMethod("m", "a", 5, String.class, int.class),
     * giving args ["a", 5] and types [String.class, int.class]. With an odd count of 5 the half is
     * 2, so params[4] is ignored.
     */
    protected Object invokeMethod(String name, Object... params) {
        try {
            ArrayList<Class> classes = new ArrayList<>();

            // The second half of params holds the parameter types of the first half
            for (int i = 0; i < params.length / 2; i++) {
                classes.add((Class) params[(params.length / 2) + i]);
            }

            Object[] args = Arrays.copyOfRange(params, 0, params.length / 2);

            Class<?>[] parameterClasses = classes.toArray(new Class[0]);

            Method method = loadedClass.getMethod(name, parameterClasses);

            return method.invoke(instance, args);
        } catch (UnsatisfiedLinkError | NoSuchMethodException | IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // Unwraps the invoked method's own exception, so callers see its cause rather than the
            // reflection wrapper.
            throw new RuntimeException(e.getCause());
        }
    }

    protected boolean isLoaded() {
        return loadedClass != null && instance != null;
    }

    /**
     * The class needs a public no-argument constructor. If getConstructor or newInstance throws,
     * loadedClass is already replaced while instance keeps its old value.
     */
    protected void loadClass(String name) throws Exception {
        ClassLoader classLoader = getClass().getClassLoader();
        loadedClass = classLoader.loadClass(name);
        Constructor constructor = loadedClass.getConstructor();
        instance = constructor.newInstance();
    }
}
