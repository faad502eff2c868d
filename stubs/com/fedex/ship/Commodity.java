/*
 * Stands in for com.fedex.ship.Commodity of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

import java.math.BigInteger;

/**
 * Plain bean of commodity properties. Each setter stores the given reference as is, with no
 * validation or defaults. Each getter returns that reference, so any property never set reads as
 * null.
 */
public class Commodity {
    private BigInteger numberOfPieces;
    private String description;
    private String countryOfManufacture;
    private String harmonizedCode;
    private Weight weight;
    private BigInteger quantity;
    private String quantityUnits;
    private Money unitPrice;
    private Money customsValue;

    public Commodity() {
    }

    public BigInteger getNumberOfPieces() {
        return numberOfPieces;
    }

    public void setNumberOfPieces(BigInteger numberOfPieces) {
        this.numberOfPieces = numberOfPieces;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCountryOfManufacture() {
        return countryOfManufacture;
    }

    public void setCountryOfManufacture(String countryOfManufacture) {
        this.countryOfManufacture = countryOfManufacture;
    }

    public String getHarmonizedCode() {
        return harmonizedCode;
    }

    public void setHarmonizedCode(String harmonizedCode) {
        this.harmonizedCode = harmonizedCode;
    }

    public Weight getWeight() {
        return weight;
    }

    public void setWeight(Weight weight) {
        this.weight = weight;
    }

    public BigInteger getQuantity() {
        return quantity;
    }

    public void setQuantity(BigInteger quantity) {
        this.quantity = quantity;
    }

    public String getQuantityUnits() {
        return quantityUnits;
    }

    public void setQuantityUnits(String quantityUnits) {
        this.quantityUnits = quantityUnits;
    }

    public Money getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Money unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Money getCustomsValue() {
        return customsValue;
    }

    public void setCustomsValue(Money customsValue) {
        this.customsValue = customsValue;
    }
}
