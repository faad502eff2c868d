/*
 * Exercises three setup screens through a logged-in Browser and the delegator. The first test
 * saves an e-mail server that points at a local SmtpServer and selects it on the company screen.
 * It then runs the sendMail service and expects the recipient to reach that server. The second
 * test creates two customers and checks the customer list's search count, order and CSV export.
 * The third test adds a local postal code and shows that, while it is on file, a nearby shopper
 * gets no carrier rate, and that deleting it brings the rate back. Its finally block undoes the
 * changes to the carrier, the code, the website and the system property.
 */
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
import com.fenvovex.store.StoreSupport;

/**
 * The e-mail server screen with the company's choice of server, and the customer list with its
 * CSV export through the list manager servlet.
 */
public class SetupViewsTest {

    @Test
    public void theCompanysEmailServerChosenOnTheScreensCarriesTheMail() throws Exception {
        // The SMTP server is opened first so its local port can go into the saved server;
        // smtp.received collects what the mail service sends.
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
        // The save resends the current maxListSize read from CompanyInfo record 1, so the e-mail
        // server is the only setting it changes.
        page = b.post("/jsui/jsp/fm/company/fixedcompany.jsp", "action=save&emailServerId=OFFICE&maxListSize=" + company.get("maxListSize"));
        // The option label shows the server id with its host, and selected marks the company's
        // choice.
        assertTrue(page, page.contains("<option value=\"OFFICE\" selected>OFFICE (127.0.0.1)</option>"));

        Map args = new HashMap();
        args.put("sendFrom", "office@fenvovex.example");
        args.put("sendTo", "buyer@fenvovex.example");
        args.put("subject", "Statement");
        args.put("body", "Your statement.");
        // sendMail is given no server, so the only route to the local SmtpServer is the company's
        // choice saved above.
        Map result = TestSupport.dispatcher().runSync("sendMail", args);
        assertEquals("success", result.get("responseMessage"));
        // The recipient appearing in RCPT TO shows the message reached this server.
        assertTrue(smtp.received.toString(), smtp.received.toString().contains("RCPT TO:<buyer@fenvovex.example>"));
    }

    @Test
    public void theCustomerListIsFoundSortedAndExportedAsCsv() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        // ULM2 is created before ULM1, so the order checked below cannot come from insertion
        // order.
        d.create("Customer", UtilMisc.toMap("customerCode", "ULM2", "customerId", d.getNextSeqIdLong("Customer"), "name1", "LIST BETA", "status", "A"));
        d.create("Customer", UtilMisc.toMap("customerCode", "ULM1", "customerId", d.getNextSeqIdLong("Customer"), "name1", "LIST ALPHA", "status", "A"));
        TestSupport.Browser b = TestSupport.browser();
        // The search on ULM must find exactly 2, so no other customer may have a code that matches
        // it.
        String page = b.get("/cvr/customerlist.jsp?newQuery=true&customerCode=ULM");
        assertTrue(page, page.contains("2 customers."));
        assertTrue(page, page.indexOf("LIST ALPHA") < page.indexOf("LIST BETA"));
        // The CSV request carries no query of its own; it names listManagerName customerList and
        // subSessionId 1 to export what the page found.
        String csv = b.get("/listManagerServlet?subSessionId=1&listManagerName=customerList&csvName=customers.csv");
        assertEquals(200, b.status);
        // The header ends with a comma and rows end with a newline; ULM1 must be the first data
        // row.
        assertTrue(csv, csv.startsWith("Customer,Name,City,State,Balance,\nULM1,LIST ALPHA,"));
        assertTrue(csv, csv.contains("\nULM2,LIST BETA,"));
    }

    @Test
    public void aLocalPostalCodeOfItsViewTakesTheStoresOrderOffTheCarrier() throws Exception {
        GenericDelegator d = TestSupport.delegator();
        TestSupport.Browser b = TestSupport.browser();
        assertTrue(b.get("/menu.jsp").contains("/fm/localpostalcode.jsp?returnUrl=none&amp;firstVisit=true\">LOCAL POSTAL CODES</a>"));
        b.post("/fm/localpostalcode.jsp", "action=new");
        assertTrue(b.post("/fm/localpostalcode.jsp", "action=save&localPostalCode=303&description=ATLANTA").contains("303 added."));
        b.post("/fm/localpostalcode.jsp", "action=new");
        String page = b.post("/fm/localpostalcode.jsp", "action=save&localPostalCode=303&description=AGAIN");
        // A second save of 303 after action=new is rejected as a duplicate.
        assertTrue(page, page.contains("It is already on file: 303"));

        // the store rates carrier shipping with UPS (a stand-in on 127.0.0.1) unless the order is delivered locally
        GenericValue website = StoreSupport.website(b);
        // Port 0 lets the system choose a free port, which is read back through getAddress to
        // build the URL property.
        com.sun.net.httpserver.HttpServer ups = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Every request to the Rate path gets the same reply: status 1 and one rated shipment for
        // service 03 at 9.75.
        ups.createContext("/ups.app/xml/Rate", exchange -> {
            byte[] rate = ("<RatingServiceSelectionResponse><Response><ResponseStatusCode>1</ResponseStatusCode></Response><RatedShipment>"
                    + "<Service><Code>03</Code></Service><TotalCharges><MonetaryValue>9.75</MonetaryValue></TotalCharges><RatedPackage>"
                    + "<TotalCharges><MonetaryValue>9.75</MonetaryValue></TotalCharges></RatedPackage></RatedShipment></RatingServiceSelectionResponse>").getBytes();
            // The length is sent before the body, so the whole body must be written before close.
            exchange.sendResponseHeaders(200, rate.length);
            exchange.getResponseBody().write(rate);
            exchange.close();
        });
        ups.start();
        // The old dcs3.ups.url is kept so the finally block can restore it, or clear it if it was
        // unset.
        String saved = System.getProperty("dcs3.ups.url");
        System.setProperty("dcs3.ups.url", "http://127.0.0.1:" + ups.getAddress().getPort() + "/ups.app/xml");
        Map carrier = UtilMisc.toMap("warehouseCode", website.getString("warehouseCode"), "carrierCode", "UPS");
        // hadCarrier records whether the warehouse already had this carrier row, so cleanup
        // removes only a row this test added.
        boolean hadCarrier = d.findByPrimaryKey("WarehouseCarrier", carrier) != null;
        // The form resaves TEST STORE with its own catalog, warehouse, customer and login.
        // bypassFreight is appended empty for the test and as 1 in cleanup.
        String form = "action=save&name=TEST+STORE&hostName=127.0.0.1&templateName=basic&cartCatalogId=" + website.get("cartCatalogId")
                + "&warehouseCode=" + website.get("warehouseCode") + "&customerCode=" + website.get("customerCode") + "&loginName=" + website.get("loginName") + "&filterVersion=2";
        try {
            TestSupport.createIfMissing("Carrier", "carrierCode", "UPS", "name", "UPS");
            TestSupport.createIfMissing("ShipVia", "shipViaCode", "S3U3", "carrierCode", "UPS", "serviceCode", "03", "description", "UPS GROUND");
            Map m = new HashMap(carrier);
            m.putAll(UtilMisc.toMap("accessLicenseCode", "LPCLIC", "accessUserId", "lpcuser", "accessPassword", "lpcpass", "shipperNumber", "LPCSHIP"));
            TestSupport.createIfMissing("WarehouseCarrier", m);
            // Query then select of row 0 loads the store, so the save below changes it rather than
            // adding one.
            b.get("/fm/webcontrol.jsp?action=query&name=TEST+STORE");
            b.get("/fm/webcontrol.jsp?action=select&row=0");
            assertTrue(b.post("/fm/webcontrol.jsp", form + "&bypassFreight=").contains(" saved."));
            StoreSupport.readWebsites();
            Long itemId = StoreSupport.item("LPCITEM", "PATIO TABLE", 60.00);
            GenericValue item = d.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "LPCITEM"));
            item.set("shippingWeight", new Double(20));
            item.store();
            StoreSupport.customerWithLogin(website, "LPCBUY1", "lpc1@buyer.example", "secret7");
            GenericValue customer = d.findByPrimaryKey("Customer", UtilMisc.toMap("customerCode", "LPCBUY1"));
            // Zip 30318 begins with 303, so while that code is on file this shopper's order counts
            // as local.
            customer.set("zip", "30318");
            customer.store();
            StoreSupport.Shopper shopper = new StoreSupport.Shopper();
            shopper.get("/");
            shopper.post("/dologin", "loginAction=existing&loginCode=lpc1%40buyer.example&password=secret7");
            shopper.post("/addToCart", "itemId" + itemId + "=1");
            shopper.get("/proceedcheckout");
            page = shopper.get("/useshipto?code=customerAddress");
            // While the order is local, no option for service 03 is offered.
            assertTrue(page, page.contains("No shipping rates") && !page.contains("value=\"03\""));

            // Query, select of row 0, then delete removes 303 through the screen.
            b.post("/fm/localpostalcode.jsp", "action=query&localPostalCode=303");
            b.get("/fm/localpostalcode.jsp?action=select&row=0");
            assertTrue(b.post("/fm/localpostalcode.jsp", "action=delete").contains("Deleted."));
            page = shopper.get("/useshipto?code=customerAddress");
            // The same checkout page, asked for again, now offers service 03 at the local server's
            // 9.75.
            assertTrue(page, page.contains("value=\"03\"") && page.contains("9.75"));
        } finally {
            // This runs even when an assert fails, so the code is removed directly in case the
            // screen delete was never reached.
            d.removeByAnd("LocalPostalCode", UtilMisc.toMap("localPostalCode", "303"));
            if (!hadCarrier) {
                d.removeByAnd("WarehouseCarrier", carrier);
            }
            b.get("/fm/webcontrol.jsp?action=query&name=TEST+STORE");
            b.get("/fm/webcontrol.jsp?action=select&row=0");
            // The store is saved again with bypassFreight=1 and the websites are read again, so
            // later tests see it unchanged.
            b.post("/fm/webcontrol.jsp", form + "&bypassFreight=1");
            StoreSupport.readWebsites();
            if (saved == null) {
                System.clearProperty("dcs3.ups.url");
            } else {
                System.setProperty("dcs3.ups.url", saved);
            }
            // stop(0) closes the HTTP server at once, without waiting for open exchanges.
            ups.stop(0);
        }
    }
}
