/*
 * Part of the stand-in for the carrier's generated web-service client (JAX-RPC stubs for the
 * FedEx Ship and Close Services), which is not published and whose server cannot be reached. It
 * keeps, in memory for the life of the application, the shipments the ship port stand-in has
 * accepted, so that deletes and the ground close act on them, and it issues tracking numbers.
 *
 * An entry is a Map with: account, trackingNumber, masterTrackingNumber, service, kind
 * (SHIPMENT, PENDING or TAG), shipDate (Calendar), weight (Double, lb), netCharge (Double),
 * recipient (String), codAmount (Double or null), closed (Boolean).
 */
package com.fedex.ship;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShipmentLedger {

    private static final List entries = new ArrayList();
    private static long sequence = (System.currentTimeMillis() / 1000L) % 1000000000L;

    public static synchronized void record(Map entry) {
        entry.put("closed", Boolean.FALSE);
        entries.add(entry);
    }

    /**
     * Removes the entry with this tracking number for the account, or, when wholeShipment is
     * true, every entry of its multi-piece shipment. Returns how many were removed.
     */
    public static synchronized int remove(String account, String trackingNumber, boolean wholeShipment) {
        String master = null;
        for (Iterator it = entries.iterator(); it.hasNext();) {
            Map e = (Map) it.next();
            if (sameAccount(e, account) && trackingNumber != null && trackingNumber.equals(e.get("trackingNumber"))) {
                master = (String) e.get("masterTrackingNumber");
            }
        }
        int removed = 0;
        for (Iterator it = entries.iterator(); it.hasNext();) {
            Map e = (Map) it.next();
            if (!sameAccount(e, account)) {
                continue;
            }
            boolean match = trackingNumber != null && trackingNumber.equals(e.get("trackingNumber"));
            if (!match && wholeShipment && master != null) {
                match = master.equals(e.get("masterTrackingNumber"));
            }
            if (match) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * Marks as closed, and returns, the account's ground shipments not closed yet whose ship date
     * is not after the close date.
     */
    public static synchronized List closeGround(String account, Calendar closeDate) {
        List closed = new ArrayList();
        for (Iterator it = entries.iterator(); it.hasNext();) {
            Map e = (Map) it.next();
            if (!sameAccount(e, account) || Boolean.TRUE.equals(e.get("closed")) || !"SHIPMENT".equals(e.get("kind"))) {
                continue;
            }
            String service = (String) e.get("service");
            if (service == null || !(service.indexOf("GROUND") >= 0 || service.equals("SMART_POST"))) {
                continue;
            }
            Calendar shipDate = (Calendar) e.get("shipDate");
            if (closeDate != null && shipDate != null && shipDate.after(closeDate)) {
                continue;
            }
            e.put("closed", Boolean.TRUE);
            closed.add(e);
        }
        return closed;
    }

    /**
     * A new tracking number: 11 digits (ground 14) from a running sequence, then a check digit
     * (digits weighted 1, 3, 7 repeating from the right, sum modulo 11, 10 counting as 0).
     */
    public static synchronized String nextTrackingNumber(boolean ground) {
        sequence++;
        String digits = String.valueOf(sequence);
        int length = ground ? 14 : 11;
        String prefix = ground ? "96" : "7";
        while (prefix.length() + digits.length() < length) {
            digits = "0" + digits;
        }
        String base = prefix + digits.substring(digits.length() - (length - prefix.length()));
        int[] weights = {1, 3, 7};
        int sum = 0;
        for (int i = base.length() - 1, w = 0; i >= 0; i--, w++) {
            sum += (base.charAt(i) - '0') * weights[w % 3];
        }
        return base + ((sum % 11) % 10);
    }

    private static boolean sameAccount(Map e, String account) {
        Object a = e.get("account");
        return a == null ? account == null : a.equals(account);
    }
}
