/*
 * Stands in for com.fedex.ship.LabelFormatType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class LabelFormatType {
    private static final Map values = new HashMap();

    public static final LabelFormatType COMMON2D = new LabelFormatType("COMMON2D");
    public static final LabelFormatType LABEL_DATA_ONLY = new LabelFormatType("LABEL_DATA_ONLY");

    private final String value;

    protected LabelFormatType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static LabelFormatType fromString(String value) {
        LabelFormatType found = value == null ? null : (LabelFormatType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown LabelFormatType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof LabelFormatType && ((LabelFormatType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
