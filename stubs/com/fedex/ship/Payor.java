/*
 * Stands in for com.fedex.ship.Payor of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

public class Payor {
    private String accountNumber;
    private String countryCode;

    public Payor() {
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
