/*
 * Stands in for com.fedex.ship.SignatureOptionDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

public class SignatureOptionDetail {
    private SignatureOptionType optionType;

    public SignatureOptionDetail() {
    }

    public SignatureOptionType getOptionType() {
        return optionType;
    }

    public void setOptionType(SignatureOptionType optionType) {
        this.optionType = optionType;
    }
}
