/*
 * Stands in for com.fedex.ship.LabelPrintingOrientationType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class LabelPrintingOrientationType {
    private static final Map values = new HashMap();

    public static final LabelPrintingOrientationType BOTTOM_EDGE_OF_TEXT_FIRST = new LabelPrintingOrientationType("BOTTOM_EDGE_OF_TEXT_FIRST");
    public static final LabelPrintingOrientationType TOP_EDGE_OF_TEXT_FIRST = new LabelPrintingOrientationType("TOP_EDGE_OF_TEXT_FIRST");

    private final String value;

    protected LabelPrintingOrientationType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static LabelPrintingOrientationType fromString(String value) {
        LabelPrintingOrientationType found = value == null ? null : (LabelPrintingOrientationType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown LabelPrintingOrientationType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof LabelPrintingOrientationType && ((LabelPrintingOrientationType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
