/*
 * Stands in for com.fedex.rates.RatedPackageDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

public class RatedPackageDetail {
    private PackageRateDetail packageRateDetail;

    public RatedPackageDetail() {
    }

    public PackageRateDetail getPackageRateDetail() {
        return packageRateDetail;
    }

    public void setPackageRateDetail(PackageRateDetail packageRateDetail) {
        this.packageRateDetail = packageRateDetail;
    }
}
