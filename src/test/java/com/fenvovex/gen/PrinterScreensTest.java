/*
 * Covers printer and workstation maintenance, the purge settings of a report type, and printing an
 * invoice on the printer a workstation gives to a report group. Printer posts after the first act
 * on the printer held in the browser session, so an edit of LASER1 comes before each delete. The
 * report type test changes a shared ReportType row and restores all its fields in finally. The
 * group print test sets soptester's assignment code and clears it in finally. Printing is seen
 * through a webCommand that copies the printed file into a temporary directory.
 */
package com.fenvovex.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.page.fm.ShipViaMaint;
import com.fenvovex.sop.SopTestData;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.util.SessionInfo;

/**
 * fm/printer.jsp (PrinterPage), fm/workstation.jsp (WorkstationPage) and fm/reporttype.jsp; the
 * printer of a report group of the multi-page layouts, set on the workstation and used by an invoice print.
 */
public class PrinterScreensTest {

    private static GenericDelegator delegator;
    private static TestSupport.Browser browser;

    @BeforeClass
    public static void start() throws Exception {
        browser = TestSupport.browser();
        delegator = TestSupport.delegator();
    }

    @Test
    public void aPrinterIsMadeAndAssignedToAWorkstation() throws Exception {
        browser.get("/fm/printer.jsp?action=new");
        // %7B and %7D encode the braces of the {FILE_NAME} placeholder in the command.
        String page = browser.post("/fm/printer.jsp", "action=save&printerCode=LASER1&printerType=G&systemPrinterName=office-laser"
                + "&webCommand=lpr+-P+office+%7BFILE_NAME%7D");
        assertTrue(page, page.contains("Printer LASER1 created."));
        // The command is "lpr -P office " repeated six times, 84 characters, and must be refused.
        // LASER1 stays listed, and its stored system printer name must be unchanged.
        page = browser.post("/fm/printer.jsp", "action=save&webCommand=" + "lpr+-P+office+".repeat(6));
        assertTrue(page, page.contains("Printer not saved: "));
        assertTrue(page.contains("id=\"printer-LASER1\""));
        assertEquals("office-laser", delegator.findByPrimaryKey("Printer", UtilMisc.toMap("printerCode", "LASER1")).getString("systemPrinterName"));

        // Fields named printer_ plus a report type give each type's printer. One unknown code,
        // NOPE, fails the whole save, so not even the valid laser1 assignment is stored.
        page = browser.post("/fm/workstation.jsp", "action=save&stationId=ws1&printer_1=laser1&printer_Q=NOPE");
        assertTrue(page, page.contains("Printer NOPE does not exist: nothing saved."));
        assertEquals(0, delegator.findByAnd("PrinterAssignment", UtilMisc.toMap("printerAssignmentCode", "WS1")).size());

        // %3F posts a question mark, which is accepted; laser1 must come back as LASER1, and type
        // 2, which was not posted, shows empty.
        page = browser.post("/fm/workstation.jsp", "action=save&stationId=ws1&printer_1=laser1&printer_Q=%3F");
        assertTrue(page, page.contains("Workstation WS1 saved."));
        page = browser.get("/fm/workstation.jsp?stationId=WS1");
        assertTrue(page, page.contains("name=\"printer_1\" value=\"LASER1\""));
        assertTrue(page.contains("name=\"printer_Q\" value=\"?\""));
        assertTrue(page.contains("name=\"printer_2\" value=\"\""));
        // Assignments are keyed by workstation code and report type together.
        GenericValue pa = delegator.findByPrimaryKey("PrinterAssignment", UtilMisc.toMap("printerAssignmentCode", "WS1", "reportType", "1"));
        assertEquals("LASER1", pa.getString("printerCode"));

        // a printer in use stays
        browser.get("/fm/printer.jsp?action=edit&printerCode=LASER1");
        // The delete names no printer and acts on LASER1 loaded by the edit; it is refused while a
        // workstation uses it.
        page = browser.post("/fm/printer.jsp", "action=delete");
        assertTrue(page, page.contains("Printer LASER1 is assigned to 1 report type(s) of workstations: not deleted."));

        // a blank code removes the assignment, and then the printer can go
        browser.post("/fm/workstation.jsp", "action=save&stationId=WS1&printer_1=&printer_Q=%3F");
        // Posting printer_1 blank removes the type-1 row, after which the delete succeeds.
        assertNull(delegator.findByPrimaryKey("PrinterAssignment", UtilMisc.toMap("printerAssignmentCode", "WS1", "reportType", "1")));
        browser.get("/fm/printer.jsp?action=edit&printerCode=LASER1");
        page = browser.post("/fm/printer.jsp", "action=delete");
        assertTrue(page, page.contains("Printer LASER1 deleted."));
    }

    @Test
    public void theLifeOfAReportTypeSetOnTheScreenDecidesWhenItsReportsExpire() throws Exception {
        List types = delegator.findByAnd("ReportType", UtilMisc.toMap("reportType", "shipViaMaster"));
        // The original row is kept so every field can be written back in finally.
        GenericValue original = (GenericValue) types.get(0);
        String code = original.getString("reportTypeCode");
        assertTrue(browser.get("/fm/reporttype.jsp").contains("FM Ship Via Master List"));
        // A purge interval that is not a number is refused.
        String page = browser.post("/fm/reporttype.jsp", "action=save&reportTypeCode=" + code
                + "&description=Ship+via+list&purgeInterval=two&purgeFrequency=DAILY");
        assertTrue(page, page.contains("The purge interval must be a number."));
        page = browser.post("/fm/reporttype.jsp", "action=save&reportTypeCode=" + code
                + "&description=Ship+via+list&reportGroup=1&purgeInterval=2&purgeFrequency=DAILY");
        assertTrue(page, page.contains("Report type shipViaMaster saved."));
        assertTrue(page.contains("Ship via list"));

        try {
            if (delegator.findByPrimaryKey("ShipVia", UtilMisc.toMap("shipViaCode", "RT1")) == null) {
                delegator.create("ShipVia", UtilMisc.toMap("shipViaCode", "RT1", "description", "TYPED EXPRESS",
                        "shipperCode", "U", "postageOrFreight", "P"));
            }
            ShipViaMaint report = new ShipViaMaint();
            report.setDelegator(delegator);
            report.setSessionInfo(new SessionInfo((OperatorValue) delegator.findByPrimaryKey("Operator",
                    UtilMisc.toMap("loginName", "tester")), "127.0.0.1"));
            report.setTableName("ShipVia");
            report.refreshList();
            report.setReportFile();
            report.getReportPath();
            GenericValue info = report.getLastReportInfo();
            // Two DAILY intervals must set the expiry 2 × 86,400,000 = 172,800,000 ms after the
            // report's creation.
            assertEquals(2 * 86400000L, info.getTimestamp("expireTime").getTime() - info.getTimestamp("createTime").getTime());
        } finally {
            // Re-reads the row by key and copies every non-key field from the original, undoing
            // the description, group and purge changes.
            GenericValue restore = delegator.findByPrimaryKey(original.getPrimaryKey());
            restore.setNonPKFields(original.getAllFields());
            restore.store();
        }
    }

    @Test
    public void theReportGroupOfALayoutPrintsOnTheWorkstationsPrinterForIt() throws Exception {
        // The GRPPRT command copies each printed file into this directory, so the files in it show
        // what was printed there.
        File printed = Files.createTempDirectory("groupprint").toFile();
        delegator.create("Printer", UtilMisc.toMap("printerCode", "GRPPRT", "printerType", "DMU", "systemPrinterName", "branch",
                "webCommand", "cp {FILE_NAME} " + printed + "/"));
        // OTHPRT has no command; the print below names it, yet the file must land in GRPPRT's
        // directory.
        delegator.create("Printer", UtilMisc.toMap("printerCode", "OTHPRT", "printerType", "TXF", "systemPrinterName", "other"));
        SopTestData.division("G1");
        SopTestData.customer("SPG100", "GROUP PRINT CUSTOMER");
        SopTestData.item("SPGITEM", "GROUP PRINT ITEM", "SPW", 100, 4, 12);
        SopTestData.browser();
        GenericValue op = delegator.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", "soptester"));
        // Links soptester to workstation WSG, whose BRANCH printer is saved below.
        op.set("printerAssignmentCode", "WSG");
        op.store();
        try {
            TestSupport.Browser b = SopTestData.browser();
            String orderCode = SopTestData.enterOrder(b, "G1", "SPG100", "SPW", "SPGITEM", 2);
            b.post("/fm/multipage.jsp", "action=type&reportType=invoicePrint&divisionCode=G1");
            String page = b.post("/fm/multipage.jsp", "action=add&description=G1+Branch+invoice&sequenceNumber=99");
            // Splitting on the row marker gives one more piece than there are rows, so subtracting
            // 2 gives the last row's index: 3 rows give 4 pieces and row 2, the row just added.
            String row = String.valueOf(page.split("id=\"args-").length - 2);
            b.get("/fm/multipage.jsp?action=args&row=" + row);
            // DIV and REPORT_GROUP are added to the row selected by the args request.
            b.post("/fm/multipage.jsp", "action=addArg&argument=DIV&value=G1");
            b.post("/fm/multipage.jsp", "action=addArg&argument=REPORT_GROUP&value=BRANCH");
            // grpprt must be stored and shown as GRPPRT for group BRANCH.
            page = b.post("/fm/workstation.jsp", "action=save&stationId=WSG&printer_BRANCH=grpprt");
            assertTrue(page, page.contains("Workstation WSG saved.") && page.contains("name=\"printer_BRANCH\" value=\"GRPPRT\""));

            b.get("/sp/orderprint.jsp?mode=I");
            b.post("/sp/orderprint.jsp", "action=print&divisionCode=G1&startOrder=" + orderCode + "&printerCode=OTHPRT");
            // Exactly one file must appear, and it must contain the item code of the order.
            assertEquals(1, printed.list().length);
            assertTrue(new String(Files.readAllBytes(printed.listFiles()[0].toPath())).contains("SPGITEM"));
        } finally {
            // Clears the assignment even when an assertion fails.
            op.set("printerAssignmentCode", null);
            op.store();
        }
    }
}
