/*
 * Checks the customer performance screen, which compares a customer's sales and profit for the
 * last month and the last three months against the same spans a year earlier. The history helper
 * places CustomerHistory rows relative to the bean's business date. The test checks one screen row
 * and the PDF.
 */
package com.fenvovex.sa;

import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;
import com.fenvovex.page.sa.CustomerPerformancePage;

/** Customer performance, sa/customerperformance.jsp (sa6180), and its PDF. */
public class CustomerPerformanceTest {

    private static final String URL = "/sa/customerperformance.jsp";

    /**
     * Sets day 1, steps back monthsBack months and stores the one-based month, since
     * Calendar.MONTH counts from zero.
     */
    private static void history(Calendar business, int monthsBack, double sales, double cost) throws Exception {
        Calendar c = (Calendar) business.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -monthsBack);
        SaTestData.delegator().create("CustomerHistory", UtilMisc.toMap("customerCode", "CP100",
                "year", new Long(c.get(Calendar.YEAR)), "month", new Long(c.get(Calendar.MONTH) + 1),
                "sales", new Double(sales), "costOfSales", new Double(cost)));
    }

    @Test
    public void lastMonthAndLastThreeMonthsAgainstTheYearBefore() throws Exception {
        SaTestData.customer("CP100", "PERFORMING CUSTOMER", null);
        CustomerPerformancePage bean = new CustomerPerformancePage();
        bean.setDelegator(SaTestData.delegator());
        Calendar business = new GregorianCalendar();
        business.setTime(bean.getCompanyInfo().getBusinessDate());
        history(business, 1, 400, 300);    // period 1 and 2, this year
        history(business, 3, 100, 50);     // period 2, this year
        history(business, 13, 200, 150);   // period 1 and 2, the year before
        history(business, 0, 999, 0);      // the open month counts nowhere

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&customerCode=cp100");
        // Sales for period 1 this year and last are 400 and 200, and for period 2 they are 400 +
        // 100 = 500 and 200. Profit for period 1 is 400 - 300 = 100 and 200 - 150 = 50, and for
        // period 2 it is 100 + 50 = 150 and 50.
        assertTrue(page, page.contains("<td>CP100</td><td>PERFORMING CUSTOMER</td><td>400.0</td><td>200.0</td>"
                + "<td>500.0</td><td>200.0</td><td>100.0</td><td>50.0</td><td>150.0</td><td>50.0</td>"));
        String pdf = b.get("/rpt/customerPerformance.pdf");
        assertTrue(b.status == 200 && pdf.startsWith("%PDF"));
    }
}
