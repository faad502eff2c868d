/*
 * Stands in for com.fedex.rates.Weight of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

import java.math.BigDecimal;

public class Weight {
    private WeightUnits units;
    private BigDecimal value;

    public Weight() {
    }

    public Weight(WeightUnits units, BigDecimal value) {
        this.units = units;
        this.value = value;
    }

    public WeightUnits getUnits() {
        return units;
    }

    public void setUnits(WeightUnits units) {
        this.units = units;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }
}
