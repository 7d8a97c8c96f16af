/*
 * Parent certificate status constants; getValue gives -1 for deny, 0 for unknown and 1 for agree,
 * the same scale as the age and agreement enums.
 */
package com.fenvitix.api.compliance;

public enum INTLCompliancekCertificateStatus {
    kParentCertificateStatusDeny(-1),
    kParentCertificateStatusUnknown(0),
    kParentCertificateStatusAgree(1);

    private final int value;

    INTLCompliancekCertificateStatus(final int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
