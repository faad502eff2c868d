/*
 * Checks the web control screen end to end. A website saved there is served by the store, and
 * invalid values are refused with messages. The order type, paid-in-full terms,
 * quantity-for-freight and rate-by-zip settings change what store orders do. Each test edits the
 * TEST STORE website by querying it, selecting row 0 and posting the full form, then calls
 * readWebsites() so the running store sees the change. The finally blocks post the same form with
 * the new fields blank and read again, so later tests see the default website.
 */
package com.fenvovex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

/** Web control (fmwebctl): a website added on the screen is served by the store context. */
public class WebControlTest {

    /** A new store customer logs in, orders 150 of the item and pays by card; the page that comes back. */
    private static String cardOrder(GenericValue website, String customerCode, Long itemId) throws Exception {
        // The e-mail is built from the lower-cased customer code; customerWithLogin stores it
        // upper-cased, and the login below posts it lower-cased.
        StoreSupport.customerWithLogin(website, customerCode, customerCode.toLowerCase() + "@buyer.example", "secret3");
        StoreSupport.Shopper shopper = new StoreSupport.Shopper();
        shopper.get("/");
        shopper.post("/dologin", "loginAction=existing&loginCode=" + customerCode.toLowerCase() + "%40buyer.example&password=secret3");
        // Orders 150 units, more than the 100 that item() stocks when it creates an item.
        shopper.post("/addToCart", "itemId" + itemId + "=150");
        // Pays with credit company S2, which both callers make sure exists first.
        return shopper.post("/speedypayment", "creditCardNumber=4111111111111111&creditCompanyCode=S2&expireMonth=12&expireYear=2099&securityCode=123"
                + "&nameOnCard=Q+Buyer&address1=1+Main+St&city=Springfield&state=IL&zip=62701&phone=5555551234");
    }

    @Test
    public void aWebsiteAddedOnWebControlIsServedByTheStore() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        // Adds TEST STORE through the screen on first use.
        GenericValue website = StoreSupport.website(b);
        assertNotNull("the website was not added", website);
        // The saved website also carries a webappId.
        assertNotNull(website.get("webappId"));
        String page = b.get("/fm/webcontrol.jsp?action=query&name=TEST*");
        assertEquals(200, b.status);
        assertTrue(page, page.contains("TEST STORE"));

        Long itemId = StoreSupport.item("WEBITEM1", "WEB WIDGET", 12.50);
        StoreSupport.Shopper shopper = new StoreSupport.Shopper();
        page = shopper.get("/");
        assertEquals(page, 200, shopper.status);
        assertTrue(page, page.contains("TEST STORE"));
        // The shopper's new session starts with an empty cart; the item shows through the catalog
        // category item() filed it under.
        assertTrue(page, page.contains("The cart is empty."));
        assertTrue(page, page.contains("WEB WIDGET"));

        page = shopper.post("/addToCart", "itemId" + itemId + "=2");
        assertEquals(page, 200, shopper.status);
        assertTrue(page, page.contains("WEBITEM1"));
        // 2 × 12.50 = 25.0.
        assertTrue(page, page.contains("Total: 25.0"));
    }

    @Test
    public void webControlRefusesWhatTheStoreCannotUseAndKeepsTheOrderStatus() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        GenericValue website = StoreSupport.website(b);
        // Uses a different name and host, so a failed save can be checked by name without touching
        // TEST STORE.
        String form = "action=save&name=WC20+STORE&hostName=wc20.example&templateName=basic&warehouseCode=" + StoreSupport.WAREHOUSE;
        b.get("/fm/webcontrol.jsp?action=new");
        // Both errors come back on one page: the customer code must be numeric, and the operator
        // needs a division.
        String page = b.post("/fm/webcontrol.jsp", form + "&customerCode=WEBANON&loginName=nobody20");
        assertTrue(page, page.contains("Customer code WEBANON is not numeric"));
        assertTrue(page, page.contains("Operator nobody20 has no division"));
        assertFalse(page, page.contains("???"));
        // The refused form saved no row.
        assertTrue(StoreSupport.delegator().findByAnd("Website", org.ofbiz.base.util.UtilMisc.toMap("name", "WC20 STORE")).isEmpty());

        b.get("/fm/webcontrol.jsp?action=query&name=TEST+STORE");
        b.get("/fm/webcontrol.jsp?action=select&row=0");
        page = b.get("/fm/webcontrol.jsp?action=select&row=0");
        assertTrue(page, page.contains("name=\"orderStatus\""));
    }

    @Test
    public void aWebsiteOfOrderTypeQTakesCardOrdersAsQuotesOnThePaidInFullTerms() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        GenericValue website = StoreSupport.website(b);
        GenericDelegator d = StoreSupport.delegator();
        Long itemId = StoreSupport.item("WEBITEM1", "WEB WIDGET", 12.50);
        b.get("/fm/terms.jsp?action=new");
        // The result page is not checked; the website save below shows whether PIF exists.
        b.post("/fm/terms.jsp", "action=save&termsCode=PIF&description=PAID+IN+FULL&method=N&daysFromInvoice=0");
        // S2 is created only when missing, because other tests create it too.
        if (d.findByPrimaryKey("CreditCompany", UtilMisc.toMap("creditCompanyCode", "S2")) == null) {
            d.create("CreditCompany", UtilMisc.toMap("creditCompanyCode", "S2", "name", "STORE VISA"));
        }
        // Repeats the fields website() saved; each post appends the settings under test.
        String form = "action=save&name=TEST+STORE&hostName=127.0.0.1&templateName=basic&bypassFreight=1&cartCatalogId=" + website.get("cartCatalogId")
                + "&warehouseCode=" + StoreSupport.WAREHOUSE + "&customerCode=" + StoreSupport.CUSTOMER + "&loginName=" + StoreSupport.OPERATOR + "&filterVersion=2";
        b.get("/fm/webcontrol.jsp?action=query&name=TEST+STORE");
        b.get("/fm/webcontrol.jsp?action=select&row=0");
        // An unknown terms code is refused with a message.
        String page = b.post("/fm/webcontrol.jsp", form + "&bypassGateway=1&orderType=Q&paidInFullTermsCode=NOTERMS");
        assertTrue(page, page.contains("There is no terms code NOTERMS."));
        assertTrue(page, b.post("/fm/webcontrol.jsp", form + "&bypassGateway=1&orderType=Q&paidInFullTermsCode=PIF").contains(" saved."));
        // The website is changed from here on, so the finally block restores it even when an
        // assertion fails.
        try {
            b.get("/fm/webcontrol.jsp?action=query&name=TEST+STORE");
            page = b.get("/fm/webcontrol.jsp?action=select&row=0");
            assertTrue(page, page.contains("name=\"orderType\" value=\"Q\"") && page.contains("name=\"paidInFullTermsCode\" value=\"PIF\""));
            // The store reads the saved website again, so the order below is taken with type Q.
            StoreSupport.readWebsites();
            // Allocation before the order, compared with the value after it.
            double allocated = d.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", "WEBITEM1", "warehouseCode", StoreSupport.WAREHOUSE)).getDouble("quantityAllocated");

            page = cardOrder(website, "QBUYER1", itemId);
            assertTrue(page, page.contains("ordered"));
            GenericValue header = (GenericValue) d.findByAnd("SalesOrderHeader", UtilMisc.toMap("customerCode", "QBUYER1")).get(0);
            assertEquals("Q", header.getString("orderType").trim());
            assertEquals("PIF", header.getString("termsCode").trim());
            // The test expects a quote not to affect inventory, so the allocation check below
            // finds no change.
            assertEquals("N", header.getString("affectInventory").trim());
            // The invoice date is expected to fall daysExpire days after the order date, taken
            // from the company's quote control.
            assertEquals(CompanyInfo.getCompanyInfo(d).getQuoteControl().getAsLong("daysExpire"),
                    java.time.temporal.ChronoUnit.DAYS.between(header.getDate("orderDate").toLocalDate(), header.getDate("invoiceDate").toLocalDate()));
            GenericValue line = (GenericValue) d.findByAnd("SalesOrderDetail", UtilMisc.toMap("orderCode", header.get("orderCode"), "divisionCode", header.get("divisionCode"))).get(0);
            // All 150 are expected as shipped and none back-ordered, although item() stocked 100
            // when it created the item.
            assertEquals(150.0, line.getDouble("quantityShipped").doubleValue(), 0.001);
            assertEquals(0.0, line.getDouble("quantityBackOrdered").doubleValue(), 0.001);
            assertEquals(allocated, d.findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", "WEBITEM1", "warehouseCode", StoreSupport.WAREHOUSE)).getDouble("quantityAllocated"), 0.001);
        } finally {
            b.get("/fm/webcontrol.jsp?action=query&name=TEST+STORE");
            b.get("/fm/webcontrol.jsp?action=select&row=0");
            // Blank values clear the three settings.
            b.post("/fm/webcontrol.jsp", form + "&bypassGateway=&orderType=&paidInFullTermsCode=");
            StoreSupport.readWebsites();
        }
    }

    @Test
    public void quantityForFreightDChargesTheCardTheOrderTotal() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        GenericValue website = StoreSupport.website(b);
        GenericDelegator d = StoreSupport.delegator();
        // The price of 10.00 and, below, the weight of 0.5 feed the charged amount and the package
        // weight checked later.
        Long itemId = StoreSupport.item("WEBQFF1", "FREIGHT WIDGET", 10.00);
        GenericValue item = d.findByPrimaryKey("Item", UtilMisc.toMap("itemCode", "WEBQFF1"));
        item.set("shippingWeight", Double.valueOf(0.5));
        item.store();
        TestSupport.createIfMissing("CreditCompany", "creditCompanyCode", "S2", "name", "STORE VISA");
        // The payment server object answers the gateway's calls; approve lets the charge go
        // through, and lastCall records the last request.
        com.fenvovex.payment.MerchantWareStandIn merchantWare = new com.fenvovex.payment.MerchantWareStandIn("T-3", "WEB888", "invalid card");
        merchantWare.approve = true;
        // The gateway row's identifier is tied to this website's id; any earlier row with it is
        // removed first.
        String identifier = "AUTH-NET-ACTIVE-" + website.get("websiteId");
        d.removeByAnd("PaymentGateway", UtilMisc.toMap("identifier", identifier));
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(d);
        // Fields 2 and 3 are stored encrypted through CompanyInfo, and field 4 points at the
        // merchantWare server.
        d.create("PaymentGateway", UtilMisc.toMap("paymentGatewayId", d.getNextSeqIdLong("PaymentGateway"), "paymentGatewayTypeId", new Long(2),
                "identifier", identifier, "gatewayField2", companyInfo.encrypt("Fenvovex Store"), "gatewayField3", companyInfo.encrypt("K3Y-9"),
                "gatewayField4", merchantWare.url(), "gatewayField5", "SITE2"));
        String form = "action=save&name=TEST+STORE&hostName=127.0.0.1&templateName=basic&bypassFreight=1&cartCatalogId=" + website.get("cartCatalogId")
                + "&warehouseCode=" + StoreSupport.WAREHOUSE + "&customerCode=" + StoreSupport.CUSTOMER + "&loginName=" + StoreSupport.OPERATOR + "&filterVersion=2";
        b.get("/fm/webcontrol.jsp?action=query&name=TEST+STORE");
        b.get("/fm/webcontrol.jsp?action=select&row=0");
        // Both invalid codes are reported together on one page.
        String page = b.post("/fm/webcontrol.jsp", form + "&quantityForFreight=X&rateByZipOnly=Z");
        assertTrue(page, page.contains("Quantity for freight X is neither S nor D.") && page.contains("Rate by zip only Z is neither R nor C."));
        assertTrue(page, b.post("/fm/webcontrol.jsp", form + "&quantityForFreight=D&rateByZipOnly=R").contains(" saved."));
        try {
            b.get("/fm/webcontrol.jsp?action=query&name=TEST+STORE");
            page = b.get("/fm/webcontrol.jsp?action=select&row=0");
            assertTrue(page, page.contains("name=\"quantityForFreight\" value=\"D\"") && page.contains("name=\"rateByZipOnly\" value=\"R\""));
            StoreSupport.readWebsites();

            // 150 ordered, 100 in stock: the order total is 1500.00, the invoice total 1000.00
            page = cardOrder(website, "QFFBUY1", itemId);
            assertTrue(page, page.contains("ordered"));
            // The card is charged the order total, 150 × 10.00 = 1500.00, not the 1000.00 of the
            // 100 shipped.
            assertEquals("1500.00", merchantWare.lastCall.get("AMOUNT"));
            GenericValue header = (GenericValue) d.findByAnd("SalesOrderHeader", UtilMisc.toMap("customerCode", "QFFBUY1")).get(0);
            GenericValue line = (GenericValue) d.findByAnd("SalesOrderDetail", UtilMisc.toMap("orderCode", header.get("orderCode"), "divisionCode", header.get("divisionCode"))).get(0);
            // Only the 100 on hand ship.
            assertEquals(100.0, line.getDouble("quantityShipped").doubleValue(), 0.001);
            // the website's D, not the company's S, weighs the store order's package: the 150 due at 0.5 lb
            TestSupport.createIfMissing("Carrier", "carrierCode", "FEDEX", "name", "FedEx");
            TestSupport.createIfMissing("ShipVia", "shipViaCode", "WQFX", "carrierCode", "FEDEX", "serviceCode", "FEDEX_GROUND", "description", "FedEx Ground");
            TestSupport.createIfMissing("WarehouseCarrier", "warehouseCode", StoreSupport.WAREHOUSE, "carrierCode", "FEDEX", "nextPickupNum", Long.valueOf(1));
            // The order gets that ship-via before it is packaged.
            header.set("shipViaCode", "WQFX");
            header.store();
            page = b.post("/jsui/jsp/so/soshipping.jsp", "action=package&divisionCode=" + header.get("divisionCode") + "&orderCode=" + header.get("orderCode"));
            // 75.0 = 150 × 0.5; weighing the 100 shipped would give 50.0.
            assertTrue(page, page.contains("<td>75.0</td>"));
        } finally {
            b.get("/fm/webcontrol.jsp?action=query&name=TEST+STORE");
            b.get("/fm/webcontrol.jsp?action=select&row=0");
            b.post("/fm/webcontrol.jsp", form + "&quantityForFreight=&rateByZipOnly=");
            StoreSupport.readWebsites();
            // Removes the gateway row and stops the server, so later tests do not reach them.
            d.removeByAnd("PaymentGateway", UtilMisc.toMap("identifier", identifier));
            merchantWare.stop();
        }
    }
}
