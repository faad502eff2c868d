/*
 * Stands in for com.fedex.validation.Localization of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Address Validation Service, WSDL aval v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.validation;

public class Localization {
    private String languageCode;
    private String localeCode;

    public Localization() {
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public void setLocaleCode(String localeCode) {
        this.localeCode = localeCode;
    }
}
