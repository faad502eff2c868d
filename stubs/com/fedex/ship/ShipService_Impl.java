/*
 * Stands in for com.fedex.ship.ShipService_Impl of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * The carrier's server cannot be reached, so the port answers locally (ShipPortType_Stub).
 */
package com.fedex.ship;

public class ShipService_Impl {

    public ShipService_Impl() {
    }

    public ShipPortType getShipServicePort() {
        return new ShipPortType_Stub();
    }
}
