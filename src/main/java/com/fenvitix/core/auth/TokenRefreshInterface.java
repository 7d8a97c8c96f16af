package com.fenvitix.core.auth;

/**
 * A channel whose sign-in token the core may refresh by itself.
 */
public interface TokenRefreshInterface {
    boolean isAutoRefreshTokenEnabled(String seqId);
}
