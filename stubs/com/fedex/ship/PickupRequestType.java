/*
 * Stands in for com.fedex.ship.PickupRequestType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class PickupRequestType {
    private static final Map values = new HashMap();

    public static final PickupRequestType FUTURE_DAY = new PickupRequestType("FUTURE_DAY");
    public static final PickupRequestType SAME_DAY = new PickupRequestType("SAME_DAY");

    private final String value;

    protected PickupRequestType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static PickupRequestType fromString(String value) {
        PickupRequestType found = value == null ? null : (PickupRequestType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown PickupRequestType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof PickupRequestType && ((PickupRequestType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
