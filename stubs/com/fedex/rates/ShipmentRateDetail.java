/*
 * Stands in for com.fedex.rates.ShipmentRateDetail of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

/**
 * Each property is stored and returned exactly as set, with no checks and no derived values;
 * totalNetCharge is not computed from the base charge, surcharges and taxes, and getSurcharges
 * hands back the stored array itself.
 */
public class ShipmentRateDetail {
    private ReturnedRateType rateType;
    private String rateZone;
    private Weight totalBillingWeight;
    private Money totalBaseCharge;
    private Money totalSurcharges;
    private Money totalNetFedExCharge;
    private Money totalTaxes;
    private Money totalNetCharge;
    private Surcharge[] surcharges;

    public ShipmentRateDetail() {
    }

    public ReturnedRateType getRateType() {
        return rateType;
    }

    public void setRateType(ReturnedRateType rateType) {
        this.rateType = rateType;
    }

    public String getRateZone() {
        return rateZone;
    }

    public void setRateZone(String rateZone) {
        this.rateZone = rateZone;
    }

    public Weight getTotalBillingWeight() {
        return totalBillingWeight;
    }

    public void setTotalBillingWeight(Weight totalBillingWeight) {
        this.totalBillingWeight = totalBillingWeight;
    }

    public Money getTotalBaseCharge() {
        return totalBaseCharge;
    }

    public void setTotalBaseCharge(Money totalBaseCharge) {
        this.totalBaseCharge = totalBaseCharge;
    }

    public Money getTotalSurcharges() {
        return totalSurcharges;
    }

    public void setTotalSurcharges(Money totalSurcharges) {
        this.totalSurcharges = totalSurcharges;
    }

    public Money getTotalNetFedExCharge() {
        return totalNetFedExCharge;
    }

    public void setTotalNetFedExCharge(Money totalNetFedExCharge) {
        this.totalNetFedExCharge = totalNetFedExCharge;
    }

    public Money getTotalTaxes() {
        return totalTaxes;
    }

    public void setTotalTaxes(Money totalTaxes) {
        this.totalTaxes = totalTaxes;
    }

    public Money getTotalNetCharge() {
        return totalNetCharge;
    }

    public void setTotalNetCharge(Money totalNetCharge) {
        this.totalNetCharge = totalNetCharge;
    }

    public Surcharge[] getSurcharges() {
        return surcharges;
    }

    public void setSurcharges(Surcharge[] surcharges) {
        this.surcharges = surcharges;
    }
}
