/*
 * Stands in for com.fedex.ship.RequestedPackageLineItem of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

import java.math.BigInteger;

public class RequestedPackageLineItem {
    private BigInteger sequenceNumber;
    private Money insuredValue;
    private Weight weight;
    private Dimensions dimensions;
    private CustomerReference[] customerReferences;
    private String itemDescription;
    private PackageSpecialServicesRequested specialServicesRequested;

    public RequestedPackageLineItem() {
    }

    public BigInteger getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(BigInteger sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public Money getInsuredValue() {
        return insuredValue;
    }

    public void setInsuredValue(Money insuredValue) {
        this.insuredValue = insuredValue;
    }

    public Weight getWeight() {
        return weight;
    }

    public void setWeight(Weight weight) {
        this.weight = weight;
    }

    public Dimensions getDimensions() {
        return dimensions;
    }

    public void setDimensions(Dimensions dimensions) {
        this.dimensions = dimensions;
    }

    public CustomerReference[] getCustomerReferences() {
        return customerReferences;
    }

    public void setCustomerReferences(CustomerReference[] customerReferences) {
        this.customerReferences = customerReferences;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public PackageSpecialServicesRequested getSpecialServicesRequested() {
        return specialServicesRequested;
    }

    public void setSpecialServicesRequested(PackageSpecialServicesRequested specialServicesRequested) {
        this.specialServicesRequested = specialServicesRequested;
    }
}
