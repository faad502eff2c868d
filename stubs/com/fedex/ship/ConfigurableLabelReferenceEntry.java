/*
 * Stands in for com.fedex.ship.ConfigurableLabelReferenceEntry of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

import java.math.BigInteger;

public class ConfigurableLabelReferenceEntry {
    private BigInteger zoneNumber;
    private String header;
    private String literalValue;

    public ConfigurableLabelReferenceEntry() {
    }

    public BigInteger getZoneNumber() {
        return zoneNumber;
    }

    public void setZoneNumber(BigInteger zoneNumber) {
        this.zoneNumber = zoneNumber;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getLiteralValue() {
        return literalValue;
    }

    public void setLiteralValue(String literalValue) {
        this.literalValue = literalValue;
    }
}
