package com.fenvitix.core.auth;

import com.fenvitix.api.INTLBaseParams;

/**
 * A sign-in channel's plug-in, created by the core by class name with a (String seqId)
 * constructor. Every outcome goes to IT.onPluginRetCallback.
 */
public interface AuthInterface {
    void login(INTLBaseParams params, String permissions);

    void logout(INTLBaseParams params);

    /** Seconds the core waits for this channel's login. */
    int getAuthOverTime();
}
