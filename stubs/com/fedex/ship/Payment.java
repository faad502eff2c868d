/*
 * Stands in for com.fedex.ship.Payment of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

public class Payment {
    private PaymentType paymentType;
    private Payor payor;

    public Payment() {
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public Payor getPayor() {
        return payor;
    }

    public void setPayor(Payor payor) {
        this.payor = payor;
    }
}
