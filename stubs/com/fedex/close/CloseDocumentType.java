/*
 * Stands in for com.fedex.close.CloseDocumentType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Close Service, WSDL clos v2), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.close;

import java.util.HashMap;
import java.util.Map;

public class CloseDocumentType {
    private static final Map values = new HashMap();

    public static final CloseDocumentType COD_REPORT = new CloseDocumentType("COD_REPORT");
    public static final CloseDocumentType HAZMAT_CERTIFICATE = new CloseDocumentType("HAZMAT_CERTIFICATE");
    public static final CloseDocumentType MANIFEST = new CloseDocumentType("MANIFEST");
    public static final CloseDocumentType MULTIWEIGHT_REPORT = new CloseDocumentType("MULTIWEIGHT_REPORT");
    public static final CloseDocumentType OP_950 = new CloseDocumentType("OP_950");

    private final String value;

    protected CloseDocumentType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static CloseDocumentType fromString(String value) {
        CloseDocumentType found = value == null ? null : (CloseDocumentType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown CloseDocumentType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof CloseDocumentType && ((CloseDocumentType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
