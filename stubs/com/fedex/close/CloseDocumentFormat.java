/*
 * Stands in for com.fedex.close.CloseDocumentFormat of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Close Service, WSDL clos v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.close;

public class CloseDocumentFormat {
    private String imageType;
    private ShippingDocumentStockType stockType;

    public CloseDocumentFormat() {
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public ShippingDocumentStockType getStockType() {
        return stockType;
    }

    public void setStockType(ShippingDocumentStockType stockType) {
        this.stockType = stockType;
    }
}
