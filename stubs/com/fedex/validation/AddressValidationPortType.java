/*
 * Stands in for com.fedex.validation.AddressValidationPortType of the carrier's generated
 * web-service client (JAX-RPC stubs for the FedEx Address Validation Service, WSDL aval v2),
 * which is not published. The service endpoint interface.
 */
package com.fedex.validation;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AddressValidationPortType extends Remote {

    AddressValidationReply addressValidation(AddressValidationRequest addressValidationRequest) throws RemoteException;
}
