/*
 * Stands in for com.fedex.validation.WebAuthenticationDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Address Validation Service, WSDL aval v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.validation;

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
