/*
 * Tests A/P vouchers run through the saveVoucher and postVoucher services with the dispatcher,
 * then reads the entities that posting writes or removes. saveVoucher builds one distribution line
 * per amount and a voucher whose invoice amount is their sum. One test follows a successful post
 * into expense distribution, open items, vendor history and the open voucher inquiry's grouped
 * totals. The other gives the vendor a null year-to-date voucher count so the post fails, then
 * checks that its writes are rolled back.
 */
package com.fenvovex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.service.GenericDispatcher;
import org.ofbiz.service.ServiceUtil;

import com.fenvovex.TestSupport;
import com.fenvovex.page.ap.ApOpenVoucherInquiryPage;
import com.fenvovex.rules.VendorValue;

/**
 * A/P vouchers saved by saveVoucher and posted by postVoucher, as ap/voucherentry.jsp runs them,
 * and the open voucher inquiry's grouped totals over what was posted.
 */
public class ApVoucherServicesTest {

    /**
     * Shared by all tests and set once in setUp before any test runs.
     */
    private static GenericDelegator delegator;
    private static GenericDispatcher dispatcher;

    @BeforeClass
    public static void setUp() throws Exception {
        dispatcher = TestSupport.dispatcher();
        delegator = TestSupport.delegator();
    }

    /**
     * ytdVouchers may be null; the rollback test relies on that to make posting fail. The cast on
     * return assumes the delegator hands back a VendorValue for the Vendor entity.
     */
    private static VendorValue vendor(String code, Double ytdVouchers) throws Exception {
        Map m = UtilMisc.toMap("vendorCode", code, "name", "Vendor " + code, "historyFlag", "Y",
                "yearToDateBilled", new Double(0));
        m.put("yearToDateVouchers", ytdVouchers);
        return (VendorValue) delegator.create("Vendor", m);
    }

    /** Saves a new voucher with one distribution line per amount, through the saveVoucher service. */
    private static GenericValue saveVoucher(String vendorCode, String invoiceCode, double[] lines) throws Exception {
        // The invoice amount is the sum of the lines, so {60, 40} gives 100 and the voucher
        // balances with its distributions.
        double total = 0;
        List distList = new ArrayList();
        for (int i = 0; i < lines.length; i++) {
            total += lines[i];
            // Line numbers start at 1, and every line goes to account 5000 in batch B1.
            distList.add(delegator.makeValue("ApVoucherDist", UtilMisc.toMap("lineNumber", new Long(i + 1),
                    "batchCode", "B1", "distAmount", new Double(lines[i]), "glAccountNumber", "5000")));
        }
        Map voucher = new HashMap();
        voucher.put("vendorCode", vendorCode);
        voucher.put("invoiceCode", invoiceCode);
        voucher.put("invoiceDate", Date.valueOf("2026-11-02"));
        voucher.put("dueDate", Date.valueOf("2026-12-02"));
        voucher.put("invoiceAmount", new Double(total));
        voucher.put("discountAmount", new Double(0));
        voucher.put("divisionCode", "01");
        voucher.put("liabilityCode", "2000");
        voucher.put("batchCode", "B1");
        voucher.put("description", "Invoice " + invoiceCode);
        // newEntry TRUE saves the voucher as a new one. The returned voucher carries the
        // voucherCode that the later lookups and the post use.
        Map result = dispatcher.runSync("saveVoucher", UtilMisc.toMap("voucher", voucher, "distList", distList,
                "newEntry", Boolean.TRUE));
        assertTrue(String.valueOf(result), ServiceUtil.isSuccess(result));
        return (GenericValue) result.get("voucher");
    }

    private static Map postVoucher(GenericValue voucher) throws Exception {
        // Fiscal year 2026, period 11, matches the November invoice date set in saveVoucher.
        return dispatcher.runSync("postVoucher", UtilMisc.toMap("voucher", voucher, "fiscalYear", "2026",
                "accountingPeriod", "11"));
    }

    @Test
    public void postedVouchersBecomeOpenItemsAndHistory() throws Exception {
        vendor("VS1", new Double(0));
        GenericValue first = saveVoucher("VS1", "INV-1", new double[] {60, 40});
        GenericValue second = saveVoucher("VS1", "INV-2", new double[] {50});
        assertEquals(2, delegator.findByAnd("ApVoucherDist", UtilMisc.toMap("voucherCode", first.getString("voucherCode"))).size());

        assertTrue(ServiceUtil.isSuccess(postVoucher(first)));
        assertTrue(ServiceUtil.isSuccess(postVoucher(second)));

        // two lines on one account add into one expense distribution row
        List exp = delegator.findByAnd("DailyExpDist", UtilMisc.toMap("voucherCode", first.getString("voucherCode")));
        assertEquals(1, exp.size());
        // The 60 and 40 lines both go to account 5000, so they add into one row of 100.
        assertEquals(100.0, ((GenericValue) exp.get(0)).getDouble("invoiceAmount").doubleValue(), 0.001);
        List open = delegator.findByAnd("ApOpenItem", UtilMisc.toMap("voucherCode", first.getString("voucherCode")));
        assertEquals(1, open.size());
        assertEquals("0", ((GenericValue) open.get(0)).getString("openItemType"));
        assertEquals(100.0, ((GenericValue) open.get(0)).getDouble("invoiceBalance").doubleValue(), 0.001);
        GenericValue history = delegator.findByPrimaryKey("VendorHistory", UtilMisc.toMap("vendorCode", "VS1"));
        // 100 + 50 from both vouchers give 150 billed, and the count goes from 0 to 2.
        assertEquals(150.0, history.getDouble("ytdBilled").doubleValue(), 0.001);
        assertEquals(2L, history.getLong("ytdVouchers").longValue());
        // The vendor is read again after posting so that its yearToDateBilled and the inquiry
        // below see the posted values.
        VendorValue vendor = (VendorValue) delegator.findByPrimaryKey("Vendor", UtilMisc.toMap("vendorCode", "VS1"));
        assertEquals(150.0, vendor.getDouble("yearToDateBilled").doubleValue(), 0.001);
        // the posted voucher and its lines are gone
        assertNull(delegator.findByPrimaryKey("ApVoucher", UtilMisc.toMap("voucherCode", first.getString("voucherCode"))));
        assertEquals(0, delegator.findByAnd("ApVoucherDist", UtilMisc.toMap("voucherCode", first.getString("voucherCode"))).size());

        // the open voucher inquiry counts and sums them in one grouped query
        ApOpenVoucherInquiryPage inquiry = new ApOpenVoucherInquiryPage();
        // The inquiry needs both its delegator and its vendor set before getTotalOpenItem is
        // called.
        inquiry.setDelegator(delegator);
        inquiry.setVendor(vendor);
        Map totals = inquiry.getTotalOpenItem();
        // The count comes back as a Long and the sum as a Double, from the two open items of 100
        // and 50.
        assertEquals(new Long(2), totals.get("count"));
        assertEquals(150.0, ((Double) totals.get("sum")).doubleValue(), 0.001);
    }

    @Test
    public void failedPostRollsBackItsWrites() throws Exception {
        // a vendor without a year-to-date voucher count makes the post fail after its first writes
        vendor("VP2", null);
        GenericValue voucher = saveVoucher("VP2", "INV-3", new double[] {25});
        String code = voucher.getString("voucherCode");

        Map result = postVoucher(voucher);
        // The service reports failure through the response message, not through an exception.
        assertEquals(ServiceUtil.RESPOND_ERROR, result.get(ServiceUtil.RESPONSE_MESSAGE));
        // No expense row or open item survives the failed post, and the unposted voucher and its
        // single line are still present.
        assertEquals(0, delegator.findByAnd("DailyExpDist", UtilMisc.toMap("voucherCode", code)).size());
        assertEquals(0, delegator.findByAnd("ApOpenItem", UtilMisc.toMap("voucherCode", code)).size());
        assertNotNull(delegator.findByPrimaryKey("ApVoucher", UtilMisc.toMap("voucherCode", code)));
        assertEquals(1, delegator.findByAnd("ApVoucherDist", UtilMisc.toMap("voucherCode", code)).size());
    }
}
