/*
 * Checks the fax queue screen using reports made on the spot. start saves company row 1's
 * faxingMethod and sets it to M, and stop puts the saved value back after all tests. report makes
 * a ShipVia report and returns its info code, and fax finds the one FaxQueue row for that code.
 * Every test calls report itself, so each works on its own report. The tests cover queueing, hold
 * toggling between hold and pending, cancel, faxing by e-mail through a local SMTP listener, and a
 * number with no digits.
 */
package com.fenvovex.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.page.fm.ShipViaMaint;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.util.SessionInfo;

/** gen/faxqueue.jsp (FaxPage): a stored report is queued for the fax modem, held, released and cancelled. */
public class FaxQueueScreenTest {

    private static GenericDelegator delegator;
    private static TestSupport.Browser browser;
    /**
     * Kept as an Object so that whatever was stored, including null, is written back unchanged in
     * stop.
     */
    private static Object faxingMethod;

    @BeforeClass
    public static void start() throws Exception {
        browser = TestSupport.browser();
        delegator = TestSupport.delegator();
        GenericValue company = delegator.findByPrimaryKey("CompanyInfo", UtilMisc.toMap("recnum", Long.valueOf(1)));
        faxingMethod = company.get("faxingMethod");
        company.set("faxingMethod", "M");
        company.store();
    }

    @AfterClass
    public static void stop() throws Exception {
        GenericValue company = delegator.findByPrimaryKey("CompanyInfo", UtilMisc.toMap("recnum", Long.valueOf(1)));
        company.set("faxingMethod", faxingMethod);
        company.store();
    }

    private static String report() throws Exception {
        // FX1 is created only when absent, so report can run once per test without a duplicate
        // key.
        if (delegator.findByPrimaryKey("ShipVia", UtilMisc.toMap("shipViaCode", "FX1")) == null) {
            delegator.create("ShipVia", UtilMisc.toMap("shipViaCode", "FX1", "description", "FAXED EXPRESS",
                    "shipperCode", "U", "postageOrFreight", "P"));
        }
        ShipViaMaint page = new ShipViaMaint();
        page.setDelegator(delegator);
        page.setSessionInfo(new SessionInfo((OperatorValue) delegator.findByPrimaryKey("Operator",
                UtilMisc.toMap("loginName", "tester")), "127.0.0.1"));
        page.setTableName("ShipVia");
        page.refreshList();
        page.setReportFile();
        page.getReportPath();
        // Returned as a string for form data; fax turns it back into a Long for the query.
        return String.valueOf(page.getLastReportInfoCode());
    }

    private static GenericValue fax(String reportInfoCode) throws Exception {
        List l = delegator.findByAnd("FaxQueue", UtilMisc.toMap("reportInfoCode", Long.valueOf(reportInfoCode)));
        // Asserting one row assumes each call of report gives a code that has not been queued
        // before.
        assertEquals(1, l.size());
        return (GenericValue) l.get(0);
    }

    @Test
    public void aReportIsQueuedHeldReleasedAndCancelled() throws Exception {
        String code = report();
        assertTrue(browser.get("/gen/faxqueue.jsp?action=compose&reportInfoCode=" + code).contains("Fax report " + code));
        // %28, %29 and '+' encode the parentheses and space of the fax number, which the page
        // echoes back decoded.
        String page = browser.post("/gen/faxqueue.jsp", "action=send&reportInfoCode=" + code
                + "&recipientType=O&company=Acme+Freight&attention=Lee&faxNumber=%28555%29+987-6543&subject=Ship+vias");
        assertTrue(page, page.contains("Fax to (555) 987-6543 queued."));
        GenericValue fax = fax(code);
        String id = fax.getString("faxQueueId");
        // Under method M a queued fax starts in status P, stamped with the operator and the posted
        // company.
        assertEquals("P", fax.getString("status"));
        assertEquals("tester", fax.getString("operatorCode"));
        assertEquals("Acme Freight", fax.getString("company"));
        assertTrue(page.contains("id=\"fax-" + id + "\""));

        // Hold toggles: the first post puts the fax on hold (status H) and the second, on the same
        // id, makes it pending again.
        page = browser.post("/gen/faxqueue.jsp", "action=hold&faxQueueId=" + id);
        assertTrue(page, page.contains("Fax " + id + " is now on hold."));
        assertEquals("H", fax(code).getString("status"));
        page = browser.post("/gen/faxqueue.jsp", "action=hold&faxQueueId=" + id);
        assertTrue(page, page.contains("Fax " + id + " is now pending."));

        // Cancel deletes the row, so it disappears from both the page's list and the table.
        page = browser.post("/gen/faxqueue.jsp", "action=cancel&faxQueueId=" + id);
        assertTrue(page, page.contains("Fax " + id + " cancelled."));
        assertFalse(page.contains("id=\"fax-" + id + "\""));
        assertNull(delegator.findByPrimaryKey("FaxQueue", UtilMisc.toMap("faxQueueId", Long.valueOf(id))));
    }

    @Test
    public void aFaxByEmailIsMailedToTheFaxServer() throws Exception {
        // A listener of its own for this test only; the company is switched to method E with this
        // listener as the fax server.
        com.fenvovex.mail.SmtpServer smtp = new com.fenvovex.mail.SmtpServer();
        GenericValue company = delegator.findByPrimaryKey("CompanyInfo", UtilMisc.toMap("recnum", Long.valueOf(1)));
        company.set("faxingMethod", "E");
        company.set("faxServerSmtpHost", "127.0.0.1");
        company.set("faxServerSmtpPort", String.valueOf(smtp.socket.getLocalPort()));
        company.store();
        GenericValue tester = delegator.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", "tester"));
        // The operator is given an e-mail address before the fax is sent.
        tester.set("email", "tester@example.com");
        tester.store();
        try {
            String code = report();
            String page = browser.post("/gen/faxqueue.jsp", "action=send&reportInfoCode=" + code
                    + "&recipientType=O&company=Acme+Freight&attention=Lee&from=Dana+Ross&faxNumber=5559876543&subject=Ship+vias+by+fax");
            assertTrue(page, page.contains("Fax to 5559876543 queued."));
            assertEquals("S", fax(code).getString("status"));
            // The recipient is built from the from name with its space turned into a dot, then @,
            // the digits of the fax number and .fax.
            assertTrue(smtp.received.toString(), smtp.received.toString().contains("RCPT TO:<Dana.Ross@5559876543.fax>"));
        } finally {
            // Sets the method back to M for the other tests; stop later restores the value saved
            // in start.
            company.set("faxingMethod", "M");
            company.store();
        }
    }

    @Test
    public void aFaxNumberWithoutDigitsFailsAndARetryMakesItPending() throws Exception {
        String code = report();
        // An empty number is refused outright, while a number with no digits is accepted into the
        // queue but stored in status F.
        String page = browser.post("/gen/faxqueue.jsp", "action=send&reportInfoCode=" + code + "&faxNumber=");
        assertTrue(page, page.contains("Enter the fax number."));
        page = browser.post("/gen/faxqueue.jsp", "action=send&reportInfoCode=" + code + "&faxNumber=none");
        assertTrue(page, page.contains("Fax to none queued."));
        GenericValue fax = fax(code);
        assertEquals("F", fax.getString("status"));

        // Hold on a failed fax makes it pending, with its attempts count at 0.
        page = browser.post("/gen/faxqueue.jsp", "action=hold&faxQueueId=" + fax.getString("faxQueueId"));
        assertTrue(page, page.contains("is now pending."));
        assertEquals(Long.valueOf(0), fax(code).getLong("attempts"));
    }
}
