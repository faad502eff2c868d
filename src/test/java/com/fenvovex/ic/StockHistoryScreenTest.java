/*
 * Checks the stock history screen over StockHistory rows written directly for warehouse SH1. It
 * covers a query by item, transaction type and date range; a summary by transaction type with
 * totals; two of the report layouts chosen by reportOption; and the refusal of a date not in
 * MM/DD/YYYY form.
 */
package com.fenvovex.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Date;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Stock history, ic/stockhistory.jsp (ic6060): posted movements found, summarized, and printed. */
public class StockHistoryScreenTest {

    private static final String URL = "/ic/stockhistory.jsp";

    private static void history(String item, String type, String reference, String date, double quantity, double cost)
            throws Exception {
        // extCost is stored as quantity times unit cost, so an issue of -3 at 2.0 carries -6.0.
        IcTestData.delegator().create("StockHistory", UtilMisc.toMap("itemCode", item, "warehouseCode", "SH1",
                "transactionType", type, "reference", reference, "transactionDate", Date.valueOf(date),
                "quantity", new Double(quantity), "unitCost", new Double(cost), "extCost", new Double(quantity * cost)));
    }

    @Test
    public void movementsListedSummarizedAndPrinted() throws Exception {
        IcTestData.item("SH-1", "HISTORY ITEM", "SH1", 0, 2.0);
        history("SH-1", "R", "RCV1", "2026-04-03", 10, 2.0);
        history("SH-1", "R", "RCV2", "2026-04-20", 5, 4.0);
        history("SH-1", "I", "INV9", "2026-04-21", -3, 2.0);
        // The four rows differ by type and date so each filter has a row to drop: INV9 is an issue
        // within April, and RCV0 is a receipt from another year.
        history("SH-1", "R", "RCV0", "2025-01-05", 8, 2.0);
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // Only receipts within April pass, so RCV1 and RCV2 show, and the lower-case item code
        // still matches.
        String page = b.post(URL, "action=query&itemCode=sh-1&transactionType=R&startDate=04/01/2026&endDate=04/30/2026");
        assertTrue(page, page.contains("<td>RCV1</td>") && page.contains("<td>RCV2</td>"));
        assertFalse(page, page.contains("INV9") || page.contains("RCV0"));
        assertTrue(page, page.contains("HISTORY ITEM"));
        assertTrue(page, page.contains("/rpt/stockHistory.pdf"));
        assertTrue(b.get("/rpt/stockHistory.pdf").startsWith("%PDF"));
        assertEquals(200, b.status);

        // With no type filter all three April rows count: quantity 10 + 5 - 3 = 12 and cost 20 +
        // 20 - 6 = 34, while RCV0 stays outside the dates.
        page = b.post(URL, "action=query&itemCode=SH-1&startDate=04/01/2026&endDate=04/30/2026&summaryField=transactionType");
        assertTrue(page, page.contains("<span id=\"totalCount\">3</span>"));
        assertTrue(page, page.contains("<span id=\"totalQuantity\">12.0</span>"));
        assertTrue(page, page.contains("<span id=\"totalCost\">34.0</span>"));
    }

    @Test
    public void serialLotAndPoReceivingLayouts() throws Exception {
        IcTestData.item("SH-2", "LAYOUT ITEM", "SH1", 0, 2.0);
        history("SH-2", "R", "RCV5", "2026-05-03", 10, 2.0);
        TestSupport.Browser b = TestSupport.browser();
        // Each query leaves its report at the same HTML path, so the layout is checked through a
        // marker in that report.
        b.post(URL, "action=query&itemCode=SH-2&reportOption=2");
        assertTrue(b.get("/rpt/stockHistory.html").contains("stockhistory_serial"));
        b.post(URL, "action=query&itemCode=SH-2&reportOption=3");
        assertTrue(b.get("/rpt/stockHistory.html").contains("stockhistory_po"));
    }

    @Test
    public void badDateIsReported() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&itemCode=SH-1&startDate=someday");
        assertTrue(page, page.contains("Enter dates as MM/DD/YYYY."));
    }
}
