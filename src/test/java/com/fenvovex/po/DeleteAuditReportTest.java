/*
 * Records cancelled orders as change header and detail rows, then queries the delete audit report
 * for one month. It checks the listed line and its total, along with the PDF and HTML output. A
 * purge then removes the reported order's detail rows and keeps the other order's. A second test
 * shows that a range whose end precedes its start is refused.
 */
package com.fenvovex.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Delete audit report, sp/deleteauditreport.jsp (sp6090), its PDF and the purge of the records. */
public class DeleteAuditReportTest {

    private static final String URL = "/sp/deleteauditreport.jsp";

    @Test
    public void cancelledOrderLinesInTheRangeThenPurged() throws Exception {
        // Only DA1 falls in the queried month. DA2 lies after it and is the row the purge must
        // keep.
        cancelled("DA1", "2026-05-04 15:30:00", "DA-ITEM", 12.5);
        cancelled("DA2", "2026-07-01 09:00:00", "DA-LATE", 99);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&startDate=05/01/2026&endDate=05/31/2026");
        // The total price shows as 12.5 on the page and as 12.50 in the HTML report.
        assertTrue(page, page.contains("<td>DA-ITEM</td>") && page.contains("<span id=\"totalPrice\">12.5</span>"));
        assertFalse(page, page.contains("DA-LATE"));
        String pdf = b.get("/rpt/deleteAudit.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
        String html = b.get("/rpt/deleteAudit.html");
        assertTrue(html, html.contains("DA-ITEM") && html.contains("12.50"));

        // The purge sends no date range; it removes the records just reported, so DA1's detail
        // rows go and DA2's single row stays.
        page = b.post(URL, "action=purge");
        assertTrue(page, page.contains("The reported audit records were deleted."));
        assertTrue(PoTestData.delegator().findByAnd("SalesOrderChangeDetail", UtilMisc.toMap("orderCode", "DA1")).isEmpty());
        assertEquals(1, PoTestData.delegator().findByAnd("SalesOrderChangeDetail", UtilMisc.toMap("orderCode", "DA2")).size());
    }

    @Test
    public void endBeforeStartIsRefused() throws Exception {
        // Dates are month/day/year, so here the start falls after the end.
        String page = TestSupport.browser().post(URL, "action=query&startDate=05/31/2026&endDate=05/01/2026");
        assertTrue(page, page.contains("The end date is before the start date."));
    }

    /**
     * Writes a header and one detail line sharing division, order and cancel time. With a quantity
     * of 1, the unit price and total price are both the given total.
     */
    private static void cancelled(String orderCode, String when, String item, double total) throws Exception {
        Timestamp t = Timestamp.valueOf(when);
        PoTestData.delegator().create("SalesOrderChangeHeader", UtilMisc.toMap("divisionCode", "DA", "orderCode", orderCode,
                "cancelDateTime", t, "customerCode", "DACUST", "cancelFlag", "D", "operatorCode", "tester"));
        Map m = UtilMisc.toMap("divisionCode", "DA", "orderCode", orderCode, "lineNumber", new Long(1),
                "cancelDateTime", t, "itemCode", item, "quantityOrdered", new Double(1));
        m.put("unitPrice", new Double(total));
        m.put("totalPrice", new Double(total));
        m.put("operatorCode", "tester");
        PoTestData.delegator().create("SalesOrderChangeDetail", m);
    }
}
