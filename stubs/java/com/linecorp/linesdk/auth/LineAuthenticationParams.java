/*
 * Stand-in for the LINE SDK's LineAuthenticationParams: what a LINE login asks for.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the LINE SDK's, holds only scopes, no nonce or bot prompt.
 */
public class LineAuthenticationParams {
    private final List<Scope> mScopes;

    private LineAuthenticationParams(List<Scope> scopes) {
        mScopes = scopes;
    }

    public List<Scope> getScopes() {
        return mScopes;
    }

    public static final class Builder {
        private List<Scope> mScopes = new ArrayList<>();

        public Builder scopes(List<Scope> scopes) {
            mScopes = new ArrayList<>(scopes);
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(mScopes);
        }
    }
}
