/*
 * Stands in for com.fedex.rates.RateService of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * The service interface.
 */
package com.fedex.rates;

import javax.xml.rpc.ServiceException;

public interface RateService {

    RatePortType getRateServicePort() throws ServiceException;
}
