/*
 * Stands in for com.fedex.validation.AddressValidationService_Impl of the carrier's generated
 * web-service client (JAX-RPC stubs for the FedEx Address Validation Service, WSDL aval v2),
 * which is not published. The carrier's server cannot be reached, so the port answers locally
 * (AddressValidationPortType_Stub).
 */
package com.fedex.validation;

public class AddressValidationService_Impl {

    public AddressValidationService_Impl() {
    }

    public AddressValidationPortType getAddressValidationServicePort() {
        return new AddressValidationPortType_Stub();
    }
}
