/*
 * Stands in for com.fedex.ship.PackageRateDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

/**
 * Holds one package's rate breakdown: the rate type, billing weight, Money amounts from base
 * charge through net charge, and an array of surcharges; every getter returns what its setter
 * stored, and no total is computed from the parts here.
 */
public class PackageRateDetail {
    private ReturnedRateType rateType;
    private Weight billingWeight;
    private Money baseCharge;
    private Money netFreight;
    private Money totalSurcharges;
    private Money netFedExCharge;
    private Money totalTaxes;
    private Money netCharge;
    private Surcharge[] surcharges;

    public PackageRateDetail() {
    }

    public ReturnedRateType getRateType() {
        return rateType;
    }

    public void setRateType(ReturnedRateType rateType) {
        this.rateType = rateType;
    }

    public Weight getBillingWeight() {
        return billingWeight;
    }

    public void setBillingWeight(Weight billingWeight) {
        this.billingWeight = billingWeight;
    }

    public Money getBaseCharge() {
        return baseCharge;
    }

    public void setBaseCharge(Money baseCharge) {
        this.baseCharge = baseCharge;
    }

    public Money getNetFreight() {
        return netFreight;
    }

    public void setNetFreight(Money netFreight) {
        this.netFreight = netFreight;
    }

    public Money getTotalSurcharges() {
        return totalSurcharges;
    }

    public void setTotalSurcharges(Money totalSurcharges) {
        this.totalSurcharges = totalSurcharges;
    }

    public Money getNetFedExCharge() {
        return netFedExCharge;
    }

    public void setNetFedExCharge(Money netFedExCharge) {
        this.netFedExCharge = netFedExCharge;
    }

    public Money getTotalTaxes() {
        return totalTaxes;
    }

    public void setTotalTaxes(Money totalTaxes) {
        this.totalTaxes = totalTaxes;
    }

    public Money getNetCharge() {
        return netCharge;
    }

    public void setNetCharge(Money netCharge) {
        this.netCharge = netCharge;
    }

    public Surcharge[] getSurcharges() {
        return surcharges;
    }

    public void setSurcharges(Surcharge[] surcharges) {
        this.surcharges = surcharges;
    }
}
