/*
 * Drives voucher entry in one browser session per case: choose a vendor, add or change
 * distribution lines, save, then post a batch. Posting turns each saved voucher of the batch into
 * an open item and removes the voucher. Later cases follow posted vouchers into other pages: the
 * vendor's year-to-date figures and daily expense lines, a manual check in the check register, and
 * a one-time vendor's check through release and printing. The last case checks the refusals for a
 * blank division, an undistributed amount and an unknown vendor.
 */
package com.fenvovex.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/**
 * ap/voucherentry.jsp: a voucher entered with its distribution lines, saved, listed and posted
 * to the open items with the post register report; an undistributed voucher is refused.
 */
public class VoucherEntryTest {

    /**
     * Set once in setUp and used to read back what the pages saved and posted.
     */
    private static GenericDelegator delegator;

    @BeforeClass
    public static void setUp() throws Exception {
        // TestSupport.webapp runs once for the class, before the delegator is fetched.
        TestSupport.webapp();
        delegator = TestSupport.delegator();
    }

    static void vendor(String code) throws Exception {
        ApTestData.vendor(code);
    }

    /**
     * Builds the save request with fixed invoice and due dates, zero discount, division 01 and
     * liability 2000, plus the given invoice code, amount and batch. Callers append checkNumber
     * and bankCode, or blank the division with replace.
     */
    static String voucherForm(String invoice, String amount, String batch) {
        return "action=save&invoiceCode=" + invoice + "&invoiceDate=2026-11-02&dueDate=2026-12-02&invoiceAmount="
                + amount + "&discountAmount=0&divisionCode=01&liabilityCode=2000&batchCode=" + batch
                + "&description=Test";
    }

    @Test
    public void voucherIsEnteredSavedAndPosted() throws Exception {
        vendor("VE1");
        TestSupport.Browser b = TestSupport.browser();
        b.get("/ap/voucherentry.jsp?action=new");
        String page = b.post("/ap/voucherentry.jsp", "action=vendor&vendorCode=VE1");
        assertTrue(page, page.contains("VE1 - Vendor VE1"));
        // Lines of 60 and 50 make 110, over the 100 invoice, until the update below.
        b.post("/ap/voucherentry.jsp", "action=addDist&glAccountNumber=5000&distAmount=60");
        b.post("/ap/voucherentry.jsp", "action=addDist&glAccountNumber=5100&distAmount=50");
        // index counts from zero, so 1 is the second line. It becomes 40, making the total 60 + 40
        // = 100.
        page = b.post("/ap/voucherentry.jsp", "action=updateDist&index=1&glAccountNumber=5100&distAmount=40");
        assertTrue(page, page.contains("<span id=\"totalDist\">100.0</span>"));
        page = b.post("/ap/voucherentry.jsp", voucherForm("VEINV1", "100", "VEB1"));
        // Only the tail of the message is matched; the voucher code is read back from the store
        // below.
        assertTrue(page, page.contains(" saved."));
        List saved = delegator.findByAnd("ApVoucher", UtilMisc.toMap("invoiceCode", "VEINV1"));
        assertEquals(1, saved.size());
        String voucherCode = ((GenericValue) saved.get(0)).getString("voucherCode");
        assertEquals(2, delegator.findByAnd("ApVoucherDist", UtilMisc.toMap("voucherCode", voucherCode)).size());

        page = b.get("/ap/voucherentry.jsp?action=list");
        assertTrue(page, page.contains("VEINV1"));

        // Posting takes the vouchers of apBatchCode, here only VEB1's.
        page = b.post("/ap/voucherentry.jsp", "action=post&apBatchCode=VEB1&fiscalYear=2026&period=11&reportDate=2026-11-30");
        assertTrue(page, page.contains("1 vouchers posted, 0 not posted."));
        assertTrue(page, page.contains("VEINV1"));
        List open = delegator.findByAnd("ApOpenItem", UtilMisc.toMap("voucherCode", voucherCode));
        assertEquals(1, open.size());
        // The open item's balance is the full invoice amount, 100.
        assertEquals(100.0, ((GenericValue) open.get(0)).getDouble("invoiceBalance").doubleValue(), 0.001);
        // After posting, no voucher row with that code is left.
        assertEquals(0, delegator.findByAnd("ApVoucher", UtilMisc.toMap("voucherCode", voucherCode)).size());
        String pdf = b.get("/rpt/voucherEntry.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }

    @Test
    public void vouchersOfAVendorMadeOnTheVendorScreenArePosted() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        b.post("/ap/autoexpensemaint.jsp", "action=new");
        // The auto expense code splits between accounts 6100 and 6200 at rates 60 and 40.
        b.post("/ap/autoexpensemaint.jsp", "action=save&autoExpenseCode=VE3&description=Rent&glCode1=6100&distributionRate1=60&glCode2=6200&distributionRate2=40");
        b.post("/fm/vendor.jsp", "action=new");
        // The vendor carries that auto expense code and historyFlag Y.
        assertTrue(b.post("/fm/vendor.jsp", "action=save&vendorCode=VE3&name=Paper+Co&historyFlag=Y&autoExpenseCode=VE3").contains("VE3 added."));
        b.get("/ap/voucherentry.jsp?action=new");
        b.post("/ap/voucherentry.jsp", "action=vendor&vendorCode=VE3");
        // no lines entered: the vendor's auto expense code gives 300 and 200
        assertTrue(b.post("/ap/voucherentry.jsp", voucherForm("VEINV3", "500", "VEB3")).contains(" saved."));
        b.post("/ap/voucherentry.jsp", "action=vendor&vendorCode=VE3");
        // Lines of 700.50 + 299.50 + 200 make 1200, the invoice amount, so this voucher keeps its
        // own lines.
        b.post("/ap/voucherentry.jsp", "action=addDist&glAccountNumber=6100&distAmount=700.50");
        b.post("/ap/voucherentry.jsp", "action=addDist&glAccountNumber=6200&distAmount=299.50");
        b.post("/ap/voucherentry.jsp", "action=addDist&glAccountNumber=6300&distAmount=200");
        assertTrue(b.post("/ap/voucherentry.jsp", voucherForm("VEINV4", "1200", "VEB3")).contains(" saved."));
        // Both vouchers were saved under batch VEB3, so one post takes both.
        String page = b.post("/ap/voucherentry.jsp", "action=post&apBatchCode=VEB3&fiscalYear=2026&period=11&reportDate=2026-11-30");
        assertTrue(page, page.contains("2 vouchers posted, 0 not posted."));
        assertEquals(2, delegator.findByAnd("ApOpenItem", UtilMisc.toMap("vendorCode", "VE3")).size());
        GenericValue vendor = delegator.findByPrimaryKey("Vendor", UtilMisc.toMap("vendorCode", "VE3"));
        // 500 + 1200 = 1700 billed over 2 vouchers.
        assertEquals(1700.0, vendor.getDouble("yearToDateBilled").doubleValue(), 0.001);
        assertEquals(2L, vendor.getLong("yearToDateVouchers").longValue());
        // The vendor's history row carries the same 1700.
        assertEquals(1700.0, delegator.findByPrimaryKey("VendorHistory", UtilMisc.toMap("vendorCode", "VE3")).getDouble("ytdBilled").doubleValue(), 0.001);
        List dist = delegator.findByAnd("DailyExpDist", UtilMisc.toMap("vendorCode", "VE3", "glNumber", "6200"));
        // There is one 6200 line per voucher, 200 from the auto split and 299.50 entered. They are
        // summed to 499.5 because their order is not fixed.
        assertEquals(2, dist.size());
        assertEquals(499.5, ((GenericValue) dist.get(0)).getDouble("invoiceAmount").doubleValue()
                + ((GenericValue) dist.get(1)).getDouble("invoiceAmount").doubleValue(), 0.001);
    }

    @Test
    public void aVoucherWithACheckNumberIsPaidByAManualCheck() throws Exception {
        vendor("VE5");
        // Creates the bank only if no row with that code exists yet.
        TestSupport.createIfMissing("Bank", "bankCode", "VEK", "name", "Voucher Bank", "activeFlag", "Y");
        TestSupport.Browser b = TestSupport.browser();
        b.get("/ap/voucherentry.jsp?action=new");
        b.post("/ap/voucherentry.jsp", "action=vendor&vendorCode=VE5");
        b.post("/ap/voucherentry.jsp", "action=addDist&glAccountNumber=5000&distAmount=250");
        // checkNumber and bankCode on the voucher record it as paid by that check.
        assertTrue(b.post("/ap/voucherentry.jsp", voucherForm("VEINV5", "250", "VEB5") + "&checkNumber=007001&bankCode=VEK").contains(" saved."));
        b.post("/ap/voucherentry.jsp", "action=post&apBatchCode=VEB5&fiscalYear=2026&period=11&reportDate=2026-11-30");
        String page = b.post("/ap/checkregister.jsp", "action=run&bankCodeFrom=VEK&bankCodeTo=VEK&reportSelection=2&reportOption=D&reportDate=12/15/26");
        // the prepaid and manual checks only
        assertTrue(page, page.matches("(?s).*<td>VEK</td><td>007001</td><td>2026-12-02</td><td>VE5</td><td>Vendor VE5</td><td>\\d+</td><td>VEINV5</td>.*"));
    }

    @Test
    public void aOneTimeVendorsCheckIsPrintedToItsNameAndAddress() throws Exception {
        // The page treats code 9999999 as a one-time vendor, whose name and address are entered
        // with the voucher.
        vendor("9999999");
        TestSupport.createIfMissing("Bank", "bankCode", "VEO", "name", "One-time Bank", "activeFlag", "Y", "lastCheckNumber", "4000",
                "preNumberedChecks", "N", "checkPrintOrder", "A");
        TestSupport.Browser b = TestSupport.browser();
        b.get("/ap/voucherentry.jsp?action=new");
        // A blank vendorName is refused for the one-time vendor.
        String page = b.post("/ap/voucherentry.jsp", "action=vendor&vendorCode=9999999&vendorName=");
        assertTrue(page, page.contains("Enter the one-time vendor&#39;s name."));
        page = b.post("/ap/voucherentry.jsp", "action=vendor&vendorCode=9999999&vendorName=Jane+Roe&address1=12+Elm+Street&city=Dayton&state=OH&zip=45402");
        assertTrue(page, page.contains("9999999 - Jane Roe"));
        b.post("/ap/voucherentry.jsp", "action=addDist&glAccountNumber=5000&distAmount=80");
        assertTrue(b.post("/ap/voucherentry.jsp", voucherForm("VEINV6", "80", "VEB6")).contains(" saved."));
        b.post("/ap/voucherentry.jsp", "action=post&apBatchCode=VEB6&fiscalYear=2026&period=11&reportDate=2026-11-30");
        // Selection for division 01, the division voucherForm sets, runs before release, as in
        // PaymentReleaseTest.
        b.get("/ap/appaymentrelease.jsp?action=select&dueDateCutOff=12/15/26&divisionCode=01");
        b.post("/ap/appaymentrelease.jsp", "action=release&vendorCode=9999999&paymentDate=12/15/26&divisionCode=01");
        page = b.post("/ap/checkprint.jsp", "action=print&bankCode=VEO&startingCheck=4001&checkDate=12/15/26");
        // The check carries the name entered with the voucher.
        assertTrue(page, page.contains("<td>004001</td><td>9999999</td><td>Jane Roe</td>"));
        String text = b.get("/rpt/checkPrint.txt");
        // The text report prints the entered address, with city, state and zip on one line.
        assertTrue(text, text.contains("12 Elm Street") && text.contains("Dayton, OH 45402"));
    }

    @Test
    public void undistributedVoucherIsRefused() throws Exception {
        vendor("VE2");
        TestSupport.Browser b = TestSupport.browser();
        b.post("/ap/voucherentry.jsp", "action=vendor&vendorCode=VE2");
        b.post("/ap/voucherentry.jsp", "action=addDist&glAccountNumber=5000&distAmount=30");
        // A blank division is refused before the distribution is checked.
        String page = b.post("/ap/voucherentry.jsp", voucherForm("VEINV2", "100", "VEB2").replace("divisionCode=01", "divisionCode="));
        assertTrue(page, page.contains("Enter the division."));
        page = b.post("/ap/voucherentry.jsp", voucherForm("VEINV2", "100", "VEB2"));
        // The undistributed amount is the 100 invoice less the 30 distributed.
        assertTrue(page, page.contains("Undistributed amount: 70.0"));
        // Nothing is saved while part of the amount is undistributed.
        assertEquals(0, delegator.findByAnd("ApVoucher", UtilMisc.toMap("invoiceCode", "VEINV2")).size());

        page = b.post("/ap/voucherentry.jsp", "action=vendor&vendorCode=NOSUCH");
        assertTrue(page, page.contains("Vendor NOSUCH not found."));
    }
}
