/*
 * Stands in for com.fedex.ship.CustomerReferenceType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * An enumeration class: one constant per value, getValue, fromString.
 */
package com.fedex.ship;

import java.util.HashMap;
import java.util.Map;

public class CustomerReferenceType {
    private static final Map values = new HashMap();

    public static final CustomerReferenceType BILL_OF_LADING = new CustomerReferenceType("BILL_OF_LADING");
    public static final CustomerReferenceType CUSTOMER_REFERENCE = new CustomerReferenceType("CUSTOMER_REFERENCE");
    public static final CustomerReferenceType DEPARTMENT_NUMBER = new CustomerReferenceType("DEPARTMENT_NUMBER");
    public static final CustomerReferenceType INVOICE_NUMBER = new CustomerReferenceType("INVOICE_NUMBER");
    public static final CustomerReferenceType P_O_NUMBER = new CustomerReferenceType("P_O_NUMBER");
    public static final CustomerReferenceType SHIPMENT_INTEGRITY = new CustomerReferenceType("SHIPMENT_INTEGRITY");
    public static final CustomerReferenceType STORE_NUMBER = new CustomerReferenceType("STORE_NUMBER");

    private final String value;

    protected CustomerReferenceType(String value) {
        this.value = value;
        values.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The constant with this value; an unknown or null value throws IllegalArgumentException. */
    public static CustomerReferenceType fromString(String value) {
        CustomerReferenceType found = value == null ? null : (CustomerReferenceType) values.get(value.trim());
        if (found == null) {
            throw new IllegalArgumentException("Unknown CustomerReferenceType: " + value);
        }
        return found;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof CustomerReferenceType && ((CustomerReferenceType) obj).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
