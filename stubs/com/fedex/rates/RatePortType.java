/*
 * Stands in for com.fedex.rates.RatePortType of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * The service endpoint interface.
 */
package com.fedex.rates;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RatePortType extends Remote {

    RateReply getRates(RateRequest rateRequest) throws RemoteException;
}
