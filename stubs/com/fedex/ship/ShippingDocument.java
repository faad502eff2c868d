/*
 * Stands in for com.fedex.ship.ShippingDocument of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

public class ShippingDocument {
    private String type;
    private ShippingDocumentImageType imageType;
    private ShippingDocumentPart[] parts;

    public ShippingDocument() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ShippingDocumentImageType getImageType() {
        return imageType;
    }

    public void setImageType(ShippingDocumentImageType imageType) {
        this.imageType = imageType;
    }

    public ShippingDocumentPart[] getParts() {
        return parts;
    }

    public void setParts(ShippingDocumentPart[] parts) {
        this.parts = parts;
    }
}
