/*
 * Places an order as a customer whose customer record is set to require a PO. It checks that the
 * order goes through only once a PO is given, and that the confirmation e-mail reaches a local
 * SmtpServer. The SMTP host and port reach the store through an EmailServer row that is tied to
 * the website's operator. The sender address comes from the company attribute webmasterEmail
 * followed by the website id.
 */
package com.fenvovex.store2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.mail.SmtpServer;
import com.fenvovex.store.StoreSupport;

/**
 * The order confirmation e-mail the store sends when an order is placed (CheckoutFilter
 * placeconfirmedorder → sendOrderConfirmEmail): the store's page basic/orderconfirm.jsp as body,
 * sent through the SMTP server of the website operator's e-mail server, a listener on 127.0.0.1;
 * a customer set on the customer screen to PO required is sent back to the confirmation without a
 * PO number, and its acknowledgement address gets a copy.
 */
public class OrderConfirmationMailTest {

    @Test
    public void aPlacedOrderIsConfirmedByEmail() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        GenericValue website = StoreSupport.website();
        // Listens on a local port; that port is read from its socket for the EmailServer row, and
        // everything it receives is collected in received.
        SmtpServer smtp = new SmtpServer();
        delegator.create("EmailServer", UtilMisc.toMap("emailServerId", "STORE2MAIL", "smtpHost", "127.0.0.1",
                "smtpPort", String.valueOf(smtp.socket.getLocalPort()), "secureConnectionType", "N"));
        // The store sends mail through the e-mail server of the operator named by the website's
        // loginName, so that operator is pointed at STORE2MAIL.
        GenericValue operator = delegator.findByPrimaryKey("Operator", UtilMisc.toMap("loginName", website.getString("loginName")));
        operator.set("emailServerId", "STORE2MAIL");
        operator.store();
        StoreSupport.companyAttribute("localAccessPort", String.valueOf(new java.net.URL(StoreSupport.store()).getPort()));
        // The key is suffixed with the website id, and its value is checked as the MAIL FROM
        // address further on.
        StoreSupport.companyAttribute("webmasterEmail" + website.get("websiteId"), "shop@fenvovex.example");
        Long itemId = StoreSupport.item("WEBMAIL1", "MAILED WIDGET", 7.25);
        StoreSupport.customerWithLogin(website, "MAILBUY1", "mail1@buyer.example", "secret3");
        // A back-office session queries the customer, selects the first row and saves it with
        // poRequiredFlag=Y and an acknowledgement address; the save must report success before the
        // shopper starts.
        TestSupport.Browser b = TestSupport.browser();
        b.post("/fm/customer.jsp", "action=query&customerCode=MAILBUY1");
        b.get("/fm/customer.jsp?action=select&row=0");
        assertTrue(b.post("/fm/customer.jsp", "action=save&name1=PAT+BUYER&priceClassCode=0001&stateTaxCode=WT&creditLimit=100000"
                + "&status=A&poRequiredFlag=Y&cartEmailAcknowledge=ack%40buyer.example").contains("MAILBUY1 saved."));

        StoreSupport.Shopper shopper = new StoreSupport.Shopper();
        shopper.get("/");
        shopper.post("/dologin", "loginAction=existing&loginCode=mail1%40buyer.example&password=secret3");
        shopper.post("/addToCart", "itemId" + itemId + "=4");
        shopper.get("/proceedcheckout");
        // Checkout goes on without a payment step and lands on the confirm page.
        String page = shopper.get("/proceedwithoutpayment");
        assertTrue(page, page.contains("id=\"confirm\""));
        // A blank PO keeps the shopper on the confirm page with the poRequiredAndBlank flag set.
        page = shopper.post("/placeconfirmedorder", "poNumber=&reference=");
        assertTrue(page, page.contains("id=\"confirm\"") && page.contains("poRequiredAndBlank: true"));
        page = shopper.post("/placeconfirmedorder", "poNumber=po55&reference=");
        assertTrue(page, page.contains("ordered"));

        // Exactly one order header exists, so the attempt with a blank PO created none.
        List l = delegator.findByAnd("SalesOrderHeader", UtilMisc.toMap("customerCode", "MAILBUY1"));
        assertEquals(1, l.size());
        String orderCode = ((GenericValue) l.get(0)).getString("orderCode").trim();
        String mail = smtp.received.toString();
        assertTrue(mail, mail.contains("MAIL FROM:<shop@fenvovex.example>"));
        // The login address shows up upper-cased as a recipient, and the acknowledgement address
        // is copied as it was saved.
        assertTrue(mail, mail.contains("RCPT TO:<MAIL1@BUYER.EXAMPLE>") && mail.contains("RCPT TO:<ack@buyer.example>"));
        assertTrue(mail, mail.contains("Order Confirmation #" + orderCode + " at 127.0.0.1 - TEST STORE"));
        assertTrue(mail, mail.contains("Thank you for your order " + orderCode + "."));
        assertTrue(mail, mail.contains("WEBMAIL1"));
        // The queue row for the customer's address is checked for status S after sending.
        l = delegator.findByAnd("EmailQueue", UtilMisc.toMap("sendTo", "MAIL1@BUYER.EXAMPLE"));
        assertEquals(1, l.size());
        assertEquals("S", ((GenericValue) l.get(0)).getString("status"));
    }
}
