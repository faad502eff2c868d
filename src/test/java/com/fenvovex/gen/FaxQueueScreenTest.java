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
        return String.valueOf(page.getLastReportInfoCode());
    }

    private static GenericValue fax(String reportInfoCode) throws Exception {
        List l = delegator.findByAnd("FaxQueue", UtilMisc.toMap("reportInfoCode", Long.valueOf(reportInfoCode)));
        assertEquals(1, l.size());
        return (GenericValue) l.get(0);
    }

    @Test
    public void aReportIsQueuedHeldReleasedAndCancelled() throws Exception {
        String code = report();
        assertTrue(browser.get("/gen/faxqueue.jsp?action=compose&reportInfoCode=" + code).contains("Fax report " + code));
        String page = browser.post("/gen/faxqueue.jsp", "action=send&reportInfoCode=" + code
                + "&recipientType=O&company=Acme+Freight&attention=Lee&faxNumber=%28555%29+987-6543&subject=Ship+vias");
        assertTrue(page, page.contains("Fax to (555) 987-6543 queued."));
        GenericValue fax = fax(code);
        String id = fax.getString("faxQueueId");
        assertEquals("P", fax.getString("status"));
        assertEquals("tester", fax.getString("operatorCode"));
        assertEquals("Acme Freight", fax.getString("company"));
        assertTrue(page.contains("id=\"fax-" + id + "\""));

        page = browser.post("/gen/faxqueue.jsp", "action=hold&faxQueueId=" + id);
        assertTrue(page, page.contains("Fax " + id + " is now on hold."));
        assertEquals("H", fax(code).getString("status"));
        page = browser.post("/gen/faxqueue.jsp", "action=hold&faxQueueId=" + id);
        assertTrue(page, page.contains("Fax " + id + " is now pending."));

        page = browser.post("/gen/faxqueue.jsp", "action=cancel&faxQueueId=" + id);
        assertTrue(page, page.contains("Fax " + id + " cancelled."));
        assertFalse(page.contains("id=\"fax-" + id + "\""));
        assertNull(delegator.findByPrimaryKey("FaxQueue", UtilMisc.toMap("faxQueueId", Long.valueOf(id))));
    }

    @Test
    public void aFaxNumberWithoutDigitsFailsAndARetryMakesItPending() throws Exception {
        String code = report();
        String page = browser.post("/gen/faxqueue.jsp", "action=send&reportInfoCode=" + code + "&faxNumber=");
        assertTrue(page, page.contains("Enter the fax number."));
        page = browser.post("/gen/faxqueue.jsp", "action=send&reportInfoCode=" + code + "&faxNumber=none");
        assertTrue(page, page.contains("Fax to none queued."));
        GenericValue fax = fax(code);
        assertEquals("F", fax.getString("status"));

        page = browser.post("/gen/faxqueue.jsp", "action=hold&faxQueueId=" + fax.getString("faxQueueId"));
        assertTrue(page, page.contains("is now pending."));
        assertEquals(Long.valueOf(0), fax(code).getLong("attempts"));
    }
}
