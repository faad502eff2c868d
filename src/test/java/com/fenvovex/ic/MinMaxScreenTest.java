/*
 * Checks the min/max screen. One month of sales history is stored for the month before the
 * business date, and the calculation runs with order frequency, safety stock, lead time and usage
 * base. The test asserts the computed row, the minimum balance written back to the WarehouseItem
 * when updateDb=Y, and the PDF report. A usage base of zero is refused.
 */
package com.fenvovex.ic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

/** Min/max, ic/minmax.jsp (ic3010): new balances from last month's usage, stored and printed. */
public class MinMaxScreenTest {

    private static final String URL = "/ic/minmax.jsp";

    @Test
    public void minAndMaxFromUsageStoredAndPrinted() throws Exception {
        IcTestData.item("MM-1", "MINMAX ITEM", "MM1", 46, 1.0);
        // The business calendar, not the system clock, decides which month counts as last month.
        // Calendar.MONTH is zero-based, hence the +1 when storing.
        GregorianCalendar month = CompanyInfo.getCompanyInfo(IcTestData.delegator()).getBusinessCal();
        month.add(Calendar.MONTH, -1);
        IcTestData.delegator().create("ItemHistory", UtilMisc.toMap("itemCode", "MM-1", "warehouseCode", "MM1",
                "year", new Long(month.get(Calendar.YEAR)), "month", new Long(month.get(Calendar.MONTH) + 1),
                "quantitySold", new Double(276)));
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // 276 a year is 23 a month, 1 a work day: min = 1 x (10 + 5) = 15, max = 15 + 2 x 7 = 29
        String page = b.post(URL, "action=calculate&warehouseCode=MM1&itemCode=MM&orderFrequency=7&safetyStock=5"
                + "&purchaseLeadTime=10&usageBase=12&growthRate=0&lowestMinimum=1&updateDb=Y");
        assertTrue(page, page.contains("1 items updated."));
        assertTrue(page, page.contains("<td>MM-1</td><td>MINMAX ITEM</td>"));
        assertTrue(page, page.contains("<td>15</td><td>29</td><td>22</td><td>1.0</td><td>10</td><td>6</td>"));
        // The stored minimum balance equals the 15 shown, so the update reached the database and
        // not only the page.
        assertEquals(15.0, IcTestData.delegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", "MM-1",
                "warehouseCode", "MM1")).getDouble("minimumBalance").doubleValue(), 0.0001);
        assertTrue(page, page.contains("/rpt/minMax.pdf"));
        assertTrue(b.get("/rpt/minMax.pdf").startsWith("%PDF"));
        assertEquals(200, b.status);
    }

    @Test
    public void zeroUsageBaseIsRefused() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // Only the warehouse and the usage base are sent; the refusal comes from the zero base.
        String page = b.post(URL, "action=calculate&warehouseCode=MM1&usageBase=0");
        assertTrue(page, page.contains("The usage base must be at least one month."));
    }
}
