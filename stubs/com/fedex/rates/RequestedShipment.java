/*
 * Stands in for com.fedex.rates.RequestedShipment of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.rates;

import java.math.BigInteger;
import java.util.Calendar;

public class RequestedShipment {
    private Calendar shipTimestamp;
    private DropoffType dropoffType;
    private ServiceType serviceType;
    private PackagingType packagingType;
    private Weight totalWeight;
    private Party shipper;
    private Party recipient;
    private Payment shippingChargesPayment;
    private ShipmentSpecialServicesRequested specialServicesRequested;
    private RateRequestType[] rateRequestTypes;
    private BigInteger packageCount;
    private RequestedPackageDetailType packageDetail;
    private RequestedPackageLineItem[] requestedPackageLineItems;

    public RequestedShipment() {
    }

    public Calendar getShipTimestamp() {
        return shipTimestamp;
    }

    public void setShipTimestamp(Calendar shipTimestamp) {
        this.shipTimestamp = shipTimestamp;
    }

    public DropoffType getDropoffType() {
        return dropoffType;
    }

    public void setDropoffType(DropoffType dropoffType) {
        this.dropoffType = dropoffType;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public PackagingType getPackagingType() {
        return packagingType;
    }

    public void setPackagingType(PackagingType packagingType) {
        this.packagingType = packagingType;
    }

    public Weight getTotalWeight() {
        return totalWeight;
    }

    public void setTotalWeight(Weight totalWeight) {
        this.totalWeight = totalWeight;
    }

    public Party getShipper() {
        return shipper;
    }

    public void setShipper(Party shipper) {
        this.shipper = shipper;
    }

    public Party getRecipient() {
        return recipient;
    }

    public void setRecipient(Party recipient) {
        this.recipient = recipient;
    }

    public Payment getShippingChargesPayment() {
        return shippingChargesPayment;
    }

    public void setShippingChargesPayment(Payment shippingChargesPayment) {
        this.shippingChargesPayment = shippingChargesPayment;
    }

    public ShipmentSpecialServicesRequested getSpecialServicesRequested() {
        return specialServicesRequested;
    }

    public void setSpecialServicesRequested(ShipmentSpecialServicesRequested specialServicesRequested) {
        this.specialServicesRequested = specialServicesRequested;
    }

    public RateRequestType[] getRateRequestTypes() {
        return rateRequestTypes;
    }

    public void setRateRequestTypes(RateRequestType[] rateRequestTypes) {
        this.rateRequestTypes = rateRequestTypes;
    }

    public BigInteger getPackageCount() {
        return packageCount;
    }

    public void setPackageCount(BigInteger packageCount) {
        this.packageCount = packageCount;
    }

    public RequestedPackageDetailType getPackageDetail() {
        return packageDetail;
    }

    public void setPackageDetail(RequestedPackageDetailType packageDetail) {
        this.packageDetail = packageDetail;
    }

    public RequestedPackageLineItem[] getRequestedPackageLineItems() {
        return requestedPackageLineItems;
    }

    public void setRequestedPackageLineItems(RequestedPackageLineItem[] requestedPackageLineItems) {
        this.requestedPackageLineItems = requestedPackageLineItems;
    }
}
