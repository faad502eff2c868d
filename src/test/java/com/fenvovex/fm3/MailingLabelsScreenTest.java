/*
 * Checks the mailing label screen from query to report: it ensures the mailingLabel report type
 * exists, stores two customers in different states, and queries the screen for one state. It then
 * fetches the PDF and HTML renderings through the same browser session.
 */
package com.fenvovex.fm3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;

/** Mailing labels (fm6044): the chosen customers as a label PDF. */
public class MailingLabelsScreenTest {

    @Test
    public void customerLabelsOfAStateAsPdf() throws Exception {
        // The helper creates the ReportType row only when none of this type exists, so repeated
        // runs keep one row.
        PriceReportScreenTest.reportType("mailingLabel");
        GenericDelegator d = TestSupport.delegator();
        d.create("Customer", UtilMisc.toMap("customerCode", "ML-CUST1", "name1", "Label One", "address1", "1 Main St", "city", "Boise", "state", "ZQ", "zip", "83701"));
        d.create("Customer", UtilMisc.toMap("customerCode", "ML-CUST2", "name1", "Label Two", "city", "Reno", "state", "ZR", "zip", "89501"));

        TestSupport.Browser b = TestSupport.browser();
        String page = b.post("/jsui/jsp/fm/mailinglabels.jsp", "action=query&mailingOption=1&state=ZQ");
        assertTrue(page, page.contains("<td>ML-CUST1</td><td>Label One</td>") && page.contains("1 records."));
        // ML-CUST2 exists but is in state ZR, so a state=ZQ query must leave it out.
        assertFalse(page, page.contains("ML-CUST2"));
        assertTrue(b.get("/rpt/mailingLabels.pdf").startsWith("%PDF"));
        String html = b.get("/rpt/mailingLabels.html");
        assertTrue(html, html.contains("Label One") && html.contains("Boise, ZQ 83701"));
    }
}
