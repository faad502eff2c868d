/*
 * Stands in for com.fedex.ship.DocTabContent of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

public class DocTabContent {
    private DocTabContentType docTabContentType;

    public DocTabContent() {
    }

    public DocTabContentType getDocTabContentType() {
        return docTabContentType;
    }

    public void setDocTabContentType(DocTabContentType docTabContentType) {
        this.docTabContentType = docTabContentType;
    }
}
