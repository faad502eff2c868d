/*
 * Stands in for com.fedex.ship.CompletedShipmentDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

public class CompletedShipmentDetail {
    private TrackingId masterTrackingId;
    private String serviceTypeDescription;
    private ShipmentRoutingDetail routingDetail;
    private CodReturnShipmentDetail codReturnDetail;
    private CompletedPackageDetail[] completedPackageDetails;

    public CompletedShipmentDetail() {
    }

    public TrackingId getMasterTrackingId() {
        return masterTrackingId;
    }

    public void setMasterTrackingId(TrackingId masterTrackingId) {
        this.masterTrackingId = masterTrackingId;
    }

    public String getServiceTypeDescription() {
        return serviceTypeDescription;
    }

    public void setServiceTypeDescription(String serviceTypeDescription) {
        this.serviceTypeDescription = serviceTypeDescription;
    }

    public ShipmentRoutingDetail getRoutingDetail() {
        return routingDetail;
    }

    public void setRoutingDetail(ShipmentRoutingDetail routingDetail) {
        this.routingDetail = routingDetail;
    }

    public CodReturnShipmentDetail getCodReturnDetail() {
        return codReturnDetail;
    }

    public void setCodReturnDetail(CodReturnShipmentDetail codReturnDetail) {
        this.codReturnDetail = codReturnDetail;
    }

    public CompletedPackageDetail[] getCompletedPackageDetails() {
        return completedPackageDetails;
    }

    public void setCompletedPackageDetails(CompletedPackageDetail[] completedPackageDetails) {
        this.completedPackageDetails = completedPackageDetails;
    }
}
