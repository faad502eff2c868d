/*
 * Stands in for com.fedex.ship.PackageSpecialServiceType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class PackageSpecialServiceType {
    private static final Map values = new HashMap();

    public static final PackageSpecialServiceType APPOINTMENT_DELIVERY = new PackageSpecialServiceType("APPOINTMENT_DELIVERY");
    public static final PackageSpecialServiceType COD = new PackageSpecialServiceType("COD");
    public static final PackageSpecialServiceType DANGEROUS_GOODS = new PackageSpecialServiceType("DANGEROUS_GOODS");
    public static final PackageSpecialServiceType DRY_ICE = new PackageSpecialServiceType("DRY_ICE");
    public static final PackageSpecialServiceType NON_STANDARD_CONTAINER = new PackageSpecialServiceType("NON_STANDARD_CONTAINER");
    public static final PackageSpecialServiceType PRIORITY_ALERT = new PackageSpecialServiceType("PRIORITY_ALERT");
    public static final PackageSpecialServiceType SIGNATURE_OPTION = new PackageSpecialServiceType("SIGNATURE_OPTION");

    private final String value;

    protected PackageSpecialServiceType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static PackageSpecialServiceType fromString(String value) {
        PackageSpecialServiceType found = value == null ? null : (PackageSpecialServiceType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown PackageSpecialServiceType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof PackageSpecialServiceType && ((PackageSpecialServiceType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
