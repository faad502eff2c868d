/*
 * Stands in for com.fedex.ship.PendingShipmentType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class PendingShipmentType {
    private static final Map values = new HashMap();

    public static final PendingShipmentType EMAIL = new PendingShipmentType("EMAIL");

    private final String value;

    protected PendingShipmentType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static PendingShipmentType fromString(String value) {
        PendingShipmentType found = value == null ? null : (PendingShipmentType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown PendingShipmentType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof PendingShipmentType && ((PendingShipmentType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
