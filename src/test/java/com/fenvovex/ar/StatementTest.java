/*
 * Tests statement generation over a range of customer codes, sent as a spreadsheet (sendMethod=X)
 * or by e-mail (E), with or without an overdue-days filter. The page reports how many customers
 * and statements were done, and the spreadsheet output names each item as division-reference.
 */
package com.fenvovex.ar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;

import com.fenvovex.TestSupport;
import com.fenvovex.mail.SmtpServer;

/** Customer statements, ar/statement.jsp (ar6135). */
public class StatementTest {

    private static final String URL = "/ar/statement.jsp";

    @Test
    public void spreadsheetStatementsListEachCustomersOpenItems() throws Exception {
        ArTestData.division("01");
        ArTestData.customer("ST100", "STATEMENT ONE", 130);
        ArTestData.invoice("ST100", "01", "S1", "2026-03-10", 100, 100);
        ArTestData.invoice("ST100", "01", "S2", "2026-01-10", 30, 30);
        ArTestData.customer("ST200", "STATEMENT ZERO", 0);
        // ST200 has only a fully paid item and a zero balance, so the range yields one customer
        // and one statement, and S9 is left out.
        ArTestData.invoice("ST200", "01", "S9", "2026-03-10", 5, 0);

        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        String page = b.post(URL, "action=generate&statementDate=03/31/2026&fromCustomer=ST100&toCustomer=ST299&sendMethod=X");
        assertTrue(page, page.contains("1 customers, 1 statements done."));
        assertTrue(page, page.contains("<td>01-S1</td>") && page.contains("<td>01-S2</td>"));
        // S1's amount and balance are both 100, matching the pair of two-decimal 100.00 cells.
        assertTrue(page, page.contains("<td>100.00</td><td>100.00</td>"));
        assertFalse(page, page.contains("01-S9"));
    }

    @Test
    public void anEmailStatementReachesTheCustomersContact() throws Exception {
        ArTestData.division("01");
        ArTestData.customer("ST300", "STATEMENT MAIL", 40);
        ArTestData.invoice("ST300", "01", "S30", "2026-03-10", 40, 40);
        // A local SMTP listener records what it receives, and the EmailServer row points at the
        // port its socket is bound to.
        SmtpServer smtp = new SmtpServer();
        ArTestData.delegator().create("EmailServer", UtilMisc.toMap("emailServerId", "STMAIL", "smtpHost", "127.0.0.1",
                "smtpPort", String.valueOf(smtp.socket.getLocalPort()), "secureConnectionType", "N"));
        // The company's e-mail server is switched to that row and restored in finally.
        Object server = ArTestData.companyField("emailServerId", "STMAIL");
        try {
            TestSupport.Browser b = TestSupport.browser();
            // The recipient comes from a contact saved through the rolodex screen for customer
            // ST300, with cvFlag C.
            b.post("/cvr/rolodex.jsp", "action=saveContact&cvFlag=C&cvCode=ST300&contactName=PAY+CLERK&emailAddress=clerk%40st300.example");
            b.get(URL);
            String page = b.post(URL, "action=generate&statementDate=03/31/2026&fromCustomer=ST300&toCustomer=ST300&sendMethod=E");
            assertTrue(page, page.contains("1 customers, 1 statements done."));
            String mail = smtp.received.toString();
            assertTrue(mail, mail.contains("RCPT TO:<clerk@st300.example>") && mail.contains("Subject: AR Statement: ST300"));
        } finally {
            ArTestData.companyField("emailServerId", server);
        }
    }

    @Test
    public void overdueOnlyStatementsGoToCustomersWithAnItemDueInTheRange() throws Exception {
        ArTestData.division("01");
        ArTestData.customer("ST400", "STATEMENT OVERDUE", 50);
        ArTestData.invoice("ST400", "01", "S40", "2026-01-15", 50, 50);
        ArTestData.customer("ST401", "STATEMENT CURRENT", 20);
        ArTestData.invoice("ST401", "01", "S41", "2026-03-25", 20, 20);
        TestSupport.Browser b = TestSupport.browser();
        b.get(URL);
        // S40 is 75 days older than the statement date, inside 30 to 120, while S41 is only 6 days
        // older. Both customers are counted, but only ST400 gets a statement.
        String page = b.post(URL, "action=generate&statementDate=03/31/2026&fromCustomer=ST400&toCustomer=ST401&sendMethod=X"
                + "&overDueDaysRange=Y&startingDays=30&endingDays=120");
        assertTrue(page, page.contains("2 customers, 1 statements done.") && page.contains("<td>01-S40</td>"));
        assertFalse(page, page.contains("01-S41"));
    }

    @Test
    public void noCustomerInRangeIsReported() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // No test here creates customer codes between SX000 and SX999.
        String page = b.post(URL, "action=generate&statementDate=03/31/2026&fromCustomer=SX000&toCustomer=SX999&sendMethod=X");
        assertTrue(page, page.contains("No customers to send statements to."));
    }
}
