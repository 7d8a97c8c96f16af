package com.fenvitix.core.auth;

import com.fenvitix.api.INTLBaseParams;

/**
 * A channel that can sign in again without the user, from what it kept of an earlier login.
 */
public interface AutoLoginInterface {
    void autoLogin(INTLBaseParams params, String permissions);
}
