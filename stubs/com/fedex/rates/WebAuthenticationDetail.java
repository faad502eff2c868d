/*
 * Stands in for com.fedex.rates.WebAuthenticationDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

public class WebAuthenticationDetail {
    private WebAuthenticationCredential userCredential;

    public WebAuthenticationDetail() {
    }

    public WebAuthenticationDetail(WebAuthenticationCredential userCredential) {
        this.userCredential = userCredential;
    }

    public WebAuthenticationCredential getUserCredential() {
        return userCredential;
    }

    public void setUserCredential(WebAuthenticationCredential userCredential) {
        this.userCredential = userCredential;
    }
}
