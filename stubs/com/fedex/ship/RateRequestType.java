/*
 * Stands in for com.fedex.ship.RateRequestType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class RateRequestType {
    private static final Map values = new HashMap();

    public static final RateRequestType ACCOUNT = new RateRequestType("ACCOUNT");
    public static final RateRequestType LIST = new RateRequestType("LIST");

    private final String value;

    protected RateRequestType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static RateRequestType fromString(String value) {
        RateRequestType found = value == null ? null : (RateRequestType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown RateRequestType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof RateRequestType && ((RateRequestType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
