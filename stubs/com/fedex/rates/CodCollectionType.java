/*
 * Stands in for com.fedex.rates.CodCollectionType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.rates;

import java.util.HashMap;
import java.util.Map;

public class CodCollectionType {
    private static final Map values = new HashMap();

    public static final CodCollectionType ANY = new CodCollectionType("ANY");
    public static final CodCollectionType CASH = new CodCollectionType("CASH");
    public static final CodCollectionType COMPANY_CHECK = new CodCollectionType("COMPANY_CHECK");
    public static final CodCollectionType GUARANTEED_FUNDS = new CodCollectionType("GUARANTEED_FUNDS");
    public static final CodCollectionType PERSONAL_CHECK = new CodCollectionType("PERSONAL_CHECK");

    private final String value;

    protected CodCollectionType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static CodCollectionType fromString(String value) {
        CodCollectionType found = value == null ? null : (CodCollectionType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown CodCollectionType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof CodCollectionType && ((CodCollectionType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
