/*
 * Stands in for com.fedex.ship.CustomsClearanceDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

public class CustomsClearanceDetail {
    private Payment dutiesPayment;
    private InternationalDocumentContentType documentContent;
    private Money customsValue;
    private Commodity[] commodities;

    public CustomsClearanceDetail() {
    }

    public Payment getDutiesPayment() {
        return dutiesPayment;
    }

    public void setDutiesPayment(Payment dutiesPayment) {
        this.dutiesPayment = dutiesPayment;
    }

    public InternationalDocumentContentType getDocumentContent() {
        return documentContent;
    }

    public void setDocumentContent(InternationalDocumentContentType documentContent) {
        this.documentContent = documentContent;
    }

    public Money getCustomsValue() {
        return customsValue;
    }

    public void setCustomsValue(Money customsValue) {
        this.customsValue = customsValue;
    }

    public Commodity[] getCommodities() {
        return commodities;
    }

    public void setCommodities(Commodity[] commodities) {
        this.commodities = commodities;
    }
}
