/*
 * Stands in for com.fedex.rates.RateReplyDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

import java.util.Calendar;

public class RateReplyDetail {
    private ServiceType serviceType;
    private PackagingType packagingType;
    private Calendar deliveryTimestamp;
    private TransitTimeType transitTime;
    private RatedShipmentDetail[] ratedShipmentDetails;

    public RateReplyDetail() {
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public PackagingType getPackagingType() {
        return packagingType;
    }

    public void setPackagingType(PackagingType packagingType) {
        this.packagingType = packagingType;
    }

    public Calendar getDeliveryTimestamp() {
        return deliveryTimestamp;
    }

    public void setDeliveryTimestamp(Calendar deliveryTimestamp) {
        this.deliveryTimestamp = deliveryTimestamp;
    }

    public TransitTimeType getTransitTime() {
        return transitTime;
    }

    public void setTransitTime(TransitTimeType transitTime) {
        this.transitTime = transitTime;
    }

    public RatedShipmentDetail[] getRatedShipmentDetails() {
        return ratedShipmentDetails;
    }

    public void setRatedShipmentDetails(RatedShipmentDetail[] ratedShipmentDetails) {
        this.ratedShipmentDetails = ratedShipmentDetails;
    }
}
