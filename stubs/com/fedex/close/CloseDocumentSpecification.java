/*
 * Stands in for com.fedex.close.CloseDocumentSpecification of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Close Service, WSDL clos v2), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.close;

public class CloseDocumentSpecification {
    private CloseDocumentType[] closeDocumentTypes;
    private Op950Detail op950Detail;

    public CloseDocumentSpecification() {
    }

    public CloseDocumentType[] getCloseDocumentTypes() {
        return closeDocumentTypes;
    }

    public void setCloseDocumentTypes(CloseDocumentType[] closeDocumentTypes) {
        this.closeDocumentTypes = closeDocumentTypes;
    }

    public Op950Detail getOp950Detail() {
        return op950Detail;
    }

    public void setOp950Detail(Op950Detail op950Detail) {
        this.op950Detail = op950Detail;
    }
}
