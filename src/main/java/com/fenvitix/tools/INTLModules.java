/*
 * Builds module objects by class name through reflection and keeps them in one static map keyed by
 * that name, so later lookups return the same object. getChannelInstance wraps a lookup and casts
 * the result to the requested class, logging and returning null on a type mismatch. One lookup
 * path uses the first declared constructor with no arguments and caches any object it makes; the
 * other uses a single-String constructor fed the sequence id and caches only when asked.
 * Construction failures are logged and give null.
 */
package com.fenvitix.tools;

import com.fenvitix.foundation.INTLLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class INTLModules {

    private INTLModules() {
    }

    public static INTLModules getInstance() {
        return Holder.instance;
    }

    /**
     * Shared by both getModule paths and keyed only by class name, so an object made by one path
     * is returned by the other for the same name.
     */
    private static HashMap<String, Object> mModules = new HashMap<String, Object>();

    public <T> T getChannelInstance(Class<?> clzz, String name, String seqId, boolean isCache) {
        T ret = null;
        try {
            Object module = getModule(name, seqId, isCache);
            // Class.cast passes null through, so a failed lookup returns null without logging
            // here; only a type mismatch reaches the catch.
            ret = (T) clzz.cast(module);

        } catch (ClassCastException e) {
            INTLLog.e("Get '" + clzz.getName() + "' instance failed : " + e.getMessage());
        }
        return ret;
    }

    public <T> T getChannelInstance(Class<?> clzz, String name) {
        T ret = null;
        try {
            Object module = getModule(name);
            ret = (T) clzz.cast(module);
        } catch (ClassCastException e) {
            INTLLog.e("Get '" + clzz.getName() + "' instance failed : " + e.getMessage());
        }
        return ret;
    }

    public Object getModule(String className) {
        INTLLog.d("try to get module : " + className);
        Object module = mModules.get(className);
        if (module == null) {
            Constructor[] constructors = null;
            try {
                constructors = Class.forName(className).getDeclaredConstructors();
                // Only the first entry is used and it is called with no arguments; if that
                // constructor takes parameters, newInstance throws and the catch logs it.
                Constructor constructor = constructors[0];
                if (constructor != null) {
                    // Allows private constructors to be called.
                    constructor.setAccessible(true);
                    module = constructors[0].newInstance();
                }
            } catch (Exception e) {
                INTLLog.e("can't get instance of '" + className + "' : " + e.getMessage());
                // The wrapper's own message rarely describes the failure, so the exception thrown
                // inside the constructor is logged separately.
                if (e instanceof InvocationTargetException) {
                    if (((InvocationTargetException) e).getTargetException() != null) {
                        INTLLog.e("target exception : " + ((InvocationTargetException) e).getTargetException().getMessage());
                    }
                }
            } finally {
                if (constructors != null && constructors[0] != null) {
                    constructors[0].setAccessible(false);
                }
                if (module != null) {
                    mModules.put(className, module);
                }
            }

        }
        return module;
    }

    public Object getModule(String className, String seqId, boolean isCache) {
        INTLLog.d("try to get module : " + className);


        // A cache hit ignores seqId, so seqId only matters on the first creation for that class
        // name.
        Object module = mModules.get(className);
        if (module == null) {
            Constructor constructor = null;
            try {
                constructor = Class.forName(className).getDeclaredConstructor(String.class);
                if (constructor != null) {
                    constructor.setAccessible(true);
                    module = constructor.newInstance(seqId);
                }
            } catch (Exception e) {
                INTLLog.e("can't get instance of '" + className + "' : " + e.getMessage());
                if (e instanceof InvocationTargetException) {
                    if (((InvocationTargetException) e).getTargetException() != null) {
                        INTLLog.e("target exception : " + ((InvocationTargetException) e).getTargetException().getMessage());
                    }
                }
            } finally {
                if (constructor != null) {
                    constructor.setAccessible(false);
                }
                // With isCache false, every call builds a fresh object until a cached one exists.
                if (module != null && isCache) {
                    mModules.put(className, module);
                }
            }

        }
        return module;
    }

    /**
     * The instance is created once, on the first getInstance call, under the JVM's
     * class-initialization lock.
     */
    private static final class Holder {
        static final INTLModules instance = new INTLModules();
    }

}
