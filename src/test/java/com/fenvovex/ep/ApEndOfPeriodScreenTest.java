/*
 * Creates a vendor with nonzero year-to-date figures directly through the delegator, posts the A/P
 * year-end close to the end-of-period screen, and reads the vendor back to check that both its
 * billed amount and its voucher count were zeroed.
 */
package com.fenvovex.ep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * ap/apendofperiod.jsp (ap9090): the year-end close zeroes a vendor's year-to-date billed amount
 * and voucher count.
 */
public class ApEndOfPeriodScreenTest {

    @Test
    public void yearEndClearsVendorYearToDate() throws Exception {
        // The figures 1234.5 and 4 are nonzero, so zeros read back afterwards can only come from
        // the close.
        TestSupport.delegator().create("Vendor", UtilMisc.toMap("vendorCode", "EPV1", "name", "Year End Vendor",
                "yearToDateBilled", Double.valueOf(1234.5), "yearToDateVouchers", Long.valueOf(4)));
        TestSupport.Browser b = TestSupport.browser();
        // The form names no vendor, so the page text and EPV1's reread row are the only things the
        // test checks.
        String page = b.post("/ap/apendofperiod.jsp", "action=update");
        assertTrue(page, page.contains("Year-to-date figures cleared for"));
        GenericValue v = TestSupport.delegator().findByPrimaryKey("Vendor", UtilMisc.toMap("vendorCode", "EPV1"));
        // The billed amount is a double compared within 0.001; the voucher count is a long
        // compared exactly.
        assertEquals(0.0, v.getDouble("yearToDateBilled").doubleValue(), 0.001);
        assertEquals(0L, v.getLong("yearToDateVouchers").longValue());
    }
}
