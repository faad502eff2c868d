/*
 * Tests the purchase order purge, which moves orders completed before a cut-off date from the
 * order files to the history files and lists them, with a PDF, on the page. Orders are seeded
 * through PoTestData or entered on the order entry screen. complete() then stamps a completion
 * date on a PG header, which header() reads back by key.
 */
package com.fenvovex.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** Purchase order purge, po/purchaseorderpurge.jsp (po3090), and its PDF. */
public class PurchaseOrderPurgeTest {

    private static final String URL = "/po/purchaseorderpurge.jsp";

    @Test
    public void completedOrdersMoveToHistory() throws Exception {
        PoTestData.vendor("PRG1", "PURGE VENDOR");
        // Both orders are received in full, five of five, so only the completion dates set below
        // separate them.
        PoTestData.order("PG", 9001, "PRG1", "2025-01-10", "PRG-OLD", 5, 5, 2);
        PoTestData.order("PG", 9002, "PRG1", "2026-01-10", "PRG-NEW", 5, 5, 2);
        // One completion date falls before the year-end cut-off posted below and one after it, so
        // only 9001 qualifies.
        complete(9001, "2025-02-01");
        complete(9002, "2026-02-01");

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=purge&divisionCode=PG&cutOffDate=12/31/2025");
        assertTrue(page, page.contains("1 orders processed.") && page.contains("<td>PRG-OLD</td>"));
        assertTrue(page, !page.contains("PRG-NEW"));
        // The purged header is gone from the order file, while the later order stays.
        assertNull(header(9001));
        assertNotNull(header(9002));
        // The header and its one stock line each leave exactly one history row.
        assertEquals(1, PoTestData.delegator().findByAnd("PoHeaderHistory",
                UtilMisc.toMap("divisionCode", "PG", "poCode", new Double(9001))).size());
        assertEquals(1, PoTestData.delegator().findByAnd("PoDetailHistory",
                UtilMisc.toMap("divisionCode", "PG", "itemCode", "PRG-OLD")).size());
        String pdf = b.get("/rpt/poPurge.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }

    @Test
    public void orderReceivedInFullOnEntryIsPurged() throws Exception {
        PoTestData.vendor("PRG2", "PURGE VENDOR TWO");
        PoTestData.item("PRG-RCV", "PURGE RECEIVED", "PRW");
        PoTestData.itemVendor("PRG-RCV", "PRG2", 3, "2025-01-01", 5);
        // A lastPoCode of 7000 makes the next order in division PH number 7001, shown on screen as
        // 007001.
        PoTestData.delegator().create("Division", UtilMisc.toMap("divisionCode", "PH", "name", "PURGE DIVISION", "lastPoCode", new Long(7000)));
        TestSupport.Browser b = TestSupport.browser();
        String po = "/jsui/jsp/po/po.jsp";
        b.get(po + "?action=new");
        b.post(po, "action=create&divisionCode=PH&vendorCode=PRG2&warehouseCode=PRW&orderDate=2025-03-02");
        b.post(po, "action=addLine&itemCode=PRG-RCV&quantity=4");
        assertTrue(b.get(po + "?action=save").contains("PO 007001 saved."));
        b.post(po, "action=find&divisionCode=PH&poCode=7001");
        // All four ordered units are received and complete() is never called, so the purge below
        // depends on the receipt itself completing the order.
        assertTrue(b.post(po, "action=receive&receive_1=4&cost_1=3&receiveDate=2025-03-05").contains("1 lines received."));
        String page = b.post(URL, "action=purge&divisionCode=PH&cutOffDate=12/31/2025");
        assertTrue(page, page.contains("1 orders processed.") && page.contains("<td>PRG-RCV</td>"));
    }

    @Test
    public void badCutOffDateIsRefused() throws Exception {
        String page = TestSupport.browser().post(URL, "action=purge&cutOffDate=soon");
        // No division is posted, and the unparsable date is refused with the format prompt.
        assertTrue(page, page.contains("Enter the completion cut-off date as MM/DD/YYYY."));
    }

    /**
     * Always uses division PG, the division of the first test's orders.
     */
    private static GenericValue header(long poCode) throws Exception {
        return PoTestData.delegator().findByPrimaryKey("PurchaseOrderHeader",
                UtilMisc.toMap("divisionCode", "PG", "poCode", new Double(poCode)));
    }

    /**
     * Reads, changes and stores the header, so the order must already exist; a missing one gives
     * null, and h.set then throws a NullPointerException.
     */
    private static void complete(long poCode, String date) throws Exception {
        GenericValue h = header(poCode);
        h.set("completionDate", java.sql.Date.valueOf(date));
        h.store();
    }
}
