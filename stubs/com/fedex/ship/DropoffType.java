/*
 * Stands in for com.fedex.ship.DropoffType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class DropoffType {
    private static final Map values = new HashMap();

    public static final DropoffType BUSINESS_SERVICE_CENTER = new DropoffType("BUSINESS_SERVICE_CENTER");
    public static final DropoffType DROP_BOX = new DropoffType("DROP_BOX");
    public static final DropoffType REGULAR_PICKUP = new DropoffType("REGULAR_PICKUP");
    public static final DropoffType REQUEST_COURIER = new DropoffType("REQUEST_COURIER");
    public static final DropoffType STATION = new DropoffType("STATION");

    private final String value;

    protected DropoffType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static DropoffType fromString(String value) {
        DropoffType found = value == null ? null : (DropoffType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown DropoffType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof DropoffType && ((DropoffType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
