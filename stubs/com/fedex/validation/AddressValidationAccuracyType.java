/*
 * Stands in for com.fedex.validation.AddressValidationAccuracyType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Address Validation Service, WSDL aval v2), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.validation;

import java.util.HashMap;
import java.util.Map;

public class AddressValidationAccuracyType {
    private static final Map values = new HashMap();

    public static final AddressValidationAccuracyType EXACT = new AddressValidationAccuracyType("EXACT");
    public static final AddressValidationAccuracyType LOOSE = new AddressValidationAccuracyType("LOOSE");
    public static final AddressValidationAccuracyType MEDIUM = new AddressValidationAccuracyType("MEDIUM");
    public static final AddressValidationAccuracyType TIGHT = new AddressValidationAccuracyType("TIGHT");

    private final String value;

    protected AddressValidationAccuracyType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static AddressValidationAccuracyType fromString(String value) {
        AddressValidationAccuracyType found = value == null ? null : (AddressValidationAccuracyType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown AddressValidationAccuracyType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof AddressValidationAccuracyType && ((AddressValidationAccuracyType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
