/*
 * Creates three vendors whose year-to-date billing and voucher counts are set directly. It checks
 * each vendor's share of the total billing and its average per voucher, and that a zero-billed
 * vendor is left out when includeZero is N.
 */
package com.fenvovex.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** ap/vendoranalysis.jsp: each vendor's share of the year-to-date billing and average voucher. */
public class VendorAnalysisTest {

    /**
     * Writes the two year-to-date figures the analysis reads, without creating any vouchers.
     */
    private static void vendor(String code, double billed, long vouchers) throws Exception {
        Map m = UtilMisc.toMap("vendorCode", code, "name", "Vendor " + code, "yearToDateBilled", new Double(billed));
        m.put("yearToDateVouchers", new Long(vouchers));
        TestSupport.delegator().create("Vendor", m);
    }

    @Test
    public void vendorsShowTheirShareOfTheBilling() throws Exception {
        vendor("VA1", 300, 3);
        vendor("VA2", 100, 4);
        vendor("VA3", 0, 0);
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get("/ap/vendoranalysis.jsp?run=Y&startVendor=VA1&endVendor=VA9&sortOption=1&includeZero=N");
        assertTrue(page, page.contains("<span id=\"billedTotal\">400.0</span>"));
        // VA1's share is 300 / 400 = 75.0 percent and its average 300 / 3 = 100.0; VA2 has 100 /
        // 400 = 25.0 and 100 / 4 = 25.0.
        assertTrue(page, page.contains("<td>VA1</td><td>Vendor VA1</td><td>300.0</td><td>75.0</td><td>3</td><td>100.0</td>"));
        assertTrue(page, page.contains("<td>VA2</td><td>Vendor VA2</td><td>100.0</td><td>25.0</td><td>4</td><td>25.0</td>"));
        assertFalse(page, page.contains("VA3"));
        String pdf = b.get("/rpt/vendorAnalysis.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }
}
