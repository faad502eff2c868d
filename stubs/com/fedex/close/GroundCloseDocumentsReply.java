/*
 * Stands in for com.fedex.close.GroundCloseDocumentsReply of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Close Service, WSDL clos v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.close;

public class GroundCloseDocumentsReply {
    private NotificationSeverityType highestSeverity;
    private Notification[] notifications;
    private TransactionDetail transactionDetail;
    private VersionId version;
    private CloseDocument[] closeDocuments;

    public GroundCloseDocumentsReply() {
    }

    public NotificationSeverityType getHighestSeverity() {
        return highestSeverity;
    }

    public void setHighestSeverity(NotificationSeverityType highestSeverity) {
        this.highestSeverity = highestSeverity;
    }

    public Notification[] getNotifications() {
        return notifications;
    }

    public void setNotifications(Notification[] notifications) {
        this.notifications = notifications;
    }

    public TransactionDetail getTransactionDetail() {
        return transactionDetail;
    }

    public void setTransactionDetail(TransactionDetail transactionDetail) {
        this.transactionDetail = transactionDetail;
    }

    public VersionId getVersion() {
        return version;
    }

    public void setVersion(VersionId version) {
        this.version = version;
    }

    public CloseDocument[] getCloseDocuments() {
        return closeDocuments;
    }

    public void setCloseDocuments(CloseDocument[] closeDocuments) {
        this.closeDocuments = closeDocuments;
    }
}
