/*
 * Stands in for com.fedex.ship.TransitTimeType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

/**
 * Transit-time enumeration whose constants register themselves by value in the static map as they
 * are built, which works only because that map is declared first; fromString trims its input and
 * returns the registered constant, throwing IllegalArgumentException for null or unknown values,
 * while equals and hashCode compare by value.
 */
public class TransitTimeType {
    private static final Map values = new HashMap();

    public static final TransitTimeType ONE_DAY = new TransitTimeType("ONE_DAY");
    public static final TransitTimeType TWO_DAYS = new TransitTimeType("TWO_DAYS");
    public static final TransitTimeType THREE_DAYS = new TransitTimeType("THREE_DAYS");
    public static final TransitTimeType FOUR_DAYS = new TransitTimeType("FOUR_DAYS");
    public static final TransitTimeType FIVE_DAYS = new TransitTimeType("FIVE_DAYS");
    public static final TransitTimeType SIX_DAYS = new TransitTimeType("SIX_DAYS");
    public static final TransitTimeType SEVEN_DAYS = new TransitTimeType("SEVEN_DAYS");
    public static final TransitTimeType EIGHT_DAYS = new TransitTimeType("EIGHT_DAYS");
    public static final TransitTimeType NINE_DAYS = new TransitTimeType("NINE_DAYS");
    public static final TransitTimeType TEN_DAYS = new TransitTimeType("TEN_DAYS");
    public static final TransitTimeType ELEVEN_DAYS = new TransitTimeType("ELEVEN_DAYS");
    public static final TransitTimeType TWELVE_DAYS = new TransitTimeType("TWELVE_DAYS");
    public static final TransitTimeType THIRTEEN_DAYS = new TransitTimeType("THIRTEEN_DAYS");
    public static final TransitTimeType FOURTEEN_DAYS = new TransitTimeType("FOURTEEN_DAYS");
    public static final TransitTimeType FIFTEEN_DAYS = new TransitTimeType("FIFTEEN_DAYS");
    public static final TransitTimeType SIXTEEN_DAYS = new TransitTimeType("SIXTEEN_DAYS");
    public static final TransitTimeType SEVENTEEN_DAYS = new TransitTimeType("SEVENTEEN_DAYS");
    public static final TransitTimeType EIGHTEEN_DAYS = new TransitTimeType("EIGHTEEN_DAYS");
    public static final TransitTimeType NINETEEN_DAYS = new TransitTimeType("NINETEEN_DAYS");
    public static final TransitTimeType TWENTY_DAYS = new TransitTimeType("TWENTY_DAYS");
    public static final TransitTimeType UNKNOWN = new TransitTimeType("UNKNOWN");

    private final String value;

    protected TransitTimeType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static TransitTimeType fromString(String value) {
        TransitTimeType found = value == null ? null : (TransitTimeType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown TransitTimeType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof TransitTimeType && ((TransitTimeType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
