/*
 * Creates customer PU100 through the tax and customer screens and gives it two fully paid
 * invoices, one paid before the purge date and one after. It then runs the purge. The earlier item
 * leaves ArOpenItem and gets one ArHistory row, while the later one stays open. The purge report
 * PDF is fetched, and a blank purge date is refused.
 */
package com.fenvovex.ar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Date;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Open item update and purge, ar/openitemupdatepurge.jsp (ar3060). */
public class OpenItemUpdatePurgeTest {

    /**
     * Each item is an 80.00 invoice with balance 0, settled by a P transaction of -80 on the given
     * date.
     */
    private static void paidItem(GenericDelegator d, String reference, String paid) throws Exception {
        Date day = Date.valueOf("2026-01-05");
        d.create("ArOpenItem", UtilMisc.toMap("customerCode", "PU100", "divisionCode", "01", "reference", reference,
                "accountType", "I", "transactionDate", day, "invoiceDate", day, "dueDate", day,
                "invoiceAmount", new Double(80), "balance", new Double(0), "numberOfTransactions", new Long(1)));
        d.create("ArTransaction", UtilMisc.toMap("customerCode", "PU100", "divisionCode", "01", "reference", reference,
                "transactionType", "P", "amount", new Double(-80), "transactionDate", Date.valueOf(paid),
                "transactionReferenceNumber", "CK" + reference));
    }

    @Test
    public void settledItemsPaidBeforeThePurgeDateMoveToHistory() throws Exception {
        TestSupport.webapp();
        GenericDelegator d = TestSupport.delegator();
        TestSupport.Browser b = TestSupport.browser();
        b.post("/fm/tax.jsp", "action=new");
        b.post("/fm/tax.jsp", "action=save&stateTaxCode=PU&countyTaxCode=&cityTaxCode=&authorityName=PURGE&rate=0");
        b.post("/fm/customer.jsp", "action=new");
        b.post("/fm/customer.jsp", "action=save&customerCode=PU100&name1=PURGE+CUSTOMER&status=A&stateTaxCode=PU&countyTaxCode=&cityTaxCode=");
        // PU1 is paid on 01/20/2026 and PU2 on 03/20/2026, on either side of the 02/28/2026 purge
        // date.
        paidItem(d, "PU1", "2026-01-20");
        paidItem(d, "PU2", "2026-03-20");

        String url = "/ar/openitemupdatepurge.jsp";
        b.get(url);
        String page = b.post(url, "action=purge&startCustomer=PU100&endCustomer=PU100&purgeDate=02/28/2026");
        // The purge page lists each purged item as division-reference, here 01-PU1, and counts one
        // open item.
        assertTrue(page, page.contains("01-PU1") && !page.contains("01-PU2"));
        assertTrue(page, page.contains("<span id=\"openItems\">1</span>"));
        assertNull(d.findByPrimaryKey("ArOpenItem", UtilMisc.toMap("customerCode", "PU100", "divisionCode", "01", "reference", "PU1")));
        assertNotNull(d.findByPrimaryKey("ArOpenItem", UtilMisc.toMap("customerCode", "PU100", "divisionCode", "01", "reference", "PU2")));
        assertEquals(1, d.findByAnd("ArHistory", UtilMisc.toMap("customerCode", "PU100", "invoiceCode", "PU1")).size());
        String pdf = b.get("/rpt/openItemPurge.pdf");
        assertTrue(pdf.length() > 300 ? pdf.substring(0, 300) : pdf, b.status == 200 && pdf.startsWith("%PDF"));

        // With the purge date blank, the request is refused; no end customer is sent either.
        page = b.post(url, "action=purge&startCustomer=PU100&purgeDate=");
        assertTrue(page, page.contains("Enter a purge date."));
    }
}
