/*
 * Stand-in for the LINE SDK's Scope: a permission a LINE login asks for, by its code.
 */
package com.linecorp.linesdk;

import java.util.ArrayList;
import java.util.List;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");
    public static final Scope OPENID_CONNECT = new Scope("openid");
    private static final Scope[] KNOWN = {PROFILE, OPENID_CONNECT};

    private final String mCode;

    private Scope(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    /** The scopes of the given codes; an unknown code is an error. */
    public static List<Scope> convertToScopeList(List<String> codes) {
        List<Scope> scopes = new ArrayList<>();
        for (String code : codes) {
            Scope found = null;
            for (Scope scope : KNOWN) {
                if (scope.mCode.equals(code.trim())) {
                    found = scope;
                }
            }
            if (found == null) {
                throw new IllegalArgumentException("unknown scope code : " + code);
            }
            scopes.add(found);
        }
        return scopes;
    }

    @Override
    public String toString() {
        return mCode;
    }
}
