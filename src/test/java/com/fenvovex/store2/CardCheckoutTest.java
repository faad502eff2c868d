/*
 * Tests card checkout in the store against a local MerchantWareStandIn that declines until a test
 * sets its approve flag. website() replaces the website's payment gateway row with one that points
 * at a newly started MerchantWareStandIn, and shopperWithCart() logs a new customer in with two
 * units of an item in the cart. Each test first checks that a declined card leaves no
 * CreditTransaction row for the customer. It then approves and checks that one transaction is
 * recorded with the approval number the server was built with. The server started by website() is
 * held in a field so that the tests can read its last call and flip approve, and stop() shuts it
 * down after each test.
 */
package com.fenvovex.store2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.payment.MerchantWareStandIn;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.store.StoreSupport;

/**
 * Card checkout in the store (web.filter.CheckoutFilter: editcreditcard, selectcreditcard,
 * placeconfirmedorder, speedypayment) with WebOrderPage's authorization through the website's
 * payment gateway (AUTH-NET-ACTIVE-<websiteId>), a MerchantWARE Credit service stand-in on
 * 127.0.0.1 that declines until the test approves.
 */
public class CardCheckoutTest {

    /**
     * Card form fields shared by both tests, without the card number, which each test puts in
     * front. creditCompanyCode S2 is the CreditCompany that website() makes sure exists, and
     * expireYear 2099 keeps the card from counting as expired.
     */
    private static final String CARD = "creditCompanyCode=S2&expireMonth=12&expireYear=2099&securityCode=123"
            + "&nameOnCard=Card+Buyer&address1=1+Main+St&city=Springfield&state=IL&zip=62701&phone=5555551234";

    /**
     * Set only by startMerchantWare(), so it stays null when a test fails before website() runs;
     * the tests read lastCall from it and set approve on it.
     */
    private MerchantWareStandIn merchantWare;

    /**
     * Starts a new server on each call and replaces the field, so only the most recent one is
     * stopped by stop(); the URL it returns becomes gatewayField4 of the gateway row.
     */
    private String startMerchantWare() throws Exception {
        merchantWare = new MerchantWareStandIn("T-2", "WEB777", "invalid card");
        return merchantWare.url();
    }

    /**
     * Runs after every test so that the server started for that test does not keep its port into
     * the next one; the null check covers a test that never reached website().
     */
    @After
    public void stop() {
        if (merchantWare != null) {
            merchantWare.stop();
        }
    }

    /**
     * Sets up everything card payment needs and returns the store's website row; call it once per
     * test, before any checkout request.
     */
    private GenericValue website(GenericDelegator delegator) throws Exception {
        GenericValue website = StoreSupport.website();
        // the order confirmation e-mail sent after the order reads the store's page through this port
        StoreSupport.companyAttribute("localAccessPort", String.valueOf(new java.net.URL(StoreSupport.store()).getPort()));
        String identifier = "AUTH-NET-ACTIVE-" + website.get("websiteId");
        // Removes the gateway rows with this identifier that earlier tests left behind, since
        // those point at a server that has already been stopped; afterwards exactly one row
        // carries the identifier.
        for (Object o : delegator.findByAnd("PaymentGateway", UtilMisc.toMap("identifier", identifier))) {
            ((GenericValue) o).remove();
        }
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        // Gateway fields 2 and 3 are stored encrypted with CompanyInfo, and field 4 is the URL of
        // the server started just here.
        delegator.create("PaymentGateway", UtilMisc.toMap("paymentGatewayId", delegator.getNextSeqIdLong("PaymentGateway"),
                "paymentGatewayTypeId", new Long(2), "identifier", identifier, "description", "MerchantWARE",
                "gatewayField2", companyInfo.encrypt("Fenvovex Store"), "gatewayField3", companyInfo.encrypt("K3Y-9"),
                "gatewayField4", startMerchantWare(), "gatewayField5", "SITE2"));
        // Created only when absent, so repeated runs do not fail on a duplicate key for S2.
        if (delegator.findByPrimaryKey("CreditCompany", UtilMisc.toMap("creditCompanyCode", "S2")) == null) {
            delegator.create("CreditCompany", UtilMisc.toMap("creditCompanyCode", "S2", "name", "STORE VISA"));
        }
        return website;
    }

    /**
     * The first GET of "/" comes before login, and the email is URL-encoded ("@" becomes "%40")
     * for the form post. The cart parameter name carries the item id, and its value 2 is the
     * quantity: at 20.00 each this gives the 40.00 that the tests expect.
     */
    private static StoreSupport.Shopper shopperWithCart(GenericValue website, String customerCode, String email, Long itemId) throws Exception {
        StoreSupport.customerWithLogin(website, customerCode, email, "secret2");
        StoreSupport.Shopper shopper = new StoreSupport.Shopper();
        shopper.get("/");
        shopper.post("/dologin", "loginAction=existing&loginCode=" + email.replace("@", "%40") + "&password=secret2");
        shopper.post("/addToCart", "itemId" + itemId + "=2");
        return shopper;
    }

    /**
     * CreditTransaction rows for the customer; an empty list means no payment was recorded.
     */
    private static List payments(GenericDelegator delegator, String customerCode) throws Exception {
        return delegator.findByAnd("CreditTransaction", UtilMisc.toMap("customerCode", customerCode));
    }

    @Test
    public void aDeclinedCardPlacesNoOrderAndAnApprovedCardPaysIt() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        GenericValue website = website(delegator);
        Long itemId = StoreSupport.item("WEBCARD1", "CARD WIDGET", 20.00);
        StoreSupport.Shopper shopper = shopperWithCart(website, "CARDBUY1", "card1@buyer.example", itemId);

        // No card is on file for the new customer, so checkout opens the card form.
        String page = shopper.get("/proceedcheckout");
        assertTrue(page, page.contains("id=\"editcreditcard\""));
        page = shopper.post("/editcreditcard", "action=new&creditCardNumber=4111111111111111&" + CARD);
        assertTrue(page, page.contains("id=\"confirm\""));
        List cards = delegator.findByAnd("CustomerCreditCard", UtilMisc.toMap("customerCode", "CARDBUY1"));
        // Saving through action=new stores exactly one card, whose id is reused to select it again
        // after the decline.
        assertEquals(1, cards.size());
        Object cardId = ((GenericValue) cards.get(0)).get("customerCreditCardId");

        page = shopper.post("/placeconfirmedorder", "poNumber=po7&reference=");
        assertTrue(page, page.contains("Payment declined"));
        // The server saw the typed card number and the amount 2 × 20.00 = 40.00.
        assertEquals("4111111111111111", merchantWare.lastCall.get("CARDNUMBER"));
        assertEquals("40.00", merchantWare.lastCall.get("AMOUNT"));
        // A declined authorization must leave no payment row behind.
        assertTrue(payments(delegator, "CARDBUY1").isEmpty());

        merchantWare.approve = true;
        // After a decline, the card is selected again by id to get back to the confirm page before
        // placing the order a second time.
        page = shopper.get("/selectcreditcard?customerCreditCardId=" + cardId);
        assertTrue(page, page.contains("id=\"confirm\""));
        page = shopper.post("/placeconfirmedorder", "poNumber=po7&reference=");
        assertTrue(page, page.contains("ordered"));
        List l = payments(delegator, "CARDBUY1");
        assertEquals(1, l.size());
        GenericValue payment = (GenericValue) l.get(0);
        // WEB777 is the approval number passed to the server's constructor in startMerchantWare().
        assertEquals("WEB777", payment.getString("approvalNumber"));
        assertEquals(40.0, payment.getDouble("amount").doubleValue(), 0.001);
        assertEquals(cardId, payment.get("customerCreditCardId"));
        // The transaction's divisionCode and orderCode lead to the order header, whose deposit
        // must equal the 40.00 charged.
        GenericValue header = delegator.findByPrimaryKey("SalesOrderHeader", UtilMisc.toMap(
                "divisionCode", payment.getString("divisionCode"), "orderCode", payment.getString("orderCode")));
        assertEquals(40.0, header.getDouble("deposit").doubleValue(), 0.001);
        // The PO typed as "po7" is stored upper-cased and is compared after trim.
        assertEquals("PO7", header.getString("poNumber").trim());
        assertTrue(page, page.contains("Order " + header.getString("orderCode").trim() + " placed."));
    }

    /**
     * Speedy payment takes the card number in the same request that pays, with no saved card and
     * no confirm step.
     */
    @Test
    public void speedyPaymentPaysWithTheCardGivenAtOnce() throws Exception {
        GenericDelegator delegator = TestSupport.delegator();
        GenericValue website = website(delegator);
        Long itemId = StoreSupport.item("WEBCARD1", "CARD WIDGET", 20.00);
        StoreSupport.Shopper shopper = shopperWithCart(website, "CARDBUY2", "card2@buyer.example", itemId);

        String page = shopper.post("/speedypayment", "creditCardNumber=5555555555554444&" + CARD);
        // A decline shows the paymentfailed page and records no transaction.
        assertTrue(page, page.contains("paymentfailed"));
        assertTrue(payments(delegator, "CARDBUY2").isEmpty());

        merchantWare.approve = true;
        page = shopper.post("/speedypayment", "creditCardNumber=5555555555554444&" + CARD);
        assertTrue(page, page.contains("ordered"));
        List l = payments(delegator, "CARDBUY2");
        assertEquals(1, l.size());
        assertEquals("WEB777", ((GenericValue) l.get(0)).getString("approvalNumber"));
        // The card number sent with speedy payment is stored on the transaction itself.
        assertEquals("5555555555554444", ((GenericValue) l.get(0)).getString("creditCardNumber"));
    }
}
