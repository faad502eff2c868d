/*
 * Stands in for com.fedex.ship.DocTabContentType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class DocTabContentType {
    private static final Map values = new HashMap();

    public static final DocTabContentType BARCODED = new DocTabContentType("BARCODED");
    public static final DocTabContentType STANDARD = new DocTabContentType("STANDARD");
    public static final DocTabContentType ZONE001 = new DocTabContentType("ZONE001");

    private final String value;

    protected DocTabContentType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static DocTabContentType fromString(String value) {
        DocTabContentType found = value == null ? null : (DocTabContentType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown DocTabContentType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof DocTabContentType && ((DocTabContentType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
