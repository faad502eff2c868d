/*
 * Sets the A/R fiscal year and period on CompanyInfo record 1 through the screen and checks the
 * stored text, then posts period 14 and checks that it is refused and the stored period is
 * unchanged. Because record 1 is shared, the two fields are read before any post and written back
 * in the finally block, whether or not an assertion fails.
 */
package com.fenvovex.ep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * ep/yearperiodupdate.jsp (ar9020): the A/R fiscal year and period of company record 1 set from
 * the screen; a period out of range is refused.
 */
public class YearPeriodUpdateScreenTest {

    private static final String URL = "/ep/yearperiodupdate.jsp";

    private static GenericValue company() throws Exception {
        return TestSupport.delegator().findByPrimaryKey("CompanyInfo", UtilMisc.toMap("recnum", Long.valueOf(1)));
    }

    @Test
    public void arYearAndPeriodSet() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // This snapshot is taken before the first post so the finally block can restore the two
        // fields.
        GenericValue before = company();
        try {
            String page = b.post(URL, "action=update&fiscalYear=2031&accountingPeriod=5");
            assertTrue(page, page.contains("A/R year and period set to 2031/5."));
            GenericValue after = company();
            // Both fields are trimmed before comparing, and period 5 is stored with a leading zero
            // as "05".
            assertEquals("2031", after.getString("arFiscalYear").trim());
            assertEquals("05", after.getString("arAccountingPeriod").trim());

            // The period 14 is outside 1 to 13, so the screen refuses it and the stored period
            // stays "05".
            page = b.post(URL, "action=update&fiscalYear=2031&accountingPeriod=14");
            assertTrue(page, page.contains("The period must be 1 to 13."));
            assertEquals("05", company().getString("arAccountingPeriod").trim());
        } finally {
            // The row is read fresh and only the two fields are reset from the snapshot before
            // storing.
            GenericValue c = company();
            c.set("arFiscalYear", before.get("arFiscalYear"));
            c.set("arAccountingPeriod", before.get("arAccountingPeriod"));
            c.store();
        }
    }
}
