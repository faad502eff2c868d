/*
 * Produces a stored report by running the ship via list page object directly. It then follows the
 * report library's link to the printer dialog and checks the seeded printer and the report title
 * there. Finally it prints the report to that printer through the library page.
 */
package com.fenvovex.join;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

import com.fenvovex.TestSupport;
import com.fenvovex.page.fm.ShipViaMaint;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.util.SessionInfo;

/** Printer dialog, util/printerdialog.jsp, reached from the report library. */
public class PrinterDialogTest {

    @Test
    public void storedReportPrintedOnThePrinterPicked() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        GenericDelegator d = TestSupport.delegator();
        d.create("Printer", UtilMisc.toMap("printerCode", "JNTXT", "printerType", "TXF", "systemPrinterName", "jn-text"));
        d.create("ShipVia", UtilMisc.toMap("shipViaCode", "JNPD", "description", "DIALOG EXPRESS",
                "shipperCode", "U", "postageOrFreight", "P"));
        // The page object is set up in this order: delegator, a session for the tester operator,
        // table and ordering. refreshList then loads the rows. setReportFile and getReportPath run
        // before getLastReportInfo is read, and getReportPath's return value is not used.
        ShipViaMaint list = new ShipViaMaint();
        list.setDelegator(d);
        list.setSessionInfo(new SessionInfo((OperatorValue) d.findByPrimaryKey("Operator",
                UtilMisc.toMap("loginName", "tester")), "127.0.0.1"));
        list.setTableName("ShipVia");
        list.setCurrentListOrderBy(list.getOrderByList("shipViaCode"));
        list.refreshList();
        list.setReportFile();
        list.getReportPath();
        // This ReportInfo code is the key that the library link, the dialog and the print action
        // all carry.
        String code = list.getLastReportInfo().getString("reportInfoCode");

        String library = b.get("/gen/reportinfo.jsp?action=query");
        assertTrue(library, library.contains("/util/printerdialog.jsp?reportInfoCode=" + code));
        String dialog = b.get("/util/printerdialog.jsp?reportInfoCode=" + code);
        assertTrue(dialog, dialog.contains("<td>JNTXT</td>") && dialog.contains("FM Ship Via Master List"));
        String page = b.post("/gen/reportinfo.jsp", "action=print&reportInfoCode=" + code + "&printerCode=JNTXT");
        assertTrue(page, page.contains("Report " + code + " sent to printer JNTXT."));
    }
}
