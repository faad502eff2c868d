/*
 * Stands in for com.fedex.rates.Money of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

import java.math.BigDecimal;

public class Money {
    private String currency;
    private BigDecimal amount;

    public Money() {
    }

    public Money(String currency, BigDecimal amount) {
        this.currency = currency;
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
