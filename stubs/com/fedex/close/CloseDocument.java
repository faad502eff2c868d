/*
 * Stands in for com.fedex.close.CloseDocument of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Close Service, WSDL clos v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.close;

public class CloseDocument {
    private CloseDocumentType type;
    private ShippingDocumentPart[] parts;

    public CloseDocument() {
    }

    public CloseDocumentType getType() {
        return type;
    }

    public void setType(CloseDocumentType type) {
        this.type = type;
    }

    public ShippingDocumentPart[] getParts() {
        return parts;
    }

    public void setParts(ShippingDocumentPart[] parts) {
        this.parts = parts;
    }
}
