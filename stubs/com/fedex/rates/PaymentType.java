/*
 * Stands in for com.fedex.rates.PaymentType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.rates;

import java.util.HashMap;
import java.util.Map;

public class PaymentType {
    private static final Map values = new HashMap();

    public static final PaymentType COLLECT = new PaymentType("COLLECT");
    public static final PaymentType RECIPIENT = new PaymentType("RECIPIENT");
    public static final PaymentType SENDER = new PaymentType("SENDER");
    public static final PaymentType THIRD_PARTY = new PaymentType("THIRD_PARTY");

    private final String value;

    protected PaymentType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static PaymentType fromString(String value) {
        PaymentType found = value == null ? null : (PaymentType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown PaymentType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof PaymentType && ((PaymentType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
