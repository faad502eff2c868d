/*
 * Stands in for com.fedex.ship.ReturnType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class ReturnType {
    private static final Map values = new HashMap();

    public static final ReturnType FEDEX_TAG = new ReturnType("FEDEX_TAG");
    public static final ReturnType PENDING = new ReturnType("PENDING");
    public static final ReturnType PRINT_RETURN_LABEL = new ReturnType("PRINT_RETURN_LABEL");

    private final String value;

    protected ReturnType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static ReturnType fromString(String value) {
        ReturnType found = value == null ? null : (ReturnType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown ReturnType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof ReturnType && ((ReturnType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
