/*
 * Drives the report library screen over HTTP, using reports that a ship-via list page bean
 * produces directly in the test JVM. shipViaList prepares that page bean against the shared
 * delegator. shipViaReport makes one report and returns its ReportInfo record. shipViaBatch makes
 * two reports under one batch code and returns that code. Each test then checks what the screen
 * lists and serves, and confirms the keep, release, delete and print actions through the
 * delegator. The browser and delegator are set once in start and shared by both tests.
 */
package com.fenvovex.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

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
 * found in the report library, opened through web.Static, kept, and deleted; a batch of two such
 * lists is printed whole and deleted, another batch kept.
 */
public class ReportLibraryScreenTest {

    /**
     * Set once by start before any test runs and read by the static helpers as well as the tests.
     */
    private static GenericDelegator delegator;
    private static TestSupport.Browser browser;

    @BeforeClass
    public static void start() throws Exception {
        // All GET and POST requests go through this one browser; its status field holds the HTTP
        // status of the last request, which the download checks read.
        browser = TestSupport.browser();
        delegator = TestSupport.delegator();
    }

    /** The ship-via master list of the operator "tester", as fm/shipvia.jsp prints it. */
    private static ReportInfoValue shipViaReport() throws Exception {
        ShipViaMaint page = shipViaList();
        // The report file must be set before getReportPath. getReportPath's return value is
        // discarded: it is called so that getLastReportInfo has a record to return.
        page.setReportFile();
        page.getReportPath();
        return page.getLastReportInfo();
    }

    private static ShipViaMaint shipViaList() throws Exception {
        // createIfMissing lets repeated runs reuse the row instead of failing on a duplicate key.
        // It also guarantees the list has a row whose description the batch test later finds in a
        // printed file.
        TestSupport.createIfMissing("ShipVia", "shipViaCode", "RL1", "description", "LIBRARY EXPRESS",
                "shipperCode", "U", "postageOrFreight", "P");
        OperatorValue tester = (OperatorValue) delegator.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", "tester"));
        ShipViaMaint page = new ShipViaMaint();
        page.setDelegator(delegator);
        page.setSessionInfo(new SessionInfo(tester, "127.0.0.1"));
        page.setTableName("ShipVia");
        // The sort order must be set before refreshList, which loads the rows the reports are made
        // from.
        page.setCurrentListOrderBy(page.getOrderByList("shipViaCode"));
        page.refreshList();
        return page;
    }

    /** A batch run of two ship-via master lists; gives the batch code. */
    private static String shipViaBatch() throws Exception {
        ShipViaMaint page = shipViaList();
        page.setReportFile();
        // Batch mode is switched on before the batch code is read, so both reports made in the
        // loop share the code returned here.
        page.setBatchRun(true);
        String batch = String.valueOf(page.getBatchCode());
        for (int i = 0; i < 2; i++) {
            // The last report info is cleared on each pass; the batch test expects two printed
            // files, one per pass.
            page.clearReportInfo();
            page.getReportPath();
        }
        page.setBatchRun(false);
        return batch;
    }

    @Test
    public void aStoredReportIsFoundOpenedKeptAndDeleted() throws Exception {
        ReportInfoValue report = shipViaReport();
        String code = report.getString("reportInfoCode");
        String typeCode = report.getString("reportTypeCode");

        // The query is filtered by the report's type code; each listed report carries a row id of
        // the form report-<reportInfoCode>.
        String page = browser.get("/gen/reportinfo.jsp?action=query&reportTypeCode=" + typeCode);
        assertTrue(page, page.contains("id=\"report-" + code + "\""));
        assertTrue(page.contains("FM Ship Via Master List"));
        // The stored file is addressed by reportSequence, not by reportInfoCode;
        // existingReport=true is the same link the next lines fetch.
        assertTrue(page.contains("/rpt/" + report.getString("reportSequence") + ".pdf?existingReport=true"));

        String pdf = browser.get("/rpt/" + report.getString("reportSequence") + ".pdf?existingReport=true");
        assertEquals(200, browser.status);
        // A PDF body always begins with the %PDF header.
        assertTrue(pdf.startsWith("%PDF"));
        String xls = browser.get("/rpt/" + report.getString("reportSequence") + ".xls?existingReport=true");
        assertEquals(200, browser.status);
        // For the spreadsheet form only a non-empty body is checked.
        assertTrue(xls, xls.length() > 0);

        page = browser.post("/gen/reportinfo.jsp", "action=keep&reportInfoCode=" + code);
        assertTrue(page, page.contains("Report " + code + " is kept."));
        page = browser.post("/gen/reportinfo.jsp", "action=delete&reportInfoCode=" + code);
        // After keep, delete is refused with the permanent message, so keep marks the report
        // permanent.
        assertTrue(page, page.contains("Report " + code + " is permanent or waiting to be faxed: not deleted."));

        // release is posted without checking its reply; the delete that follows succeeding is what
        // shows it lifted the keep.
        browser.post("/gen/reportinfo.jsp", "action=release&reportInfoCode=" + code);
        page = browser.post("/gen/reportinfo.jsp", "action=delete&reportInfoCode=" + code);
        assertTrue(page, page.contains("Report " + code + " deleted."));
        assertFalse(page.contains("id=\"report-" + code + "\""));
        // The key is looked up as a Long, as the record holds it; null means the row is gone, not
        // just hidden from the list.
        assertNull(delegator.findByPrimaryKey("ReportInfo", UtilMisc.toMap("reportInfoCode", report.getLong("reportInfoCode"))));
    }

    @Test
    public void aBatchIsPrintedWholeAndDeletedAnotherKept() throws Exception {
        // The temporary directory is where the printer's command copies each file, so counting its
        // entries counts what was printed.
        File printed = Files.createTempDirectory("batchprint").toFile();
        // The print action is expected to run webCommand with {FILE_NAME} replaced by each report
        // file, so every printed report lands as a file in printed.
        delegator.create("Printer", UtilMisc.toMap("printerCode", "RLBAT", "printerType", "DMU", "systemPrinterName", "rl-batch",
                "webCommand", "cp {FILE_NAME} " + printed + "/"));
        String batch = shipViaBatch();
        // The second batch is used only for the keep action, showing that deleting one batch
        // leaves another alone.
        String kept = shipViaBatch();
        // The unfiltered query shows each batch as a single "Batch <code>" cell.
        assertTrue(browser.get("/gen/reportinfo.jsp?action=query").contains("<td>Batch " + batch + "</td>"));

        String page = browser.post("/gen/reportinfo.jsp", "action=print&batchCode=" + batch + "&printerCode=RLBAT");
        assertTrue(page, page.contains("Batch " + batch + " sent to printer RLBAT."));
        // Two files, one per report in the batch, show the whole batch was printed.
        assertEquals(2, printed.list().length);
        // Both files come from the same list, so whichever one listFiles returns first should
        // contain the ship-via description.
        assertTrue(new String(Files.readAllBytes(printed.listFiles()[0].toPath())).contains("LIBRARY EXPRESS"));

        page = browser.post("/gen/reportinfo.jsp", "action=delete&batchCode=" + batch);
        assertTrue(page, page.contains("Batch " + batch + " deleted.") && !page.contains("<td>Batch " + batch + "</td>"));
        // batchCode is stored as a number, so the text code is turned back into a Long for the
        // lookup.
        assertTrue(delegator.findByAnd("ReportInfo", UtilMisc.toMap("batchCode", new Long(batch))).isEmpty());

        page = browser.post("/gen/reportinfo.jsp", "action=keep&batchCode=" + kept);
        assertTrue(page, page.contains("Batch " + kept + " is kept."));
        // If the batch had no rows this loop would assert nothing; with two reports, each must now
        // be permanent.
        for (Object r : delegator.findByAnd("ReportInfo", UtilMisc.toMap("batchCode", new Long(kept)))) {
            assertTrue(((ReportInfoValue) r).getIsPermanent());
        }
    }
}
