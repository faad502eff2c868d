/*
 * Stands in for com.fedex.rates.RateService_Impl of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * The carrier's server cannot be reached, so the port answers locally (RatePortType_Stub).
 */
package com.fedex.rates;

public class RateService_Impl implements RateService {

    public RateService_Impl() {
    }

    public RatePortType getRateServicePort() {
        return new RatePortType_Stub();
    }
}
