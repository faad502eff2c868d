/*
 * Stands in for com.fedex.validation.AddressValidationResult of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Address Validation Service, WSDL aval v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.validation;

public class AddressValidationResult {
    private String addressId;
    private ProposedAddressDetail[] proposedAddressDetails;

    public AddressValidationResult() {
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public ProposedAddressDetail[] getProposedAddressDetails() {
        return proposedAddressDetails;
    }

    public void setProposedAddressDetails(ProposedAddressDetail[] proposedAddressDetails) {
        this.proposedAddressDetails = proposedAddressDetails;
    }
}
