/*
 * Stands in for com.fedex.rates.RequestedPackageLineItem of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

import java.math.BigInteger;

public class RequestedPackageLineItem {
    private BigInteger sequenceNumber;
    private BigInteger groupNumber;
    private BigInteger groupPackageCount;
    private Money insuredValue;
    private Weight weight;
    private Dimensions dimensions;
    private PackageSpecialServicesRequested specialServicesRequested;

    public RequestedPackageLineItem() {
    }

    public BigInteger getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(BigInteger sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public BigInteger getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(BigInteger groupNumber) {
        this.groupNumber = groupNumber;
    }

    public BigInteger getGroupPackageCount() {
        return groupPackageCount;
    }

    public void setGroupPackageCount(BigInteger groupPackageCount) {
        this.groupPackageCount = groupPackageCount;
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

    public PackageSpecialServicesRequested getSpecialServicesRequested() {
        return specialServicesRequested;
    }

    public void setSpecialServicesRequested(PackageSpecialServicesRequested specialServicesRequested) {
        this.specialServicesRequested = specialServicesRequested;
    }
}
