/*
 * Stands in for com.fedex.rates.Address of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

public class Address {
    private String[] streetLines;
    private String city;
    private String stateOrProvinceCode;
    private String postalCode;
    private String countryCode;
    private Boolean residential;

    public Address() {
    }

    public String[] getStreetLines() {
        return streetLines;
    }

    public void setStreetLines(String[] streetLines) {
        this.streetLines = streetLines;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStateOrProvinceCode() {
        return stateOrProvinceCode;
    }

    public void setStateOrProvinceCode(String stateOrProvinceCode) {
        this.stateOrProvinceCode = stateOrProvinceCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Boolean getResidential() {
        return residential;
    }

    public void setResidential(Boolean residential) {
        this.residential = residential;
    }
}
