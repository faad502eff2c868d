/*
 * Stands in for com.fedex.validation.ProposedAddressDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Address Validation Service, WSDL aval v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.validation;

import java.math.BigInteger;

public class ProposedAddressDetail {
    private BigInteger score;
    private AddressValidationChangeType[] changes;
    private ResidentialStatusType residentialStatus;
    private String deliveryPointValidation;
    private String companyName;
    private Address address;

    public ProposedAddressDetail() {
    }

    public BigInteger getScore() {
        return score;
    }

    public void setScore(BigInteger score) {
        this.score = score;
    }

    public AddressValidationChangeType[] getChanges() {
        return changes;
    }

    public void setChanges(AddressValidationChangeType[] changes) {
        this.changes = changes;
    }

    public ResidentialStatusType getResidentialStatus() {
        return residentialStatus;
    }

    public void setResidentialStatus(ResidentialStatusType residentialStatus) {
        this.residentialStatus = residentialStatus;
    }

    public String getDeliveryPointValidation() {
        return deliveryPointValidation;
    }

    public void setDeliveryPointValidation(String deliveryPointValidation) {
        this.deliveryPointValidation = deliveryPointValidation;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
