/*
 * Stands in for com.fedex.rates.RequestedPackageDetailType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.rates;

import java.util.HashMap;
import java.util.Map;

public class RequestedPackageDetailType {
    private static final Map values = new HashMap();

    public static final RequestedPackageDetailType INDIVIDUAL_PACKAGES = new RequestedPackageDetailType("INDIVIDUAL_PACKAGES");
    public static final RequestedPackageDetailType PACKAGE_GROUPS = new RequestedPackageDetailType("PACKAGE_GROUPS");
    public static final RequestedPackageDetailType PACKAGE_SUMMARY = new RequestedPackageDetailType("PACKAGE_SUMMARY");

    private final String value;

    protected RequestedPackageDetailType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static RequestedPackageDetailType fromString(String value) {
        RequestedPackageDetailType found = value == null ? null : (RequestedPackageDetailType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown RequestedPackageDetailType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof RequestedPackageDetailType && ((RequestedPackageDetailType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
