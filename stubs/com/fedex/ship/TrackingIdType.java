/*
 * Stands in for com.fedex.ship.TrackingIdType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class TrackingIdType {
    private static final Map values = new HashMap();

    public static final TrackingIdType EXPRESS = new TrackingIdType("EXPRESS");
    public static final TrackingIdType FEDEX = new TrackingIdType("FEDEX");
    public static final TrackingIdType FREIGHT = new TrackingIdType("FREIGHT");
    public static final TrackingIdType GROUND = new TrackingIdType("GROUND");
    public static final TrackingIdType USPS = new TrackingIdType("USPS");

    private final String value;

    protected TrackingIdType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static TrackingIdType fromString(String value) {
        TrackingIdType found = value == null ? null : (TrackingIdType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown TrackingIdType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof TrackingIdType && ((TrackingIdType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
