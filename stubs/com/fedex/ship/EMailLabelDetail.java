/*
 * Stands in for com.fedex.ship.EMailLabelDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

public class EMailLabelDetail {
    private String notificationEMailAddress;
    private String notificationMessage;

    public EMailLabelDetail() {
    }

    public String getNotificationEMailAddress() {
        return notificationEMailAddress;
    }

    public void setNotificationEMailAddress(String notificationEMailAddress) {
        this.notificationEMailAddress = notificationEMailAddress;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }
}
