/*
 * Records a manual check that pays part of one voucher. It checks the listing, the extra open item
 * and register row the check adds, and the PDF, then that an amount over the balance is refused. A
 * second case edits, changes and deletes an unposted partial payment. Each case makes its own
 * bank, vendor and voucher, so the two share no rows.
 */
package com.fenvovex.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** ap/manualpartial.jsp: a manual check paying part of a voucher, listed with its invoice; overpayment refused. */
public class ManualPartialTest {

    @Test
    public void aPartialPaymentIsRecordedAndListed() throws Exception {
        TestSupport.delegator().create("Bank", UtilMisc.toMap("bankCode", "MB1", "name", "Manual Bank", "activeFlag", "Y"));
        ApTestData.vendor("MP1");
        ApTestData.openItem("MP1", "MPV1", "MPINV1", "2026-11-01", "2026-12-01", 100.0, "MP");
        TestSupport.Browser b = TestSupport.browser();
        // 40 is paid with a 1 discount on a 100 voucher.
        String page = b.post("/ap/manualpartial.jsp", "action=pay&voucherCode=MPV1&bankCode=MB1&checkNumber=009001"
                + "&checkDate=12/10/26&paymentAmount=40&paymentDiscount=1");
        assertTrue(page, page.contains("Partial payment of 40.0 on voucher MPV1 recorded."));
        // The cells are vendor, voucher, invoice, original 100, check, check date, paid 40,
        // discount 1 and net 39, which is 40 - 1.
        assertTrue(page, page.contains("<td>MP1</td><td>MPV1</td><td>MPINV1</td><td>100.0</td><td>009001</td><td>2026-12-10</td><td>40.0</td><td>1.0</td><td>39.0</td>"));
        // The payment adds a second open item under the same voucher code, beside the original.
        assertEquals(2, TestSupport.delegator().findByAnd("ApOpenItem", UtilMisc.toMap("voucherCode", "MPV1")).size());
        GenericValue register = (GenericValue) TestSupport.delegator().findByAnd("CheckPrintRegister",
                UtilMisc.toMap("bankCode", "MB1", "checkNumber", "009001")).get(0);
        // M marks a manual check, unlike the type P that CheckPrintTest writes for a printed
        // check.
        assertEquals("M", register.getString("checkType"));
        String pdf = b.get("/rpt/manualPartial.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));

        // 150 exceeds the balance of 100, so it is refused and the message states the allowed
        // limits.
        page = b.post("/ap/manualpartial.jsp", "action=pay&voucherCode=MPV1&bankCode=MB1&checkNumber=009002"
                + "&checkDate=12/11/26&paymentAmount=150");
        assertTrue(page, page.contains("A partial payment must be more than 0 and less than the balance 100.0."));
    }

    @Test
    public void anUnpostedPartialPaymentIsChangedThenDeleted() throws Exception {
        TestSupport.delegator().create("Bank", UtilMisc.toMap("bankCode", "MB2", "name", "Manual Bank 2", "activeFlag", "Y"));
        ApTestData.vendor("MP2");
        ApTestData.openItem("MP2", "MPV2", "MPINV2", "2026-11-01", "2026-12-01", 300.0, "MP");
        TestSupport.Browser b = TestSupport.browser();
        b.post("/ap/manualpartial.jsp", "action=pay&voucherCode=MPV2&bankCode=MB2&checkNumber=009101&checkDate=12/10/26&paymentAmount=100");
        // edit finds the payment by its old check number and fills the form with its amount.
        String page = b.post("/ap/manualpartial.jsp", "action=edit&voucherCode=MPV2&oldCheckNumber=009101");
        assertTrue(page, page.contains("name=\"paymentAmount\" value=\"100.0\""));
        // change uses oldCheckNumber to find the payment, then replaces its check number, date and
        // amount.
        page = b.post("/ap/manualpartial.jsp", "action=change&oldCheckNumber=009101&voucherCode=MPV2&bankCode=MB2&checkNumber=009102"
                + "&checkDate=12/11/26&paymentAmount=120&paymentDiscount=0");
        assertTrue(page, page.contains("<td>MP2</td><td>MPV2</td><td>MPINV2</td><td>300.0</td><td>009102</td><td>2026-12-11</td><td>120.0</td>"));
        // There is still one register row for MB2: the old check's row is replaced, not kept
        // beside the new one.
        assertEquals(1, TestSupport.delegator().findByAnd("CheckPrintRegister", UtilMisc.toMap("bankCode", "MB2")).size());

        // Deleting removes the payment's open item and register row, leaving only the original
        // voucher item.
        page = b.post("/ap/manualpartial.jsp", "action=delete&oldCheckNumber=009102&voucherCode=MPV2");
        assertTrue(page, page.contains("Partial payment by check 009102 on voucher MPV2 deleted."));
        assertEquals(1, TestSupport.delegator().findByAnd("ApOpenItem", UtilMisc.toMap("voucherCode", "MPV2")).size());
        assertEquals(0, TestSupport.delegator().findByAnd("CheckPrintRegister", UtilMisc.toMap("bankCode", "MB2")).size());
    }
}
