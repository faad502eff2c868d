/*
 * Drives an Authorize.Net authorization and capture through the customer credit card screen and
 * the gateway object, against a local HTTP server whose answers come from transact. The server
 * records each decoded form in lastCall and keeps approved authorizations in authorised, keyed by
 * transaction id; approve decides whether AUTH_ONLY can succeed. The test is declined first and
 * shows that a declined answer has nothing to capture. It then approves, captures once and checks
 * that a second capture of the same id is refused.
 */
package com.fenvovex.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenvovex.TestSupport;
import com.fenvovex.payment.AuthorizeDotNet;
import com.fenvovex.payment.PaymentGateway;
import com.fenvovex.payment.StandInServer;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.GatewayTransactionValue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;

/**
 * Authorize.Net through the customer credit card screen (jsui/jsp/fm/customercreditcardlist.jsp)
 * and the gateway that PaymentGateway.getPaymentGateway gives for an Authorize.Net row, whose
 * gatewayField4 points at a stand-in of the AIM transaction service on 127.0.0.1: it declines
 * every authorization until the test approves, and captures only what it authorised.
 */
public class AuthorizeDotNetTest {

    private static final String PAGE = "/jsui/jsp/fm/customercreditcardlist.jsp";

    private StandInServer anet;
    /**
     * volatile because the test thread sets it and the server's request handler reads it.
     */
    private volatile boolean approve;
    private volatile Map<String, String> lastCall;
    /** authorised amount by transaction id */
    private final Map<String, Double> authorised = new ConcurrentHashMap<String, Double>();
    /**
     * Next transaction id, taken by every AUTH_ONLY whether declined or not, and changed only
     * inside synchronized transact. The first call uses 60001 and the second 60002, whose approval
     * code becomes AN002 through id.substring(2).
     */
    private int nextId = 60001;

    /**
     * Starts the server on the AIM path and returns its URL, which the test stores as
     * gatewayField4. Each body is split into name=value pairs, URL-decoded as UTF-8; pairs with no
     * '=' or an empty name (eq <= 0) are dropped, and a repeated name keeps its last value.
     */
    private String startAuthorizeNet() throws Exception {
        anet = new StandInServer("/gateway/transact.dll", body -> {
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            // Stored before answering, so assertions see exactly what the gateway sent on its most
            // recent call.
            lastCall = form;
            return transact(form);
        });
        return anet.url("/gateway/transact.dll");
    }

    /** The delimited AIM answer: code|subcode|reason|text|approval|AVS|transId|...|MD5 hash (37)|... */
    private synchronized String transact(Map<String, String> form) {
        // Forty pipe-separated fields, empty unless set: field 9 echoes the amount, field 11 the
        // lower-cased type, and set fills code, reason, text, approval and transaction id at
        // indexes 0, 2, 3, 4 and 6.
        String[] f = new String[40];
        Arrays.fill(f, "");
        f[1] = "1";
        f[5] = "Y";
        f[9] = form.getOrDefault("x_amount", "");
        f[11] = form.getOrDefault("x_type", "").toLowerCase();
        f[37] = "9F1B0C4A";
        f[38] = "M";
        f[39] = "2";
        // A missing x_amount counts as 0, which passes the capture check against any held amount.
        double amount = form.get("x_amount") == null ? 0 : Double.parseDouble(form.get("x_amount"));
        // Credentials are checked before the type, so a bad login answers code 3 whatever was
        // asked.
        if (!"anet-login".equals(form.get("x_login")) || !"anet-key".equals(form.get("x_tran_key"))) {
            set(f, "3", "13", "The merchant login ID or password is invalid or the account is inactive.", "", "0");
        } else if ("AUTH_ONLY".equals(form.get("x_type"))) {
            String id = String.valueOf(nextId++);
            // The card number must be 13 to 16 digits. A declined authorization still consumes an
            // id and answers approval 000000, which the test uses to find the stored
            // GatewayTransaction.
            if (approve && form.getOrDefault("x_card_num", "").matches("\\d{13,16}")) {
                authorised.put(id, Double.valueOf(amount));
                set(f, "1", "1", "This transaction has been approved.", "AN" + id.substring(2), id);
            } else {
                set(f, "2", "2", "This transaction has been declined.", "000000", id);
            }
        } else if ("PRIOR_AUTH_CAPTURE".equals(form.get("x_type"))) {
            // remove lets each authorization be captured once; a second capture finds nothing and
            // gets code 3. Asking more than was held, e.g. 40.01 against 40.0, also fails, and the
            // hold is gone afterwards.
            Double held = authorised.remove(form.getOrDefault("x_trans_id", ""));
            if (held != null && amount <= held.doubleValue()) {
                set(f, "1", "1", "This transaction has been approved.", "", form.get("x_trans_id"));
            } else {
                set(f, "3", "16", "The transaction cannot be found.", "", "0");
            }
        } else {
            set(f, "3", "3", "This transaction cannot be accepted.", "", "0");
        }
        return String.join("|", f);
    }

    private static void set(String[] f, String code, String reason, String text, String approval, String transId) {
        f[0] = code;
        f[2] = reason;
        f[3] = text;
        f[4] = approval;
        f[6] = transId;
    }

    @After
    public void stop() {
        if (anet != null) {
            anet.stop();
        }
    }

    /**
     * Fetches the single GatewayTransaction stored with this approval code, failing the test if
     * none or several match.
     */
    private static GatewayTransactionValue answer(GenericDelegator delegator, String authorizationCode) throws Exception {
        List l = delegator.findByAnd("GatewayTransaction", UtilMisc.toMap("authorizationCode", authorizationCode));
        assertEquals(1, l.size());
        return (GatewayTransactionValue) l.get(0);
    }

    @Test
    public void anAuthorizationIsDeclinedUntilApprovedAndThenCaptured() throws Exception {
        TestSupport.Browser b = TestSupport.browser();
        GenericDelegator delegator = TestSupport.delegator();
        delegator.create("Customer", UtilMisc.toMap("customerCode", "ANBUYER", "name1", "ANET BUYER", "status", "A"));
        delegator.create("CreditCompany", UtilMisc.toMap("creditCompanyCode", "ANV", "name", "VISA"));
        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
        delegator.create("PaymentGateway", UtilMisc.toMap("paymentGatewayId", delegator.getNextSeqIdLong("PaymentGateway"),
                "paymentGatewayTypeId", new Long(1), "identifier", "ANET-GW", "description", "Authorize.Net",
                "gatewayField2", companyInfo.encrypt("anet-login"), "gatewayField3", companyInfo.encrypt("anet-key"),
                "gatewayField4", startAuthorizeNet(), "gatewayField5", "true"));
        PaymentGateway gateway = PaymentGateway.getPaymentGateway("ANET-GW", delegator);
        assertTrue(gateway instanceof AuthorizeDotNet);

        String card = "action=add&customerCode=ANBUYER&creditCompanyCode=ANV&nameOnCard=Anet+Buyer&securityCode=321&address1=9+Elm"
                + "&zip=30301&expiry=11/2099&creditCardNumber=4111111111111111&gateway=ANET-GW";
        String page = b.post(PAGE, card + "&amount=25.00");
        assertTrue(page, page.contains("Authorization declined"));
        assertTrue(page, page.contains("This transaction has been declined."));
        assertEquals("AUTH_ONLY", lastCall.get("x_type"));
        assertEquals("4111111111111111", lastCall.get("x_card_num"));
        // Expiry 11/2099 is sent as MMYY, 1199.
        assertEquals("1199", lastCall.get("x_exp_date"));
        assertEquals("25.0", lastCall.get("x_amount"));
        GatewayTransactionValue declined = answer(delegator, "000000");
        assertFalse(declined.getIsApproved());

        // a declined authorization holds nothing to capture
        GatewayTransactionValue capture = gateway.postPriorAuthCapture(declined, 25.0, 0);
        assertNotNull(capture);
        assertFalse(capture.getIsApproved());

        approve = true;
        page = b.post(PAGE, card + "&amount=40.00");
        assertTrue(page, page.contains("Authorization approved"));
        assertTrue(page, page.contains("AN002"));
        GatewayTransactionValue authorization = answer(delegator, "AN002");
        assertTrue(authorization.getIsApproved());
        assertEquals(Long.valueOf(1), authorization.getLong("transactionType"));
        assertEquals(40.0, authorization.getDouble("amount").doubleValue(), 0.001);

        capture = gateway.postPriorAuthCapture(authorization, 40.0, 0);
        assertEquals("PRIOR_AUTH_CAPTURE", lastCall.get("x_type"));
        assertEquals(authorization.getString("transactionId"), lastCall.get("x_trans_id"));
        assertTrue(capture.getIsApproved());
        assertEquals(Long.valueOf(4), capture.getLong("transactionType"));
        assertEquals(authorization.getString("transactionId"), capture.getString("transactionId"));
        assertEquals(40.0, capture.getDouble("amount").doubleValue(), 0.001);

        // captured once: a second capture of the same authorization is refused
        assertFalse(gateway.postPriorAuthCapture(authorization, 40.0, 0).getIsApproved());
    }
}
