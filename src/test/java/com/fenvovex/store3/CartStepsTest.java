/*
 * Walks a shopper through the store with Store.Shopper and checks the pages and rows that result,
 * one store step per test: category paging, changing and removing a cart line, one-page checkout
 * and an unknown promotion, shipping rates, orders with and without login, the account order list,
 * and frequently ordered items. Each test first calls Store.website() and creates the items it
 * needs through Store.item(). The shipping test also runs a local HTTP server as the UPS rating
 * service, reached through the system property dcs3.ups.url, and restores that property when it is
 * done.
 */
package com.fenvovex.store3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;

/** The shopper's cart steps: category paging, cart lines, frequently ordered items, one-page checkout, account orders, search. */
public class CartStepsTest {

    @Test
    public void theSecondCategoryPageShowsTheEleventhItem() throws Exception {
        Store.website();
        // Eleven items, S3PG10 through S3PG20, all go into the /s3lamps sub-category; the test
        // expects S3PG20 on page 2 and S3PG10 not on it.
        for (int i = 10; i <= 20; i++) {
            Store.item("S3PG" + i, "PAGED LAMP " + i, 5.00);
            Store.inSubCategory("S3PG" + i, "/s3lamps");
        }
        Store.Shopper shopper = new Store.Shopper();
        String page = shopper.get("/s3lamps/page-2.html");
        // out of the catalog again, so that the store's first page keeps room for other items
        TestSupport.delegator().removeByCondition("ItemCategory", new org.ofbiz.entity.condition.EntityExpr("itemCode",
                org.ofbiz.entity.condition.EntityOperator.LIKE, "S3PG%"));
        assertEquals(page, 200, shopper.status());
        assertTrue(page, page.contains("S3PG20"));
        assertFalse(page, page.contains("S3PG10"));
    }

    @Test
    public void aCartLineIsUpdatedAndRemoved() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        Store.website();
        Long itemId = Store.item("S3UPD", "CEDAR BENCH", 10.00);
        Store.Shopper shopper = new Store.Shopper();
        shopper.get("/");
        shopper.post("/addToCart", "itemId" + itemId + "=2");
        String page = shopper.post("/updatecart", "action=updateOne&updateLine=1&item1=5");
        assertTrue(page, page.contains("<td>5.0</td>"));
        assertTrue(page, page.contains("Total: 50.0"));
        // Sorted by orderCode, the last detail row for S3UPD is taken as the one for this cart;
        // both its ordered and shipped quantities must be 5.
        List l = delegator.findByAnd("SalesOrderDetail", UtilMisc.toMap("itemCode", "S3UPD"), UtilMisc.toList("orderCode"));
        GenericValue line = (GenericValue) l.get(l.size() - 1);
        assertEquals(5.0, line.getDouble("quantityOrdered").doubleValue(), 0.001);
        assertEquals(5.0, line.getDouble("quantityShipped").doubleValue(), 0.001);

        // Removes the line by item code, which leaves the cart empty.
        page = shopper.get("/removefromcart?removeLineItemCode=S3UPD");
        assertEquals(page, 200, shopper.status());
        assertTrue(page, page.contains("The cart is empty."));
    }

    @Test
    public void onePageCheckoutAndAnUnknownPromotionShowThePage() throws Exception {
        Store.website();
        Long itemId = Store.item("S3UPD", "CEDAR BENCH", 10.00);
        Store.Shopper shopper = new Store.Shopper();
        shopper.get("/");
        shopper.post("/addToCart", "itemId" + itemId + "=1");
        String page = shopper.get("/onepagecheckout");
        assertEquals(page, 200, shopper.status());
        assertTrue(page, page.contains("<h2 id=\"page\">checkout</h2>"));
        // An unknown promotion code must still give status 200 and show the cart with its item.
        page = shopper.get("/viewCart?applyPromo=NOSUCH");
        assertEquals(page, 200, shopper.status());
        assertTrue(page, page.contains("S3UPD"));
    }

    @Test
    public void shippingIsEstimatedAndChosenFromTheCarriersRates() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        GenericValue website = Store.website();
        // Port 0 lets the system pick a free port, which is then read back for the property URL.
        com.sun.net.httpserver.HttpServer ups = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Every rate request gets the same reply: one rated shipment, service 03, charge 11.25.
        ups.createContext("/ups.app/xml/Rate", exchange -> {
            byte[] b = ("<RatingServiceSelectionResponse><Response><ResponseStatusCode>1</ResponseStatusCode></Response><RatedShipment>"
                    + "<Service><Code>03</Code></Service><TotalCharges><MonetaryValue>11.25</MonetaryValue></TotalCharges><RatedPackage>"
                    + "<TotalCharges><MonetaryValue>11.25</MonetaryValue></TotalCharges></RatedPackage></RatedShipment></RatingServiceSelectionResponse>").getBytes();
            exchange.sendResponseHeaders(200, b.length);
            exchange.getResponseBody().write(b);
            exchange.close();
        });
        ups.start();
        // Keeps the previous value so that the finally block can restore it; clearProperty is used
        // when there was none, because setProperty does not accept a null value.
        String saved = System.getProperty("dcs3.ups.url");
        System.setProperty("dcs3.ups.url", "http://127.0.0.1:" + ups.getAddress().getPort() + "/ups.app/xml");
        try {
            // Carrier and ShipVia rows are created only when missing, so that they can already
            // exist from earlier runs.
            if (delegator.findByPrimaryKey("Carrier", UtilMisc.toMap("carrierCode", "UPS")) == null) {
                delegator.create("Carrier", UtilMisc.toMap("carrierCode", "UPS", "name", "UPS"));
            }
            if (delegator.findByAnd("ShipVia", UtilMisc.toMap("carrierCode", "UPS", "serviceCode", "03")).isEmpty()) {
                delegator.create("ShipVia", UtilMisc.toMap("shipViaCode", "S3U3", "carrierCode", "UPS", "serviceCode", "03", "description", "UPS GROUND"));
            }
            // The account values for the website's warehouse and UPS, used by the store for its
            // rate requests.
            delegator.create("WarehouseCarrier", UtilMisc.toMap("warehouseCode", website.getString("warehouseCode"), "carrierCode", "UPS",
                    "accessLicenseCode", "S3LIC", "accessUserId", "s3user", "accessPassword", "s3pass", "shipperNumber", "S3SHIP"));
            Long itemId = Store.item("S3UPD", "CEDAR BENCH", 10.00);
            GenericValue item = delegator.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "S3UPD"));
            // Gives the item a shipping weight of 20 before it goes into the cart.
            item.set("shippingWeight", new Double(20));
            item.store();
            Store.customerWithLogin(website, "S3SHIP1", "ship@buyer.example", "secret5");
            Store.Shopper shopper = new Store.Shopper();
            shopper.get("/");
            shopper.post("/dologin", "loginAction=existing&loginCode=ship%40buyer.example&password=secret5");
            shopper.post("/addToCart", "itemId" + itemId + "=1");
            String page = shopper.post("/estimateshipping", "zipCode=62701");
            assertTrue(page, page.contains("value=\"03\""));
            assertTrue(page, page.contains("11.25"));

            page = shopper.get("/proceedcheckout");
            assertTrue(page, page.contains("/useshipto?code=customerAddress"));
            page = shopper.get("/shiptoselect");
            assertEquals(page, 200, shopper.status());
            // Chooses service 03, so the total is 10.00 for the item plus 11.25 for shipping,
            // which is 21.25.
            page = shopper.post("/calculateshipping", "selectedShipping=03");
            assertEquals(page, 200, shopper.status());
            assertTrue(page, page.contains("Total: 21.25"));
        } finally {
            if (saved == null) {
                System.clearProperty("dcs3.ups.url");
            } else {
                System.setProperty("dcs3.ups.url", saved);
            }
            // Stops at once, with no delay; this runs even when the test fails.
            ups.stop(0);
        }
    }

    @Test
    public void aShopperNotLoggedInPlacesAnOrder() throws Exception {
        Store.website();
        Long itemId = Store.item("S3UPD", "CEDAR BENCH", 10.00);
        Store.Shopper shopper = new Store.Shopper();
        shopper.get("/");
        shopper.post("/addToCart", "itemId" + itemId + "=1");
        shopper.get("/proceedcheckout");
        shopper.get("/proceedwithoutpayment");
        // Without login, the order is placed with a unique PO, by which exactly one header is then
        // found.
        String page = shopper.post("/placeconfirmedorder", "poNumber=S3ANON&reference=");
        assertEquals(page, 200, shopper.status());
        assertEquals(1, TestSupport.delegator().findByAnd("SalesOrderHeader", UtilMisc.toMap("poNumber", "S3ANON")).size());
    }

    @Test
    public void aPlacedOrderIsListedInMyAccount() throws Exception {
        GenericValue website = Store.website();
        Store.companyAttribute("localAccessPort", "");
        Long itemId = Store.item("S3UPD", "CEDAR BENCH", 10.00);
        Store.customerWithLogin(website, "S3ACCT1", "acct@buyer.example", "secret4");
        Store.Shopper shopper = new Store.Shopper();
        shopper.get("/");
        shopper.post("/dologin", "loginAction=existing&loginCode=acct%40buyer.example&password=secret4");
        shopper.post("/addToCart", "itemId" + itemId + "=3");
        shopper.get("/proceedcheckout");
        shopper.get("/proceedwithoutpayment");
        String page = shopper.post("/placeconfirmedorder", "poNumber=&reference=");
        assertEquals(page, 200, shopper.status());
        assertTrue(page, page.contains("ordered"));
        List l = TestSupport.delegator().findByAnd("SalesOrderHeader", UtilMisc.toMap("customerCode", "S3ACCT1"));
        String orderCode = ((GenericValue) l.get(0)).getString("orderCode").trim();

        page = shopper.get("/orderlist");
        assertTrue(page, page.contains("id=\"orders\""));
        // The account order list shows the new order code as link text.
        assertTrue(page, page.contains(">" + orderCode + "</a>"));
        // The order is opened by its order code and division code, both trimmed from the header
        // row.
        page = shopper.get("/order?orderCode=" + orderCode + "&divisionCode=" + ((GenericValue) l.get(0)).getString("divisionCode").trim());
        assertTrue(page, page.contains("id=\"orderView\""));
        assertTrue(page, page.contains("S3UPD"));
    }

    @Test
    public void theCartListsWhatALoggedInCustomerOrdersMostAndAddsItAgain() throws Exception {
        GenericValue website = Store.website();
        Store.item("S3UPD", "CEDAR BENCH", 10.00);
        Store.customerWithLogin(website, "FRQ3", "frq3@buyer.example", "ropes3");
        for (int i = 1; i <= 2; i++) {
            // Two invoice lines of quantity 3 for S3UPD make it this customer's most ordered item.
            TestSupport.delegator().create("InvoiceDetail", UtilMisc.toMap("divisionCode", "W1", "invoiceCode", "FRQ" + i,
                    "lineNumber", new Long(1), "itemCode", "S3UPD", "customerCode", "FRQ3", "lineType", "S",
                    "invoiceDate", new java.sql.Date(System.currentTimeMillis()), "quantityOrdered", new Double(3)));
        }
        Store.Shopper shopper = new Store.Shopper();
        shopper.get("/login");
        shopper.post("/dologin", "loginAction=existing&loginCode=frq3%40buyer.example&password=ropes3");
        String page = shopper.get("/viewCart");
        // The cart lists S3UPD with 2 invoice lines and a total quantity of 3 + 3 = 6.0.
        assertTrue(page, page.contains("<tr><td>S3UPD</td><td>2</td><td>6.0</td>"));
        // Adds the frequent item with qty=2, which shows up as a cart line of 2.0.
        page = shopper.post("/addFrequentToCart", "qItemCode1=S3UPD&qty=2");
        assertTrue(page, page.contains("<td>S3UPD</td><td>CEDAR BENCH</td>\n<td>2.0</td>"));
    }
}
