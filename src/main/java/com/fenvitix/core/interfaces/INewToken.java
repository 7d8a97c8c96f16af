/*
 * Receives a newly issued token string through its single method.
 */
package com.fenvitix.core.interfaces;

public interface INewToken {
    void onNewToken(String token);
}
