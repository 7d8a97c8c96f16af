/*
 * Generic one-method callback that receives a result of type T.
 */
package com.fenvitix.api;

public interface INTLResultCallback<T> {
    void onResult(T result);
}
