/*
 * Stands in for com.fedex.ship.PackageRating of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

public class PackageRating {
    private ReturnedRateType actualRateType;
    private PackageRateDetail[] packageRateDetails;

    public PackageRating() {
    }

    public ReturnedRateType getActualRateType() {
        return actualRateType;
    }

    public void setActualRateType(ReturnedRateType actualRateType) {
        this.actualRateType = actualRateType;
    }

    public PackageRateDetail[] getPackageRateDetails() {
        return packageRateDetails;
    }

    public void setPackageRateDetails(PackageRateDetail[] packageRateDetails) {
        this.packageRateDetails = packageRateDetails;
    }
}
