/*
 * Checks the inventory status screen through TestSupport's browser. Each test seeds items,
 * movements or history rows through IcTestData or the delegator, then posts queries in the
 * summary, detail, history or analysis view and asserts on cells of the returned HTML. A detail
 * query also leaves a PDF report at a fixed /rpt path. The test fetches it afterwards with the
 * same browser, so the report reflects that browser's last query.
 */
package com.fenvovex.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fenvovex.TestSupport;

/** Inventory status, ic/inventorystatus.jsp (ic5025): the warehouse summary and the transaction detail with its report. */
public class InventoryStatusScreenTest {

    private static final String URL = "/ic/inventorystatus.jsp";

    @Test
    public void warehouseSummaryAndDetailWithReport() throws Exception {
        IcTestData.item("IS-1", "STATUS ITEM", "IS1", 4, 3.0);
        IcTestData.item("IS-1", "STATUS ITEM", "IS2", 7, 3.0);
        IcTestData.movement("IS-1", "IS1", "R", 6, 3.5, "REC55", "2026-03-02");
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // The code is sent in lower case yet the item is found, so the screen matches item codes
        // regardless of case.
        String page = b.post(URL, "action=query&itemCode=is-1&view=summary");
        assertTrue(page, page.contains("STATUS ITEM"));
        assertTrue(page, page.contains("<td>IS1</td>") && page.contains("<td>IS2</td>"));
        // IS1 is expected at 10.0, which is the 4 set up plus the receipt of 6 that movement
        // records, while IS2 keeps its 7.
        assertTrue(page, page.contains("<td>10.0</td>") && page.contains("<td>7.0</td>"));

        page = b.post(URL, "action=query&itemCode=IS-1&warehouseCode=IS1&view=detail&period=0");
        assertTrue(page, page.contains("<td>REC55</td>"));
        assertTrue(page, page.contains("<td>6.0</td>"));
        assertTrue(page, page.contains("/rpt/inventoryStatus.pdf"));
        assertTrue(b.get("/rpt/inventoryStatus.pdf").startsWith("%PDF"));
        assertEquals(200, b.status);
    }

    @Test
    public void historyAndAnalysisOfLastMonthsSales() throws Exception {
        IcTestData.item("IS-3", "HISTORY ITEM", "IS3", 12, 2.0);
        // The month comes from the company's business calendar, not the system clock, so the
        // history row lands in the month before the screen's business date. Calendar.MONTH counts
        // from zero, hence the +1, and in January the add steps back to December of the year
        // before.
        java.util.GregorianCalendar last = com.fenvovex.rules.CompanyInfo.getCompanyInfo(IcTestData.delegator()).getBusinessCal();
        last.add(java.util.Calendar.MONTH, -1);
        int month = last.get(java.util.Calendar.MONTH) + 1;
        IcTestData.delegator().create("ItemHistory", org.ofbiz.base.util.UtilMisc.toMap("itemCode", "IS-3", "warehouseCode", "IS3",
                "year", new Long(last.get(java.util.Calendar.YEAR)), "month", new Long(month), "quantitySold", new Double(24),
                "salesAmount", new Double(480), "cost", new Double(240)));
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&itemCode=IS-3&view=history");
        assertTrue(page, page.contains("<td>" + month + "/" + last.get(java.util.Calendar.YEAR) + "</td><td>24.0</td>"));
        page = b.post(URL, "action=query&itemCode=IS-3&view=analysis");
        // One month with 24 sold gives an average use of 24. The expected turns of 10.0 equal the
        // cost of 240 divided by the 24 that 12 on hand at 2.0 are worth.
        assertTrue(page, page.contains("<td id=\"averageUse\">24</td>"));
        assertTrue(page, page.contains("<td id=\"turns\">10.0</td>"));
    }

    @Test
    public void unknownItemIsReported() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&itemCode=NOSUCH&view=summary");
        assertTrue(page, page.contains("Item NOSUCH is not on file."));
        // An unknown item yields the message and no results table at all.
        assertFalse(page, page.contains("id=\"results\""));
    }
}
