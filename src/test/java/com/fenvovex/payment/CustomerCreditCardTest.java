/*
 * Drives the customer credit-card page through a browser session against a gateway row whose
 * service address points to a local HTTP server started by the test. Card numbers that fail the
 * check digit and expired cards are rejected before any row is stored. A valid card is stored even
 * when the gateway declines, and the server's record of the last call shows what the page sent.
 * Switching the server to approve then yields an approved authorization and a GatewayTransaction
 * row carrying the approval code. The server is stopped after each test.
 */
package com.fenvovex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;

/**
 * Customer credit cards (fm6114, jsui/jsp/fm/customercreditcardlist.jsp): a card number that fails
 * the check digit is refused; a good card is stored and authorised through a MerchantWARE gateway
 * whose Credit service is a stand-in on 127.0.0.1, which declines until the test approves.
 */
public class CustomerCreditCardTest {

    private static final String PAGE = "/jsui/jsp/fm/customercreditcardlist.jsp";

    /**
     * Created by startMerchantWare while the gateway row is built, and stopped in stop(). It stays
     * null if the test fails before that point, hence the null check there.
     */
    private MerchantWareStandIn merchantWare;

    private String startMerchantWare() throws Exception {
        // Declines by default. The token and authorization code given here are what an approval
        // returns, and the page is later expected to show that code.
        merchantWare = new MerchantWareStandIn("T-1", "OK4242", "invalid exp date");
        return merchantWare.url();
    }

    @After
    public void stop() {
        if (merchantWare != null) {
            merchantWare.stop();
        }
    }

    /**
     * The CCBUYER cards in id order, so index 1 is the card added second.
     */
    private static List cards(GenericDelegator delegator) throws Exception {
        return delegator.findByAnd("CustomerCreditCard", UtilMisc.toMap("customerCode", "CCBUYER"), UtilMisc.toList("customerCreditCardId"));
    }

    @Test
    public void aBadNumberIsRefusedAndAGoodCardIsStoredAndAuthorised() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        GenericDelegator delegator = TestSupport.delegator();
        delegator.create("Customer", UtilMisc.toMap("customerCode", "CCBUYER", "name1", "CARD BUYER", "status", "A"));
        delegator.create("CreditCompany", UtilMisc.toMap("creditCompanyCode", "VC", "name", "VISA"));
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        // Merchant name and key are stored in the form written by companyInfo.encrypt.
        // gatewayField4 takes the local server's address, so authorization calls go to that
        // server.
        delegator.create("PaymentGateway", UtilMisc.toMap("paymentGatewayId", delegator.getNextSeqIdLong("PaymentGateway"),
                "paymentGatewayTypeId", new Long(2), "identifier", "MW-CARD", "description", "MerchantWARE",
                "gatewayField2", companyInfo.encrypt("Fenvovex Supply"), "gatewayField3", companyInfo.encrypt("K3Y-7"),
                "gatewayField4", startMerchantWare(), "gatewayField5", "SITE1"));

        String page = b.get(PAGE + "?customerCode=CCBUYER");
        assertEquals(200, b.status);
        assertTrue(page, page.contains("CARD BUYER"));

        String card = "action=add&creditCompanyCode=VC&nameOnCard=Card+Buyer&securityCode=123&address1=1+Main&zip=62701";
        // This number differs from the later accepted one only in its last digit, so it fails the
        // check digit and no card row is written.
        page = b.post(PAGE, card + "&expiry=12/2099&creditCardNumber=4111111111111112&gateway=MW-CARD&amount=1.00");
        assertTrue(page, page.contains("The card number is not valid"));
        assertTrue(cards(delegator).isEmpty());
        // A valid number with an expiry in the past is refused without a card row being written;
        // no gateway or amount is sent with this post.
        page = b.post(PAGE, card + "&creditCardNumber=4111111111111111&expiry=01/2001");
        assertTrue(page, page.contains("The card has expired."));
        assertTrue(cards(delegator).isEmpty());

        // Dashes in the number are accepted, and lastCall shows they are removed before sending. A
        // declined authorization still stores the card, hence the one row.
        page = b.post(PAGE, card + "&expiry=12/2099&creditCardNumber=4111-1111-1111-1111&gateway=MW-CARD&amount=1.00");
        assertTrue(page, page.contains("Authorization declined"));
        assertEquals(1, cards(delegator).size());
        // lastCall holds the form with its names upper-cased; the key arrives decrypted and the
        // amount keeps two decimals.
        assertEquals("4111111111111111", merchantWare.lastCall.get("CARDNUMBER"));
        assertEquals("K3Y-7", merchantWare.lastCall.get("MERCHANTKEY"));
        assertEquals("1.00", merchantWare.lastCall.get("AMOUNT"));

        // The approve flag is read on each request, so the next post is approved without
        // restarting the server.
        merchantWare.approve = true;
        page = b.post(PAGE, card + "&expiry=12/2099&creditCardNumber=5555555555554444&gateway=MW-CARD&amount=2.50");
        assertTrue(page, page.contains("Authorization approved"));
        assertTrue(page, page.contains("OK4242"));
        List l = cards(delegator);
        assertEquals(2, l.size());
        assertEquals("5555555555554444", ((GenericValue) l.get(1)).getString("creditCardNumber"));
        // The approval is recorded with the server's authorization code and status 1, and exactly
        // one such row exists.
        List answers = delegator.findByAnd("GatewayTransaction", UtilMisc.toMap("authorizationCode", "OK4242"));
        assertEquals(1, answers.size());
        assertEquals(Long.valueOf(1), ((GenericValue) answers.get(0)).getLong("status"));
    }
}
