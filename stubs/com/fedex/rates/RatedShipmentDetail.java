/*
 * Stands in for com.fedex.rates.RatedShipmentDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

public class RatedShipmentDetail {
    private ShipmentRateDetail shipmentRateDetail;
    private RatedPackageDetail[] ratedPackages;

    public RatedShipmentDetail() {
    }

    public ShipmentRateDetail getShipmentRateDetail() {
        return shipmentRateDetail;
    }

    public void setShipmentRateDetail(ShipmentRateDetail shipmentRateDetail) {
        this.shipmentRateDetail = shipmentRateDetail;
    }

    public RatedPackageDetail[] getRatedPackages() {
        return ratedPackages;
    }

    public void setRatedPackages(RatedPackageDetail[] ratedPackages) {
        this.ratedPackages = ratedPackages;
    }
}
