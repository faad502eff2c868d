/*
 * Sends e-mail through SendEmailPage.sendEmail, either to a local SmtpServer or to a port with
 * nothing listening, then reads the EmailQueue row for the subject to check its status. A third
 * test calls the sendMail service directly without a recipient. Each test uses its own subject, so
 * the queue lookup finds only its own row.
 */
package com.fenvovex.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;
import com.fenvovex.page.util.SendEmailPage;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.service.GenericDispatcher;

/**
 * SendEmailPage queues an e-mail and sends it through the "sendMail" service to the SMTP server
 * of the connection settings.
 */
public class SendMailTest {

    /**
     * Set once per class in start, and shared by send, queued and the direct service call.
     */
    private static GenericDispatcher dispatcher;

    @BeforeClass
    public static void start() throws Exception {
        dispatcher = TestSupport.dispatcher();
    }

    /**
     * Returns sendEmail's success flag. The connection map carries the dispatcher and points the
     * SMTP host and port at the loopback address and the given port.
     */
    private static boolean send(String subject, int port) throws Exception {
        Map connection = new HashMap();
        connection.put("dispatcher", dispatcher);
        connection.put("smtpHost", "127.0.0.1");
        connection.put("smtpPort", String.valueOf(port));
        return SendEmailPage.sendEmail("office@fenvovex.example", "pat@buyer.example", null, null,
                subject, "Your order has shipped.", null, null, null, "text/plain", connection);
    }

    private static GenericValue queued(String subject) throws Exception {
        GenericDelegator delegator = dispatcher.getDelegator();
        Map m = new HashMap();
        m.put("subject", subject);
        List l = delegator.findByAnd("EmailQueue", m);
        // Exactly one queued row is expected per subject, so reusing a subject across tests would
        // break this lookup.
        assertEquals(1, l.size());
        return (GenericValue) l.get(0);
    }

    @Test
    public void anEmailIsDeliveredToTheSmtpServer() throws Exception {
        SmtpServer server = new SmtpServer();
        assertTrue(send("Order SO1001 shipped", server.socket.getLocalPort()));

        String mail = server.received.toString();
        assertTrue(mail, mail.contains("MAIL FROM:<office@fenvovex.example>"));
        assertTrue(mail, mail.contains("RCPT TO:<pat@buyer.example>"));
        assertTrue(mail, mail.contains("Subject: Order SO1001 shipped"));
        assertTrue(mail, mail.contains("Your order has shipped."));
        assertEquals("S", queued("Order SO1001 shipped").getString("status"));
    }

    @Test
    public void aServerThatDoesNotAnswerLeavesTheEmailFailed() throws Exception {
        // Port 0 with a backlog of 1 on loopback gets a free port. The socket is closed again
        // straight away, so the send meets no listener.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int closedPort = s.getLocalPort();
        s.close();

        assertFalse(send("Order SO1002 shipped", closedPort));
        GenericValue entry = queued("Order SO1002 shipped");
        assertEquals("F", entry.getString("status"));
        assertTrue(entry.getString("statusMessage").length() > 0);
    }

    @Test
    public void theServiceAnswersAnErrorWithoutRecipient() throws Exception {
        Map args = new HashMap();
        args.put("sendVia", "127.0.0.1");
        args.put("sendPort", "25");
        args.put("sendFrom", "office@fenvovex.example");
        args.put("subject", "nobody");
        Map result = dispatcher.runSync("sendMail", args);
        // The service gets a host, port, sender and subject but no recipient, and it answers with
        // the error response message.
        assertEquals("error", result.get("responseMessage"));
    }
}
