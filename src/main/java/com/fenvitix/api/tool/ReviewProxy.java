/*
 * Drives the in-app review API entirely by reflection, so the app compiles without the review
 * library and falls back to log messages when it is absent. Library classes are found by name, and
 * listeners are bridged with java.lang.reflect.Proxy onto the small interfaces here. Every public
 * method catches Exception, logs it and returns null or false. The static mIsPlayCore flag, set by
 * requestReviewFlow, decides whether task and listener classes come from play.core.tasks or
 * gms.tasks, so requestReviewFlow should run before the task helpers for a given flow.
 */
package com.fenvitix.api.tool;

import android.app.Activity;
import android.content.Context;

import com.fenvitix.foundation.INTLLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ReviewProxy {
    /**
     * These interfaces stand in for the library listener types; the proxies below forward to them,
     * passing the task or result as Object.
     */
    interface OnCompleteListener {
        public void onComplete(Object task);
    }

    interface OnSuccessListener {
        public void onSuccess(Object result);
    }

    interface OnFailureListener {
        public void onFailure(Exception e);
    }

    // Whether the review task classes come from Play Core rather than GMS tasks
    private static boolean mIsPlayCore = true;

    public static Object getReviewManager(Activity activity) {
        try {
            // create is static, so invoke gets a null receiver; the Activity is passed where the
            // factory takes a Context.
            return getReviewManagerFactoryClass().getMethod("create", Context.class).invoke(null, activity);
        } catch (Exception e) {
            INTLLog.e("getReviewManager failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return null;
    }

    public static Object requestReviewFlow(Object reviewManager) {
        try {
            Object task = getReviewManagerClass().getMethod("requestReviewFlow").invoke(reviewManager);
            // Records which package the returned task comes from. If invoke fails or returns null,
            // the exception is caught and the flag keeps its previous value, which is shared by
            // every later call.
            mIsPlayCore = task.getClass().getName().startsWith("com.google.android.play.core");
            return task;
        } catch (Exception e) {
            INTLLog.e("requestReviewFlow failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return null;
    }

    public static Object launchReviewFlow(Object reviewManager, Activity activity, Object reviewInfo) {
        try {
            // getMethod matches exact parameter types, so ReviewInfo must resolve to the same
            // class the manager declares.
            return getReviewManagerClass().getMethod("launchReviewFlow", Activity.class, getReviewInfoClass()).invoke(reviewManager, activity, reviewInfo);
        } catch (Exception e) {
            INTLLog.e("launchReviewFlow failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return null;
    }

    public static void addOnCompleteListener(Object task, final OnCompleteListener listener) {
        // Only calls named onComplete reach the listener, with the task as args[0]. Any other
        // method invoked on the proxy is logged and answered with null.
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
                if ("onComplete".equals(method.getName())) {
                    listener.onComplete(args[0]);
                } else {
                    INTLLog.e("Unknown method has been invoked: " + method);
                }
                return null;
            }
        };
        try {
            Class listenerClass = getOnCompleteListenerClass();
            // The proxy uses the listener interface's own class loader so that the library type is
            // visible to it.
            Object proxyListener = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                    new Class[]{listenerClass},
                    handler);
            // If mIsPlayCore does not match the package of the real task, the lookup or the invoke
            // fails and is only logged, so the listener is never attached.
            getTaskClass().getMethod("addOnCompleteListener", listenerClass).invoke(task, proxyListener);
        } catch (Exception e) {
            INTLLog.e("addOnCompleteListener failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    public static void addOnSuccessListener(Object task, final OnSuccessListener listener) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
                if ("onSuccess".equals(method.getName())) {
                    listener.onSuccess(args[0]);
                } else {
                    INTLLog.e("Unknown method has been invoked: " + method);
                }
                return null;
            }
        };
        try {
            Class listenerClass = getOnSuccessListenerClass();
            Object proxyListener = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                    new Class[]{listenerClass},
                    handler);
            getTaskClass().getMethod("addOnSuccessListener", listenerClass).invoke(task, proxyListener);
        } catch (Exception e) {
            INTLLog.e("addOnSuccessListener failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    public static void addOnFailureListener(Object task, final OnFailureListener listener) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
                if ("onFailure".equals(method.getName())) {
                    // This fallback is passed when the callback carries no Exception as its first
                    // argument, so the listener always receives a non-null value.
                    Exception e = new IllegalArgumentException("Parameters from handler is missing");
                    if (args.length > 0) {
                        Object arg = args[0];
                        if (arg instanceof Exception) {
                            e = (Exception) arg;
                        }
                    }
                    listener.onFailure(e);
                } else {
                    INTLLog.e("Unknown method has been invoked: " + method);
                }
                return null;
            }
        };
        try {
            Class listenerClass = getOnFailureListenerClass();
            Object proxyListener = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                    new Class[]{listenerClass},
                    handler);
            getTaskClass().getMethod("addOnFailureListener", listenerClass).invoke(task, proxyListener);
        } catch (Exception e) {
            INTLLog.e("addOnFailureListener failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    public static Object getResult(Object task) {
        try {
            // Errors thrown by the task's own getResult arrive wrapped in
            // InvocationTargetException, are caught here and become null.
            return getTaskClass().getMethod("getResult").invoke(task);
        } catch (Exception e) {
            INTLLog.e("getResult failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return null;
    }

    public static boolean isSuccessful(Object task) {
        try {
            // The cast unboxes the Boolean; any failure, including a missing library, reads as
            // false.
            return (boolean) getTaskClass().getMethod("isSuccessful").invoke(task);
        } catch (Exception e) {
            INTLLog.e("isSuccessful failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return false;
    }


    public static Exception getException(Object task) {
        try {
            // Returns null both on reflective failure and whenever the task's getException returns
            // null.
            return (Exception) getTaskClass().getMethod("getException").invoke(task);
        } catch (Exception e) {
            INTLLog.e("isSuccessful failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return null;
    }

    /**
     * The review classes always come from play.core; a ClassNotFoundException here reaches the
     * caller's catch.
     */
    private static Class getReviewManagerFactoryClass() throws ClassNotFoundException {
        return Class.forName("com.google.android.play.core.review.ReviewManagerFactory");
    }

    private static Class getReviewManagerClass() throws ClassNotFoundException {
        return Class.forName("com.google.android.play.core.review.ReviewManager");
    }

    private static Class getReviewInfoClass() throws ClassNotFoundException {
        return Class.forName("com.google.android.play.core.review.ReviewInfo");
    }

    /**
     * Before any requestReviewFlow call the flag is true, so the play.core classes are chosen.
     */
    private static Class getTaskClass() throws ClassNotFoundException {
        if (mIsPlayCore)
            return Class.forName("com.google.android.play.core.tasks.Task");
        else
            return Class.forName("com.google.android.gms.tasks.Task");
    }

    private static Class getOnCompleteListenerClass() throws ClassNotFoundException {
        if (mIsPlayCore)
            return Class.forName("com.google.android.play.core.tasks.OnCompleteListener");
        else
            return Class.forName("com.google.android.gms.tasks.OnCompleteListener");
    }

    private static Class getOnSuccessListenerClass() throws ClassNotFoundException {
        if (mIsPlayCore)
            return Class.forName("com.google.android.play.core.tasks.OnSuccessListener");
        else
            return Class.forName("com.google.android.gms.tasks.OnSuccessListener");
    }

    private static Class getOnFailureListenerClass() throws ClassNotFoundException {
        if (mIsPlayCore)
            return Class.forName("com.google.android.play.core.tasks.OnFailureListener");
        else
            return Class.forName("com.google.android.gms.tasks.OnFailureListener");
    }
}
