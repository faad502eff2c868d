/*
 * Fills a report from a list of row maps and faxes the stored print through the sendFaxService
 * service. start creates one operator and a SessionInfo that both tests share. salesmanReport
 * builds a Report over two rows, getReportPath produces and records the print, and printFile finds
 * that print through the last ReportInfo. The fax test points the company's fax port at a
 * temporary file and reads back what the service wrote there.
 */
package com.fenvovex.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;
import com.fenvovex.page.Report;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.ReportInfoValue;
import com.fenvovex.util.SessionInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.service.GenericDispatcher;

/**
 * A report filled from the rows of a page (Report makes a MapCollectionDataSource of its current
 * list), stored as a ReportInfo, and that report faxed by the "sendFaxService" service through the
 * fax modem on the company's fax port.
 */
public class ReportFaxTest {

    /**
     * These fields are set once in start and shared by both tests.
     */
    private static GenericDispatcher dispatcher;
    private static GenericDelegator delegator;
    private static SessionInfo sessionInfo;

    @BeforeClass
    public static void start() throws Exception {
        dispatcher = TestSupport.dispatcher();
        delegator = TestSupport.delegator();
        Map op = new HashMap();
        op.put("loginName", "RPTOP");
        op.put("fullName", "Report Operator");
        op.put("password", OperatorValue.crypt("x"));
        op.put("securityCode", "Z9");
        op.put("status", "A");
        // operatorId is taken from the Operator sequence, so the new row does not clash with an
        // existing operator.
        op.put("operatorId", delegator.getNextSeqIdLong("Operator"));
        OperatorValue operator = (OperatorValue) delegator.create("Operator", op);
        // The session ties each report to RPTOP, and the stored ReportInfo records that as its
        // operatorCode.
        sessionInfo = new SessionInfo(operator, "127.0.0.1");
    }

    /**
     * A generalReport over the salesmanCustomerDetail template with two rows: invoice 17 with
     * subtotal 2345.50 and invoice 3 with subtotal 98.25.
     */
    private static Report salesmanReport() {
        Report report = new Report();
        report.setDelegator(delegator);
        report.setSessionInfo(sessionInfo);
        report.setReportType("generalReport");
        report.setReportFileName("salesmanCustomerDetail.jasper");
        List rows = new ArrayList();
        rows.add(row(17, "2345.50"));
        rows.add(row(3, "98.25"));
        // The current list is what the report is filled from, so these two maps are its only data.
        report.setCurrentList(rows);
        return report;
    }

    private static Map row(int count, String subTotal) {
        Map m = new HashMap();
        // The count goes in as an Integer, and subTotal is parsed from its string into a Double.
        m.put("invoiceCode", Integer.valueOf(count));
        m.put("subTotal", Double.valueOf(subTotal));
        return m;
    }

    /** The stored print of a report, under the name web.Static reads it by. */
    private static File printFile(Report report) throws Exception {
        ReportInfoValue info = report.getLastReportInfo();
        // The file name comes from the ReportInfo's reportSequence through CompanyInfo; the
        // assertion fails at once if no print was written.
        File f = new File(CompanyInfo.getCompanyInfo(delegator).getReportFullFilename(info.getAsLong("reportSequence")));
        assertTrue("no report file " + f, f.exists());
        return f;
    }

    @Test
    public void aReportIsFilledFromTheRowsOfThePage() throws Exception {
        Report report = salesmanReport();
        // Called for its effect: it fills and stores the report, so getLastReportInfo has
        // something to return.
        report.getReportPath();
        String print = new String(Files.readAllBytes(printFile(report).toPath()), StandardCharsets.UTF_8);
        // 2345.50 is printed with a thousands separator, as 2,345.50.
        assertTrue(print.contains("2,345.50"));
        // 17 may be written as element text or inside a CDATA section, so either form is accepted.
        assertTrue(print.contains(">17<") || print.contains("17]]>"));
        assertTrue(print.contains("98.25"));
        ReportInfoValue info = (ReportInfoValue) delegator.findByPrimaryKey("ReportInfo",
                java.util.Collections.singletonMap("reportInfoCode", Long.valueOf(report.getLastReportInfoCode())));
        assertNotNull(info);
        // The ReportInfo is found by the code the report returned, and its operator is the
        // session's operator.
        assertEquals("RPTOP", info.getString("operatorCode"));
    }

    @Test
    public void aQueuedFaxIsSentThroughTheModem() throws Exception {
        Report report = salesmanReport();
        report.getReportPath();
        // the fax reads the print by the ReportInfo's .xml name
        Files.copy(printFile(report).toPath(), new File(report.getLastReportInfo().getFullFilename()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // A temporary file named fx plus a number below 100000 receives whatever the service
        // writes to the fax port.
        File port = new File(System.getProperty("java.io.tmpdir"), "fx" + (System.nanoTime() % 100000));
        port.deleteOnExit();
        GenericValue company = delegator.findByPrimaryKey("CompanyInfo", java.util.Collections.singletonMap("recnum", Long.valueOf(1)));
        // faxCommPort on CompanyInfo record 1 is pointed at that file and stored before the
        // service runs.
        company.set("faxCommPort", port.getPath());
        company.store();

        Map m = new HashMap();
        // The queue entry starts with status P and no attempts, and is tied to the stored report.
        m.put("faxQueueId", delegator.getNextSeqIdLong("FaxQueue"));
        m.put("reportInfoCode", Long.valueOf(report.getLastReportInfoCode()));
        m.put("faxNumber", "(555) 123-4567");
        m.put("operatorCode", "RPTOP");
        m.put("status", "P");
        m.put("attempts", Long.valueOf(0));
        m.put("busyCount", Long.valueOf(0));
        GenericValue fax = delegator.create("FaxQueue", m);

        Map args = new HashMap();
        args.put("faxEntry", fax);
        // The service runs synchronously, so the port file is complete by the time it is read.
        dispatcher.runSync("sendFaxService", args);

        // ISO-8859-1 maps each byte to exactly one char, so every byte the service wrote survives
        // the read.
        String sent = new String(Files.readAllBytes(port.toPath()), StandardCharsets.ISO_8859_1);
        // The fax number is expected as digits only, within the first 40 characters of the output.
        assertTrue(sent, sent.startsWith("FAX ") && sent.substring(0, 40).contains("5551234567"));
        assertTrue(sent.contains("PAGE 1 "));
        assertTrue(sent.contains("END ") && sent.trim().endsWith(" 1"));
        GenericValue stored = delegator.findByPrimaryKey("FaxQueue", java.util.Collections.singletonMap("faxQueueId", m.get("faxQueueId")));
        // A successful send marks the entry S and counts one attempt.
        assertEquals("S", stored.getString("status"));
        assertEquals(Long.valueOf(1), stored.getLong("attempts"));
    }
}
