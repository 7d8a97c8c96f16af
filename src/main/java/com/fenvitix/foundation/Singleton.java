/*
 * Keeps one lazily created instance per class in a static ConcurrentHashMap. Instances are built
 * through either a no-argument constructor or a constructor taking one String. Lookups read the
 * map without locking, and creation re-checks under a lock on the map, so getters racing on a
 * first call build only one instance. Both overloads share the map, so whichever runs first for a
 * class decides how that class is constructed. Remove drops the entry so the next get builds a new
 * one.
 */
package com.fenvitix.foundation;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Singleton {

    private static final ConcurrentMap<Class, Object> map = new ConcurrentHashMap<Class, Object>();

    public static <T> T getSingleton(Class<T> clazz) {
        if (clazz == null) return null;
        ConcurrentMap<Class, Object> singletonMap = map;
        // Fast path: a cached instance is returned without taking the lock.
        T instance = (T) singletonMap.get(clazz);
        if (instance == null) {
            try {
                synchronized (singletonMap) {
                    // Checked again under the lock because another thread may have stored an
                    // instance while this one waited.
                    instance = (T) singletonMap.get(clazz);
                    if (instance == null) {
                        instance = clazz.newInstance();
                        singletonMap.put(clazz, instance);
                    }
                }
            } catch (java.lang.InstantiationException e) {
                // On a reflection failure nothing is cached and null is returned, so the next call
                // tries again.
                INTLLog.e(e.getMessage());
            } catch (java.lang.IllegalAccessException e) {
                INTLLog.e(e.getMessage());
            }
        }
        return instance;
    }

    public static <T> T getSingleton(Class<T> clazz, String sequenceId) {
        if (clazz == null) return null;
        ConcurrentMap<Class, Object> singletonMap = map;
        // sequenceId is used only when the instance is first created; later calls ignore it.
        T instance = (T) singletonMap.get(clazz);
        if (instance == null) {
            try {
                synchronized (singletonMap) {
                    instance = (T) singletonMap.get(clazz);
                    if (instance == null) {
                        // The class must declare a constructor taking exactly one String, as
                        // AppsFlyerExtend(String) does. Otherwise NoSuchMethodException is printed
                        // and null returned.
                        Constructor<T> constructor = clazz.getDeclaredConstructor(String.class);
                        instance = constructor.newInstance(sequenceId);
                        singletonMap.put(clazz, instance);
                    }
                }
            } catch (java.lang.InstantiationException e) {
                INTLLog.e(e.getMessage());
            } catch (java.lang.IllegalAccessException e) {
                INTLLog.e(e.getMessage());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public static <T> void Remove(Class<T> clazz) {
        if (clazz == null) return;
        map.remove(clazz);
    }
}
