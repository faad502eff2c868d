/*
 * Stands in for com.fedex.rates.PackagingType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.rates;

import java.util.HashMap;
import java.util.Map;

public class PackagingType {
    private static final Map values = new HashMap();

    public static final PackagingType FEDEX_10KG_BOX = new PackagingType("FEDEX_10KG_BOX");
    public static final PackagingType FEDEX_25KG_BOX = new PackagingType("FEDEX_25KG_BOX");
    public static final PackagingType FEDEX_BOX = new PackagingType("FEDEX_BOX");
    public static final PackagingType FEDEX_ENVELOPE = new PackagingType("FEDEX_ENVELOPE");
    public static final PackagingType FEDEX_PAK = new PackagingType("FEDEX_PAK");
    public static final PackagingType FEDEX_TUBE = new PackagingType("FEDEX_TUBE");
    public static final PackagingType YOUR_PACKAGING = new PackagingType("YOUR_PACKAGING");

    private final String value;

    protected PackagingType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static PackagingType fromString(String value) {
        PackagingType found = value == null ? null : (PackagingType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown PackagingType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof PackagingType && ((PackagingType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
