/*
 * Seeds two open-item rows for vendor EPDV1 that share the due date 2030-01-10, then posts
 * due-date updates to the screen for each and reads the stored dueDate back. The voucher with
 * openItemType "0" is listed as open and changed. The one with type "3" gets the "is paid" answer
 * and keeps its date. The openItem and item helpers both key on EPDV1, so item finds exactly the
 * row that openItem wrote.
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
 * ap/changeduedate.jsp (ap1038): the due date of an open voucher's invoice line is changed; a
 * paid voucher keeps its due date.
 */
public class ChangeDueDateScreenTest {

    private static final String URL = "/ap/changeduedate.jsp";

    /**
     * Each row is an invoice line (flag "I") with amount and balance 80, and its invoice code is
     * "INV" plus the voucher, e.g. INVEPD01.
     */
    private static void openItem(String voucher, String type) throws Exception {
        TestSupport.delegator().create("ApOpenItem", UtilMisc.toMap("vendorCode", "EPDV1", "voucherCode", voucher,
                "invoiceCode", "INV" + voucher, "invoicePartialFlag", "I", "openItemType", type,
                "invoiceAmount", Double.valueOf(80), "invoiceBalance", Double.valueOf(80),
                "dueDate", java.sql.Date.valueOf("2030-01-10")));
    }

    private static GenericValue item(String voucher) throws Exception {
        List l = TestSupport.delegator().findByAnd("ApOpenItem", UtilMisc.toMap("vendorCode", "EPDV1", "voucherCode", voucher));
        // Asserting a single match means a duplicate row for the same vendor and voucher fails the
        // test rather than reading an arbitrary one.
        assertEquals(1, l.size());
        return (GenericValue) l.get(0);
    }

    @Test
    public void dueDateOfOpenVoucherChanged() throws Exception {
        openItem("EPD01", "0");
        openItem("EPD02", "3");
        TestSupport.Browser b = TestSupport.browser();
        String page = b.post(URL, "action=find&vendorCode=EPDV1&voucherCode=EPD01");
        // The find lists the open voucher with the type text OPN next to its invoice code
        // INVEPD01.
        assertTrue(page, page.contains("<td>OPN</td><td>INVEPD01</td>"));
        // The date is entered as MM/DD/YYYY; 02/20/2030 is read back as 2030-02-20.
        page = b.post(URL, "action=update&vendorCode=EPDV1&voucherCode=EPD01&dueDate=02/20/2030");
        assertTrue(page, page.contains("Due date changed."));
        assertEquals("2030-02-20", item("EPD01").getDate("dueDate").toString());

        // No find comes before this update; the vendor and voucher in the form alone select the
        // paid row.
        page = b.post(URL, "action=update&vendorCode=EPDV1&voucherCode=EPD02&dueDate=02/20/2030");
        assertTrue(page, page.contains("is paid"));
        assertEquals("2030-01-10", item("EPD02").getDate("dueDate").toString());
    }
}
