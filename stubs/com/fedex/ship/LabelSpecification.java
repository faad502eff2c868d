/*
 * Stands in for com.fedex.ship.LabelSpecification of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

public class LabelSpecification {
    private LabelFormatType labelFormatType;
    private ShippingDocumentImageType imageType;
    private LabelStockType labelStockType;
    private LabelPrintingOrientationType labelPrintingOrientation;
    private CustomerSpecifiedLabelDetail customerSpecifiedDetail;

    public LabelSpecification() {
    }

    public LabelFormatType getLabelFormatType() {
        return labelFormatType;
    }

    public void setLabelFormatType(LabelFormatType labelFormatType) {
        this.labelFormatType = labelFormatType;
    }

    public ShippingDocumentImageType getImageType() {
        return imageType;
    }

    public void setImageType(ShippingDocumentImageType imageType) {
        this.imageType = imageType;
    }

    public LabelStockType getLabelStockType() {
        return labelStockType;
    }

    public void setLabelStockType(LabelStockType labelStockType) {
        this.labelStockType = labelStockType;
    }

    public LabelPrintingOrientationType getLabelPrintingOrientation() {
        return labelPrintingOrientation;
    }

    public void setLabelPrintingOrientation(LabelPrintingOrientationType labelPrintingOrientation) {
        this.labelPrintingOrientation = labelPrintingOrientation;
    }

    public CustomerSpecifiedLabelDetail getCustomerSpecifiedDetail() {
        return customerSpecifiedDetail;
    }

    public void setCustomerSpecifiedDetail(CustomerSpecifiedLabelDetail customerSpecifiedDetail) {
        this.customerSpecifiedDetail = customerSpecifiedDetail;
    }
}
