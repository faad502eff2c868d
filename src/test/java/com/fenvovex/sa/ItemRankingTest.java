/*
 * Checks item ranking. The item helper writes an Item and a WarehouseItem carrying month-to-date
 * sales. The query ranks one warehouse's items on that figure, keeps only the ranks inside the
 * requested range, and feeds the PDF and HTML reports. Other tests check that a range which is not
 * a number is refused before any search, and which report layout each reportOption picks.
 */
package com.fenvovex.sa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Item ranking, sa/itemranking.jsp (sa6195), and its PDF. */
public class ItemRankingTest {

    private static final String URL = "/sa/itemranking.jsp";

    private static void item(String code, String warehouse, double sales) throws Exception {
        SaTestData.delegator().create("Item", UtilMisc.toMap("itemCode", code, "description1", "RANKED " + code));
        // Month-to-date cost is half of the sales in every row.
        SaTestData.delegator().create("WarehouseItem", UtilMisc.toMap("itemCode", code, "warehouseCode", warehouse,
                "monthToDateGrossSales", new Double(sales), "monthToDateCost", new Double(sales / 2)));
    }

    @Test
    public void warehouseItemsRankedOnMonthToDateSalesWithinARankRange() throws Exception {
        item("IR1", "W7", 500);
        item("IR2", "W7", 900);
        item("IR3", "W7", 300);
        item("IR4", "W8", 5000);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // The rank field is the URL-encoded "<=2", which keeps ranks 1 and 2 only.
        String page = b.post(URL, "action=query&warehouseCode=w7&periodOption=1&rankOption=2&rank=%3C%3D2");
        int ir2 = page.indexOf("RANKED IR2"), ir1 = page.indexOf("RANKED IR1");
        assertTrue(page, ir2 > 0 && ir1 > ir2);
        assertTrue(page, page.contains("<td>1</td><td>W7</td><td>IR2</td>"));
        // IR3 ranks third, past the range, and IR4 is in warehouse W8.
        assertFalse(page, page.contains("IR3") || page.contains("IR4"));
        String pdf = b.get("/rpt/itemRanking.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
    }

    @Test
    public void aRankRangeThatIsNotANumberIsRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&rank=top");
        assertTrue(page, page.contains("id=\"error\""));
        // Neither the results nor the no-records note appears, so the query did not run.
        assertFalse(page, page.contains("id=\"results\"") || page.contains("noRecords"));
    }

    @Test
    public void detailAndShortAndDetailLayouts() throws Exception {
        item("IRD1", "W9", 700);
        TestSupport.Browser b = TestSupport.browser();
        // Each pair is a reportOption and the layout name that the HTML report must contain for
        // it.
        String[][] layouts = {{"D", "itemRankingReport_detail_period1"}, {"I", "itemRankingReport_Short_And_detail"}};
        for (int i = 0; i < layouts.length; i++) {
            b.post(URL, "action=query&warehouseCode=w9&periodOption=1&rankOption=2&reportOption=" + layouts[i][0]);
            String html = b.get("/rpt/itemRanking.html");
            assertTrue(html, html.contains(layouts[i][1]) && html.contains("IRD1"));
        }
    }
}
