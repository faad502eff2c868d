/*
 * Stands in for com.fedex.ship.PickupRequestSourceType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class PickupRequestSourceType {
    private static final Map values = new HashMap();

    public static final PickupRequestSourceType AUTOMATION = new PickupRequestSourceType("AUTOMATION");
    public static final PickupRequestSourceType CUSTOMER_SERVICE = new PickupRequestSourceType("CUSTOMER_SERVICE");

    private final String value;

    protected PickupRequestSourceType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static PickupRequestSourceType fromString(String value) {
        PickupRequestSourceType found = value == null ? null : (PickupRequestSourceType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown PickupRequestSourceType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof PickupRequestSourceType && ((PickupRequestSourceType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
