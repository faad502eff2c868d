/*
 * Stands in for com.fedex.ship.ReturnShipmentDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

public class ReturnShipmentDetail {
    private ReturnType returnType;
    private Rma rma;
    private ReturnEMailDetail returnEMailDetail;

    public ReturnShipmentDetail() {
    }

    public ReturnType getReturnType() {
        return returnType;
    }

    public void setReturnType(ReturnType returnType) {
        this.returnType = returnType;
    }

    public Rma getRma() {
        return rma;
    }

    public void setRma(Rma rma) {
        this.rma = rma;
    }

    public ReturnEMailDetail getReturnEMailDetail() {
        return returnEMailDetail;
    }

    public void setReturnEMailDetail(ReturnEMailDetail returnEMailDetail) {
        this.returnEMailDetail = returnEMailDetail;
    }
}
