/*
 * Stands in for com.fedex.rates.WeightUnits of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.rates;

import java.util.HashMap;
import java.util.Map;

public class WeightUnits {
    private static final Map values = new HashMap();

    public static final WeightUnits KG = new WeightUnits("KG");
    public static final WeightUnits LB = new WeightUnits("LB");

    private final String value;

    protected WeightUnits(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static WeightUnits fromString(String value) {
        WeightUnits found = value == null ? null : (WeightUnits) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown WeightUnits: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof WeightUnits && ((WeightUnits) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
