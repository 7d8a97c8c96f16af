/*
 * Age status constants, each holding an int code read by getValue: -1 for minor, 0 for unknown, 1
 * for adult.
 */
package com.fenvitix.api.compliance;

public enum INTLCompliancekAgeStatus {
    Minor(-1),
    kAgeStatusUnknown(0),
    kAgeStatusAdult(1);

    private final int value;

    INTLCompliancekAgeStatus(final int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
