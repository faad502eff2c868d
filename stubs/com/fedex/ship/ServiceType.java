/*
 * Stands in for com.fedex.ship.ServiceType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class ServiceType {
    private static final Map values = new HashMap();

    public static final ServiceType EUROPE_FIRST_INTERNATIONAL_PRIORITY = new ServiceType("EUROPE_FIRST_INTERNATIONAL_PRIORITY");
    public static final ServiceType FEDEX_1_DAY_FREIGHT = new ServiceType("FEDEX_1_DAY_FREIGHT");
    public static final ServiceType FEDEX_2_DAY = new ServiceType("FEDEX_2_DAY");
    public static final ServiceType FEDEX_2_DAY_AM = new ServiceType("FEDEX_2_DAY_AM");
    public static final ServiceType FEDEX_2_DAY_FREIGHT = new ServiceType("FEDEX_2_DAY_FREIGHT");
    public static final ServiceType FEDEX_3_DAY_FREIGHT = new ServiceType("FEDEX_3_DAY_FREIGHT");
    public static final ServiceType FEDEX_EXPRESS_SAVER = new ServiceType("FEDEX_EXPRESS_SAVER");
    public static final ServiceType FEDEX_FIRST_FREIGHT = new ServiceType("FEDEX_FIRST_FREIGHT");
    public static final ServiceType FEDEX_FREIGHT_ECONOMY = new ServiceType("FEDEX_FREIGHT_ECONOMY");
    public static final ServiceType FEDEX_FREIGHT_PRIORITY = new ServiceType("FEDEX_FREIGHT_PRIORITY");
    public static final ServiceType FEDEX_GROUND = new ServiceType("FEDEX_GROUND");
    public static final ServiceType FIRST_OVERNIGHT = new ServiceType("FIRST_OVERNIGHT");
    public static final ServiceType GROUND_HOME_DELIVERY = new ServiceType("GROUND_HOME_DELIVERY");
    public static final ServiceType INTERNATIONAL_ECONOMY = new ServiceType("INTERNATIONAL_ECONOMY");
    public static final ServiceType INTERNATIONAL_ECONOMY_FREIGHT = new ServiceType("INTERNATIONAL_ECONOMY_FREIGHT");
    public static final ServiceType INTERNATIONAL_FIRST = new ServiceType("INTERNATIONAL_FIRST");
    public static final ServiceType INTERNATIONAL_PRIORITY = new ServiceType("INTERNATIONAL_PRIORITY");
    public static final ServiceType INTERNATIONAL_PRIORITY_FREIGHT = new ServiceType("INTERNATIONAL_PRIORITY_FREIGHT");
    public static final ServiceType PRIORITY_OVERNIGHT = new ServiceType("PRIORITY_OVERNIGHT");
    public static final ServiceType SMART_POST = new ServiceType("SMART_POST");
    public static final ServiceType STANDARD_OVERNIGHT = new ServiceType("STANDARD_OVERNIGHT");

    private final String value;

    protected ServiceType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static ServiceType fromString(String value) {
        // The value is trimmed before the lookup here, so " FEDEX_GROUND " still finds
        // FEDEX_GROUND, while the carrier's generated enumeration looks the string up exactly as
        // given and throws IllegalArgumentException for the padded form.
        ServiceType found = value == null ? null : (ServiceType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown ServiceType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof ServiceType && ((ServiceType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
