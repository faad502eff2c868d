/*
 * Stands in for com.fedex.ship.LinearUnits of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class LinearUnits {
    private static final Map values = new HashMap();

    public static final LinearUnits CM = new LinearUnits("CM");
    public static final LinearUnits IN = new LinearUnits("IN");

    private final String value;

    protected LinearUnits(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static LinearUnits fromString(String value) {
        LinearUnits found = value == null ? null : (LinearUnits) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown LinearUnits: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof LinearUnits && ((LinearUnits) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
