/*
 * Stands in for com.fedex.validation.ResidentialStatusType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Address Validation Service, WSDL aval v2), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.validation;

import java.util.HashMap;
import java.util.Map;

public class ResidentialStatusType {
    private static final Map values = new HashMap();

    public static final ResidentialStatusType BUSINESS = new ResidentialStatusType("BUSINESS");
    public static final ResidentialStatusType INSUFFICIENT_DATA = new ResidentialStatusType("INSUFFICIENT_DATA");
    public static final ResidentialStatusType NOT_APPLICABLE_TO_COUNTRY = new ResidentialStatusType("NOT_APPLICABLE_TO_COUNTRY");
    public static final ResidentialStatusType RESIDENTIAL = new ResidentialStatusType("RESIDENTIAL");
    public static final ResidentialStatusType UNAVAILABLE = new ResidentialStatusType("UNAVAILABLE");
    public static final ResidentialStatusType UNDETERMINED = new ResidentialStatusType("UNDETERMINED");

    private final String value;

    protected ResidentialStatusType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static ResidentialStatusType fromString(String value) {
        ResidentialStatusType found = value == null ? null : (ResidentialStatusType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown ResidentialStatusType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof ResidentialStatusType && ((ResidentialStatusType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
