/*
 * Stands in for com.fedex.validation.AddressValidationOptions of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Address Validation Service, WSDL aval v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.validation;

import java.math.BigInteger;

public class AddressValidationOptions {
    private Boolean verifyAddresses;
    private Boolean checkResidentialStatus;
    private BigInteger maximumNumberOfMatches;
    private AddressValidationAccuracyType streetAccuracy;
    private AddressValidationAccuracyType directionalAccuracy;
    private AddressValidationAccuracyType companyNameAccuracy;
    private Boolean convertToUpperCase;
    private Boolean recognizeAlternateCityNames;
    private Boolean returnParsedElements;

    public AddressValidationOptions() {
    }

    public Boolean getVerifyAddresses() {
        return verifyAddresses;
    }

    public void setVerifyAddresses(Boolean verifyAddresses) {
        this.verifyAddresses = verifyAddresses;
    }

    public Boolean getCheckResidentialStatus() {
        return checkResidentialStatus;
    }

    public void setCheckResidentialStatus(Boolean checkResidentialStatus) {
        this.checkResidentialStatus = checkResidentialStatus;
    }

    public BigInteger getMaximumNumberOfMatches() {
        return maximumNumberOfMatches;
    }

    public void setMaximumNumberOfMatches(BigInteger maximumNumberOfMatches) {
        this.maximumNumberOfMatches = maximumNumberOfMatches;
    }

    public AddressValidationAccuracyType getStreetAccuracy() {
        return streetAccuracy;
    }

    public void setStreetAccuracy(AddressValidationAccuracyType streetAccuracy) {
        this.streetAccuracy = streetAccuracy;
    }

    public AddressValidationAccuracyType getDirectionalAccuracy() {
        return directionalAccuracy;
    }

    public void setDirectionalAccuracy(AddressValidationAccuracyType directionalAccuracy) {
        this.directionalAccuracy = directionalAccuracy;
    }

    public AddressValidationAccuracyType getCompanyNameAccuracy() {
        return companyNameAccuracy;
    }

    public void setCompanyNameAccuracy(AddressValidationAccuracyType companyNameAccuracy) {
        this.companyNameAccuracy = companyNameAccuracy;
    }

    public Boolean getConvertToUpperCase() {
        return convertToUpperCase;
    }

    public void setConvertToUpperCase(Boolean convertToUpperCase) {
        this.convertToUpperCase = convertToUpperCase;
    }

    public Boolean getRecognizeAlternateCityNames() {
        return recognizeAlternateCityNames;
    }

    public void setRecognizeAlternateCityNames(Boolean recognizeAlternateCityNames) {
        this.recognizeAlternateCityNames = recognizeAlternateCityNames;
    }

    public Boolean getReturnParsedElements() {
        return returnParsedElements;
    }

    public void setReturnParsedElements(Boolean returnParsedElements) {
        this.returnParsedElements = returnParsedElements;
    }
}
