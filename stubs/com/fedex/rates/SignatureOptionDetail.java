/*
 * Stands in for com.fedex.rates.SignatureOptionDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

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
