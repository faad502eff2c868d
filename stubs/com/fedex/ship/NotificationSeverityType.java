/*
 * Stands in for com.fedex.ship.NotificationSeverityType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class NotificationSeverityType {
    private static final Map values = new HashMap();

    public static final NotificationSeverityType ERROR = new NotificationSeverityType("ERROR");
    public static final NotificationSeverityType FAILURE = new NotificationSeverityType("FAILURE");
    public static final NotificationSeverityType NOTE = new NotificationSeverityType("NOTE");
    public static final NotificationSeverityType SUCCESS = new NotificationSeverityType("SUCCESS");
    public static final NotificationSeverityType WARNING = new NotificationSeverityType("WARNING");

    private final String value;

    protected NotificationSeverityType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static NotificationSeverityType fromString(String value) {
        NotificationSeverityType found = value == null ? null : (NotificationSeverityType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown NotificationSeverityType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof NotificationSeverityType && ((NotificationSeverityType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
