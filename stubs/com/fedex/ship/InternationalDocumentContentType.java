/*
 * Stands in for com.fedex.ship.InternationalDocumentContentType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class InternationalDocumentContentType {
    private static final Map values = new HashMap();

    public static final InternationalDocumentContentType DOCUMENTS_ONLY = new InternationalDocumentContentType("DOCUMENTS_ONLY");
    public static final InternationalDocumentContentType NON_DOCUMENTS = new InternationalDocumentContentType("NON_DOCUMENTS");

    private final String value;

    protected InternationalDocumentContentType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static InternationalDocumentContentType fromString(String value) {
        InternationalDocumentContentType found = value == null ? null : (InternationalDocumentContentType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown InternationalDocumentContentType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof InternationalDocumentContentType && ((InternationalDocumentContentType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
