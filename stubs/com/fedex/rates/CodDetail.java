/*
 * Stands in for com.fedex.rates.CodDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

public class CodDetail {
    private CodCollectionType collectionType;
    private Money codCollectionAmount;

    public CodDetail() {
    }

    public CodCollectionType getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(CodCollectionType collectionType) {
        this.collectionType = collectionType;
    }

    public Money getCodCollectionAmount() {
        return codCollectionAmount;
    }

    public void setCodCollectionAmount(Money codCollectionAmount) {
        this.codCollectionAmount = codCollectionAmount;
    }
}
