/*
 * Stands in for com.fedex.rates.Notification of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

public class Notification {
    private NotificationSeverityType severity;
    private String source;
    private String code;
    private String message;

    public Notification() {
    }

    public NotificationSeverityType getSeverity() {
        return severity;
    }

    public void setSeverity(NotificationSeverityType severity) {
        this.severity = severity;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
