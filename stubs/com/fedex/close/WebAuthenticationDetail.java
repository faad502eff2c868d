/*
 * Stands in for com.fedex.close.WebAuthenticationDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Close Service, WSDL clos v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.close;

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
