/*
 * Tests the receiving report, which lists a division's receipts that are not yet reported, can
 * mark them reported, and can post them to the general ledger. Receipts are written straight to
 * the receipt file. The GL accounts and the division are made through their own maintenance
 * screens, so those screens' checks run too.
 */
package com.fenvovex.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Purchase order receiving report, po/poreceiving.jsp (po4045), and its PDF. */
public class PurchaseOrderReceivingReportTest {

    private static final String URL = "/po/poreceiving.jsp";

    @Test
    public void unreportedReceiptsAreListedThenMarkedReported() throws Exception {
        PoTestData.vendor("RCV1", "RECEIVING VENDOR");
        // Seeds one open receipt, status O, in division RC with quantity 6, due 4, unit cost 3.5
        // and landed cost 3.75.
        Map m = UtilMisc.toMap("divisionCode", "RC", "purchaseOrderCode", "8001", "vendorCode", "RCV1",
                "lineNumber", new Long(1), "itemCode", "RCV-ITEM", "receivedDate", java.sql.Date.valueOf("2026-03-02"));
        m.put("receivedQuantity", new Double(6));
        m.put("dueQuantity", new Double(4));
        m.put("unitCost", new Double(3.5));
        m.put("landedCost", new Double(3.75));
        m.put("warehouseCode", "1");
        m.put("merchandiseClassCode", "MC");
        m.put("status", "O");
        PoTestData.delegator().create("PurchaseOrderReceipt", m);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // With update N the receipt is only listed, so the same query can be run again.
        String page = b.post(URL, "action=query&divisionCode=RC&update=N");
        assertTrue(page, page.contains("<td>RCV-ITEM</td>") && page.contains("1 records."));
        String pdf = b.get("/rpt/poReceiving.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
        String html = b.get("/rpt/poReceiving.html");
        // The HTML form prints amounts with two decimals (received 6.00, due 4.00, unit cost 3.50)
        // plus the vendor's name from the vendor file.
        assertTrue(html, html.contains("RECEIVING VENDOR") && html.contains("6.00") && html.contains("4.00") && html.contains("3.50"));

        // Update Y marks the receipt reported by setting its status to P, after which a plain
        // listing finds nothing.
        page = b.post(URL, "action=query&divisionCode=RC&update=Y");
        assertTrue(page, page.contains("1 receipts marked reported."));
        assertEquals("P", ((Map) PoTestData.delegator().findByAnd("PurchaseOrderReceipt",
                UtilMisc.toMap("purchaseOrderCode", "8001")).get(0)).get("status"));
        page = b.post(URL, "action=query&divisionCode=RC&update=N");
        assertTrue(page, page.contains("No records."));
    }

    @Test
    public void receiptPostedToClassCostAndTheDivisionsPoLiability() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post("/gl/glchart.jsp", "action=save&glCode=1410&description=RECEIVED+STOCK&type=1");
        b.post("/gl/glchart.jsp", "action=save&glCode=2110&description=PO+LIABILITY&type=2");
        b.post("/fm/division.jsp", "action=new");
        String division = "action=save&divisionCode=RP&name=POSTING+DIVISION&poLiabilityDivisionGlCode=";
        // A division that names an absent PO liability account is refused. 2110, created just
        // above, is accepted.
        assertTrue(b.post("/fm/division.jsp", division + "2999").contains("The PO liability GL account is not on file: 2999"));
        assertTrue(b.post("/fm/division.jsp", division + "2110").contains("RP added."));
        // The merchandise class ties warehouse RPW to cost account 1410, which the posting debits.
        PoTestData.delegator().create("MerchandiseClass", UtilMisc.toMap("merchandiseClassCode", "RPMC", "warehouseCode", "RPW",
                "costGlCode", "1410", "costChangeGlCode", "5010"));
        Map m = UtilMisc.toMap("divisionCode", "RP", "purchaseOrderCode", "8101", "vendorCode", "RCV1", "lineNumber", new Long(1),
                "itemCode", "RP-ITEM", "warehouseCode", "RPW");
        m.put("receivedQuantity", new Double(6));
        // Only landed cost is given, so the posted amount rests on it: 6 received times 3.75 is
        // 22.5.
        m.put("landedCost", new Double(3.75));
        m.put("merchandiseClassCode", "RPMC");
        PoTestData.delegator().create("PurchaseOrderReceipt", m);

        String page = b.post(URL, "action=query&divisionCode=RP&post=Y&fiscalYear=2026&postPeriod=3");
        assertTrue(page, page.contains("1 receipts posted to the ledger for 2026/03 and marked reported."));
        // The class's cost account 1410 takes +22.5 and the division's liability account 2110
        // takes -22.5, so the transfer balances.
        assertEquals(22.5, ((Number) ((Map) PoTestData.delegator().findByAnd("GlTransfer", UtilMisc.toMap("glCode", "1410")).get(0)).get("amount")).doubleValue(), 0.001);
        assertEquals(-22.5, ((Number) ((Map) PoTestData.delegator().findByAnd("GlTransfer", UtilMisc.toMap("glCode", "2110")).get(0)).get("amount")).doubleValue(), 0.001);
        // Posting also marks the receipt reported, so a second posting run finds nothing.
        assertTrue(b.post(URL, "action=query&divisionCode=RP&post=Y").contains("No records."));
    }
}
