/*
 * Runs the customer end-of-period screen twice on one customer and checks the Customer and
 * CustomerHistory rows after each run. The first run is a month update (updateType M) for 2091
 * period 7, and the second is a year update (Y) for period 12. The order matters: the month run
 * zeroes the month-to-date figures but leaves yearToDateSales at 900, and the year run then moves
 * that 900 to priorYearSales. After each run, endOfPeriodType holds the letter of the update that
 * ran.
 */
package com.fenvovex.ep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * ep/customerhistoryupdate.jsp (ep9010): the period update writes a customer's month-to-date
 * figures to customer history for the year and period given and zeroes them on the customer; the
 * year update moves the year-to-date figures to the prior year.
 */
public class CustomerHistoryUpdateScreenTest {

    private static final String URL = "/ep/customerhistoryupdate.jsp";

    @Test
    public void periodUpdateRollsMonthToDateIntoHistory() throws Exception {
        // The month-to-date sales of 250 and cost of 100 differ, so a swap between the history
        // fields would show. The yearToDateSales of 900 checks that the month run leaves it
        // untouched.
        TestSupport.delegator().create("Customer", UtilMisc.toMap("customerCode", "EPCH1", "name1", "Period Customer",
                "status", "A", "monthToDateSales", Double.valueOf(250), "monthToDateCost", Double.valueOf(100),
                "monthToDateTotal", Double.valueOf(3), "yearToDateSales", Double.valueOf(900)));
        TestSupport.Browser b = TestSupport.browser();
        // The run date is MM/DD/YYYY and matches the period given: the last day of month 7 of
        // 2091.
        String page = b.post(URL, "action=update&fiscalYear=2091&accountingPeriod=7&runDate=07/31/2091&updateType=M");
        assertTrue(page, page.contains("Period update done for 2091/7."));

        // Filtering on year 2091 should yield exactly one history row, whose month is the
        // accountingPeriod 7 from the form.
        List history = TestSupport.delegator().findByAnd("CustomerHistory", UtilMisc.toMap("customerCode", "EPCH1", "year", Long.valueOf(2091)));
        assertEquals(1, history.size());
        GenericValue h = (GenericValue) history.get(0);
        assertEquals(7L, h.getLong("month").longValue());
        assertEquals(250.0, h.getDouble("sales").doubleValue(), 0.001);
        assertEquals(100.0, h.getDouble("costOfSales").doubleValue(), 0.001);
        GenericValue c = TestSupport.delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "EPCH1"));
        assertEquals(0.0, c.getDouble("monthToDateSales").doubleValue(), 0.001);
        // This is still 900 after the month run; only the month-to-date figures were zeroed.
        assertEquals(900.0, c.getDouble("yearToDateSales").doubleValue(), 0.001);
        assertEquals("M", c.getString("endOfPeriodType"));

        // The same Browser runs the year update at period 12, after the month run left
        // year-to-date sales at 900.
        page = b.post(URL, "action=update&fiscalYear=2091&accountingPeriod=12&runDate=12/31/2091&updateType=Y");
        assertTrue(page, page.contains("Year update done for 2091/12."));
        c = TestSupport.delegator().findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "EPCH1"));
        // The 900 year-to-date sales become prior-year sales, and the year-to-date figure is set
        // to 0.
        assertEquals(900.0, c.getDouble("priorYearSales").doubleValue(), 0.001);
        assertEquals(0.0, c.getDouble("yearToDateSales").doubleValue(), 0.001);
        assertEquals("Y", c.getString("endOfPeriodType"));
    }
}
