package com.fenvovex.utilviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.mail.SmtpServer;

/**
 * The e-mail server screen with the company's choice of server, and the customer list with its
 * CSV export through the list manager servlet.
 */
public class SetupViewsTest {

    @Test
    public void theCompanysEmailServerChosenOnTheScreensCarriesTheMail() throws Exception {
        SmtpServer smtp = new SmtpServer();
        TestSupport.Browser b = TestSupport.browser();
        assertTrue(b.get("/menu.jsp").contains("/util/emailserver.jsp?returnUrl=none&amp;firstVisit=true\">E-MAIL SERVERS</a>"));
        b.get("/util/emailserver.jsp?action=new");
        String page = b.post("/util/emailserver.jsp", "action=save&emailServerId=OFFICE&smtpHost=127.0.0.1&smtpPort="
                + smtp.socket.getLocalPort() + "&secureConnectionType=N");
        assertTrue(page, page.contains("OFFICE added."));
        b.get("/jsui/jsp/fm/company/fixedcompany.jsp?tab=misc");
        GenericDelegator d = TestSupport.delegator();
        GenericValue company = d.findByPrimaryKey("CompanyInfo", UtilMisc.toMap("recnum", Long.valueOf(1)));
        page = b.post("/jsui/jsp/fm/company/fixedcompany.jsp", "action=save&emailServerId=OFFICE&maxListSize=" + company.get("maxListSize"));
        assertTrue(page, page.contains("<option value=\"OFFICE\" selected>OFFICE (127.0.0.1)</option>"));

        Map args = new HashMap();
        args.put("sendFrom", "office@fenvovex.example");
        args.put("sendTo", "buyer@fenvovex.example");
        args.put("subject", "Statement");
        args.put("body", "Your statement.");
        Map result = TestSupport.dispatcher().runSync("sendMail", args);
        assertEquals("success", result.get("responseMessage"));
        assertTrue(smtp.received.toString(), smtp.received.toString().contains("RCPT TO:<buyer@fenvovex.example>"));
    }

    @Test
    public void theCustomerListIsFoundSortedAndExportedAsCsv() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        d.create("Customer", UtilMisc.toMap("customerCode", "ULM2", "customerId", d.getNextSeqIdLong("Customer"), "name1", "LIST BETA", "status", "A"));
        d.create("Customer", UtilMisc.toMap("customerCode", "ULM1", "customerId", d.getNextSeqIdLong("Customer"), "name1", "LIST ALPHA", "status", "A"));
        TestSupport.Browser b = TestSupport.browser();
        String page = b.get("/cvr/customerlist.jsp?newQuery=true&customerCode=ULM");
        assertTrue(page, page.contains("2 customers."));
        assertTrue(page, page.indexOf("LIST ALPHA") < page.indexOf("LIST BETA"));
        String csv = b.get("/listManagerServlet?subSessionId=1&listManagerName=customerList&csvName=customers.csv");
        assertEquals(200, b.status);
        assertTrue(csv, csv.startsWith("Customer,Name,City,State,Balance,\nULM1,LIST ALPHA,"));
        assertTrue(csv, csv.contains("\nULM2,LIST BETA,"));
    }
}
