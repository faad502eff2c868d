/*
 * Seeds two vendors and their payment history, runs the 1099 listing for one year with a minimum
 * of 600, and checks both the HTML table and the PDF that the same browser session fetches next.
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

/** ap/ap1099print.jsp: the vendors paid at least the minimum in the year, with the 1099 PDF. */
public class Ap1099PrintTest {

    /**
     * Each payment is one ApHistory row whose voucher code joins vendor and date, so rows for one
     * vendor stay distinct; the date given is stored as the due date, and the check amount is the
     * only amount set.
     */
    static void paid(String vendor, String checkDate, double amount) throws Exception {
        Map m = UtilMisc.toMap("vendorCode", vendor, "voucherCode", vendor + checkDate, "partialPaidFlag", "I",
                "dueDate", Date.valueOf(checkDate), "bankCode", "01", "checkNumber", "1");
        m.put("checkAmount", new Double(amount));
        TestSupport.delegator().create("ApHistory", m);
    }

    @Test
    public void vendorsPaidTheMinimumAreListed() throws Exception {
        TestSupport.delegator().create("Vendor", UtilMisc.toMap("vendorCode", "NT1", "name", "Ten99 One", "state", "TX", "zip", "75001"));
        TestSupport.delegator().create("Vendor", UtilMisc.toMap("vendorCode", "NT2", "name", "Ten99 Two", "state", "OK", "zip", "73001"));
        paid("NT1", "2025-03-01", 400);
        paid("NT1", "2025-11-30", 250);
        paid("NT1", "2026-01-02", 1000);
        paid("NT2", "2025-05-01", 599);
        TestSupport.Browser b = TestSupport.browser();
        // Only the requested year counts: NT1 gets 400 + 250 = 650, reaching 600, while its 1000
        // paid the next year is left out; NT2 totals 599, one short, so it must not appear.
        String page = b.get("/ap/ap1099print.jsp?run=Y&year=2025&startVendor=NT1&endVendor=NT9&minimumAmount=600&sortOption=1");
        assertTrue(page, page.contains("<td>NT1</td><td>Ten99 One</td><td></td><td></td><td>TX</td><td>75001</td><td>650.0</td>"));
        assertFalse(page, page.contains("NT2"));
        String pdf = b.get("/rpt/apPrint.pdf");
        assertEquals(200, b.status);
        assertTrue(pdf.startsWith("%PDF"));
    }
}
