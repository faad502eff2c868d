/*
 * Stands in for com.fedex.ship.PendingShipmentDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

import java.util.Calendar;

public class PendingShipmentDetail {
    private PendingShipmentType type;
    private Calendar expirationDate;
    private EMailLabelDetail emailLabelDetail;

    public PendingShipmentDetail() {
    }

    public PendingShipmentType getType() {
        return type;
    }

    public void setType(PendingShipmentType type) {
        this.type = type;
    }

    public Calendar getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Calendar expirationDate) {
        this.expirationDate = expirationDate;
    }

    public EMailLabelDetail getEmailLabelDetail() {
        return emailLabelDetail;
    }

    public void setEmailLabelDetail(EMailLabelDetail emailLabelDetail) {
        this.emailLabelDetail = emailLabelDetail;
    }
}
