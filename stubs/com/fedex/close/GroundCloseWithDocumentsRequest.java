/*
 * Stands in for com.fedex.close.GroundCloseWithDocumentsRequest of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Close Service, WSDL clos v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.close;

import java.util.Calendar;

public class GroundCloseWithDocumentsRequest {
    private WebAuthenticationDetail webAuthenticationDetail;
    private ClientDetail clientDetail;
    private TransactionDetail transactionDetail;
    private VersionId version;
    private Calendar closeDate;
    private CloseDocumentSpecification closeDocumentSpecification;

    public GroundCloseWithDocumentsRequest() {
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

    public Calendar getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(Calendar closeDate) {
        this.closeDate = closeDate;
    }

    public CloseDocumentSpecification getCloseDocumentSpecification() {
        return closeDocumentSpecification;
    }

    public void setCloseDocumentSpecification(CloseDocumentSpecification closeDocumentSpecification) {
        this.closeDocumentSpecification = closeDocumentSpecification;
    }
}
