/*
 * Stands in for com.fedex.ship.CustomerReference of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

public class CustomerReference {
    private CustomerReferenceType customerReferenceType;
    private String value;

    public CustomerReference() {
    }

    public CustomerReference(CustomerReferenceType customerReferenceType, String value) {
        this.customerReferenceType = customerReferenceType;
        this.value = value;
    }

    public CustomerReferenceType getCustomerReferenceType() {
        return customerReferenceType;
    }

    public void setCustomerReferenceType(CustomerReferenceType customerReferenceType) {
        this.customerReferenceType = customerReferenceType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
