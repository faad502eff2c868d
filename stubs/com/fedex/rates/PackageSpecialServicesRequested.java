/*
 * Stands in for com.fedex.rates.PackageSpecialServicesRequested of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

public class PackageSpecialServicesRequested {
    private PackageSpecialServiceType[] specialServiceTypes;
    private CodDetail codDetail;
    private SignatureOptionDetail signatureOptionDetail;

    public PackageSpecialServicesRequested() {
    }

    public PackageSpecialServiceType[] getSpecialServiceTypes() {
        return specialServiceTypes;
    }

    public void setSpecialServiceTypes(PackageSpecialServiceType[] specialServiceTypes) {
        this.specialServiceTypes = specialServiceTypes;
    }

    public CodDetail getCodDetail() {
        return codDetail;
    }

    public void setCodDetail(CodDetail codDetail) {
        this.codDetail = codDetail;
    }

    public SignatureOptionDetail getSignatureOptionDetail() {
        return signatureOptionDetail;
    }

    public void setSignatureOptionDetail(SignatureOptionDetail signatureOptionDetail) {
        this.signatureOptionDetail = signatureOptionDetail;
    }
}
