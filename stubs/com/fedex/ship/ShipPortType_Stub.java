/*
 * Stands in for com.fedex.ship.ShipPortType_Stub of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Ship Service, WSDL ship v9), which is not published. The carrier's
 * server cannot be reached, so this port answers from the request itself: it checks the requested
 * shipment, issues a tracking number per package (ShipmentLedger), prices the package with the
 * rate table of the rate stand-in (com.fedex.rates.RateTable), draws the label (PDF, or EPL2 for
 * thermal stock) and keeps the shipment in the ledger for deletes and the ground close.
 */
package com.fedex.ship;

import com.fedex.rates.RateTable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShipPortType_Stub implements ShipPortType {

    private static final String SHIPMENT = "SHIPMENT";
    private static final String PENDING = "PENDING";
    private static final String TAG = "TAG";

    /**
     * No RemoteException is ever thrown by this port, because no call leaves the process. The
     * generated client throws one whenever the exchange with the carrier's endpoint fails, so
     * callers' RemoteException handling is never exercised against this stub.
     */
    public ProcessShipmentReply processShipment(ProcessShipmentRequest request) throws RemoteException {
        ProcessShipmentReply reply = new ProcessShipmentReply();
        reply.setTransactionDetail(request == null ? null : request.getTransactionDetail());
        reply.setVersion(version());
        Object[] result = ship(SHIPMENT, request == null ? null : request.getClientDetail(),
            request == null ? null : request.getRequestedShipment(), true);
        reply.setHighestSeverity((NotificationSeverityType) result[0]);
        reply.setNotifications((Notification[]) result[1]);
        reply.setCompletedShipmentDetail((CompletedShipmentDetail) result[2]);
        return reply;
    }

    /**
     * The pending shipment is completed here at once like any other. It gets a label, tracking
     * numbers and ledger entries, and nothing is e-mailed. The carrier instead holds the shipment
     * as pending and e-mails the recipient a link to the return label.
     */
    public CreatePendingShipmentReply createPendingShipment(CreatePendingShipmentRequest request) throws RemoteException {
        CreatePendingShipmentReply reply = new CreatePendingShipmentReply();
        reply.setTransactionDetail(request == null ? null : request.getTransactionDetail());
        reply.setVersion(version());
        Object[] result = ship(PENDING, request == null ? null : request.getClientDetail(),
            request == null ? null : request.getRequestedShipment(), true);
        reply.setHighestSeverity((NotificationSeverityType) result[0]);
        reply.setNotifications((Notification[]) result[1]);
        reply.setCompletedShipmentDetail((CompletedShipmentDetail) result[2]);
        return reply;
    }

    /**
     * A tag is only priced and written to the ledger, with no label drawn. No courier pickup is
     * booked here, whereas the carrier schedules one for the ready time in PickupDetail.
     */
    public ProcessTagReply processTag(ProcessTagRequest request) throws RemoteException {
        ProcessTagReply reply = new ProcessTagReply();
        reply.setTransactionDetail(request == null ? null : request.getTransactionDetail());
        reply.setVersion(version());
        Object[] result = ship(TAG, request == null ? null : request.getClientDetail(),
            request == null ? null : request.getRequestedShipment(), true);
        reply.setHighestSeverity((NotificationSeverityType) result[0]);
        reply.setNotifications((Notification[]) result[1]);
        reply.setCompletedShipmentDetail((CompletedShipmentDetail) result[2]);
        return reply;
    }

    public ShipmentReply validateShipment(ValidateShipmentRequest request) throws RemoteException {
        ShipmentReply reply = new ShipmentReply();
        reply.setTransactionDetail(request == null ? null : request.getTransactionDetail());
        reply.setVersion(version());
        Object[] result = ship(SHIPMENT, request == null ? null : request.getClientDetail(),
            request == null ? null : request.getRequestedShipment(), false);
        reply.setHighestSeverity((NotificationSeverityType) result[0]);
        reply.setNotifications((Notification[]) result[1]);
        return reply;
    }

    /**
     * The tracking number is looked up only in the local ShipmentLedger, so a number this port did
     * not issue always fails. The carrier looks the shipment up in its own records.
     */
    public ShipmentReply deleteShipment(DeleteShipmentRequest request) throws RemoteException {
        ShipmentReply reply = new ShipmentReply();
        reply.setTransactionDetail(request == null ? null : request.getTransactionDetail());
        reply.setVersion(version());
        String account = account(request == null ? null : request.getClientDetail());
        String number = request == null || request.getTrackingId() == null ? null : request.getTrackingId().getTrackingNumber();
        if (account == null) {
            return failed(reply, "Account number is required.");
        }
        if (number == null || number.trim().length() == 0) {
            return failed(reply, "Tracking number is required.");
        }
        boolean whole = DeletionControlType.DELETE_ALL_PACKAGES.equals(request.getDeletionControl());
        int removed = ShipmentLedger.remove(account, number.trim(), whole);
        if (removed == 0) {
            return failed(reply, "Tracking number " + number.trim() + " is not a shipment of account " + account + ".");
        }
        reply.setHighestSeverity(NotificationSeverityType.SUCCESS);
        reply.setNotifications(new Notification[] {notification(NotificationSeverityType.SUCCESS, "0000",
            "Deleted " + removed + " package(s).")});
        return reply;
    }

    public ShipmentReply deleteTag(DeleteTagRequest request) throws RemoteException {
        ShipmentReply reply = new ShipmentReply();
        reply.setTransactionDetail(request == null ? null : request.getTransactionDetail());
        reply.setVersion(version());
        String account = account(request == null ? null : request.getClientDetail());
        String number = request == null ? null : request.getConfirmationNumber();
        if (account == null) {
            return failed(reply, "Account number is required.");
        }
        if (number == null || number.trim().length() == 0) {
            return failed(reply, "Confirmation number is required.");
        }
        if (ShipmentLedger.remove(account, number.trim(), false) == 0) {
            return failed(reply, "Confirmation number " + number.trim() + " is not a tag of account " + account + ".");
        }
        reply.setHighestSeverity(NotificationSeverityType.SUCCESS);
        reply.setNotifications(new Notification[] {notification(NotificationSeverityType.SUCCESS, "0000",
            "Tag " + number.trim() + " cancelled.")});
        return reply;
    }

    /**
     * Checks the shipment and, when store is true, completes it. Returns {severity,
     * notifications, completed shipment detail or null}.
     */
    private Object[] ship(String kind, ClientDetail client, RequestedShipment rs, boolean store) {
        // Only the fields tested in check are validated, and it stops at the first failure, giving
        // exactly one ERROR notification. The carrier's service validates the whole request and
        // can refuse one that passes here.
        String error = check(kind, client, rs);
        if (error != null) {
            return new Object[] {NotificationSeverityType.ERROR,
                new Notification[] {notification(NotificationSeverityType.ERROR, "0001", error)}, null};
        }
        if (!store) {
            return new Object[] {NotificationSeverityType.SUCCESS,
                new Notification[] {notification(NotificationSeverityType.SUCCESS, "0000", "Shipment is valid.")}, null};
        }

        String account = account(client);
        String service = rs.getServiceType().getValue();
        boolean ground = RateTable.isGround(service);
        Address from = rs.getShipper().getAddress();
        Address to = rs.getRecipient().getAddress();
        int zone = RateTable.zone(from.getPostalCode(), from.getCountryCode(), to.getPostalCode(), to.getCountryCode());
        boolean residential = to.getResidential() != null && to.getResidential().booleanValue();
        Calendar shipDate = rs.getShipTimestamp() == null ? Calendar.getInstance() : rs.getShipTimestamp();
        boolean list = false;
        RateRequestType[] types = rs.getRateRequestTypes();
        for (int i = 0; types != null && i < types.length; i++) {
            if (RateRequestType.LIST.equals(types[i])) {
                list = true;
            }
        }
        boolean thermal = rs.getLabelSpecification() != null
            && ShippingDocumentImageType.EPL2.equals(rs.getLabelSpecification().getImageType());
        TrackingIdType idType = ground ? TrackingIdType.GROUND : TrackingIdType.EXPRESS;

        CompletedShipmentDetail csd = new CompletedShipmentDetail();
        csd.setServiceTypeDescription(service);
        ShipmentRoutingDetail routing = new ShipmentRoutingDetail();
        // Transit days and the delivery date are worked out locally by RateTable, not by the
        // carrier's routing. A ground transit outside one to six days is reported as SIX_DAYS
        // through transitName.
        int days = RateTable.transitDays(service, zone);
        if (ground) {
            routing.setTransitTime(TransitTimeType.fromString(transitName(days)));
        } else {
            routing.setDeliveryDate(RateTable.deliveryDate(shipDate, days));
        }
        csd.setRoutingDetail(routing);

        String master = rs.getMasterTrackingId() == null ? null : rs.getMasterTrackingId().getTrackingNumber();
        RequestedPackageLineItem[] items = rs.getRequestedPackageLineItems();
        List completed = new ArrayList();
        for (int i = 0; i < items.length; i++) {
            RequestedPackageLineItem item = items[i];
            // Tracking numbers come from a local counter in ShipmentLedger, so the carrier has no
            // record of them and they cannot be tracked with it.
            String number = ShipmentLedger.nextTrackingNumber(ground);
            if (master == null || master.length() == 0) {
                master = number;
            }
            double pounds = RateTable.pounds(item.getWeight().getValue(),
                item.getWeight().getUnits() == null ? null : item.getWeight().getUnits().getValue());
            double l = 0, w = 0, h = 0;
            Dimensions d = item.getDimensions();
            if (d != null) {
                String u = d.getUnits() == null ? null : d.getUnits().getValue();
                l = RateTable.inches(d.getLength(), u);
                w = RateTable.inches(d.getWidth(), u);
                h = RateTable.inches(d.getHeight(), u);
            }
            int billed = RateTable.billedWeight(pounds, l, w, h);
            String signature = null;
            CodDetail packageCod = null;
            PackageSpecialServicesRequested pss = item.getSpecialServicesRequested();
            if (pss != null && pss.getSpecialServiceTypes() != null) {
                for (int k = 0; k < pss.getSpecialServiceTypes().length; k++) {
                    PackageSpecialServiceType t = pss.getSpecialServiceTypes()[k];
                    if (PackageSpecialServiceType.COD.equals(t)) {
                        packageCod = pss.getCodDetail();
                    } else if (PackageSpecialServiceType.SIGNATURE_OPTION.equals(t) && pss.getSignatureOptionDetail() != null
                            && pss.getSignatureOptionDetail().getOptionType() != null) {
                        signature = pss.getSignatureOptionDetail().getOptionType().getValue();
                    }
                }
            }
            double insured = item.getInsuredValue() == null || item.getInsuredValue().getAmount() == null
                ? 0 : item.getInsuredValue().getAmount().doubleValue();

            List rateDetails = new ArrayList();
            // Charges are priced locally from RateTable. The account package rate is always
            // returned, and the list rate only when LIST was requested. No shipment-level rating
            // is filled in on the completed shipment, although the carrier's reply carries one.
            Map accountCharges = RateTable.packageCharges(service, zone, billed, residential, signature, packageCod != null, insured, true);
            rateDetails.add(rateDetail(ReturnedRateType.PAYOR_ACCOUNT_PACKAGE, billed, accountCharges));
            if (list) {
                Map listCharges = RateTable.packageCharges(service, zone, billed, residential, signature, packageCod != null, insured, false);
                rateDetails.add(rateDetail(ReturnedRateType.PAYOR_LIST_PACKAGE, billed, listCharges));
            }
            PackageRating rating = new PackageRating();
            rating.setActualRateType(ReturnedRateType.PAYOR_ACCOUNT_PACKAGE);
            rating.setPackageRateDetails((PackageRateDetail[]) rateDetails.toArray(new PackageRateDetail[rateDetails.size()]));

            TrackingId id = new TrackingId();
            id.setTrackingIdType(idType);
            id.setTrackingNumber(number);
            id.setFormId(ground ? "0201" : "0430");

            CompletedPackageDetail cpd = new CompletedPackageDetail();
            cpd.setSequenceNumber(item.getSequenceNumber() == null ? BigInteger.valueOf(i + 1) : item.getSequenceNumber());
            cpd.setTrackingIds(new TrackingId[] {id});
            cpd.setPackageRating(rating);
            if (!TAG.equals(kind)) {
                cpd.setLabel(label(kind, rs, item, service, number, master, billed, thermal, i + 1));
            }
            if (packageCod != null) {
                CodReturnPackageDetail codReturn = new CodReturnPackageDetail();
                codReturn.setCollectionAmount(codAmount(packageCod));
                codReturn.setLabel(codLabel(rs, service, number, packageCod, thermal));
                cpd.setCodReturnDetail(codReturn);
            }
            completed.add(cpd);

            Map entry = new HashMap();
            entry.put("account", account);
            entry.put("trackingNumber", number);
            entry.put("masterTrackingNumber", master);
            entry.put("service", service);
            entry.put("kind", kind);
            entry.put("shipDate", shipDate.clone());
            entry.put("weight", new Double(pounds));
            entry.put("netCharge", accountCharges.get("netCharge"));
            entry.put("recipient", describe(rs.getRecipient()));
            entry.put("codAmount", packageCod == null ? null : new Double(amountOf(packageCod)));
            ShipmentLedger.record(entry);
        }
        csd.setCompletedPackageDetails((CompletedPackageDetail[]) completed.toArray(new CompletedPackageDetail[completed.size()]));
        TrackingId masterId = new TrackingId();
        masterId.setTrackingIdType(idType);
        masterId.setTrackingNumber(master);
        csd.setMasterTrackingId(masterId);

        ShipmentSpecialServicesRequested sss = rs.getSpecialServicesRequested();
        if (sss != null && sss.getCodDetail() != null && hasType(sss.getSpecialServiceTypes(), ShipmentSpecialServiceType.COD)) {
            CodReturnShipmentDetail codReturn = new CodReturnShipmentDetail();
            codReturn.setCollectionAmount(codAmount(sss.getCodDetail()));
            codReturn.setLabel(codLabel(rs, service, master, sss.getCodDetail(), thermal));
            csd.setCodReturnDetail(codReturn);
        }
        String message = TAG.equals(kind) ? "Tag scheduled for pickup." : "Shipment processed.";
        return new Object[] {NotificationSeverityType.SUCCESS,
            new Notification[] {notification(NotificationSeverityType.SUCCESS, "0000", message)}, csd};
    }

    /** The reason the shipment cannot be processed, or null when it can. */
    private static String check(String kind, ClientDetail client, RequestedShipment rs) {
        if (account(client) == null) {
            return "Account number is required.";
        }
        if (rs == null) {
            return "RequestedShipment is required.";
        }
        if (rs.getServiceType() == null || !RateTable.isKnownService(rs.getServiceType().getValue())) {
            return "Service type is missing or invalid.";
        }
        if (rs.getShipper() == null || rs.getShipper().getAddress() == null) {
            return "Shipper address is required.";
        }
        if (rs.getRecipient() == null || rs.getRecipient().getAddress() == null) {
            return "Recipient address is required.";
        }
        if (needsPostalCode(rs.getShipper().getAddress())) {
            return "Shipper postal code missing or invalid.";
        }
        if (needsPostalCode(rs.getRecipient().getAddress())) {
            return "Recipient postal code missing or invalid.";
        }
        String[] street = rs.getRecipient().getAddress().getStreetLines();
        if (street == null || street.length == 0 || street[0] == null || street[0].trim().length() == 0) {
            return "Recipient street line is required.";
        }
        Payment payment = rs.getShippingChargesPayment();
        if (payment == null || payment.getPaymentType() == null) {
            return "ShippingChargesPayment is required.";
        }
        if (!PaymentType.SENDER.equals(payment.getPaymentType())
                && (payment.getPayor() == null || payment.getPayor().getAccountNumber() == null
                    || payment.getPayor().getAccountNumber().trim().length() == 0)) {
            return "ShippingChargesPayment Payor - account number is required for payment type "
                + payment.getPaymentType().getValue() + ".";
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
        if (TAG.equals(kind) && (rs.getPickupDetail() == null || rs.getPickupDetail().getReadyDateTime() == null)) {
            return "Pickup ready time is required for a tag.";
        }
        if (PENDING.equals(kind)) {
            ShipmentSpecialServicesRequested sss = rs.getSpecialServicesRequested();
            if (sss == null || sss.getPendingShipmentDetail() == null) {
                return "PendingShipmentDetail is required.";
            }
        }
        return null;
    }

    private static PackageRateDetail rateDetail(ReturnedRateType type, int billed, Map charges) {
        double base = ((Double) charges.get("baseCharge")).doubleValue();
        double sur = ((Double) charges.get("totalSurcharges")).doubleValue();
        double net = ((Double) charges.get("netCharge")).doubleValue();
        PackageRateDetail prd = new PackageRateDetail();
        prd.setRateType(type);
        prd.setBillingWeight(new Weight(WeightUnits.LB, new BigDecimal(billed)));
        prd.setBaseCharge(new Money("USD", RateTable.money(base)));
        prd.setNetFreight(new Money("USD", RateTable.money(base)));
        prd.setTotalSurcharges(new Money("USD", RateTable.money(sur)));
        prd.setNetFedExCharge(new Money("USD", RateTable.money(net)));
        // Taxes are fixed at zero, and every amount is in USD whatever the countries involved.
        // Replies from the carrier can carry taxes and other currencies.
        prd.setTotalTaxes(new Money("USD", RateTable.money(0)));
        prd.setNetCharge(new Money("USD", RateTable.money(net)));
        List rows = (List) charges.get("surcharges");
        Surcharge[] surcharges = new Surcharge[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = (Object[]) rows.get(i);
            surcharges[i] = new Surcharge();
            surcharges[i].setSurchargeType((String) row[0]);
            surcharges[i].setDescription((String) row[1]);
            surcharges[i].setAmount(new Money("USD", RateTable.money(((Double) row[2]).doubleValue())));
        }
        prd.setSurcharges(surcharges);
        return prd;
    }

    /**
     * The label is composed here from plain text lines and drawn locally, rather than returned by
     * the carrier in its own label layout.
     */
    private static ShippingDocument label(String kind, RequestedShipment rs, RequestedPackageLineItem item, String service,
            String number, String master, int billed, boolean thermal, int index) {
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
        List lines = new ArrayList();
        lines.add("FedEx " + service.replace('_', ' ') + (PENDING.equals(kind) ? "  RETURN" : ""));
        lines.add("TRK# " + number + (master != null && !master.equals(number) ? "  MPS " + master : ""));
        lines.add("SHIP DATE: " + df.format((rs.getShipTimestamp() == null ? Calendar.getInstance() : rs.getShipTimestamp()).getTime())
            + "  ACT WGT: " + item.getWeight().getValue().setScale(1, BigDecimal.ROUND_HALF_UP) + " LB  BILLED: " + billed + " LB");
        int count = rs.getPackageCount() == null ? 1 : rs.getPackageCount().intValue();
        BigInteger seq = item.getSequenceNumber();
        lines.add("PKG " + (seq == null ? index : seq.intValue()) + " OF " + Math.max(count, seq == null ? index : seq.intValue()));
        lines.add("");
        lines.add("FROM:");
        addParty(lines, rs.getShipper());
        lines.add("");
        lines.add("TO:");
        addParty(lines, rs.getRecipient());
        lines.add("");
        CustomerReference[] refs = item.getCustomerReferences();
        for (int i = 0; refs != null && i < refs.length; i++) {
            if (refs[i] != null && refs[i].getValue() != null && refs[i].getValue().length() > 0) {
                lines.add((refs[i].getCustomerReferenceType() == null ? "REF" : refs[i].getCustomerReferenceType().getValue())
                    + ": " + refs[i].getValue());
            }
        }
        LabelSpecification spec = rs.getLabelSpecification();
        if (spec != null && spec.getCustomerSpecifiedDetail() != null
                && spec.getCustomerSpecifiedDetail().getConfigurableReferenceEntries() != null) {
            ConfigurableLabelReferenceEntry[] entries = spec.getCustomerSpecifiedDetail().getConfigurableReferenceEntries();
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] != null) {
                    lines.add(entries[i].getHeader() + ": " + (entries[i].getLiteralValue() == null ? "" : entries[i].getLiteralValue()));
                }
            }
        }
        if (item.getItemDescription() != null) {
            lines.add("DESC: " + item.getItemDescription());
        }
        return document("OUTBOUND_LABEL", lines, number, thermal);
    }

    private static ShippingDocument codLabel(RequestedShipment rs, String service, String number, CodDetail cod, boolean thermal) {
        List lines = new ArrayList();
        lines.add("FedEx COD RETURN - " + service.replace('_', ' '));
        lines.add("FOR TRK# " + number);
        lines.add("COLLECT: " + RateTable.money(amountOf(cod)) + " USD  ("
            + (cod.getCollectionType() == null ? "ANY" : cod.getCollectionType().getValue()) + ")");
        lines.add("");
        lines.add("REMIT TO:");
        addParty(lines, rs.getShipper());
        lines.add("");
        lines.add("FROM:");
        addParty(lines, rs.getRecipient());
        return document("COD_RETURN_LABEL", lines, number, thermal);
    }

    private static ShippingDocument document(String type, List lines, String barcode, boolean thermal) {
        ShippingDocumentPart part = new ShippingDocumentPart();
        part.setDocumentPartSequenceNumber(BigInteger.ONE);
        part.setImage(thermal ? ShippingDocuments.epl(lines, barcode) : ShippingDocuments.pdf(lines));
        ShippingDocument doc = new ShippingDocument();
        doc.setType(type);
        // Only EPL2 and PDF are produced. A request for any other image type, such as PNG or
        // ZPLII, still gets a PDF here, where the carrier returns the type asked for.
        doc.setImageType(thermal ? ShippingDocumentImageType.EPL2 : ShippingDocumentImageType.PDF);
        doc.setParts(new ShippingDocumentPart[] {part});
        return doc;
    }

    private static void addParty(List lines, Party party) {
        if (party == null) {
            return;
        }
        Contact c = party.getContact();
        if (c != null) {
            if (c.getCompanyName() != null && c.getCompanyName().length() > 0) lines.add(c.getCompanyName());
            if (c.getPersonName() != null && c.getPersonName().length() > 0) lines.add(c.getPersonName());
        }
        Address a = party.getAddress();
        if (a != null) {
            for (int i = 0; a.getStreetLines() != null && i < a.getStreetLines().length; i++) {
                lines.add(a.getStreetLines()[i]);
            }
            lines.add(nz(a.getCity()) + " " + nz(a.getStateOrProvinceCode()) + " " + nz(a.getPostalCode()) + " " + nz(a.getCountryCode()));
        }
        if (c != null && c.getPhoneNumber() != null) {
            lines.add("PHONE: " + c.getPhoneNumber());
        }
    }

    private static String describe(Party party) {
        List lines = new ArrayList();
        addParty(lines, party);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(lines.get(i));
        }
        return sb.toString();
    }

    private static Money codAmount(CodDetail cod) {
        return new Money("USD", RateTable.money(amountOf(cod)));
    }

    private static double amountOf(CodDetail cod) {
        return cod.getCodCollectionAmount() == null || cod.getCodCollectionAmount().getAmount() == null
            ? 0 : cod.getCodCollectionAmount().getAmount().doubleValue();
    }

    private static boolean hasType(ShipmentSpecialServiceType[] types, ShipmentSpecialServiceType type) {
        for (int i = 0; types != null && i < types.length; i++) {
            if (type.equals(types[i])) {
                return true;
            }
        }
        return false;
    }

    private static boolean needsPostalCode(Address a) {
        String country = a.getCountryCode() == null || a.getCountryCode().trim().length() == 0 ? "US" : a.getCountryCode().trim();
        return (country.equals("US") || country.equals("CA")) && (a.getPostalCode() == null || a.getPostalCode().trim().length() == 0);
    }

    private static String account(ClientDetail client) {
        if (client == null || client.getAccountNumber() == null || client.getAccountNumber().trim().length() == 0) {
            return null;
        }
        return client.getAccountNumber().trim();
    }

    private static String transitName(int days) {
        String[] names = {"ONE_DAY", "TWO_DAYS", "THREE_DAYS", "FOUR_DAYS", "FIVE_DAYS", "SIX_DAYS"};
        return days >= 1 && days <= names.length ? names[days - 1] : "SIX_DAYS";
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static ShipmentReply failed(ShipmentReply reply, String message) {
        reply.setHighestSeverity(NotificationSeverityType.ERROR);
        reply.setNotifications(new Notification[] {notification(NotificationSeverityType.ERROR, "0001", message)});
        return reply;
    }

    /**
     * This version is fixed, so every reply claims ship 9.0.0 whatever Version the request
     * carried, instead of the version the carrier's service reports.
     */
    private static VersionId version() {
        return new VersionId("ship", 9, 0, 0);
    }

    /**
     * Every success here carries code 0000 and every error code 0001, with source ship. The
     * carrier gives each kind of error its own code.
     */
    private static Notification notification(NotificationSeverityType severity, String code, String message) {
        Notification n = new Notification();
        n.setSeverity(severity);
        n.setSource("ship");
        n.setCode(code);
        n.setMessage(message);
        return n;
    }
}
