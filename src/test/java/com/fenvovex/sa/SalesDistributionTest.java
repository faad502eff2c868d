package com.fenvovex.sa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Sales distribution, sa/salesdistribution.jsp (sbc175), and its PDF. */
public class SalesDistributionTest {

    private static final String URL = "/sa/salesdistribution.jsp";

    private static void distribution(String division, String warehouse, String merchandiseClass, double sales,
            double cost) throws Exception {
        SaTestData.delegator().create("SalesDistribution", UtilMisc.toMap("divisionCode", division,
                "warehouseCode", warehouse, "merchandiseClassCode", merchandiseClass, "fiscalYear", new Long(2026),
                "fiscalPeriod", "03", "sales", new Double(sales), "cost", new Double(cost),
                "profit", new Double(sales - cost), "discount", new Double(0)));
    }

    @Test
    public void salesSummedByDivisionAndMerchandiseClass() throws Exception {
        distribution("D1", "W1", "MA", 100, 60);
        distribution("D1", "W2", "MA", 50, 30);
        distribution("D1", "W1", "MB", 20, 5);
        distribution("D2", "W1", "MA", 999, 0);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&divisionCode=d1&sortOption=1");
        assertTrue(page, page.contains("<td>D1</td><td>MA</td><td>150.0</td><td>90.0</td><td>60.0</td>"));
        assertTrue(page, page.contains("<td>D1</td><td>MB</td><td>20.0</td><td>5.0</td><td>15.0</td>"));
        assertFalse(page, page.contains("999"));
        assertTrue(page, page.contains("<span id=\"sales\">170.0</span>"));
        String pdf = b.get("/rpt/salesDistribution.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
        String html = b.get("/rpt/salesDistribution.html");
        assertTrue(html, html.contains("MB") && html.contains("150.00") && html.contains("170.00"));
    }
}
