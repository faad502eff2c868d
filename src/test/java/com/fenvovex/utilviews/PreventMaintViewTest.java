/*
 * Drives the preventive maintenance screen as an operator of division UPM. It seeds two divisions,
 * the operator and a customer only where they are missing, then logs in and saves one master and
 * two events before running generate. One event has never run; the other ran and is next due in
 * 2099. Counts of service calls and waiting quotes are read before the run and compared after it,
 * so rows left by earlier runs do not upset the asserts. The run must add one call and one quote
 * for the due event, none for the other, and stamp the due event's run dates.
 */
package com.fenvovex.utilviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.OperatorValue;

/**
 * Preventive maintenance: an event never run makes a service call, its task and (flag Y) a quote
 * for the master's customer; an event whose next run date is still ahead makes none.
 */
public class PreventMaintViewTest {

    @Test
    public void aDueEventMakesAServiceCallAndQuoteAndANotDueOneNone() throws Exception {
        TestSupport.browser();
        GenericDelegator d = TestSupport.delegator();
        // quotes take their division from the operator and their number from division BR
        for (String div : new String[] {"BR", "UPM"}) {
            // Each seed is guarded by a lookup, so running the test again on the same database
            // does not fail on a duplicate key.
            if (d.findByPrimaryKey("Division", UtilMisc.toMap("divisionCode", div)) == null) {
                d.create("Division", UtilMisc.toMap("divisionCode", div, "name", "DIVISION " + div,
                        "lastOrderCode", new Long(0), "lastInvoiceCode", new Long(0), "repDivisionFlag", "N"));
            }
        }
        if (d.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", "pmtester")) == null) {
            Map m = new HashMap();
            m.put("loginName", "pmtester");
            m.put("fullName", "Pm Tester");
            // The password is stored through OperatorValue.crypt, so the plain pmtester posted at
            // login can match it.
            m.put("password", OperatorValue.crypt("pmtester"));
            m.put("securityCode", "Z9");
            m.put("status", "A");
            // The operator's division UPM is what the quote's divisionCode assertion below
            // expects.
            m.put("divisionCode", "UPM");
            m.put("operatorId", d.getNextSeqIdLong("Operator"));
            d.create("Operator", m);
        }
        if (d.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "UPM1")) == null) {
            d.create("Customer", UtilMisc.toMap("customerCode", "UPM1", "name1", "PM CUSTOMER", "status", "A",
                    "termsCode", "N30"));
        }
        TestSupport.Browser b = new TestSupport.Browser();
        // Logging in as pmtester, rather than using the shared test browser, makes UPM the
        // division the quotes take.
        b.post("/login.jsp", "loginName=pmtester&password=pmtester");

        String menu = b.get("/menu.jsp");
        assertTrue(menu, menu.contains("/util/preventmaint.jsp?returnUrl=none&amp;firstVisit=true\">PREVENTIVE MAINTENANCE SERVICE CALLS</a>"));

        b.post("/util/preventmaint.jsp", "action=saveMaster&preventMaintMasterId=93101&customerCode=UPM1");
        b.post("/util/preventmaint.jsp", "action=saveEvent&preventMaintEventId=93101&preventMaintMasterId=93101"
                + "&frequencyDays=30&autoGenerateQuote=Y&creationDate=2026-01-01");
        // This event ran on 2026-01-01 and is next due 2099-01-01, so generate must skip it. The
        // first event has neither date and counts as due.
        String page = b.post("/util/preventmaint.jsp", "action=saveEvent&preventMaintEventId=93102&preventMaintMasterId=93101"
                + "&frequencyDays=30&autoGenerateQuote=Y&creationDate=2026-01-01&lastExecutedDate=2026-01-01&nextRunDate=2099-01-01");
        assertTrue(page, page.contains("Event saved"));

        // Counts taken before generate let the asserts below measure only what this run adds.
        List dueBefore = d.findByAnd("PreventMaintServiceCall", UtilMisc.toMap("preventMaintEventId", new Long(93101)));
        List notDueBefore = d.findByAnd("PreventMaintServiceCall", UtilMisc.toMap("preventMaintEventId", new Long(93102)));
        List quotesBefore = d.findByAnd("SalesOrderHeader", UtilMisc.toMap("customerCode", "UPM1", "status", "W"));

        page = b.post("/util/preventmaint.jsp", "action=generate");
        assertEquals(200, b.status);
        assertTrue(page, page.contains("<td>UPM1</td>"));
        assertTrue(page, page.contains("Contact the customer"));

        // The new call must carry the master's customer UPM1 and status N.
        assertEquals(dueBefore.size() + 1, d.findByAnd("PreventMaintServiceCall",
                UtilMisc.toMap("preventMaintEventId", new Long(93101), "customerCode", "UPM1", "status", "N")).size());
        assertEquals(notDueBefore.size(), d.findByAnd("PreventMaintServiceCall",
                UtilMisc.toMap("preventMaintEventId", new Long(93102))).size());
        List quotes = d.findByAnd("SalesOrderHeader", UtilMisc.toMap("customerCode", "UPM1", "status", "W"));
        assertEquals(quotesBefore.size() + 1, quotes.size());
        assertEquals("UPM", ((GenericValue) quotes.get(0)).getString("divisionCode"));
        GenericValue event = d.findByPrimaryKey("PreventMaintEvent", UtilMisc.toMap("preventMaintEventId", new Long(93101)));
        // Generate must have stamped the due event with both a last executed date and a next run
        // date.
        assertNotNull(event.get("lastExecutedDate"));
        assertNotNull(event.get("nextRunDate"));
    }
}
