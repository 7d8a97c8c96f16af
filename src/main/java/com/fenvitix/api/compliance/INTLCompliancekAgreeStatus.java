/*
 * Agreement status constants whose getValue codes are -1 for deny, 0 for unknown and 1 for agree.
 */
package com.fenvitix.api.compliance;

public enum INTLCompliancekAgreeStatus {
    kAgreeStatusDeny(-1),
    kAgreeStatusUnknown(0),
    kAgreeStatusAgree(1);

    private final int value;

    INTLCompliancekAgreeStatus(final int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
