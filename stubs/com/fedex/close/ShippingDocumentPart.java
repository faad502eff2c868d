/*
 * Stands in for com.fedex.close.ShippingDocumentPart of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Close Service, WSDL clos v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.close;

import java.math.BigInteger;

public class ShippingDocumentPart {
    private BigInteger documentPartSequenceNumber;
    private byte[] image;

    public ShippingDocumentPart() {
    }

    public BigInteger getDocumentPartSequenceNumber() {
        return documentPartSequenceNumber;
    }

    public void setDocumentPartSequenceNumber(BigInteger documentPartSequenceNumber) {
        this.documentPartSequenceNumber = documentPartSequenceNumber;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
