/*
 * Drives PayPal Express Checkout through the store's /paypal passes against a local HttpServer.
 * The server answers the three NVP methods, records each request and serves an approval page. The
 * gateway row is saved through the payment gateway screen with that server's addresses. A Shopper
 * then fills a cart and walks through pass=1 (token and redirect), pass=2 (return with token and
 * payer) and pass=f (payment). The refused and paid flags are read by the server on each request
 * and decide whether SetExpressCheckout and DoExpressCheckoutPayment succeed. The calls map lets
 * the test check what the store sent.
 */
package com.fenvovex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

import com.fenvovex.TestSupport;
import com.fenvovex.payment.PaypalExpressCheckout;
import com.sun.net.httpserver.HttpServer;

/**
 * PayPal Express Checkout from the store's cart (web.filter.PayPalFilter, pass=1, 2, f) with
 * payment.PaypalExpressCheckout. PayPal's NVP server and its approval page are a stand-in on
 * 127.0.0.1 that the PAY-PAL gateway row points at; it answers a payment as made only after the
 * test says so.
 */
public class PayPalCheckoutTest {

    /**
     * Created by startPayPal for each test instance and stopped after each test.
     */
    private HttpServer paypal;
    /**
     * Holds the last request seen for each NVP METHOD, as decoded name/value pairs; a later call
     * with the same method replaces the earlier one. The server's thread writes it while the test
     * thread reads it.
     */
    private final Map<String, Map> calls = new java.util.concurrent.ConcurrentHashMap<String, Map>();
    /**
     * Set by the test and read on the server's thread; DoExpressCheckoutPayment succeeds only once
     * this is true.
     */
    private volatile boolean paid;
    /**
     * When true, SetExpressCheckout fails, so pass=1 gets no token.
     */
    private volatile boolean refused;

    private String startPayPal() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress() to
        // build the returned base address.
        paypal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        paypal.createContext("/nvp", exchange -> {
            Map request = PaypalExpressCheckout.deformatNVP(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String method = (String) request.get("METHOD");
            calls.put(method, request);
            // Any request not matched below gets this failure. Examples are a details request with
            // a token other than EC-77, or a payment sent before paid is set.
            String answer = "ACK=Failure&L_LONGMESSAGE0=Not+approved";
            if ("SetExpressCheckout".equals(method) && !refused) {
                answer = "ACK=Success&TOKEN=EC-77";
            } else if ("GetExpressCheckoutDetails".equals(method) && "EC-77".equals(request.get("TOKEN"))) {
                answer = "ACK=Success&PAYERID=PAYER9&EMAIL=pat%40example.com&FIRSTNAME=Pat&LASTNAME=Buyer"
                        + "&SHIPTONAME=Pat+Buyer&SHIPTOSTREET=1+Main+St&SHIPTOCITY=Springfield&SHIPTOSTATE=IL&SHIPTOZIP=62701";
            } else if ("DoExpressCheckoutPayment".equals(method) && paid && "PAYER9".equals(request.get("PAYERID"))) {
                // The captured amount echoes what the store asked for, so a request for 30.00
                // yields PAYMENTINFO_0_AMT=30.00.
                answer = "ACK=Success&PAYMENTINFO_0_TRANSACTIONID=TX-4711&PAYMENTINFO_0_AMT=" + request.get("PAYMENTREQUEST_0_AMT")
                        + "&PAYMENTINFO_0_FEEAMT=1.03&PAYMENTINFO_0_PAYMENTSTATUS=Completed";
            }
            reply(exchange, answer);
        });
        // Echoes the query string, so the test can see the token the store appended to the
        // approval address.
        paypal.createContext("/approve", exchange -> reply(exchange, "PayPal approval page " + exchange.getRequestURI().getQuery()));
        paypal.start();
        return "http://127.0.0.1:" + paypal.getAddress().getPort();
    }

    /**
     * Sends the length of the UTF-8 bytes before writing them; closing the body ends the exchange.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String text) throws java.io.IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, b.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(b);
        }
    }

    @After
    public void stop() {
        if (paypal != null) {
            paypal.stop(0);
        }
    }

    /** The PAY-PAL row made on the payment gateway screen, its API user kept encrypted. */
    private void gateway(GenericDelegator delegator, String address) throws Exception {
        // Removes earlier PAY-PAL rows, so the screen saves a fresh one and the get(0) lookup
        // below reads the row just saved.
        for (Object o : delegator.findByAnd("PaymentGateway", UtilMisc.toMap("identifier", "PAY-PAL"))) {
            ((GenericValue) o).remove();
        }
        TestSupport.Browser b = TestSupport.browser();
        b.get("/fm/paymentgateway.jsp?action=new");
        // gatewayField1 carries the approval address ending in token=, and gatewayField4 carries
        // the NVP endpoint; both point at the local server.
        String page = b.post("/fm/paymentgateway.jsp", "action=save&identifier=PAY-PAL&description=PayPal&paymentGatewayTypeId=3&gatewayField2=ppUser20"
                + "&gatewayField1=" + java.net.URLEncoder.encode(address + "/approve?token=", "UTF-8") + "&gatewayField4=" + java.net.URLEncoder.encode(address + "/nvp", "UTF-8"));
        assertTrue(page, page.contains(" added."));
        GenericValue row = (GenericValue) delegator.findByAnd("PaymentGateway", UtilMisc.toMap("identifier", "PAY-PAL")).get(0);
        // The stored field decrypts back to the entered user, which the test later expects to
        // arrive as USER on SetExpressCheckout.
        assertEquals("ppUser20", com.fenvovex.rules.CompanyInfo.getCompanyInfo(delegator).decrypt(row.getString("gatewayField2")));
    }

    @Test
    public void aRefusedPayPalCheckoutGivesTheCartBack() throws Exception {
        GenericDelegator delegator = StoreSupport.delegator();
        StoreSupport.website(TestSupport.browser());
        // Set before the server starts, so the very first SetExpressCheckout already fails.
        refused = true;
        gateway(delegator, startPayPal());
        Long itemId = StoreSupport.item("WEBITEM2", "PAYPAL WIDGET", 10.00);
        StoreSupport.Shopper shopper = new StoreSupport.Shopper();
        shopper.get("/");
        shopper.post("/addToCart", "itemId" + itemId + "=1");
        // A failed SetExpressCheckout leaves the shopper on the store with the cart and a decline
        // message, rather than redirecting to the approval page.
        String page = shopper.get("/paypal?pass=1");
        assertEquals(page, 200, shopper.status);
        assertTrue(page, page.contains("WEBITEM2"));
        assertTrue(page, page.contains("Payment declined: PayPal did not accept the checkout"));
    }

    @Test
    public void aCartOrderIsPaidThroughPayPal() throws Exception {
        GenericDelegator delegator = StoreSupport.delegator();
        GenericValue website = StoreSupport.website(TestSupport.browser());
        gateway(delegator, startPayPal());
        Long itemId = StoreSupport.item("WEBITEM2", "PAYPAL WIDGET", 10.00);
        // the order confirmation e-mail is the store's own page, read back through this port
        StoreSupport.companyAttribute("localAccessPort", String.valueOf(new java.net.URL(StoreSupport.store()).getPort()));

        StoreSupport.Shopper shopper = new StoreSupport.Shopper();
        shopper.get("/");
        // The login customer is created after the shopper's first visit; its e-mail matches the
        // EMAIL the server returns from GetExpressCheckoutDetails.
        StoreSupport.customerWithLogin(website, "PPBUYER", "pat@example.com", "secret1");
        String page = shopper.post("/dologin", "loginAction=existing&loginCode=pat%40example.com&password=secret1");
        assertEquals(page, 200, shopper.status);
        page = shopper.post("/addToCart", "itemId" + itemId + "=3");
        assertTrue(page, page.contains("WEBITEM2"));

        // start: the store asks PayPal for a token and sends the buyer to PayPal's approval page
        page = shopper.get("/paypal?pass=1");
        // Shopper follows the store's redirect to the local approval page, whose echoed query
        // shows token EC-77.
        assertTrue(page, page.contains("PayPal approval page token=EC-77"));
        // 3 units at 10.00 give 30.00.
        assertEquals("30.00", calls.get("SetExpressCheckout").get("PAYMENTREQUEST_0_AMT"));
        assertEquals("ppUser20", calls.get("SetExpressCheckout").get("USER"));
        // The store's return address is absolute; Shopper rewrites its host and port to the store
        // started by StoreSupport.
        String returnUrl = (String) calls.get("SetExpressCheckout").get("RETURNURL");
        assertTrue(returnUrl, returnUrl.endsWith("/store/paypal?pass=2"));

        // return: PayPal sends the buyer back; the store reads the buyer and ship-to from PayPal
        page = shopper.get(returnUrl + "&token=EC-77&PayerID=PAYER9");
        assertEquals(page, 200, shopper.status);

        // confirm before PayPal has taken the money: refused, nothing recorded
        page = shopper.get("/paypal?pass=f");
        assertTrue(page, page.contains("paymentfailed"));
        assertTrue(delegator.findByAnd("CreditTransaction", UtilMisc.toMap("approvalNumber", "TX-4711")).isEmpty());

        paid = true;
        page = shopper.get("/paypal?pass=f");
        assertTrue(page, page.contains("ordered"));
        assertEquals("EC-77", calls.get("DoExpressCheckoutPayment").get("TOKEN"));
        // Exactly one payment row carries the transaction id; the failed attempt added none.
        List l = delegator.findByAnd("CreditTransaction", UtilMisc.toMap("approvalNumber", "TX-4711"));
        assertEquals(1, l.size());
        GenericValue payment = (GenericValue) l.get(0);
        assertEquals("PP", payment.getString("creditCompanyCode"));
        // The payer's e-mail returned by PayPal is kept in the field that would hold a card
        // number.
        assertEquals("pat@example.com", payment.getString("creditCardNumber"));
        assertEquals(30.0, payment.getDouble("amount").doubleValue(), 0.001);
        // The payment row's division and order code lead to the order it paid.
        GenericValue header = delegator.findByPrimaryKey("SalesOrderHeader", UtilMisc.toMap(
                "divisionCode", payment.getString("divisionCode"), "orderCode", payment.getString("orderCode")));
        assertEquals("PP", header.getString("creditCompanyCode").trim());
        assertEquals(30.0, header.getDouble("deposit").doubleValue(), 0.001);
    }
}
