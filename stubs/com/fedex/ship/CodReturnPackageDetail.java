/*
 * Stands in for com.fedex.ship.CodReturnPackageDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

public class CodReturnPackageDetail {
    private Money collectionAmount;
    private ShippingDocument label;

    public CodReturnPackageDetail() {
    }

    public Money getCollectionAmount() {
        return collectionAmount;
    }

    public void setCollectionAmount(Money collectionAmount) {
        this.collectionAmount = collectionAmount;
    }

    public ShippingDocument getLabel() {
        return label;
    }

    public void setLabel(ShippingDocument label) {
        this.label = label;
    }
}
