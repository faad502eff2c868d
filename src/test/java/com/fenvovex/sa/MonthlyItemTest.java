/*
 * Checks monthly item history. The history helper writes ItemHistory rows for warehouse MW per
 * year and month. The query is expected to show twelve monthly sales columns starting at the
 * cut-off month, followed by quantity and total. Other tests check that a cut-off month above 12
 * is refused and which report layout each reportOption picks.
 */
package com.fenvovex.sa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Monthly item history, sa/monthlyitem.jsp (sa6035), and its PDF. */
public class MonthlyItemTest {

    private static final String URL = "/sa/monthlyitem.jsp";

    /**
     * Each row sells quantity 1, at a cost of half the sales.
     */
    private static void history(String item, long year, long month, double sales) throws Exception {
        SaTestData.delegator().create("ItemHistory", UtilMisc.toMap("itemCode", item, "warehouseCode", "MW",
                "year", new Long(year), "month", new Long(month), "salesAmount", new Double(sales),
                "quantitySold", new Double(1), "cost", new Double(sales / 2)));
    }

    @Test
    public void twelveMonthsOfSalesFromTheCutOff() throws Exception {
        history("MI1", 2025, 3, 30);
        history("MI1", 2025, 5, 50);
        history("MI1", 2026, 2, 20);   // the last of the twelve columns
        history("MI1", 2026, 3, 999);  // past them
        history("MI1", 2025, 2, 888);  // before them

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // A cut-off of month 3 of 2025 gives columns from that month through month 2 of 2026.
        String page = b.post(URL, "action=query&itemCode=mi1&cutOffMonth=03&cutOffYear=2025");
        // Month 4 has no history, so it shows 0.0 between the 30 and the 50.
        assertTrue(page, page.contains("<td>MW</td><td>MI1</td><td>30.0</td><td>0.0</td><td>50.0</td>"));
        // After the last column come the quantity, 3 rows × 1 = 3.0, and the total, 30 + 50 + 20 =
        // 100.0.
        assertTrue(page, page.contains("<td>20.0</td><td>3.0</td><td>100.0</td>"));
        // The row one month past the twelve columns and the row one month before them count
        // nowhere.
        assertFalse(page, page.contains("999") || page.contains("888"));
        String pdf = b.get("/rpt/monthlyItem.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
        String html = b.get("/rpt/monthlyItem.html");
        assertTrue(html, html.contains("MI1") && html.contains("50.00") && html.contains("100.00"));
    }

    @Test
    public void aCutOffMonthOutsideTheYearIsRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&cutOffMonth=13&cutOffYear=2025");
        assertTrue(page, page.contains("id=\"error\""));
        // Neither the results nor the no-records note shows, so the search did not run.
        assertFalse(page, page.contains("noRecords") || page.contains("id=\"results\""));
    }

    @Test
    public void detailAndColumnLayouts() throws Exception {
        history("MID1", 2025, 4, 40);
        TestSupport.Browser b = TestSupport.browser();
        String[][] layouts = {{"D", "Monthly Item History - Detail"}, {"C", "Monthly Item History - Columns"}};
        for (int i = 0; i < layouts.length; i++) {
            b.post(URL, "action=query&itemCode=mid1&cutOffMonth=04&cutOffYear=2025&reportOption=" + layouts[i][0]);
            String html = b.get("/rpt/monthlyItem.html");
            assertTrue(html, html.contains(layouts[i][1]) && html.contains("MID1") && html.contains("40.00"));
        }
    }
}
