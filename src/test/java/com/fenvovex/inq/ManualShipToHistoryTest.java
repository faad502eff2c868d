/*
 * Seeds a customer with two invoices, and only one of them gets a HistoryShipTo address row. It
 * then posts the manual ship-to history query and checks that the page lists that invoice with its
 * kept address. It also checks that a query with no criteria is refused.
 */
package com.fenvovex.inq;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;

/** Manual ship-to history, jsui/jsp/so/manualshiptohistory.jsp (sp5020): invoices with a manual ship-to and their kept address. */
public class ManualShipToHistoryTest {

    private static final String URL = "/jsui/jsp/so/manualshiptohistory.jsp";

    @Test
    public void manualShipToInvoicesOfACustomer() throws Exception {
        InqTestData.customer("HQS100", "SHIP-TO CUSTOMER");
        InqTestData.invoice("01", "HQS901", "HQS001", "HQS100", "2026-04-03", "MN**");
        InqTestData.invoice("01", "HQS902", "HQS002", "HQS100", "2026-04-04", "SM**");
        InqTestData.delegator().create("HistoryShipTo", UtilMisc.toMap("divisionCode", "01", "invoiceCode", "HQS901",
                "address1", "12 JOBSITE ROAD", "city", "SPRINGFIELD", "state", "IL", "zip", "62701"));

        TestSupport.Browser b = TestSupport.browser();
        // The customer code is posted in lowercase. HQS902 has a different ship-to code and no
        // kept address, so it must not appear.
        String page = b.post(URL, "action=query&customerCode=hqs100");
        assertTrue(page, page.contains("<td>HQS901</td>") && page.contains("<td>12 JOBSITE ROAD</td>")
                && page.contains("<td>SPRINGFIELD</td>"));
        assertFalse(page, page.contains("HQS902"));

        page = b.post(URL, "action=query");
        assertTrue(page, page.contains("Enter a customer, a division or an invoice."));
    }
}
