/*
 * Stands in for com.fedex.ship.RequestedShipment of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published.
 * A plain bean with the properties the application and the carrier stand-in use.
 */
package com.fedex.ship;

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
    private CustomsClearanceDetail customsClearanceDetail;
    private PickupDetail pickupDetail;
    private LabelSpecification labelSpecification;
    private RateRequestType[] rateRequestTypes;
    private TrackingId masterTrackingId;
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

    public CustomsClearanceDetail getCustomsClearanceDetail() {
        return customsClearanceDetail;
    }

    public void setCustomsClearanceDetail(CustomsClearanceDetail customsClearanceDetail) {
        this.customsClearanceDetail = customsClearanceDetail;
    }

    public PickupDetail getPickupDetail() {
        return pickupDetail;
    }

    public void setPickupDetail(PickupDetail pickupDetail) {
        this.pickupDetail = pickupDetail;
    }

    public LabelSpecification getLabelSpecification() {
        return labelSpecification;
    }

    public void setLabelSpecification(LabelSpecification labelSpecification) {
        this.labelSpecification = labelSpecification;
    }

    public RateRequestType[] getRateRequestTypes() {
        return rateRequestTypes;
    }

    public void setRateRequestTypes(RateRequestType[] rateRequestTypes) {
        this.rateRequestTypes = rateRequestTypes;
    }

    public TrackingId getMasterTrackingId() {
        return masterTrackingId;
    }

    public void setMasterTrackingId(TrackingId masterTrackingId) {
        this.masterTrackingId = masterTrackingId;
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
