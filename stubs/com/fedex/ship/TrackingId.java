/*
 * Stands in for com.fedex.ship.TrackingId of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

public class TrackingId {
    private TrackingIdType trackingIdType;
    private String formId;
    private String trackingNumber;

    public TrackingId() {
    }

    public TrackingIdType getTrackingIdType() {
        return trackingIdType;
    }

    public void setTrackingIdType(TrackingIdType trackingIdType) {
        this.trackingIdType = trackingIdType;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }
}
