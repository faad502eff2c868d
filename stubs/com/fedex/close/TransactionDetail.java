/*
 * Stands in for com.fedex.close.TransactionDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Close Service, WSDL clos v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.close;

public class TransactionDetail {
    private String customerTransactionId;

    public TransactionDetail() {
    }

    public String getCustomerTransactionId() {
        return customerTransactionId;
    }

    public void setCustomerTransactionId(String customerTransactionId) {
        this.customerTransactionId = customerTransactionId;
    }
}
