/*
 * Stands in for com.fedex.ship.CompletedPackageDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

import java.math.BigInteger;

public class CompletedPackageDetail {
    private BigInteger sequenceNumber;
    private TrackingId[] trackingIds;
    private PackageRating packageRating;
    private CodReturnPackageDetail codReturnDetail;
    private ShippingDocument label;

    public CompletedPackageDetail() {
    }

    public BigInteger getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(BigInteger sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public TrackingId[] getTrackingIds() {
        return trackingIds;
    }

    public void setTrackingIds(TrackingId[] trackingIds) {
        this.trackingIds = trackingIds;
    }

    public PackageRating getPackageRating() {
        return packageRating;
    }

    public void setPackageRating(PackageRating packageRating) {
        this.packageRating = packageRating;
    }

    public CodReturnPackageDetail getCodReturnDetail() {
        return codReturnDetail;
    }

    public void setCodReturnDetail(CodReturnPackageDetail codReturnDetail) {
        this.codReturnDetail = codReturnDetail;
    }

    public ShippingDocument getLabel() {
        return label;
    }

    public void setLabel(ShippingDocument label) {
        this.label = label;
    }
}
