package com.fenvitix.tools.permission;

import com.fenvitix.foundation.EmptyUtils;

public class StringUtils {

    /**
     * True for null or "" (the foundation's EmptyUtils.isEmpty).
     */
    public static boolean checkIsEmpty(String s) {
        return EmptyUtils.isEmpty(s);
    }
}
