/*
 * Stands in for com.fedex.ship.SignatureOptionType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class SignatureOptionType {
    private static final Map values = new HashMap();

    public static final SignatureOptionType ADULT = new SignatureOptionType("ADULT");
    public static final SignatureOptionType DIRECT = new SignatureOptionType("DIRECT");
    public static final SignatureOptionType INDIRECT = new SignatureOptionType("INDIRECT");
    public static final SignatureOptionType NO_SIGNATURE_REQUIRED = new SignatureOptionType("NO_SIGNATURE_REQUIRED");
    public static final SignatureOptionType SERVICE_DEFAULT = new SignatureOptionType("SERVICE_DEFAULT");

    private final String value;

    protected SignatureOptionType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static SignatureOptionType fromString(String value) {
        SignatureOptionType found = value == null ? null : (SignatureOptionType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown SignatureOptionType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof SignatureOptionType && ((SignatureOptionType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
