/*
 * Stands in for com.fedex.validation.TransactionDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Address Validation Service, WSDL aval v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.validation;

public class TransactionDetail {
    private String customerTransactionId;
    private Localization localization;

    public TransactionDetail() {
    }

    public String getCustomerTransactionId() {
        return customerTransactionId;
    }

    public void setCustomerTransactionId(String customerTransactionId) {
        this.customerTransactionId = customerTransactionId;
    }

    public Localization getLocalization() {
        return localization;
    }

    public void setLocalization(Localization localization) {
        this.localization = localization;
    }
}
