/*
 * Stands in for com.fedex.close.ClosePortType_Stub of the carrier's generated web-service client
 * (JAX-RPC stubs for the FedEx Close Service, WSDL clos v2), which is not published. The carrier's
 * server cannot be reached, so this port closes the ground shipments that the ship port stand-in
 * has accepted for the account (com.fedex.ship.ShipmentLedger) up to the close date, and returns
 * one PDF document per requested document type listing them.
 */
package com.fedex.close;

import com.fedex.ship.ShipmentLedger;
import com.fedex.ship.ShippingDocuments;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ClosePortType_Stub implements ClosePortType {

    /**
     * Unlike a generated JAX-RPC port stub, which serializes the request and sends it to the
     * remote endpoint, this method never opens a connection. It builds the reply locally from
     * ShipmentLedger.closeGround and ShippingDocuments.pdf.
     */
    public GroundCloseDocumentsReply groundCloseWithDocuments(GroundCloseWithDocumentsRequest request) throws RemoteException {
        GroundCloseDocumentsReply reply = new GroundCloseDocumentsReply();
        reply.setTransactionDetail(request == null ? null : request.getTransactionDetail());
        reply.setVersion(new VersionId("clos", 2, 0, 0));
        reply.setCloseDocuments(new CloseDocument[0]);

        ClientDetail client = request == null ? null : request.getClientDetail();
        if (client == null || client.getAccountNumber() == null || client.getAccountNumber().trim().length() == 0) {
            return failed(reply, "0001", "Account number is required.");
        }
        String account = client.getAccountNumber().trim();
        Calendar closeDate = request.getCloseDate() == null ? Calendar.getInstance() : request.getCloseDate();

        List shipments = ShipmentLedger.closeGround(account, closeDate);
        if (shipments.isEmpty()) {
            return failed(reply, "0002", "No ground shipments to close for account " + account + ".");
        }

        CloseDocumentType[] types = null;
        if (request.getCloseDocumentSpecification() != null) {
            types = request.getCloseDocumentSpecification().getCloseDocumentTypes();
        }
        if (types == null || types.length == 0) {
            types = new CloseDocumentType[] {CloseDocumentType.MANIFEST};
        }
        List documents = new ArrayList();
        for (int i = 0; i < types.length; i++) {
            if (types[i] == null) {
                continue;
            }
            ShippingDocumentPart part = new ShippingDocumentPart();
            part.setDocumentPartSequenceNumber(BigInteger.ONE);
            part.setImage(ShippingDocuments.pdf(report(types[i], account, closeDate, shipments)));
            CloseDocument doc = new CloseDocument();
            doc.setType(types[i]);
            doc.setParts(new ShippingDocumentPart[] {part});
            documents.add(doc);
        }
        reply.setCloseDocuments((CloseDocument[]) documents.toArray(new CloseDocument[documents.size()]));
        reply.setHighestSeverity(NotificationSeverityType.SUCCESS);
        reply.setNotifications(new Notification[] {notification(NotificationSeverityType.SUCCESS, "0000",
            "Closed " + shipments.size() + " ground package(s).")});
        return reply;
    }

    /** The lines of one close document: the shipments (COD_REPORT: only the COD ones) and totals. */
    private static List report(CloseDocumentType type, String account, Calendar closeDate, List shipments) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List lines = new ArrayList();
        lines.add("FedEx Ground " + type.getValue().replace('_', ' '));
        lines.add("Account: " + account + "   Close: " + df.format(closeDate.getTime()));
        lines.add("");
        lines.add("Tracking number   Ship date   Service                Weight      Charge");
        double weight = 0;
        double charge = 0;
        int count = 0;
        for (int i = 0; i < shipments.size(); i++) {
            Map e = (Map) shipments.get(i);
            if (CloseDocumentType.COD_REPORT.equals(type) && e.get("codAmount") == null) {
                continue;
            }
            double w = e.get("weight") == null ? 0 : ((Double) e.get("weight")).doubleValue();
            double c = e.get("netCharge") == null ? 0 : ((Double) e.get("netCharge")).doubleValue();
            weight += w;
            charge += c;
            count++;
            Calendar shipDate = (Calendar) e.get("shipDate");
            lines.add(pad((String) e.get("trackingNumber"), 18) + pad(shipDate == null ? "" : day.format(shipDate.getTime()), 12)
                + pad((String) e.get("service"), 21) + pad(money(w) + " LB", 10) + " " + money(c)
                + (e.get("codAmount") == null ? "" : "  COD " + money(((Double) e.get("codAmount")).doubleValue())));
            lines.add("    " + e.get("recipient"));
        }
        lines.add("");
        lines.add("Packages: " + count + "   Total weight: " + money(weight) + " LB   Total charges: " + money(charge) + " USD");
        return lines;
    }

    private static String money(double d) {
        return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    private static String pad(String s, int width) {
        StringBuffer sb = new StringBuffer(s == null ? "" : s);
        while (sb.length() < width) {
            sb.append(' ');
        }
        return sb.toString();
    }

    private static GroundCloseDocumentsReply failed(GroundCloseDocumentsReply reply, String code, String message) {
        reply.setHighestSeverity(NotificationSeverityType.ERROR);
        reply.setNotifications(new Notification[] {notification(NotificationSeverityType.ERROR, code, message)});
        return reply;
    }

    private static Notification notification(NotificationSeverityType severity, String code, String message) {
        Notification n = new Notification();
        n.setSeverity(severity);
        n.setSource("clos");
        n.setCode(code);
        n.setMessage(message);
        return n;
    }
}
