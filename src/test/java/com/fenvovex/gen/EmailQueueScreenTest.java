/*
 * Runs the e-mail queue screen against a local SMTP listener. start adds an EmailServer row
 * pointing at the listener's port and makes company row 1 use it, so mail sent from the screen
 * reaches this test. Each test checks the EmailQueue row found by subject and the text the
 * listener received, polling that text rather than checking it once. The failure test points the
 * server row at a closed port and restores the listener's port in finally, because both tests
 * share that one row.
 */
package com.fenvovex.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.mail.SmtpServer;
import com.fenvovex.page.fm.ShipViaMaint;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.util.SessionInfo;

/**
 * gen/emailqueue.jsp (SendEmailPage): e-mails written on the screen go through the sendMail
 * service to the company's SMTP server and into the queue; a failed one is sent again.
 */
public class EmailQueueScreenTest {

    private static GenericDelegator delegator;
    private static TestSupport.Browser browser;
    /**
     * One listener for the whole class; its received text builds up across both tests, so checks
     * search it for pieces rather than compare it whole.
     */
    private static SmtpServer smtp;

    @BeforeClass
    public static void start() throws Exception {
        browser = TestSupport.browser();
        delegator = TestSupport.delegator();
        smtp = new SmtpServer();
        // The port is stored as a string taken from the listener's bound socket.
        delegator.create("EmailServer", UtilMisc.toMap("emailServerId", "GENMAIL", "smtpHost", "127.0.0.1",
                "smtpPort", String.valueOf(smtp.socket.getLocalPort()), "secureConnectionType", "N"));
        GenericValue company = delegator.findByPrimaryKey("CompanyInfo", UtilMisc.toMap("recnum", Long.valueOf(1)));
        company.set("emailServerId", "GENMAIL");
        company.store();
    }

    /**
     * Rewrites only the port of the GENMAIL row, which is how the failure test breaks and then
     * repairs sending.
     */
    private static void smtpPort(int port) throws Exception {
        GenericValue server = delegator.findByPrimaryKey("EmailServer", UtilMisc.toMap("emailServerId", "GENMAIL"));
        server.set("smtpPort", String.valueOf(port));
        server.store();
    }

    private static GenericValue queued(String subject) throws Exception {
        List l = delegator.findByAnd("EmailQueue", UtilMisc.toMap("subject", subject));
        // Exactly one row must match the subject, so every send in this class uses a subject of
        // its own.
        assertEquals(1, l.size());
        return (GenericValue) l.get(0);
    }

    private static void waitFor(String text) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, then fails with the whole received
        // text as the message.
        for (int i = 0; i < 100 && smtp.received.indexOf(text) < 0; i++) Thread.sleep(50);
        assertTrue(smtp.received.toString(), smtp.received.indexOf(text) >= 0);
    }

    @Test
    public void anEmailAndAStoredReportAreSentAndQueued() throws Exception {
        assertTrue(browser.get("/gen/emailqueue.jsp?action=compose").contains("name=\"sendTo\""));
        // %40 encodes the at sign of the address.
        String page = browser.post("/gen/emailqueue.jsp", "action=send&sendTo=dock%40buyer.example"
                + "&subject=Dock+schedule&message=Trucks+at+six.");
        assertTrue(page, page.contains("E-mail to dock@buyer.example sent."));
        GenericValue email = queued("Dock schedule");
        // A sent e-mail is expected in status S and stamped with the operator who logged in.
        assertEquals("S", email.getString("status"));
        assertEquals("tester", email.getString("operatorCode"));
        assertTrue(page.contains("id=\"email-" + email.getString("emailQueueId") + "\""));
        // Waiting for the subject line first means the message has arrived before its recipient
        // and body are searched.
        waitFor("Subject: Dock schedule");
        assertTrue(smtp.received.indexOf("RCPT TO:<dock@buyer.example>") >= 0);
        assertTrue(smtp.received.indexOf("Trucks at six.") >= 0);

        // a report of the library, sent as a PDF attachment
        delegator.create("ShipVia", UtilMisc.toMap("shipViaCode", "EM1", "description", "MAILED EXPRESS",
                "shipperCode", "U", "postageOrFreight", "P"));
        // The report is made directly with ShipViaMaint rather than through a screen. The calls
        // run in this order before getLastReportInfoCode is read, and that code is what the
        // compose page and the send then refer to.
        ShipViaMaint report = new ShipViaMaint();
        report.setDelegator(delegator);
        report.setSessionInfo(new SessionInfo((OperatorValue) delegator.findByPrimaryKey("Operator",
                UtilMisc.toMap("loginName", "tester")), "127.0.0.1"));
        report.setTableName("ShipVia");
        report.refreshList();
        report.setReportFile();
        report.getReportPath();
        String code = String.valueOf(report.getLastReportInfoCode());
        // The compose page must carry the report code in a field value.
        assertTrue(browser.get("/gen/emailqueue.jsp?action=compose&reportInfoCode=" + code).contains("value=\"" + code + "\""));
        page = browser.post("/gen/emailqueue.jsp", "action=send&sendTo=carrier%40buyer.example&subject=Ship+vias"
                + "&message=Attached.&reportInfoCode=" + code + "&format=pdf");
        assertTrue(page, page.contains("E-mail to carrier@buyer.example sent."));
        email = queued("Ship vias");
        // Attachments are keyed by the queue id as a Long; format=pdf must give exactly one
        // attachment whose file ends in .pdf.
        List attachments = delegator.findByAnd("EmailAttachment", UtilMisc.toMap("emailQueueId", email.getLong("emailQueueId")));
        assertEquals(1, attachments.size());
        assertTrue(((GenericValue) attachments.get(0)).getString("attachmentFile").endsWith(".pdf"));
        waitFor("Subject: Ship vias");
        // Either the quoted filename parameter or the bare name anywhere in the received text is
        // accepted.
        assertTrue(smtp.received.indexOf("filename=\"FM Ship Via Master List.pdf\"") >= 0
                || smtp.received.indexOf("FM Ship Via Master List.pdf") >= 0);
    }

    @Test
    public void aFailedEmailWaitsAndIsSentAgain() throws Exception {
        String page = browser.post("/gen/emailqueue.jsp", "action=send&sendTo=&subject=Nobody");
        // An empty address is refused with a message, and no row is expected for this subject.
        assertTrue(page, page.contains("Enter the address to send to."));

        // Binding port 0 picks a free port, and closing the socket right away leaves nothing from
        // this test listening on it.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int deadPort = closed.getLocalPort();
        closed.close();
        smtpPort(deadPort);
        try {
            page = browser.post("/gen/emailqueue.jsp", "action=send&sendTo=late%40buyer.example&subject=Late+order&message=Sorry.");
            // A failed send is still queued, with status F.
            assertTrue(page, page.contains("E-mail to late@buyer.example not sent: it waits in the queue."));
            GenericValue email = queued("Late order");
            assertEquals("F", email.getString("status"));
            String id = email.getString("emailQueueId");

            // The listener's port is restored before the resend, which goes by queue id.
            smtpPort(smtp.socket.getLocalPort());
            page = browser.post("/gen/emailqueue.jsp", "action=resend&emailQueueId=" + id);
            assertTrue(page, page.contains("E-mail " + id + " sent."));
            email = queued("Late order");
            assertEquals("S", email.getString("status"));
            // After the resend the row must read status S with an attempts count of 1.
            assertEquals(Long.valueOf(1), email.getLong("attempts"));
            waitFor("Subject: Late order");
        } finally {
            // Runs even when an assertion fails, so the other test still reaches the listener.
            smtpPort(smtp.socket.getLocalPort());
        }
    }
}
