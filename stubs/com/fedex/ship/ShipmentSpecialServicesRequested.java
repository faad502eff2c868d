/*
 * Stands in for com.fedex.ship.ShipmentSpecialServicesRequested of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

public class ShipmentSpecialServicesRequested {
    private ShipmentSpecialServiceType[] specialServiceTypes;
    private CodDetail codDetail;
    private ReturnShipmentDetail returnShipmentDetail;
    private PendingShipmentDetail pendingShipmentDetail;

    public ShipmentSpecialServicesRequested() {
    }

    public ShipmentSpecialServiceType[] getSpecialServiceTypes() {
        return specialServiceTypes;
    }

    public void setSpecialServiceTypes(ShipmentSpecialServiceType[] specialServiceTypes) {
        this.specialServiceTypes = specialServiceTypes;
    }

    public CodDetail getCodDetail() {
        return codDetail;
    }

    public void setCodDetail(CodDetail codDetail) {
        this.codDetail = codDetail;
    }

    public ReturnShipmentDetail getReturnShipmentDetail() {
        return returnShipmentDetail;
    }

    public void setReturnShipmentDetail(ReturnShipmentDetail returnShipmentDetail) {
        this.returnShipmentDetail = returnShipmentDetail;
    }

    public PendingShipmentDetail getPendingShipmentDetail() {
        return pendingShipmentDetail;
    }

    public void setPendingShipmentDetail(PendingShipmentDetail pendingShipmentDetail) {
        this.pendingShipmentDetail = pendingShipmentDetail;
    }
}
