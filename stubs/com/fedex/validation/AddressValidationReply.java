/*
 * Stands in for com.fedex.validation.AddressValidationReply of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Address Validation Service, WSDL aval v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.validation;

import java.util.Calendar;

public class AddressValidationReply {
    private NotificationSeverityType highestSeverity;
    private Notification[] notifications;
    private TransactionDetail transactionDetail;
    private VersionId version;
    private Calendar replyTimestamp;
    private AddressValidationResult[] addressResults;

    public AddressValidationReply() {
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

    public Calendar getReplyTimestamp() {
        return replyTimestamp;
    }

    public void setReplyTimestamp(Calendar replyTimestamp) {
        this.replyTimestamp = replyTimestamp;
    }

    public AddressValidationResult[] getAddressResults() {
        return addressResults;
    }

    public void setAddressResults(AddressValidationResult[] addressResults) {
        this.addressResults = addressResults;
    }
}
