package com.fenvovex.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;
import com.fenvovex.page.fm.ShipViaMaint;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.ReportInfoValue;
import com.fenvovex.util.SessionInfo;

/**
 * gen/reportinfo.jsp (ReportInfoPage): a report made by a page bean (the ship-via master list) is
 * found in the report library, opened through web.Static, kept, and deleted.
 */
public class ReportLibraryScreenTest {

    private static GenericDelegator delegator;
    private static TestSupport.Browser browser;

    @BeforeClass
    public static void start() throws Exception {
        browser = TestSupport.browser();
        delegator = TestSupport.delegator();
    }

    /** The ship-via master list of the operator "tester", as fm/shipvia.jsp prints it. */
    private static ReportInfoValue shipViaReport() throws Exception {
        delegator.create("ShipVia", UtilMisc.toMap("shipViaCode", "RL1", "description", "LIBRARY EXPRESS",
                "shipperCode", "U", "postageOrFreight", "P"));
        OperatorValue tester = (OperatorValue) delegator.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", "tester"));
        ShipViaMaint page = new ShipViaMaint();
        page.setDelegator(delegator);
        page.setSessionInfo(new SessionInfo(tester, "127.0.0.1"));
        page.setTableName("ShipVia");
        page.setCurrentListOrderBy(page.getOrderByList("shipViaCode"));
        page.refreshList();
        page.setReportFile();
        page.getReportPath();
        return page.getLastReportInfo();
    }

    @Test
    public void aStoredReportIsFoundOpenedKeptAndDeleted() throws Exception {
        ReportInfoValue report = shipViaReport();
        String code = report.getString("reportInfoCode");
        String typeCode = report.getString("reportTypeCode");

        String page = browser.get("/gen/reportinfo.jsp?action=query&reportTypeCode=" + typeCode);
        assertTrue(page, page.contains("id=\"report-" + code + "\""));
        assertTrue(page.contains("FM Ship Via Master List"));
        assertTrue(page.contains("/rpt/" + report.getString("reportSequence") + ".pdf?existingReport=true"));

        String pdf = browser.get("/rpt/" + report.getString("reportSequence") + ".pdf?existingReport=true");
        assertEquals(200, browser.status);
        assertTrue(pdf.startsWith("%PDF"));
        String xls = browser.get("/rpt/" + report.getString("reportSequence") + ".xls?existingReport=true");
        assertEquals(200, browser.status);
        assertTrue(xls, xls.length() > 0);

        page = browser.post("/gen/reportinfo.jsp", "action=keep&reportInfoCode=" + code);
        assertTrue(page, page.contains("Report " + code + " is kept."));
        page = browser.post("/gen/reportinfo.jsp", "action=delete&reportInfoCode=" + code);
        assertTrue(page, page.contains("Report " + code + " is permanent or waiting to be faxed: not deleted."));

        browser.post("/gen/reportinfo.jsp", "action=release&reportInfoCode=" + code);
        page = browser.post("/gen/reportinfo.jsp", "action=delete&reportInfoCode=" + code);
        assertTrue(page, page.contains("Report " + code + " deleted."));
        assertFalse(page.contains("id=\"report-" + code + "\""));
        assertNull(delegator.findByPrimaryKey("ReportInfo", UtilMisc.toMap("reportInfoCode", report.getLong("reportInfoCode"))));
    }
}
