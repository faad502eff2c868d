/*
 * Stands in for com.fedex.ship.LabelStockType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 * Some values are not Java names, so the constants are named value1, value2, ... in the order of the values.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class LabelStockType {
    private static final Map values = new HashMap();

    public static final LabelStockType value1 = new LabelStockType("PAPER_4X6");
    public static final LabelStockType value2 = new LabelStockType("PAPER_4X8");
    public static final LabelStockType value3 = new LabelStockType("PAPER_4X9");
    public static final LabelStockType value4 = new LabelStockType("PAPER_7X4.75");
    public static final LabelStockType value5 = new LabelStockType("PAPER_8.5X11_BOTTOM_HALF_LABEL");
    public static final LabelStockType value6 = new LabelStockType("PAPER_8.5X11_TOP_HALF_LABEL");
    public static final LabelStockType value7 = new LabelStockType("PAPER_LETTER");
    public static final LabelStockType value8 = new LabelStockType("STOCK_4X6");
    public static final LabelStockType value9 = new LabelStockType("STOCK_4X6.75_LEADING_DOC_TAB");
    public static final LabelStockType value10 = new LabelStockType("STOCK_4X6.75_TRAILING_DOC_TAB");
    public static final LabelStockType value11 = new LabelStockType("STOCK_4X8");
    public static final LabelStockType value12 = new LabelStockType("STOCK_4X9_LEADING_DOC_TAB");
    public static final LabelStockType value13 = new LabelStockType("STOCK_4X9_TRAILING_DOC_TAB");

    private final String value;

    protected LabelStockType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static LabelStockType fromString(String value) {
        LabelStockType found = value == null ? null : (LabelStockType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown LabelStockType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof LabelStockType && ((LabelStockType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
