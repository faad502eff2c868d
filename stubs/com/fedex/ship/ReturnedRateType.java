/*
 * Stands in for com.fedex.ship.ReturnedRateType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class ReturnedRateType {
    private static final Map values = new HashMap();

    public static final ReturnedRateType PAYOR_ACCOUNT_PACKAGE = new ReturnedRateType("PAYOR_ACCOUNT_PACKAGE");
    public static final ReturnedRateType PAYOR_ACCOUNT_SHIPMENT = new ReturnedRateType("PAYOR_ACCOUNT_SHIPMENT");
    public static final ReturnedRateType PAYOR_LIST_PACKAGE = new ReturnedRateType("PAYOR_LIST_PACKAGE");
    public static final ReturnedRateType PAYOR_LIST_SHIPMENT = new ReturnedRateType("PAYOR_LIST_SHIPMENT");

    private final String value;

    protected ReturnedRateType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static ReturnedRateType fromString(String value) {
        ReturnedRateType found = value == null ? null : (ReturnedRateType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown ReturnedRateType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof ReturnedRateType && ((ReturnedRateType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
