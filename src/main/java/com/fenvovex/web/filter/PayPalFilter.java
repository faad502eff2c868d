/*
 * Runs a PayPal Express Checkout round trip in steps chosen by the "pass" request parameter. Step
 * 1 starts checkout from the cart and redirects the browser to PayPal. Step 2 handles the return
 * by reading shipping details and redirecting to ship-to selection or anonymous sign-up. Step e
 * sends the buyer back to PayPal, and step f confirms payment, records a credit transaction and
 * updates the order header. Later steps read the gateway object and shipping details that earlier
 * steps put in the session. Redirecting steps stop the filter chain, while the others set a
 * websitePage and let the chain render it.
 */
package com.fenvovex.web.filter;

import com.fenvovex.page.store.WebOrderPage;
import com.fenvovex.payment.PaymentGateway;
import com.fenvovex.payment.PaypalExpressCheckout;
import com.fenvovex.rules.CreditTransactionValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.WebsiteValue;
import com.fenvovex.util.SimpleChecks;
import com.fenvovex.web.PageDefinition;
import com.fenvovex.web.PageDocumentFinder;
import com.fenvovex.web.WebUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.ofbiz.entity.GenericDelegator;

public class PayPalFilter implements Filter {

    /**
     * Set in init; each request reads the delegator from its "delegator" attribute.
     */
    ServletContext context;
    /**
     * Reassigned on every request and shared by all requests through this filter instance.
     */
    private GenericDelegator delegator;

    public PayPalFilter() {
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        this.context = filterConfig.getServletContext();
    }

    /**
     * Chooses the checkout step from the "pass" parameter; the finally block continues the chain
     * unless a redirect was sent.
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        System.out.println("DOING PAYPAL FORWARD");
        // Stays false on any exception thrown before a branch sets it, so the chain still handles
        // the request.
        boolean breakChain = false;
        try {
            WebsiteValue website = null;
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            website = (WebsiteValue) httpRequest.getAttribute("website");
            HttpSession session = httpRequest.getSession(true);
            // Reuses a WebUtil already on the request, or creates one and stores it for later
            // filters and pages.
            WebUtil webUtilSession = (WebUtil) httpRequest.getAttribute("webUtil");
            WebUtil webUtil = webUtilSession;
            if (webUtil == null) {
                webUtil = new WebUtil(this.context, httpRequest, (HttpServletResponse) response);
                request.setAttribute("webUtil", webUtil);
            }
            PaypalExpressCheckout paymentGateway = null;
            // A value that matches no branch does nothing here, leaving breakChain false.
            String pass = request.getParameter("pass");
            this.delegator = (GenericDelegator) this.context.getAttribute("delegator");

            // The order page must already be in the session; it is reset for a new checkout on
            // every pass, including the return and confirm steps.
            WebOrderPage webOrderPage = (WebOrderPage) session.getAttribute("webOrderPage");
            webOrderPage.resetForNewCheckout();

            if (pass.equals("1")) { // From browser
                // Step 1 creates a new gateway and stores it in the session for steps 2, e and f.
                paymentGateway = (PaypalExpressCheckout) PaymentGateway.getPaymentGateway("PAY-PAL", this.delegator);
                session.setAttribute("paypalExpressCheckout", paymentGateway);
                SalesOrderHeaderValue header = webOrderPage.getHeader();
                webOrderPage.setPaypalReadyForConfirm(false);
                System.out.println("ORIGINAL AMOUNT: " + header.round(2,header.getOrdTotal()).toString());
                // str should be a proper java double
                Map m = paymentGateway.callShortcutExpressCheckout(header.round(2,header.getOrdTotal()).toString(), webUtil.url(true, "/paypal?pass=2", true), webUtil.url(true, "/viewCart", true));
                System.out.println("PAYPAL " + m);
                // A non-null reply means PayPal accepted the request, so the browser is redirected
                // there.
                if (m != null) {
                    System.out.println("REDIRECT URL");
                    paymentGateway.redirectURL((HttpServletResponse) response);
                } else {
                    // PayPal refused: the cart is shown again with the answer
                    webOrderPage.setIsCreditCardApproved(false);
                    webOrderPage.setPaymentGatewayResponse("PayPal did not accept the checkout");
                    PageDocumentFinder pdf = new PageDocumentFinder();
                    pdf.setTemplate(website.getTemplate());
                    pdf.setWebsite(website);
                    pdf.setPageDefinition(website.getSpecialPage("cartPage"));
                    request.setAttribute("websitePage", pdf);
                }
                // The chain is stopped only when a redirect was sent; on refusal it goes on to
                // render the cart page.
                breakChain = m != null;

            } else if (pass.equals("2")) {  //from paypal
                // Step 2 reads the gateway stored in step 1 and fetches the buyer's shipping
                // details from it.
                paymentGateway = (PaypalExpressCheckout) session.getAttribute("paypalExpressCheckout");
                Map m = paymentGateway.GetShippingDetails();
                System.out.println("SHIPPING DETAILS: " + m);
                webOrderPage.setPaypalReadyForConfirm(true);
                // Kept for step f, which copies these fields into the credit transaction.
                session.setAttribute("paypalShippingDetails", m);
                ((HttpServletResponse) response).setStatus(302);
                // For a logged-in customer, PayPal's ship-to name and street fill address1 and
                // address2, with a fixed phone and the customer's tax codes. The ship-to code is
                // found or made from that map before redirecting.
                if (webOrderPage.getIsLoggedIn()) {
                    Map<String, String> address = new HashMap<String, String>();
                    CustomerValue customer = webOrderPage.getCustomer();
                    address.put("address1", (String) m.get("SHIPTONAME"));
                    address.put("address2", (String) m.get("SHIPTOSTREET"));
                    address.put("city", (String) m.get("SHIPTOCITY"));
                    address.put("state", (String) m.get("SHIPTOSTATE"));
                    address.put("zip", (String) m.get("SHIPTOZIP"));
                    address.put("phone", "111-111-1111");
                    address.put("cityTaxCode", customer.getString("cityTaxCode"));
                    address.put("countyTaxCode", customer.getString("countyTaxCode"));
                    address.put("stateTaxCode", customer.getString("stateTaxCode"));

                    String shipToCode = customer.findShipToBasedOnAddressMap(address);
                    webOrderPage.setShipToCode(shipToCode);
                    ((HttpServletResponse) response).setHeader("Location", webUtil.url(true,"/useshiptovalid", true));
                } else {
                    //need long string with ship to information
                    String x = "?isAnonymous=true&name1=" + encodeParam(m.get("SHIPTONAME")) + "&address1=" + encodeParam(m.get("SHIPTOSTREET")) + "&city=" + encodeParam(m.get("SHIPTOCITY")) + "&state=" + encodeParam(m.get("SHIPTOSTATE")) + "&emailAddress=" + encodeParam(m.get("EMAIL")) + "&contactName=" + encodeParam((String) m.get("FIRSTNAME") + " " + (String) m.get("LASTNAME")) + "&phone1=" + "111-111-1111" + "&zip=" + encodeParam(m.get("SHIPTOZIP"));
                    ((HttpServletResponse) response).setHeader("Location", webUtil.url(true,"/speedysignup" + x, true));
                }
                ((HttpServletResponse) response).setHeader("Connection", "close");

                // The redirect has been written through the status and Location header, so the
                // chain must not run.
                breakChain = true;

            } else if (pass.equals("e")) { // edit order
                // Sends the buyer back to PayPal with the gateway from the session.
                paymentGateway = (PaypalExpressCheckout) session.getAttribute("paypalExpressCheckout");
                paymentGateway.redirectURL((HttpServletResponse) response);
                breakChain = true;

            } else if (pass.equals("f")) { // confirm order
                // Confirms payment for the current order total, rounded the same way as in step 1.
                paymentGateway = (PaypalExpressCheckout) session.getAttribute("paypalExpressCheckout");
                SalesOrderHeaderValue header = webOrderPage.getHeader();
                Map m = paymentGateway.ConfirmPayment(header.round(2,header.getOrdTotal()).toString());
                System.out.println("AFTER PAYMENT: " + m);
                // A null reply shows the failure page; otherwise the payment is recorded.
                if (m != null) {
                    Map shippingDetails = (Map) session.getAttribute("paypalShippingDetails");
                    // FEEAMT and AMT come back as text and pass through SimpleChecks.makeParseable
                    // before parsing.
                    Double fee = new Double(SimpleChecks.makeParseable((String) m.get("FEEAMT")));
                    Double payAmount = new Double(SimpleChecks.makeParseable((String) m.get("AMT")));

                    // Column values for the new CreditTransaction row. "fee" is first put as zero
                    // and then replaced by PayPal's fee further down.
                    Map payment = new HashMap();
                    payment.put("divisionCode", header.getString("divisionCode"));
                    payment.put("orderCode", header.getString("orderCode"));
                    payment.put("salesmanCode", header.getString("salesmanCode"));
                    payment.put("cashSalesReportFlag", "N");
                    payment.put("amount", payAmount);
                    payment.put("customerCode", header.getCustomer().getString("customerCode"));
                    // Payment date is today as a java.sql.Date.
                    java.sql.Date today = new java.sql.Date(new java.util.Date().getTime());
                    payment.put("paymentDate", today);
                    payment.put("fee", new Double(0));
                    // Transaction code comes from the delegator's next sequence id for
                    // CreditTransaction.
                    payment.put("transactionCode", this.delegator.getNextSeqIdLong("CreditTransaction"));

                    //paypal payment stuff
                    payment.put("fee", fee);
                    payment.put("creditCardNumber", shippingDetails.get("EMAIL"));// this is for Pay-Pal its the PayPal email address
                    payment.put("creditCompanyCode", "PP");
                    payment.put("approvalNumber", m.get("TRANSACTIONID"));
                    payment.put("name", shippingDetails.get("SHIPTONAME"));
                    payment.put("address1", shippingDetails.get("SHIPTOSTREET"));
                    payment.put("city", shippingDetails.get("SHIPTOCITY"));
                    payment.put("state", shippingDetails.get("SHIPTOSTATE"));
                    payment.put("zip", shippingDetails.get("SHIPTOZIP"));

                    // Creates and stores the transaction row from the map.
                    CreditTransactionValue  transaction = (CreditTransactionValue ) this.delegator.create("CreditTransaction", payment);

                    // The header is marked as paid through PayPal with an empty card number. Its
                    // deposit grows by the paid amount (for example, 0 plus 42.50 gives 42.50)
                    // before it is stored.
                    header.set("creditCompanyCode", "PP");
                    header.set("paymentMethod", "C");
                    header.set("creditCardNumber", "");
                    header.addTo("deposit", payAmount.doubleValue());
                    header.store();
                    // The confirmation email is sent and the order flagged confirmed only after
                    // the header is saved.
                    website.sendOrderConfirmEmail(httpRequest);
                    webOrderPage.setConfirmedWebOrder(true);
                    PageDefinition nextPage = null;
                    nextPage = website.getSpecialPage("speedyPaymentSuccess");
                    PageDocumentFinder pdf = new PageDocumentFinder();
                    pdf.setTemplate(website.getTemplate());
                    pdf.setWebsite(website);
                    pdf.setPageDefinition(nextPage);
                    request.setAttribute("websitePage", pdf);
                    webOrderPage.setPaypalReadyForConfirm(false);
                    // The chain is left running so it renders the success page set above.
                    breakChain = false;
                } else {
                    // On a failed confirm the failure page is rendered and the order header is
                    // left unchanged.
                    PageDefinition nextPage = null;
                    nextPage = website.getSpecialPage("speedyPaymentFailure");
                    PageDocumentFinder pdf = new PageDocumentFinder();
                    pdf.setTemplate(website.getTemplate());
                    pdf.setWebsite(website);
                    pdf.setPageDefinition(nextPage);
                    request.setAttribute("websitePage", pdf);
                    breakChain = false;
                }
            }
        } catch (Exception e) {
            // If the failure comes before breakChain is set true, the chain still runs in finally.
            e.printStackTrace();
        } finally {
            if (!breakChain) {
                chain.doFilter(request, response);
            }
        }
    }

    public void destroy() {
    }

    /**
     * String.valueOf turns a missing value into "null" before UTF-8 form encoding. For example,
     * "Main St 5" becomes "Main+St+5".
     */
    private static String encodeParam(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

}
