/*
 * Names the SDK's return codes and maps each one to its message text. The codes are sparse, and
 * only the generic error is negative.
 */
package com.fenvitix.core;

/**
 * The SDK's return codes (ret_code_) and their messages (ret_msg_).
 */
public class INTLErrorCode {
    /**
     * 0 is also what INTLResult's ret_code_ holds when no constructor sets it.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR = -1;
    public static final int CANCEL = 2;
    public static final int INVALID_ARGUMENT = 3;
    public static final int NOT_SUPPORT = 7;
    public static final int NOT_CONFIGURED = 11;
    public static final int NEED_PERMISSION = 13;
    public static final int APP_NOT_INSTALLED = 15;
    public static final int NOT_INITIALIZED = 17;
    public static final int THIRD_PARTY_ERROR = 9999;

    /**
     * Any code without a case, for example get(5) or get(1), returns "unknown error", so the
     * result is never null.
     */
    public static String get(int code) {
        switch (code) {
            case SUCCESS:
                return "success";
            case ERROR:
                return "error";
            case CANCEL:
                return "cancelled";
            case INVALID_ARGUMENT:
                return "invalid argument";
            case NOT_SUPPORT:
                return "not supported";
            case NOT_CONFIGURED:
                return "not configured";
            case NEED_PERMISSION:
                return "permission needed";
            case APP_NOT_INSTALLED:
                return "app not installed";
            case NOT_INITIALIZED:
                return "not initialized";
            case THIRD_PARTY_ERROR:
                return "third party error";
            default:
                return "unknown error";
        }
    }
}
