/*
 * Stands in for com.fedex.close.ShippingDocumentStockType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Close Service, WSDL clos v2), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 * Some values are not Java names, so the constants are named value1, value2, ... in the order of the values.
 */
package com.fedex.close;

import java.util.HashMap;
import java.util.Map;

public class ShippingDocumentStockType {
    private static final Map values = new HashMap();

    public static final ShippingDocumentStockType value1 = new ShippingDocumentStockType("PAPER_4X6");
    public static final ShippingDocumentStockType value2 = new ShippingDocumentStockType("PAPER_4X8");
    public static final ShippingDocumentStockType value3 = new ShippingDocumentStockType("PAPER_4X9");
    public static final ShippingDocumentStockType value4 = new ShippingDocumentStockType("PAPER_7X4.75");
    public static final ShippingDocumentStockType value5 = new ShippingDocumentStockType("PAPER_8.5X11_BOTTOM_HALF_LABEL");
    public static final ShippingDocumentStockType value6 = new ShippingDocumentStockType("PAPER_8.5X11_TOP_HALF_LABEL");
    public static final ShippingDocumentStockType value7 = new ShippingDocumentStockType("PAPER_LETTER");
    public static final ShippingDocumentStockType value8 = new ShippingDocumentStockType("STOCK_4X6");
    public static final ShippingDocumentStockType value9 = new ShippingDocumentStockType("STOCK_4X6.75_LEADING_DOC_TAB");
    public static final ShippingDocumentStockType value10 = new ShippingDocumentStockType("STOCK_4X6.75_TRAILING_DOC_TAB");
    public static final ShippingDocumentStockType value11 = new ShippingDocumentStockType("STOCK_4X8");
    public static final ShippingDocumentStockType value12 = new ShippingDocumentStockType("STOCK_4X9_LEADING_DOC_TAB");
    public static final ShippingDocumentStockType value13 = new ShippingDocumentStockType("STOCK_4X9_TRAILING_DOC_TAB");
    public static final ShippingDocumentStockType value14 = new ShippingDocumentStockType("OP_950");

    private final String value;

    protected ShippingDocumentStockType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static ShippingDocumentStockType fromString(String value) {
        ShippingDocumentStockType found = value == null ? null : (ShippingDocumentStockType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown ShippingDocumentStockType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof ShippingDocumentStockType && ((ShippingDocumentStockType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
