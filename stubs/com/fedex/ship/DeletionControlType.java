/*
 * Stands in for com.fedex.ship.DeletionControlType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class DeletionControlType {
    private static final Map values = new HashMap();

    public static final DeletionControlType DELETE_ALL_PACKAGES = new DeletionControlType("DELETE_ALL_PACKAGES");
    public static final DeletionControlType DELETE_ONE_PACKAGE = new DeletionControlType("DELETE_ONE_PACKAGE");
    public static final DeletionControlType LEGACY = new DeletionControlType("LEGACY");

    private final String value;

    protected DeletionControlType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static DeletionControlType fromString(String value) {
        DeletionControlType found = value == null ? null : (DeletionControlType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown DeletionControlType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof DeletionControlType && ((DeletionControlType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
