/*
 * Open items for two vendors in division PR are made once in setUp and shared by both cases.
 * Selection lists the vendors with items due by the cut-off, optionally only those of a given
 * priority. Release moves one vendor's due items from type 0 to 1 and shows the discounted net,
 * and reset puts them back to 0. Hold keeps a voucher out of selection until unhold. The release
 * case also checks the PDF and CSV reports.
 */
package com.fenvovex.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** ap/appaymentrelease.jsp: due open items grouped by vendor, released, held, and the pre-check list. */
public class PaymentReleaseTest {

    @BeforeClass
    public static void setUp() throws Exception {
        ApTestData.vendor("PR1");
        ApTestData.vendor("PR2");
        // PR1's item has a 2.00 discount whose date lies after the payment date used at release.
        GenericValue discounted = ApTestData.openItem("PR1", "PRV1", "PRINV1", "2026-10-01", "2026-11-01", 100.0, "PR");
        discounted.set("discountAmount", new Double(2));
        discounted.set("discountBalance", new Double(2));
        discounted.set("discountDate", Date.valueOf("2026-12-31"));
        discounted.store();
        // This item is due after the cut-off, so it never enters the selection.
        ApTestData.openItem("PR1", "PRV2", "PRINV2", "2026-12-01", "2027-02-01", 70.0, "PR");
        ApTestData.openItem("PR2", "PRV3", "PRINV3", "2026-10-05", "2026-11-05", 50.0, "PR");
        ApTestData.openItem("PR2", "PRV4", "PRINV4", "2026-10-06", "2026-11-06", 30.0, "PR");
    }

    /**
     * Reads openItemType of the first open item with the voucher code: 0 while open, 1 once
     * released.
     */
    private static String type(String voucherCode) throws Exception {
        return ((GenericValue) TestSupport.delegator().findByAnd("ApOpenItem",
                UtilMisc.toMap("voucherCode", voucherCode)).get(0)).getString("openItemType");
    }

    @Test
    public void dueItemsAreSelectedByVendorAndReleased() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get("/ap/appaymentrelease.jsp?action=select&dueDateCutOff=12/15/26&divisionCode=PR");
        // PRV2 is due after the cut-off
        assertTrue(page, page.contains("<td>PR1</td><td>Vendor PR1</td><td>1</td><td>100.0</td>"));
        // PR2's two items make 50 + 30 = 80.
        assertTrue(page, page.contains("<td>PR2</td><td>Vendor PR2</td><td>2</td><td>80.0</td>"));
        String pdf = b.get("/rpt/paymentRelease.pdf");
        assertEquals(200, b.status);
        // only the vendors of the priority given
        GenericValue pr2 = TestSupport.delegator().findByPrimaryKey("Vendor", UtilMisc.toMap("vendorCode", "PR2"));
        // PR2 gets priority 1 and PR1 keeps its own level. Filtering on 1 therefore lists only
        // PR2, and filtering on 7 does not list PR2.
        pr2.set("priorityLevel", "1");
        pr2.store();
        String byPriority = b.get("/ap/appaymentrelease.jsp?action=select&dueDateCutOff=12/15/26&divisionCode=PR&vendorPriority=1");
        assertTrue(byPriority, byPriority.contains("<td>PR2</td>") && !byPriority.contains("<td>PR1</td>"));
        page = b.get("/ap/appaymentrelease.jsp?action=select&dueDateCutOff=12/15/26&divisionCode=PR&vendorPriority=7");
        assertFalse(page, page.contains("<td>PR2</td>"));
        b.get("/ap/appaymentrelease.jsp?action=select&dueDateCutOff=12/15/26&divisionCode=PR");
        assertTrue(pdf.startsWith("%PDF"));

        // Release names one vendor, so only PR1's due item PRV1 changes type, and PR2's items stay
        // at 0.
        page = b.post("/ap/appaymentrelease.jsp", "action=release&vendorCode=PR1&paymentDate=12/15/26&divisionCode=PR");
        assertTrue(page, page.contains("1 items released for payment."));
        assertEquals("1", type("PRV1"));
        assertEquals("0", type("PRV3"));
        // paid before the discount date: 100.00 less the 2.00 discount
        assertTrue(page, page.matches("(?s).*<td>PRV1</td>.*<td>2.0</td><td>98.0</td>.*"));
        assertFalse(page, page.contains("PRV3"));
        pdf = b.get("/rpt/paymentRelease.pdf");
        assertTrue(pdf.startsWith("%PDF"));

        page = b.get("/ap/appaymentrelease.jsp?action=reset");
        // Reset returns PRV1 from type 1 to 0.
        assertEquals("0", type("PRV1"));
        // the reset report lists the vouchers reset
        assertTrue(page, page.contains("<td>PR1</td><td>Vendor PR1</td><td>PRV1</td>"));
        // Each CSV row begins with vendor, name, voucher and invoice.
        assertTrue(b.get("/rpt/paymentRelease.csv").contains("PR1,Vendor PR1,PRV1,PRINV1,"));
    }

    @Test
    public void aHeldVoucherIsLeftOutOfTheSelection() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // Hold works only on an open item. Once held, PRV4 is no longer open, which the second
        // hold reports.
        String page = b.post("/ap/appaymentrelease.jsp", "action=hold&voucherCode=PRV4");
        assertTrue(page, page.contains("Voucher PRV4 held."));
        page = b.get("/ap/appaymentrelease.jsp?action=select&dueDateCutOff=12/15/26&divisionCode=PR");
        // With PRV4 held, PR2 shows a single item of 50.
        assertTrue(page, page.contains("<td>PR2</td><td>Vendor PR2</td><td>1</td><td>50.0</td>"));
        page = b.post("/ap/appaymentrelease.jsp", "action=hold&voucherCode=PRV4");
        assertTrue(page, page.contains("Voucher PRV4 is not open."));
        // Unhold puts PRV4 back to type 0, so selection sees it again.
        page = b.post("/ap/appaymentrelease.jsp", "action=unhold&voucherCode=PRV4");
        assertEquals("0", type("PRV4"));
    }
}
