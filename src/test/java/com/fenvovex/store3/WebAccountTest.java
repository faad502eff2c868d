/*
 * Covers the shopper's web login. A new account is created from the store and then logs out and in
 * again. A customer the office already keeps activates a web login through its code, phone and an
 * invoice. A password is reset through a link mailed to a local SMTP server. Company settings
 * changed for a test are read first and put back in finally, so later tests see the old values.
 * The three helpers find a contact's website row, log in with a fresh shopper, and set one company
 * field.
 */
package com.fenvovex.store3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.mail.SmtpServer;

/**
 * Customer web login and account (WebLoginFilter): a new account from the store, the activation
 * of a web login for a customer the office keeps, and the password reset by e-mail.
 */
public class WebAccountTest {

    /**
     * Finds the one Contact with this e-mail address, then its one ContactWebsite row for the
     * website, asserting each is unique. The tests read registered and password from that row.
     */
    private static GenericValue contactWebsite(GenericDelegator delegator, String email, GenericValue website) throws Exception {
        List l = delegator.findByAnd("Contact", UtilMisc.toMap("emailAddress", email));
        assertEquals(email, 1, l.size());
        l = delegator.findByAnd("ContactWebsite", UtilMisc.toMap("contactId", ((GenericValue) l.get(0)).get("contactId"),
                "websiteId", website.get("websiteId")));
        assertEquals(1, l.size());
        return (GenericValue) l.get(0);
    }

    /**
     * Each call uses a new shopper, so the login starts from a fresh session and not from an
     * earlier login. The @ is written as %40 because the body is form-encoded.
     */
    private static String login(String email, String password) throws Exception {
        Store.Shopper shopper = new Store.Shopper();
        shopper.get("/");
        return shopper.post("/dologin", "loginAction=existing&loginCode=" + email.replace("@", "%40") + "&password=" + password);
    }

    /** Sets a field of the company record; returns the value it had. */
    private static Object company(String field, Object value) throws Exception {
        // Record 1 is read as the company record. The old value is returned so that a caller can
        // restore it.
        GenericValue company = TestSupport.delegator().findByPrimaryKey("CompanyInfo", UtilMisc.toMap("recnum", new Long(1)));
        Object old = company.get(field);
        company.set(field, value);
        company.store();
        return old;
    }

    @Test
    public void aNewAccountIsCreatedAndLogsIn() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        GenericValue website = Store.website();
        // Account creation runs with SequenceCustomerCodeGenerator as the customer code class. The
        // old class is put back in finally, even when newAccount fails.
        Object codeClass = company("customerCodeClass", "com.fenvovex.fm.SequenceCustomerCodeGenerator");
        try {
            newAccount(delegator, website);
        } finally {
            company("customerCodeClass", codeClass);
        }
    }

    private void newAccount(GenericDelegator delegator, GenericValue website) throws Exception {
        Store.Shopper shopper = new Store.Shopper();
        String page = shopper.get("/login");
        assertEquals(page, 200, shopper.status());
        assertTrue(page, page.contains("id=\"newaccount\""));

        // password and confirmPassword are the same, so the save succeeds and logs the new account
        // in at once.
        page = shopper.post("/newaccount", "action=save&name1=ACCOUNT+THREE&name2=ANN+THREE&address1=3+ELM+ST&city=SPRINGFIELD&state=WT&zip=62703"
                + "&phone1=2175550303&contactName=ANN+THREE&emailAddress=acct3%40buyer.example&password=opensesame&confirmPassword=opensesame");
        assertTrue(page, page.contains("newAccount: success"));
        assertTrue(page, page.contains("Logged in as acct3@buyer.example"));
        // Exactly one Customer row with the new name must exist after the save.
        List l = delegator.findByAnd("Customer", UtilMisc.toMap("name1", "ACCOUNT THREE"));
        assertEquals(1, l.size());
        GenericValue contactWebsite = contactWebsite(delegator, "acct3@buyer.example", website);
        // The account's website row is marked registered (Y).
        assertEquals("Y", contactWebsite.getString("registered"));

        page = shopper.get("/logout");
        assertEquals(page, 200, shopper.status());
        assertTrue(page, !page.contains("Logged in as"));

        page = login("acct3@buyer.example", "opensesame");
        assertTrue(page, page.contains("Logged in as acct3@buyer.example"));
        // A wrong password on the same address must report loginFailed: true and not log in.
        page = login("acct3@buyer.example", "wrong");
        assertTrue(page, page.contains("loginFailed: true"));
    }

    @Test
    public void aCustomerActivatesItsWebLogin() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        GenericValue website = Store.website();
        // The customer, its contact and an invoice are created only when the customer is absent,
        // so the test can run again on the same data.
        if (delegator.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "ACTIV3")) == null) {
            delegator.create("Customer", UtilMisc.toMap("customerCode", "ACTIV3", "customerId", delegator.getNextSeqIdLong("Customer"),
                    "name1", "ACTIVE THREE", "phone1", "217-555-0404", "status", "A", "balance", new Double(0),
                    "creditLimit", new Double(100000), "stateTaxCode", "WT", "countyTaxCode", "", "cityTaxCode", "",
                    "priceClassCode", "0001"));
            delegator.create("Contact", UtilMisc.toMap("contactId", delegator.getNextSeqIdLong("Contact"), "cvCode", "ACTIV3",
                    "cvFlag", "C", "contactName", "BOB ACTIVE"));
            // An invoice in division W3 numbered 300777, which the activation form quotes as
            // W3-300777.
            delegator.create("InvoiceHeader", UtilMisc.toMap("divisionCode", "W3", "invoiceCode", "300777", "customerCode", "ACTIV3"));
        }
        Store.Shopper shopper = new Store.Shopper();
        shopper.get("/");
        // The form writes the phone as (217) 555-0404 while the record holds 217-555-0404. The
        // activation passes only if the two are taken as the same number.
        String page = shopper.post("/doactivate", "customerCode=ACTIV3&phone=(217)+555-0404&invoiceCode=W3-300777");
        // The contact id is read from the activation link that names the contact, BOB ACTIVE.
        Matcher m = Pattern.compile("activatecontact\\?contactId=([0-9]+)\">BOB ACTIVE").matcher(page);
        assertTrue(page, m.find());
        page = shopper.get("/activatecontact?contactId=" + m.group(1));
        assertTrue(page, page.contains("id=\"activatecontact\""));
        page = shopper.post("/activatecontact", "action=activate&contactName=BOB+ACTIVE&phone=2175550404"
                + "&emailAddress=activ3%40buyer.example&password=letmein3&confirmPassword=letmein3");
        assertTrue(page, page.contains("Logged in as activ3@buyer.example"));
        GenericValue contactWebsite = contactWebsite(delegator, "activ3@buyer.example", website);
        assertEquals("Y", contactWebsite.getString("registered"));

        page = login("activ3@buyer.example", "letmein3");
        assertTrue(page, page.contains("Logged in as activ3@buyer.example"));
    }

    @Test
    public void aForgottenPasswordIsResetThroughTheMailedLink() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        GenericValue website = Store.website();
        Store.customerWithLogin(website, "RESET3", "reset3@buyer.example", "oldsecret");
        // A local SMTP server whose received text is read after the reset request.
        SmtpServer smtp = new SmtpServer();
        // An e-mail server entry that points at the local server's port with no secure connection.
        delegator.create("EmailServer", UtilMisc.toMap("emailServerId", "STORE3MAIL", "smtpHost", "127.0.0.1",
                "smtpPort", String.valueOf(smtp.socket.getLocalPort()), "secureConnectionType", "N"));
        // The company uses this mail server only inside the try block, and the old server id is
        // restored in finally.
        Object companyServer = company("emailServerId", "STORE3MAIL");
        try {
            // Company attributes set before the request: the store's local port and a webmaster
            // address for this website.
            Store.companyAttribute("localAccessPort", String.valueOf(new java.net.URL(Store.store()).getPort()));
            Store.companyAttribute("webmasterEmail" + website.get("websiteId"), "shop@fenvovex.example");

            Store.Shopper shopper = new Store.Shopper();
            shopper.get("/login.html");
            String page = shopper.post("/dologin", "loginAction=forgotPassword");
            assertTrue(page, page.contains("id=\"resetpassword\""));
            // The login code is sent in upper case, and the mail's recipient checked below is in
            // upper case too.
            page = shopper.post("/resetpassword", "loginCode=RESET3%40BUYER.EXAMPLE");
            assertTrue(page, page.contains("resetRequestFailed: false"));
        } finally {
            company("emailServerId", companyServer);
        }
        String mail = smtp.received.toString();
        assertTrue(mail, mail.contains("RCPT TO:<RESET3@BUYER.EXAMPLE>"));
        // The HTML mail escapes & as &amp;, which is turned back into & so the link holds its real
        // query string.
        Matcher m = Pattern.compile("href=\"([^\"]*/passwordreset\\?[^\"]*)\"").matcher(mail.replace("&amp;", "&"));
        assertTrue(mail, m.find());

        Store.Shopper shopper = new Store.Shopper();
        String page = shopper.get(m.group(1));
        assertTrue(page, page.contains("id=\"storenewpassword\""));
        // Copies the hidden cid, uuid, tid and tuid fields from the form. Each value is unescaped
        // for &#39;, &quot; and &amp;, then URL-encoded, so the post sends the values the page
        // holds.
        Matcher fields = Pattern.compile("name=\"(cid|uuid|tid|tuid)\" value=\"([^\"]*)\"").matcher(page);
        StringBuilder form = new StringBuilder("password=newsecret&confirmPassword=newsecret");
        while (fields.find()) {
            form.append('&').append(fields.group(1)).append('=').append(java.net.URLEncoder.encode(fields.group(2).replace("&#39;", "'").replace("&quot;", "\"").replace("&amp;", "&"), "UTF-8"));
        }
        page = shopper.post("/storenewpassword", form.toString());
        assertTrue(page, page.contains("resetFailed: false"));
        // The password is read back from the ContactWebsite row, where it is compared as the plain
        // text newsecret.
        assertEquals("newsecret", contactWebsite(delegator, "RESET3@BUYER.EXAMPLE", website).getString("password"));
        page = login("RESET3@BUYER.EXAMPLE", "newsecret");
        assertTrue(page, page.contains("Logged in as RESET3@BUYER.EXAMPLE"));
    }
}
