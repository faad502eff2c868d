/*
 * Stands in for com.fedex.rates.VersionId of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

public class VersionId {
    private String serviceId;
    private int major;
    private int intermediate;
    private int minor;

    public VersionId() {
    }

    public VersionId(String serviceId, int major, int intermediate, int minor) {
        this.serviceId = serviceId;
        this.major = major;
        this.intermediate = intermediate;
        this.minor = minor;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getIntermediate() {
        return intermediate;
    }

    public void setIntermediate(int intermediate) {
        this.intermediate = intermediate;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }
}
