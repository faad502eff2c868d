/*
 * Stands in for com.fedex.validation.AddressValidationChangeType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Address Validation Service, WSDL aval v2), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.validation;

import java.util.HashMap;
import java.util.Map;

public class AddressValidationChangeType {
    private static final Map values = new HashMap();

    public static final AddressValidationChangeType APARTMENT_NUMBER_NOT_FOUND = new AddressValidationChangeType("APARTMENT_NUMBER_NOT_FOUND");
    public static final AddressValidationChangeType APARTMENT_NUMBER_REQUIRED = new AddressValidationChangeType("APARTMENT_NUMBER_REQUIRED");
    public static final AddressValidationChangeType BOX_NUMBER_MATCH = new AddressValidationChangeType("BOX_NUMBER_MATCH");
    public static final AddressValidationChangeType INSUFFICIENT_DATA = new AddressValidationChangeType("INSUFFICIENT_DATA");
    public static final AddressValidationChangeType MODIFIED_TO_ACHIEVE_MATCH = new AddressValidationChangeType("MODIFIED_TO_ACHIEVE_MATCH");
    public static final AddressValidationChangeType NORMALIZED = new AddressValidationChangeType("NORMALIZED");
    public static final AddressValidationChangeType NO_CHANGES = new AddressValidationChangeType("NO_CHANGES");

    private final String value;

    protected AddressValidationChangeType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static AddressValidationChangeType fromString(String value) {
        AddressValidationChangeType found = value == null ? null : (AddressValidationChangeType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown AddressValidationChangeType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof AddressValidationChangeType && ((AddressValidationChangeType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
