/*
 * Stands in for com.fedex.ship.ShipmentRoutingDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

import java.util.Calendar;

public class ShipmentRoutingDetail {
    private TransitTimeType transitTime;
    private Calendar deliveryDate;

    public ShipmentRoutingDetail() {
    }

    public TransitTimeType getTransitTime() {
        return transitTime;
    }

    public void setTransitTime(TransitTimeType transitTime) {
        this.transitTime = transitTime;
    }

    public Calendar getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Calendar deliveryDate) {
        this.deliveryDate = deliveryDate;
    }
}
