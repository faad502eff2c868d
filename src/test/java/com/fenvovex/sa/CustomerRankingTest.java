/*
 * Checks customer ranking. The customer helper writes Customer rows with a salesman and a
 * year-to-date sales figure. One test queries one salesman's customers ranked on that figure and
 * checks their order, rank numbers and the PDF. A second test checks which summary layout the HTML
 * report uses with and without cost.
 */
package com.fenvovex.sa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Customer ranking, sa/customerranking.jsp (sbc190), and its PDF. */
public class CustomerRankingTest {

    private static final String URL = "/sa/customerranking.jsp";

    /**
     * All rows are active with balance 10. The name is "RANKED " plus the code, which the test
     * looks for in the page to find each row's position.
     */
    private static void customer(String code, String salesman, double ytd) throws Exception {
        SaTestData.delegator().create("Customer", UtilMisc.toMap("customerCode", code, "name1", "RANKED " + code,
                "salesman1", salesman, "status", "A", "balance", new Double(10), "yearToDateSales", new Double(ytd)));
    }

    @Test
    public void customersOfASalesmanRankedOnYearToDateSales() throws Exception {
        customer("CR1", "R1", 500);
        customer("CR2", "R1", 900);
        customer("CR3", "R1", 300);
        customer("CR4", "R2", 5000);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&salesman1=r1&rankOption=2");
        int cr2 = page.indexOf("RANKED CR2"), cr1 = page.indexOf("RANKED CR1"), cr3 = page.indexOf("RANKED CR3");
        // Highest first: CR2 at 900, then CR1 at 500, then CR3 at 300.
        assertTrue(page, cr2 > 0 && cr1 > cr2 && cr3 > cr1);
        assertTrue(page, page.contains("<td>1</td><td>CR2</td>") && page.contains("<td>3</td><td>CR3</td>"));
        // CR4 has the largest figure but belongs to salesman R2.
        assertFalse(page, page.contains("CR4"));
        String pdf = b.get("/rpt/customerRanking.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
    }

    @Test
    public void summaryWithAndWithoutCostLayouts() throws Exception {
        customer("CRS1", "RS", 400);
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&salesman1=rs&rankOption=2&reportOption=S&showCost=Y");
        assertTrue(page, page.contains("<td>1</td><td>CRS1</td>"));
        String html = b.get("/rpt/customerRanking.html");
        // With showCost the report uses the Summary3 layout, and the next query without it
        // switches to Summary1, so the report follows the browser's latest query.
        assertTrue(html, html.contains("customerRankingReportSummary3_discount") && html.contains("CRS1"));
        b.post(URL, "action=query&salesman1=rs&rankOption=2&reportOption=S");
        html = b.get("/rpt/customerRanking.html");
        assertTrue(html, html.contains("customerRankingReportSummary1_discount") && html.contains("400.0"));
    }
}
