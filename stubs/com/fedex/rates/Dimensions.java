/*
 * Stands in for com.fedex.rates.Dimensions of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

import java.math.BigInteger;

public class Dimensions {
    private BigInteger length;
    private BigInteger width;
    private BigInteger height;
    private LinearUnits units;

    public Dimensions() {
    }

    public Dimensions(BigInteger length, BigInteger width, BigInteger height, LinearUnits units) {
        this.length = length;
        this.width = width;
        this.height = height;
        this.units = units;
    }

    public BigInteger getLength() {
        return length;
    }

    public void setLength(BigInteger length) {
        this.length = length;
    }

    public BigInteger getWidth() {
        return width;
    }

    public void setWidth(BigInteger width) {
        this.width = width;
    }

    public BigInteger getHeight() {
        return height;
    }

    public void setHeight(BigInteger height) {
        this.height = height;
    }

    public LinearUnits getUnits() {
        return units;
    }

    public void setUnits(LinearUnits units) {
        this.units = units;
    }
}
