/*
 * Stands in for com.fedex.validation.AddressValidationRequest of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Address Validation Service, WSDL aval v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.validation;

import java.util.Calendar;

public class AddressValidationRequest {
    private WebAuthenticationDetail webAuthenticationDetail;
    private ClientDetail clientDetail;
    private TransactionDetail transactionDetail;
    private VersionId version;
    private Calendar requestTimestamp;
    private AddressValidationOptions options;
    private AddressToValidate[] addressesToValidate;

    public AddressValidationRequest() {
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

    public Calendar getRequestTimestamp() {
        return requestTimestamp;
    }

    public void setRequestTimestamp(Calendar requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    public AddressValidationOptions getOptions() {
        return options;
    }

    public void setOptions(AddressValidationOptions options) {
        this.options = options;
    }

    public AddressToValidate[] getAddressesToValidate() {
        return addressesToValidate;
    }

    public void setAddressesToValidate(AddressToValidate[] addressesToValidate) {
        this.addressesToValidate = addressesToValidate;
    }
}
