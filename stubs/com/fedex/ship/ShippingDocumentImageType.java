/*
 * Stands in for com.fedex.ship.ShippingDocumentImageType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class ShippingDocumentImageType {
    private static final Map values = new HashMap();

    public static final ShippingDocumentImageType DPL = new ShippingDocumentImageType("DPL");
    public static final ShippingDocumentImageType EPL2 = new ShippingDocumentImageType("EPL2");
    public static final ShippingDocumentImageType PDF = new ShippingDocumentImageType("PDF");
    public static final ShippingDocumentImageType PNG = new ShippingDocumentImageType("PNG");
    public static final ShippingDocumentImageType ZPLII = new ShippingDocumentImageType("ZPLII");

    private final String value;

    protected ShippingDocumentImageType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static ShippingDocumentImageType fromString(String value) {
        ShippingDocumentImageType found = value == null ? null : (ShippingDocumentImageType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown ShippingDocumentImageType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof ShippingDocumentImageType && ((ShippingDocumentImageType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
