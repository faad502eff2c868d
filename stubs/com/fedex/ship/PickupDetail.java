/*
 * Stands in for com.fedex.ship.PickupDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

import java.util.Calendar;

public class PickupDetail {
    private Calendar readyDateTime;
    private Calendar latestPickupDateTime;
    private String courierInstructions;
    private PickupRequestType requestType;
    private PickupRequestSourceType requestSource;

    public PickupDetail() {
    }

    public Calendar getReadyDateTime() {
        return readyDateTime;
    }

    public void setReadyDateTime(Calendar readyDateTime) {
        this.readyDateTime = readyDateTime;
    }

    public Calendar getLatestPickupDateTime() {
        return latestPickupDateTime;
    }

    public void setLatestPickupDateTime(Calendar latestPickupDateTime) {
        this.latestPickupDateTime = latestPickupDateTime;
    }

    public String getCourierInstructions() {
        return courierInstructions;
    }

    public void setCourierInstructions(String courierInstructions) {
        this.courierInstructions = courierInstructions;
    }

    public PickupRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(PickupRequestType requestType) {
        this.requestType = requestType;
    }

    public PickupRequestSourceType getRequestSource() {
        return requestSource;
    }

    public void setRequestSource(PickupRequestSourceType requestSource) {
        this.requestSource = requestSource;
    }
}
