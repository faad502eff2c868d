/*
 * Checks the customer history inquiry. The history helper writes monthly CustomerHistory rows for
 * CH100, placed relative to the business date that the page bean reports. The tests then query
 * through the browser and, in the same browser, page back, chart and step to the next customer.
 * The first page is expected to list past months starting with the one before the business month,
 * and the earlier action moves to the year before.
 */
package com.fenvovex.sa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;
import com.fenvovex.page.sa.CustomerHistoryInquiry;

/** Customer history inquiry, sa/customerhistoryinquiry.jsp (sa5020). */
public class CustomerHistoryInquiryTest {

    private static final String URL = "/sa/customerhistoryinquiry.jsp";

    /** History of the month that lies monthsBack months before the business month. */
    private static void history(Calendar business, int monthsBack, double sales, double cost) throws Exception {
        // The clone keeps the caller's calendar unchanged for later calls. Day 1 is set before
        // stepping back, and MONTH is zero-based, hence the + 1. For example, a business month of
        // March with monthsBack 13 stores February of the year before as month 2.
        Calendar c = (Calendar) business.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -monthsBack);
        SaTestData.delegator().create("CustomerHistory", UtilMisc.toMap("customerCode", "CH100",
                "year", new Long(c.get(Calendar.YEAR)), "month", new Long(c.get(Calendar.MONTH) + 1),
                "sales", new Double(sales), "costOfSales", new Double(cost)));
    }

    @Test
    public void lastMonthsSalesAndProfitThenTheYearBefore() throws Exception {
        SaTestData.customer("CH100", "HISTORY INQUIRY", null);
        // The bean is used only to read the business date, so the history rows line up with what
        // the screen treats as the current month.
        CustomerHistoryInquiry bean = new CustomerHistoryInquiry();
        bean.setDelegator(SaTestData.delegator());
        Calendar business = new GregorianCalendar();
        business.setTime(bean.getCompanyInfo().getBusinessDate());
        history(business, 1, 400, 300);
        history(business, 13, 250, 200);
        history(business, 0, 777, 1);   // the business month itself is not shown

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=query&customerCode=ch100");
        assertTrue(page, page.contains("HISTORY INQUIRY"));
        // first row: last month, with profit 100 and 25 %
        assertTrue(page, page.matches("(?s).*<tr><td>[A-Z][a-z]{2} \\d{4}</td><td>400.0</td><td>300.0</td><td>100.0</td><td>25.0</td></tr>.*"));
        assertFalse(page, page.contains("777"));
        // The row 13 months back is left off the first page.
        assertFalse(page, page.contains("250.0"));
        page = b.get(URL + "?action=earlier");
        // 250 - 200 = 50 profit and 50 / 250 = 20 percent; the earlier page no longer shows last
        // month.
        assertTrue(page, page.contains("<td>250.0</td><td>200.0</td><td>50.0</td><td>20.0</td>"));
        assertFalse(page, page.contains("400.0"));
    }

    @Test
    public void unknownCustomerIsReported() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=query&customerCode=nobody");
        // The code is echoed in upper case in the message, and no results table follows.
        assertTrue(page, page.contains("Customer NOBODY is not on file."));
        assertFalse(page, page.contains("id=\"results\""));
    }

    @Test
    public void profitChartThenTheNextMatchingCustomer() throws Exception {
        SaTestData.customer("CH100", "HISTORY INQUIRY", null);
        SaTestData.customer("CH101", "NEXT HISTORY", null);
        CustomerHistoryInquiry bean = new CustomerHistoryInquiry();
        bean.setDelegator(SaTestData.delegator());
        Calendar business = new GregorianCalendar();
        business.setTime(bean.getCompanyInfo().getBusinessDate());
        history(business, 2, 90, 60);

        TestSupport.Browser b = TestSupport.browser();
        // A colon-separated pair of codes selects both customers, and the chart and next actions
        // below work on this query's results.
        b.post(URL, "action=query&customerCode=ch100:ch101");
        String page = b.get(URL + "?action=chart&chartOn=3");
        // 30.0 is 90 - 60 from the one history row two months back.
        assertTrue(page, page.contains("<span id=\"chartTotal\">") && page.contains("<td>30.0</td>"));
        page = b.get(URL + "?action=next");
        // The next action moves from CH100 to CH101, the following code in the range.
        assertTrue(page, page.contains("<h2>CH101 NEXT HISTORY</h2>"));
    }
}
