/*
 * Stands in for com.fedex.ship.DeleteTagRequest of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

import java.util.Calendar;

/**
 * Holds the fields of a request to delete a tag by its dispatch date and confirmation number,
 * together with authentication, client, transaction, version and payment details; every getter
 * returns what its setter last stored.
 */
public class DeleteTagRequest {
    private WebAuthenticationDetail webAuthenticationDetail;
    private ClientDetail clientDetail;
    private TransactionDetail transactionDetail;
    private VersionId version;
    private Calendar dispatchDate;
    private String confirmationNumber;
    private Payment payment;

    public DeleteTagRequest() {
    }

    public WebAuthenticationDetail getWebAuthenticationDetail() {
        return webAuthenticationDetail;
    }

    public void setWebAuthenticationDetail(WebAuthenticationDetail webAuthenticationDetail) {
        this.webAuthenticationDetail = webAuthenticationDetail;
    }

    public ClientDetail getClientDetail() {
        return clientDetail;
    }

    public void setClientDetail(ClientDetail clientDetail) {
        this.clientDetail = clientDetail;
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

    public Calendar getDispatchDate() {
        return dispatchDate;
    }

    public void setDispatchDate(Calendar dispatchDate) {
        this.dispatchDate = dispatchDate;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }
}
