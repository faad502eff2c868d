/*
 * Checks how the MerchantWare gateway handles its stored credentials and a sale it cannot send.
 * Gateway rows are written straight to the PaymentGateway table and loaded through
 * PaymentGateway.getPaymentGateway, which the casts expect to yield a MerchantWare. The first test
 * round-trips the name and key through CompanyInfo.encrypt and the gateway's getters. It also
 * shows that, with no service address, the authorization comes back failed while the credit
 * transaction keeps its entry status. The second test shows that a plain-text name and an altered
 * ciphertext both raise IllegalArgumentException.
 */
package com.fenvovex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvovex.TestSupport;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CreditTransactionValue;
import com.fenvovex.rules.GatewayTransactionValue;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ofbiz.entity.GenericDelegator;

/**
 * A MerchantWARE gateway set up in the PaymentGateway table: its credentials are kept encrypted
 * with CompanyInfo.encrypt and read back through CompanyInfo.decrypt, and a payment it cannot get
 * approved stays unpaid.
 */
public class MerchantWareTest {

    private static GenericDelegator delegator;

    @BeforeClass
    public static void start() throws Exception {
        TestSupport.webapp(); // InitData makes the payment gateway types
        delegator = TestSupport.delegator();
    }

    /**
     * Rows get no gatewayField4, so these gateways have no service address. Name and key are
     * stored exactly as given, so each caller decides whether they are encrypted.
     */
    private static void addGateway(String identifier, String name, String key) throws Exception {
        Map m = new HashMap();
        m.put("paymentGatewayId", delegator.getNextSeqIdLong("PaymentGateway"));
        m.put("paymentGatewayTypeId", Long.valueOf(2));
        m.put("identifier", identifier);
        m.put("description", "MerchantWARE " + identifier);
        m.put("gatewayField2", name);
        m.put("gatewayField3", key);
        m.put("gatewayField5", "SITE1");
        delegator.create("PaymentGateway", m);
    }

    @Test
    public void encryptedCredentialsAreReadBackAndAnUnapprovedSaleStaysUnpaid() throws Exception {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        String storedName = companyInfo.encrypt("Fenvovex Supply");
        // The stored form differs from the clear text, so the equality checks below show that the
        // getters decrypt.
        assertNotEquals("Fenvovex Supply", storedName);
        addGateway("MW-1", storedName, companyInfo.encrypt("K3Y-42"));

        // Finds the row by its identifier; the cast expects a MerchantWare for this gateway type.
        MerchantWare gateway = (MerchantWare) PaymentGateway.getPaymentGateway("MW-1", delegator);
        assertEquals("Fenvovex Supply", gateway.getMerchantName());
        assertEquals("K3Y-42", gateway.getMerchantKey());

        Map t = new HashMap();
        t.put("transactionCode", delegator.getNextSeqIdLong("CreditTransaction"));
        t.put("creditCardNumber", "4111111111111111");
        t.put("name", "Pat Buyer");
        t.put("expirationDate", "12/2028"); // as the web store keeps it
        t.put("amount", Double.valueOf(25.00));
        t.put("status", PaymentGateway.ENTRY_STATUS);
        // create returns the entity's value class, a CreditTransactionValue here, which
        // postAuthAndCapture takes.
        CreditTransactionValue transaction = (CreditTransactionValue) delegator.create("CreditTransaction", t);

        // no service address is set, so nothing can approve the sale
        GatewayTransactionValue answer = gateway.postAuthAndCapture(transaction, 25.00, "SO1001", "order");
        // A failed attempt still yields a GatewayTransactionValue, with status 0 and
        // gatewayStatus1 FAILED, rather than null or an exception.
        assertNotNull(answer);
        assertEquals(Long.valueOf(0), answer.getLong("status"));
        assertEquals("FAILED", answer.getString("gatewayStatus1"));
        // The transaction stays at ENTRY_STATUS, i.e. unpaid, and transactionStatus reports the
        // same FAILED approval status.
        assertEquals(PaymentGateway.ENTRY_STATUS, transaction.getString("status"));
        assertEquals("FAILED", gateway.transactionStatus(transaction).get("ApprovalStatus"));
    }

    @Test
    public void credentialsNotWrittenByEncryptAreRefused() throws Exception {
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        String tampered = companyInfo.encrypt("K3Y-42");
        // Replaces the last two characters with AA, or with BB if they already were AA, so the
        // string always differs from what encrypt wrote while keeping its length.
        tampered = tampered.substring(0, tampered.length() - 2) + (tampered.endsWith("AA") ? "BB" : "AA");
        // The name is plain text that encrypt never wrote, so reading it is expected to fail as
        // well.
        addGateway("MW-2", "plain merchant name", tampered);
        MerchantWare gateway = (MerchantWare) PaymentGateway.getPaymentGateway("MW-2", delegator);
        try {
            gateway.getMerchantName();
            fail("a name stored in plain text was decrypted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            gateway.getMerchantKey();
            fail("a changed key was decrypted");
        } catch (IllegalArgumentException expected) {
            // Only the key's exception message is checked for the word decrypt; the name's
            // exception is accepted with any message.
            assertTrue(expected.getMessage().contains("decrypt"));
        }
    }
}
