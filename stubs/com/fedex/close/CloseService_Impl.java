/*
 * Stands in for com.fedex.close.CloseService_Impl of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Close Service, WSDL clos v2), which is not published.
 * The carrier's server cannot be reached, so the port answers locally (ClosePortType_Stub).
 */
package com.fedex.close;

public class CloseService_Impl {

    public CloseService_Impl() {
    }

    public ClosePortType getCloseServicePort() {
        return new ClosePortType_Stub();
    }
}
