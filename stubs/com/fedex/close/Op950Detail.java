/*
 * Stands in for com.fedex.close.Op950Detail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Close Service, WSDL clos v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.close;

public class Op950Detail {
    private CloseDocumentFormat format;

    public Op950Detail() {
    }

    public CloseDocumentFormat getFormat() {
        return format;
    }

    public void setFormat(CloseDocumentFormat format) {
        this.format = format;
    }
}
