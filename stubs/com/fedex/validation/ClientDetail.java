/*
 * Stands in for com.fedex.validation.ClientDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Address Validation Service, WSDL aval v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.validation;

public class ClientDetail {
    private String accountNumber;
    private String meterNumber;
    private Localization localization;

    public ClientDetail() {
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getMeterNumber() {
        return meterNumber;
    }

    public void setMeterNumber(String meterNumber) {
        this.meterNumber = meterNumber;
    }

    public Localization getLocalization() {
        return localization;
    }

    public void setLocalization(Localization localization) {
        this.localization = localization;
    }
}
