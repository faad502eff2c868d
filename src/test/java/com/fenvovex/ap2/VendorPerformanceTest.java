/*
 * Seeds expense history for a vendor, then asks the performance page to compare two periods, each
 * against the same months a year earlier. The first test goes by invoice date, the second by the
 * fiscal year and period fields. Every request names each period's from and to year and month, for
 * both the current and the prior year.
 */
package com.fenvovex.ap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** ap/vendorperformance.jsp: a vendor's billing in a period against the same period a year before. */
public class VendorPerformanceTest {

    private static void billed(String vendor, String voucher, String date, double amount) throws Exception {
        Map m = UtilMisc.toMap("vendorCode", vendor, "voucherCode", voucher, "invoiceDate", Date.valueOf(date));
        m.put("invoiceAmount", new Double(amount));
        TestSupport.delegator().create("ApExpenseHistory", m);
    }

    @Test
    public void periodsAreComparedWithTheYearBefore() throws Exception {
        TestSupport.delegator().create("Vendor", UtilMisc.toMap("vendorCode", "VP1", "name", "Performance Vendor"));
        // Only VPV1 and VPV2 fall in month 3 of 2026 and only VPV3 in month 3 of 2025; VPV4, in
        // month 5 of 2026, belongs to period two.
        billed("VP1", "VPV1", "2026-03-10", 100);
        billed("VP1", "VPV2", "2026-03-20", 50);
        billed("VP1", "VPV3", "2025-03-15", 100);
        billed("VP1", "VPV4", "2026-05-01", 70);
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get("/ap/vendorperformance.jsp?run=Y&startVendor=VP1&endVendor=VP1&sortOption=1"
                + "&period1FromYear1=2026&period1FromMonth1=3&period1ToYear1=2026&period1ToMonth1=3"
                + "&period1FromYear2=2025&period1FromMonth2=3&period1ToYear2=2025&period1ToMonth2=3"
                + "&period2FromYear1=2026&period2FromMonth1=4&period2ToYear1=2026&period2ToMonth1=6"
                + "&period2FromYear2=2025&period2FromMonth2=4&period2ToYear2=2025&period2ToMonth2=6");
        // Period one: 100 + 50 = 150 against 100, with the next cell starting with 50.
        assertTrue(page, page.contains("<td>VP1</td><td>Performance Vendor</td><td>150.0</td><td>100.0</td><td>50"));
        // Period two: 70 against nothing a year before; the cell after the two amounts reads 0.0
        // when the prior amount is zero.
        assertTrue(page, page.contains("<td>70.0</td><td>0.0</td><td>0.0</td>"));
        // Rows are one per vendor, so no voucher code appears and the count is one.
        assertTrue(page, page.contains("1 records."));
        assertFalse(page, page.contains("VPV"));
        String pdf = b.get("/rpt/vendorPerformance.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }

    @Test
    public void fiscalPeriodsUseTheFiscalFieldsNotTheInvoiceDate() throws Exception {
        TestSupport.delegator().create("Vendor", UtilMisc.toMap("vendorCode", "VPF", "name", "Fiscal Vendor"));
        // The invoice date lies in month 1, but the fiscal fields say period 3 of 2026.
        Map m = UtilMisc.toMap("vendorCode", "VPF", "voucherCode", "VPFV1", "invoiceDate", Date.valueOf("2026-01-05"),
                "fiscalYear", "2026", "fiscalPeriod", "3");
        m.put("invoiceAmount", new Double(80));
        TestSupport.delegator().create("ApExpenseHistory", m);
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get("/ap/vendorperformance.jsp?run=Y&startVendor=VPF&endVendor=VPF&sortOption=1&useFiscalPeriod=Y"
                + "&period1FromYear1=2026&period1FromMonth1=3&period1ToYear1=2026&period1ToMonth1=3"
                + "&period1FromYear2=2025&period1FromMonth2=3&period1ToYear2=2025&period1ToMonth2=3"
                + "&period2FromYear1=2026&period2FromMonth1=1&period2ToYear1=2026&period2ToMonth1=1"
                + "&period2FromYear2=2025&period2FromMonth2=1&period2ToYear2=2025&period2ToMonth2=1");
        // With useFiscalPeriod=Y, the 80 counts in period one (month 3), and period two (month 1)
        // stays empty, as the three zero cells closing the row show.
        assertTrue(page, page.contains("<td>VPF</td><td>Fiscal Vendor</td><td>80.0</td><td>0.0</td>"));
        assertTrue(page, page.contains("<td>0.0</td><td>0.0</td><td>0.0</td></tr>"));
    }
}
