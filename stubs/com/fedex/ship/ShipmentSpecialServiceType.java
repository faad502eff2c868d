/*
 * Stands in for com.fedex.ship.ShipmentSpecialServiceType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class ShipmentSpecialServiceType {
    private static final Map values = new HashMap();

    public static final ShipmentSpecialServiceType COD = new ShipmentSpecialServiceType("COD");
    public static final ShipmentSpecialServiceType HOLD_AT_LOCATION = new ShipmentSpecialServiceType("HOLD_AT_LOCATION");
    public static final ShipmentSpecialServiceType PENDING_SHIPMENT = new ShipmentSpecialServiceType("PENDING_SHIPMENT");
    public static final ShipmentSpecialServiceType RETURN_SHIPMENT = new ShipmentSpecialServiceType("RETURN_SHIPMENT");
    public static final ShipmentSpecialServiceType SATURDAY_DELIVERY = new ShipmentSpecialServiceType("SATURDAY_DELIVERY");
    public static final ShipmentSpecialServiceType SATURDAY_PICKUP = new ShipmentSpecialServiceType("SATURDAY_PICKUP");

    private final String value;

    protected ShipmentSpecialServiceType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static ShipmentSpecialServiceType fromString(String value) {
        ShipmentSpecialServiceType found = value == null ? null : (ShipmentSpecialServiceType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown ShipmentSpecialServiceType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof ShipmentSpecialServiceType && ((ShipmentSpecialServiceType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
