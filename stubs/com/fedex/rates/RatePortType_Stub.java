/*
 * Stands in for com.fedex.rates.RatePortType_Stub of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Rate Service, WSDL crs v9), which is not published. The carrier's
 * server cannot be reached, so this port answers from the request itself: every service asked for
 * (or, when none is named, every service for the route) is priced with RateTable, package by
 * package, as an account rate and, when LIST is requested, as a list rate too.
 */
package com.fedex.rates;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RatePortType_Stub implements RatePortType {

    /**
     * Unlike the generated JAX-RPC stub, which sends the request to the carrier's endpoint and
     * throws RemoteException when the call fails, this method never contacts a server and throws
     * no RemoteException of its own; a request it cannot rate comes back as a reply with an ERROR
     * notification.
     */
    public RateReply getRates(RateRequest request) throws RemoteException {
        RateReply reply = new RateReply();
        reply.setTransactionDetail(request == null ? null : request.getTransactionDetail());
        // The generated stub passes on whatever version the server's reply carries; here it is
        // always crs 9.0.0, whatever version the request names.
        reply.setVersion(new VersionId("crs", 9, 0, 0));
        reply.setRateReplyDetails(new RateReplyDetail[0]);

        String error = checkRequest(request);
        if (error != null) {
            reply.setHighestSeverity(NotificationSeverityType.ERROR);
            reply.setNotifications(new Notification[] {notification(NotificationSeverityType.ERROR, "0001", error)});
            return reply;
        }

        RequestedShipment rs = request.getRequestedShipment();
        Address from = rs.getShipper().getAddress();
        Address to = rs.getRecipient().getAddress();
        int zone = RateTable.zone(from.getPostalCode(), from.getCountryCode(), to.getPostalCode(), to.getCountryCode());
        boolean residential = to.getResidential() != null && to.getResidential().booleanValue();

        String[] services;
        if (rs.getServiceType() != null) {
            services = new String[] {rs.getServiceType().getValue()};
        } else {
            services = zone == 9 ? RateTable.INTERNATIONAL_SERVICES : RateTable.DOMESTIC_SERVICES;
        }

        boolean list = false;
        RateRequestType[] types = rs.getRateRequestTypes();
        for (int i = 0; types != null && i < types.length; i++) {
            if (RateRequestType.LIST.equals(types[i])) {
                list = true;
            }
        }
        boolean summary = RequestedPackageDetailType.PACKAGE_SUMMARY.equals(rs.getPackageDetail());

        boolean shipmentCod = false;
        if (rs.getSpecialServicesRequested() != null && rs.getSpecialServicesRequested().getSpecialServiceTypes() != null) {
            ShipmentSpecialServiceType[] st = rs.getSpecialServicesRequested().getSpecialServiceTypes();
            for (int i = 0; i < st.length; i++) {
                if (ShipmentSpecialServiceType.COD.equals(st[i])) {
                    shipmentCod = true;
                }
            }
        }

        List details = new ArrayList();
        for (int s = 0; s < services.length; s++) {
            String service = services[s];
            if (!RateTable.isKnownService(service)) {
                continue;
            }
            if (service.equals("FEDEX_GROUND") && residential && rs.getServiceType() == null) {
                service = "GROUND_HOME_DELIVERY";
            }
            RateReplyDetail detail = new RateReplyDetail();
            detail.setServiceType(ServiceType.fromString(service));
            detail.setPackagingType(rs.getPackagingType() == null ? PackagingType.YOUR_PACKAGING : rs.getPackagingType());
            int days = RateTable.transitDays(service, zone);
            if (Boolean.TRUE.equals(request.getReturnTransitAndCommit())) {
                if (RateTable.isGround(service)) {
                    detail.setTransitTime(TransitTimeType.fromString(transitName(days)));
                } else {
                    detail.setDeliveryTimestamp(RateTable.deliveryDate(rs.getShipTimestamp(), days));
                }
            }
            List rated = new ArrayList();
            rated.add(rateShipment(rs, service, zone, residential, shipmentCod, true, summary));
            if (list) {
                rated.add(rateShipment(rs, service, zone, residential, shipmentCod, false, summary));
            }
            detail.setRatedShipmentDetails((RatedShipmentDetail[]) rated.toArray(new RatedShipmentDetail[rated.size()]));
            details.add(detail);
        }

        if (details.isEmpty()) {
            reply.setHighestSeverity(NotificationSeverityType.ERROR);
            reply.setNotifications(new Notification[] {notification(NotificationSeverityType.ERROR, "0002",
                "There are no valid services available.")});
            return reply;
        }
        reply.setRateReplyDetails((RateReplyDetail[]) details.toArray(new RateReplyDetail[details.size()]));
        reply.setHighestSeverity(NotificationSeverityType.SUCCESS);
        reply.setNotifications(new Notification[] {notification(NotificationSeverityType.SUCCESS, "0000",
            "Request was successfully processed.")});
        return reply;
    }

    private RatedShipmentDetail rateShipment(RequestedShipment rs, String service, int zone, boolean residential,
            boolean shipmentCod, boolean account, boolean summary) {
        ReturnedRateType rateType;
        if (account) {
            rateType = summary ? ReturnedRateType.PAYOR_ACCOUNT_SHIPMENT : ReturnedRateType.PAYOR_ACCOUNT_PACKAGE;
        } else {
            rateType = summary ? ReturnedRateType.PAYOR_LIST_SHIPMENT : ReturnedRateType.PAYOR_LIST_PACKAGE;
        }
        RequestedPackageLineItem[] items = rs.getRequestedPackageLineItems();
        List packages = new ArrayList();
        double totalBase = 0;
        double totalSurcharges = 0;
        double totalNet = 0;
        int totalBilled = 0;
        for (int i = 0; i < items.length; i++) {
            RequestedPackageLineItem item = items[i];
            if (item == null) {
                continue;
            }
            int count = item.getGroupPackageCount() == null || item.getGroupPackageCount().intValue() < 1
                ? 1 : item.getGroupPackageCount().intValue();
            double pounds = item.getWeight() == null ? 0
                : RateTable.pounds(item.getWeight().getValue(), unitsOf(item.getWeight()));
            double l = 0, w = 0, h = 0;
            Dimensions d = item.getDimensions();
            if (d != null) {
                String u = d.getUnits() == null ? null : d.getUnits().getValue();
                l = RateTable.inches(d.getLength(), u);
                w = RateTable.inches(d.getWidth(), u);
                h = RateTable.inches(d.getHeight(), u);
            }
            String signature = null;
            boolean cod = false;
            PackageSpecialServicesRequested pss = item.getSpecialServicesRequested();
            if (pss != null && pss.getSpecialServiceTypes() != null) {
                for (int k = 0; k < pss.getSpecialServiceTypes().length; k++) {
                    PackageSpecialServiceType t = pss.getSpecialServiceTypes()[k];
                    if (PackageSpecialServiceType.COD.equals(t)) {
                        cod = true;
                    } else if (PackageSpecialServiceType.SIGNATURE_OPTION.equals(t) && pss.getSignatureOptionDetail() != null
                            && pss.getSignatureOptionDetail().getOptionType() != null) {
                        signature = pss.getSignatureOptionDetail().getOptionType().getValue();
                    }
                }
            }
            double insured = item.getInsuredValue() == null || item.getInsuredValue().getAmount() == null
                ? 0 : item.getInsuredValue().getAmount().doubleValue();
            int billed = RateTable.billedWeight(pounds, l, w, h);
            Map charges = RateTable.packageCharges(service, zone, billed, residential, signature, cod, insured, account);
            double base = ((Double) charges.get("baseCharge")).doubleValue();
            double sur = ((Double) charges.get("totalSurcharges")).doubleValue();
            double net = ((Double) charges.get("netCharge")).doubleValue();

            PackageRateDetail prd = new PackageRateDetail();
            prd.setRateType(rateType);
            prd.setBillingWeight(new Weight(WeightUnits.LB, new BigDecimal(billed)));
            prd.setBaseCharge(new Money("USD", RateTable.money(base)));
            prd.setNetFreight(new Money("USD", RateTable.money(base)));
            prd.setTotalSurcharges(new Money("USD", RateTable.money(sur)));
            prd.setNetFedExCharge(new Money("USD", RateTable.money(net)));
            prd.setTotalTaxes(new Money("USD", RateTable.money(0)));
            prd.setNetCharge(new Money("USD", RateTable.money(net)));
            prd.setSurcharges(surcharges((List) charges.get("surcharges")));
            for (int c = 0; c < count; c++) {
                RatedPackageDetail rpd = new RatedPackageDetail();
                rpd.setPackageRateDetail(prd);
                packages.add(rpd);
            }
            totalBase += base * count;
            totalSurcharges += sur * count;
            totalNet += net * count;
            totalBilled += billed * count;
        }
        List shipmentSurcharges = new ArrayList();
        if (shipmentCod) {
            Surcharge s = new Surcharge();
            s.setSurchargeType("COD");
            s.setDescription("COD");
            s.setAmount(new Money("USD", RateTable.money(RateTable.COD_CHARGE)));
            shipmentSurcharges.add(s);
            totalSurcharges += RateTable.COD_CHARGE;
            totalNet += RateTable.COD_CHARGE;
        }
        ShipmentRateDetail srd = new ShipmentRateDetail();
        srd.setRateType(rateType);
        srd.setRateZone(String.valueOf(zone));
        srd.setTotalBillingWeight(new Weight(WeightUnits.LB, new BigDecimal(totalBilled)));
        srd.setTotalBaseCharge(new Money("USD", RateTable.money(totalBase)));
        srd.setTotalSurcharges(new Money("USD", RateTable.money(totalSurcharges)));
        srd.setTotalNetFedExCharge(new Money("USD", RateTable.money(totalNet)));
        srd.setTotalTaxes(new Money("USD", RateTable.money(0)));
        srd.setTotalNetCharge(new Money("USD", RateTable.money(totalNet)));
        srd.setSurcharges((Surcharge[]) shipmentSurcharges.toArray(new Surcharge[shipmentSurcharges.size()]));

        RatedShipmentDetail detail = new RatedShipmentDetail();
        detail.setShipmentRateDetail(srd);
        detail.setRatedPackages(summary ? new RatedPackageDetail[0]
            : (RatedPackageDetail[]) packages.toArray(new RatedPackageDetail[packages.size()]));
        return detail;
    }

    private static Surcharge[] surcharges(List rows) {
        Surcharge[] result = new Surcharge[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = (Object[]) rows.get(i);
            result[i] = new Surcharge();
            result[i].setSurchargeType((String) row[0]);
            result[i].setDescription((String) row[1]);
            result[i].setAmount(new Money("USD", RateTable.money(((Double) row[2]).doubleValue())));
        }
        return result;
    }

    /** The reason the request cannot be rated, or null when it can. */
    private static String checkRequest(RateRequest request) {
        if (request == null || request.getRequestedShipment() == null) {
            return "RequestedShipment is required.";
        }
        ClientDetail client = request.getClientDetail();
        if (client == null || client.getAccountNumber() == null || client.getAccountNumber().trim().length() == 0) {
            return "Account number is required.";
        }
        RequestedShipment rs = request.getRequestedShipment();
        if (rs.getShipper() == null || rs.getShipper().getAddress() == null) {
            return "Shipper address is required.";
        }
        if (rs.getRecipient() == null || rs.getRecipient().getAddress() == null) {
            return "Recipient address is required.";
        }
        if (needsPostalCode(rs.getShipper().getAddress())) {
            return "Origin postal code missing or invalid.";
        }
        if (needsPostalCode(rs.getRecipient().getAddress())) {
            return "Destination postal code missing or invalid.";
        }
        RequestedPackageLineItem[] items = rs.getRequestedPackageLineItems();
        if (items == null || items.length == 0) {
            return "At least one package is required.";
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null || items[i].getWeight() == null || items[i].getWeight().getValue() == null
                    || items[i].getWeight().getValue().signum() <= 0) {
                return "Package " + (i + 1) + " - Weight is missing or invalid.";
            }
        }
        return null;
    }

    private static boolean needsPostalCode(Address a) {
        String country = a.getCountryCode() == null || a.getCountryCode().trim().length() == 0 ? "US" : a.getCountryCode().trim();
        boolean required = country.equals("US") || country.equals("CA");
        return required && (a.getPostalCode() == null || a.getPostalCode().trim().length() == 0);
    }

    private static String unitsOf(Weight w) {
        return w.getUnits() == null ? null : w.getUnits().getValue();
    }

    static String transitName(int days) {
        String[] names = {"ONE_DAY", "TWO_DAYS", "THREE_DAYS", "FOUR_DAYS", "FIVE_DAYS", "SIX_DAYS", "SEVEN_DAYS"};
        return days >= 1 && days <= names.length ? names[days - 1] : "UNKNOWN";
    }

    private static Notification notification(NotificationSeverityType severity, String code, String message) {
        Notification n = new Notification();
        n.setSeverity(severity);
        n.setSource("crs");
        n.setCode(code);
        n.setMessage(message);
        return n;
    }
}
