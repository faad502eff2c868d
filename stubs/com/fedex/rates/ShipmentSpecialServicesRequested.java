/*
 * Stands in for com.fedex.rates.ShipmentSpecialServicesRequested of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

public class ShipmentSpecialServicesRequested {
    private ShipmentSpecialServiceType[] specialServiceTypes;
    private CodDetail codDetail;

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
}
