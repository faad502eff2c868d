/*
 * Talks to PayPal's NVP API through form posts and holds the Express Checkout state between web
 * requests. The checkout runs in order: callShortcutExpressCheckout stores the token, redirectURL
 * sends the buyer to PayPal with it, GetShippingDetails stores the payer id, and ConfirmPayment
 * sends both to take the payment. Calling these out of order leaves a null token or payer id,
 * which callNvp simply omits. The PaymentGateway methods build a request map, and callNvp adds the
 * credentials and parses the name-value answer. isSuccess reads ACK; on success the credit
 * transaction's status is updated, and recordTransaction then writes a GatewayTransaction.
 */
package com.fenvovex.payment;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CreditTransactionValue;
import com.fenvovex.rules.CustomerCreditCardValue;
import com.fenvovex.rules.GatewayTransactionValue;
import com.fenvovex.rules.PaymentGatewayValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletResponse;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

/**
 * PayPal through its NVP (name-value pair) API: Express Checkout for the web store
 * (SetExpressCheckout, GetExpressCheckoutDetails, DoExpressCheckoutPayment) and the card,
 * capture, void, refund and status calls of the PaymentGateway.
 *
 * Settings, from the PaymentGateway row:
 *   gatewayField1  the PayPal page the buyer is sent to; the token is added at the end
 *                  (system property paypal.redirect.url when blank)
 *   gatewayField2  API user name (encrypted)
 *   gatewayField3  API password (encrypted)
 *   gatewayField4  NVP API address (system property paypal.nvp.url when blank)
 *   gatewayField5  API signature (encrypted)
 */
public class PaypalExpressCheckout extends PaymentGateway {

	/**
	 * Sent as VERSION with every call; the PAYMENTREQUEST_0_ and PAYMENTINFO_0_ names used below
	 * go with it.
	 */
	public static final String API_VERSION = "63.0";
	/**
	 * Every amount posted by this class is in this currency.
	 */
	public static final String CURRENCY_CODE = "USD";

	PaymentGatewayValue paymentGateway;
	/**
	 * Two-digit month followed by four-digit year for EXPDATE; applied only when the expiry is a
	 * java.util.Date.
	 */
	SimpleDateFormat expDateFormat = new SimpleDateFormat("MMyyyy");

	/**
	 * The Express Checkout token from SetExpressCheckout and the buyer from
	 * GetExpressCheckoutDetails; the filter keeps this object in the session between the steps.
	 */
	private String token = null;
	/**
	 * Reset when a new checkout starts, so ConfirmPayment cannot send the payer id from an earlier
	 * checkout.
	 */
	private String payerId = null;

	public PaypalExpressCheckout(PaymentGatewayValue paymentGateway) {
		this.paymentGateway = paymentGateway;
	}

	public GenericDelegator getDelegator() {
		return getPaymentGateway().getDelegator();
	}

	public PaymentGatewayValue getPaymentGateway() {
		return paymentGateway;
	}

	public String getToken() {
		return token;
	}

	public String getPayerId() {
		return payerId;
	}

	private String getDecryptedSetting(String fieldName) {
		// A null setting becomes an empty string without decrypting; the credentials are read and
		// decrypted again on every callNvp.
		String value = getGatewaySetting(fieldName);
		if (value == null) {
			return "";
		}
		return CompanyInfo.getCompanyInfo(getDelegator()).decrypt(value);
	}

	public String getAPIUserName() {
		return getDecryptedSetting("gatewayField2");
	}

	public String getAPIPassword() {
		return getDecryptedSetting("gatewayField3");
	}

	public String getAPISignature() {
		return getDecryptedSetting("gatewayField5");
	}

	public String getURL() {
		// Only a null setting falls back to the system property; when both are null, callNvp
		// answers Failure without posting.
		String url = getGatewaySetting("gatewayField4");
		return url != null ? url : System.getProperty("paypal.nvp.url");
	}

	public String getRedirectURL() {
		String url = getGatewaySetting("gatewayField1");
		return url != null ? url : System.getProperty("paypal.redirect.url");
	}

	//EXPRESS CHECKOUT------------------------------------------------------------------------------

	/**
	 * Starts an Express Checkout for the amount (SetExpressCheckout). PayPal sends the buyer back
	 * to returnURL after approving, or to cancelURL. Returns PayPal's answer, with TOKEN, or null
	 * when PayPal refused.
	 */
	public Map callShortcutExpressCheckout(String amount, String returnURL, String cancelURL) {
		Map request = new LinkedHashMap();
		request.put("METHOD", "SetExpressCheckout");
		// The string is parsed and reformatted by formatAmount; a non-numeric amount throws
		// NumberFormatException to the caller before anything is posted.
		request.put("PAYMENTREQUEST_0_AMT", formatAmount(Double.parseDouble(amount)));
		request.put("PAYMENTREQUEST_0_PAYMENTACTION", "Sale");
		request.put("PAYMENTREQUEST_0_CURRENCYCODE", CURRENCY_CODE);
		request.put("RETURNURL", returnURL);
		request.put("CANCELURL", cancelURL);

		Map reply = callNvp(request);
		// On refusal the previous token and payer id are kept.
		if (!isSuccess(reply)) {
			return null;
		}
		// A new token clears payerId, so GetShippingDetails must run again before ConfirmPayment.
		token = (String) reply.get("TOKEN");
		payerId = null;
		return reply;
	}

	/**
	 * Sends the buyer to PayPal to approve (or change) the payment of the current token.
	 */
	public void redirectURL(HttpServletResponse response) throws IOException {
		String redirect = getRedirectURL();
		if (redirect == null) {
			throw new IllegalStateException("No PayPal redirect address set for payment gateway " + getPaymentGateway().getString("identifier"));
		}
		// The token is URL-encoded and appended as is; a null token appends nothing.
		response.sendRedirect(redirect + encode(token));
	}

	/**
	 * The buyer and ship-to address of the approved checkout (GetExpressCheckoutDetails): EMAIL,
	 * FIRSTNAME, LASTNAME, PAYERID, SHIPTONAME, SHIPTOSTREET, SHIPTOCITY, SHIPTOSTATE, SHIPTOZIP...
	 * Null when PayPal refused.
	 */
	public Map GetShippingDetails() {
		Map request = new LinkedHashMap();
		request.put("METHOD", "GetExpressCheckoutDetails");
		// A null token is left out of the request by callNvp.
		request.put("TOKEN", token);

		Map reply = callNvp(request);
		if (!isSuccess(reply)) {
			return null;
		}
		// Stored even when PAYERID is absent, which leaves ConfirmPayment with no PAYERID to send.
		payerId = (String) reply.get("PAYERID");
		// When the ship-to fields come only under PAYMENTREQUEST_0_, they are copied to plain
		// names; for example, PAYMENTREQUEST_0_SHIPTONAME fills SHIPTONAME.
		if (reply.get("SHIPTONAME") == null && reply.get("PAYMENTREQUEST_0_SHIPTONAME") != null) {
			copyPrefixed(reply, "PAYMENTREQUEST_0_");
		}
		return reply;
	}

	/**
	 * Takes the payment of the approved checkout (DoExpressCheckoutPayment). Returns PayPal's
	 * answer, with TRANSACTIONID, AMT and FEEAMT, or null when the payment was not made.
	 */
	public Map ConfirmPayment(String amount) {
		Map request = new LinkedHashMap();
		request.put("METHOD", "DoExpressCheckoutPayment");
		request.put("TOKEN", token);
		request.put("PAYERID", payerId);
		request.put("PAYMENTREQUEST_0_AMT", formatAmount(Double.parseDouble(amount)));
		request.put("PAYMENTREQUEST_0_PAYMENTACTION", "Sale");
		request.put("PAYMENTREQUEST_0_CURRENCYCODE", CURRENCY_CODE);

		Map reply = callNvp(request);
		if (!isSuccess(reply)) {
			return null;
		}
		// Fills TRANSACTIONID and PAYMENTSTATUS from PAYMENTINFO_0_TRANSACTIONID and
		// PAYMENTINFO_0_PAYMENTSTATUS when the plain names are missing.
		copyPrefixed(reply, "PAYMENTINFO_0_");
		String status = (String) reply.get("PAYMENTSTATUS");
		// A successful ACK still gives null when there is no transaction id or the status is not
		// COMPLETED, PROCESSED, PENDING or IN-PROGRESS; a missing status is accepted.
		if (reply.get("TRANSACTIONID") == null || (status != null && !isPaidStatus(status))) {
			return null;
		}
		return reply;
	}

	//PAYMENT GATEWAY-------------------------------------------------------------------------------

	@Override
	public GatewayTransactionValue postAuthAndCapture(CreditTransactionValue transaction, double amount, String orderCode, String description) {
		// PAYMENTACTION Sale with AUTH_AND_CAPTURE, so an approval sets CAPTURE_STATUS in
		// postDirectPayment.
		return postDirectPayment(transaction, "Sale", AUTH_AND_CAPTURE, amount, orderCode, description, transaction.getLong("transactionCode"));
	}

	@Override
	public GatewayTransactionValue postAuthorization(CreditTransactionValue transaction, double amount, String orderCode, String description) {
		// PAYMENTACTION Authorization with AUTH_ONLY, so an approval sets AUTH_STATUS.
		return postDirectPayment(transaction, "Authorization", AUTH_ONLY, amount, orderCode, description, transaction.getLong("transactionCode"));
	}

	@Override
	public GatewayTransactionValue postAuthorization(CustomerCreditCardValue customerCreditCard, double amount, String orderCode, String description, Long transactionCode) {
		try {
			// A card with id 0 first gets the next CustomerCreditCard sequence id and is stored; a
			// store failure is only printed, and the authorization still goes ahead.
			if (customerCreditCard.getAsLong("customerCreditCardId") == 0) {
				customerCreditCard.set("customerCreditCardId", getDelegator().getNextSeqIdLong("CustomerCreditCard"));
				customerCreditCard.store();
			}
		} catch (GenericEntityException e) {
			e.printStackTrace();
		}
		return postDirectPayment(customerCreditCard, "Authorization", AUTH_ONLY, amount, orderCode, description, transactionCode);
	}

	@Override
	public GatewayTransactionValue postPriorAuthCapture(CreditTransactionValue creditTransaction, double amount) {
		// Uses the authorization record linked to the credit transaction; the overload below
		// returns null when there is none.
		return postPriorAuthCapture(creditTransaction.getAuthorizationGatewayTransaction(), amount, creditTransaction.getAsLong("transactionCode"));
	}

	/**
	 * Captures an authorization (DoCapture).
	 */
	@Override
	public GatewayTransactionValue postPriorAuthCapture(GatewayTransactionValue authorization, double amount, long transactionCode) {
		// With no authorization nothing is posted and no GatewayTransaction is written.
		if (authorization == null) {
			return null;
		}
		Map request = new LinkedHashMap();
		request.put("METHOD", "DoCapture");
		// The authorization is identified by the transactionId stored on its GatewayTransaction.
		request.put("AUTHORIZATIONID", authorization.getString("transactionId"));
		request.put("AMT", formatAmount(amount));
		request.put("CURRENCYCODE", CURRENCY_CODE);
		request.put("COMPLETETYPE", "Complete");

		Map reply = callNvp(request);
		boolean approved = isSuccess(reply);
		// The status changes only on success, but the answer is recorded either way.
		if (approved) {
			setCreditTransactionStatus(new Long(transactionCode), CAPTURE_STATUS, null);
		}
		return recordTransaction(reply, PRIOR_AUTH_CAPTURE, new Long(transactionCode), new Double(amount), approved);
	}

	/**
	 * Refunds a payment in full (RefundTransaction).
	 */
	@Override
	public GatewayTransactionValue postCredit(String transactionId) {
		Map request = new LinkedHashMap();
		request.put("METHOD", "RefundTransaction");
		request.put("TRANSACTIONID", transactionId);
		request.put("REFUNDTYPE", "Full");

		// The refund is posted before the lookup; the lookup only supplies the transaction code
		// for the status update and the record.
		Map reply = callNvp(request);
		Long transactionCode = null;
		Double amount = null;
		try {
			Map m = new HashMap();
			m.put("transactionId", transactionId);
			java.util.List l = getDelegator().findByAnd("GatewayTransaction", m);
			if (l != null && !l.isEmpty()) {
				GatewayTransactionValue original = (GatewayTransactionValue) l.get(0);
				transactionCode = original.getLong("transactionCode");
			}
		} catch (GenericEntityException e) {
			e.printStackTrace();
		}
		// GROSSREFUNDAMT becomes the recorded amount when it parses as a number; otherwise the
		// amount stays null.
		if (reply.get("GROSSREFUNDAMT") != null) {
			try {
				amount = new Double((String) reply.get("GROSSREFUNDAMT"));
			} catch (NumberFormatException e) {
				amount = null;
			}
		}
		boolean approved = isSuccess(reply);
		// A successful refund with no known transaction code is recorded but changes no status.
		if (approved && transactionCode != null) {
			setCreditTransactionStatus(transactionCode, CREDIT_STATUS, null);
		}
		return recordTransaction(reply, CREDIT, transactionCode, amount, approved);
	}

	/**
	 * Voids the authorization of the payment (DoVoid).
	 */
	@Override
	public GatewayTransactionValue postVoid(CreditTransactionValue creditTransaction) {
		String authorizationId = creditTransaction.getAuthroizationTransactionId();
		// Falls back to approvalNumber, which postDirectPayment fills with TRANSACTIONID on
		// approval.
		if (authorizationId == null) {
			authorizationId = creditTransaction.getString("approvalNumber");
		}
		Map request = new LinkedHashMap();
		request.put("METHOD", "DoVoid");
		request.put("AUTHORIZATIONID", authorizationId);

		Map reply = callNvp(request);
		boolean approved = isSuccess(reply);
		// Only a successful void stores VOID_STATUS; the record gets a null amount either way.
		if (approved) {
			try {
				creditTransaction.set("status", VOID_STATUS);
				creditTransaction.store();
			} catch (GenericEntityException e) {
				e.printStackTrace();
			}
		}
		return recordTransaction(reply, VOID, creditTransaction.getLong("transactionCode"), null, approved);
	}

	/**
	 * PayPal's details of the payment (GetTransactionDetails), with PAYMENTSTATUS; an empty map
	 * when the payment has no PayPal transaction id.
	 */
	@Override
	public Map transactionStatus(CreditTransactionValue creditTransaction) {
		// approvalNumber is preferred; a blank one falls back to the authorization transaction id,
		// and the chosen id is trimmed before sending.
		String transactionId = creditTransaction.getString("approvalNumber");
		if (transactionId == null || transactionId.trim().length() == 0) {
			transactionId = creditTransaction.getAuthroizationTransactionId();
		}
		if (transactionId == null) {
			return new HashMap();
		}
		Map request = new LinkedHashMap();
		request.put("METHOD", "GetTransactionDetails");
		request.put("TRANSACTIONID", transactionId.trim());
		// The raw answer is returned as is, including a Failure answer from callNvp.
		return callNvp(request);
	}

	/**
	 * Charges or authorizes a card entered in the application (DoDirectPayment) and records the
	 * answer as a GatewayTransaction.
	 */
	private GatewayTransactionValue postDirectPayment(BaseValue transDetails, String paymentAction, String transactionType,
			double amount, String orderCode, String description, Long transactionCode) {
		Map request = new LinkedHashMap();
		request.put("METHOD", "DoDirectPayment");
		request.put("PAYMENTACTION", paymentAction);
		request.put("AMT", formatAmount(amount));
		request.put("CURRENCYCODE", CURRENCY_CODE);
		request.put("ACCT", field(transDetails, "creditCardNumber"));
		request.put("CVV2", field(transDetails, "securityCode"));
		Object expireDate = fieldValue(transDetails, "expireDate");
		if (expireDate == null) expireDate = fieldValue(transDetails, "expirationDate");
		// A missing expiry gives null, which callNvp leaves out of the form.
		request.put("EXPDATE", expireDate instanceof java.util.Date ? expDateFormat.format(expireDate) : expireDate == null ? null : expireDate.toString());
		String nameOnCard = field(transDetails, "nameOnCard");
		if (nameOnCard == null) {
			nameOnCard = field(transDetails, "name");
		}
		String firstName = "";
		// The last space splits the name; for example, "A B C" gives FIRSTNAME "A B" and LASTNAME
		// "C". A single word goes whole into LASTNAME.
		String lastName = nameOnCard == null ? "" : nameOnCard.trim();
		int space = lastName.lastIndexOf(' ');
		if (space > 0) {
			firstName = lastName.substring(0, space).trim();
			lastName = lastName.substring(space + 1).trim();
		}
		request.put("FIRSTNAME", firstName);
		request.put("LASTNAME", lastName);
		request.put("STREET", field(transDetails, "address1"));
		request.put("CITY", field(transDetails, "city"));
		request.put("STATE", field(transDetails, "state"));
		request.put("ZIP", field(transDetails, "zip"));
		// The country is always sent as US, whatever the address fields hold.
		request.put("COUNTRYCODE", "US");
		if (orderCode == null || orderCode.length() == 0) {
			// The same default order code as in MerchantWare: WebOrd, then the customer code, then
			// the business date string.
			orderCode = "WebOrd" + fieldValue(transDetails, "customerCode") + "" + CompanyInfo.getCompanyInfo(getDelegator()).getBusinessDateAsString();
		}
		if (description == null || description.length() == 0) {
			description = "Web Order";
		}
		request.put("INVNUM", orderCode);
		request.put("DESC", description);

		Map reply = callNvp(request);
		boolean approved = isSuccess(reply);
		if (approved) {
			String status = AUTH_ONLY.equals(transactionType) ? AUTH_STATUS : CAPTURE_STATUS;
			// A credit transaction only has status and approvalNumber set in memory here, without
			// being stored; a card path updates the credit transaction by transactionCode.
			if (transDetails instanceof CreditTransactionValue) {
				transDetails.set("status", status);
				transDetails.set("approvalNumber", (String) reply.get("TRANSACTIONID"));
			} else {
				setCreditTransactionStatus(transactionCode, status, (String) reply.get("TRANSACTIONID"));
			}
		}
		return recordTransaction(reply, transactionType, transactionCode, new Double(amount), approved);
	}

	//NVP-------------------------------------------------------------------------------------------

	/**
	 * Posts the request, with the credentials and version, to the NVP address and returns the
	 * answer's names and values. A failure to reach PayPal gives ACK "Failure" with the reason in
	 * L_LONGMESSAGE0.
	 */
	public Map callNvp(Map request) {
		Map reply = new LinkedHashMap();
		String address = getURL();
		if (address == null) {
			reply.put("ACK", "Failure");
			reply.put("L_LONGMESSAGE0", "No PayPal API address set for payment gateway " + getPaymentGateway().getString("identifier"));
			return reply;
		}
		try {
			// Credentials and VERSION go first, then the request entries in insertion order;
			// entries with null values are skipped.
			StringBuffer sb = new StringBuffer();
			sb.append(formPair("USER", getAPIUserName()));
			sb.append(formPair("PWD", getAPIPassword()));
			sb.append(formPair("SIGNATURE", getAPISignature()));
			sb.append(formPair("VERSION", API_VERSION));
			for (java.util.Iterator it = request.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry) it.next();
				if (entry.getValue() != null) {
					sb.append(formPair((String) entry.getKey(), entry.getValue().toString()));
				}
			}

			// The answer's lines are joined without separators before being split into names and
			// values.
			BufferedReader in = new BufferedReader(new InputStreamReader(postForm(address, sb.toString()), "UTF-8"));
			StringBuffer answer = new StringBuffer();
			String line;
			while ((line = in.readLine()) != null) {
				answer.append(line);
			}
			in.close();
			reply = deformatNVP(answer.toString());
			System.out.println("PAYPAL " + request.get("METHOD") + ": " + reply.get("ACK") + " " + reply.get("L_LONGMESSAGE0"));
		} catch (Exception e) {
			System.out.println("ERROR: " + e.getMessage());
			e.printStackTrace();
			reply.put("ACK", "Failure");
			reply.put("L_LONGMESSAGE0", "Cannot reach PayPal: " + e.getMessage());
		}
		return reply;
	}

	/**
	 * NAME=value&NAME=value into a map, the values URL-decoded.
	 */
	public static Map deformatNVP(String nvp) {
		Map m = new LinkedHashMap();
		if (nvp == null) {
			return m;
		}
		// Names are upper-cased, and names and values are URL-decoded as UTF-8; for example,
		// ack=Success&L_LONGMESSAGE0=Bad%20card gives ACK Success and L_LONGMESSAGE0 "Bad card".
		StringTokenizer st = new StringTokenizer(nvp, "&");
		while (st.hasMoreTokens()) {
			String pair = st.nextToken();
			int eq = pair.indexOf('=');
			// A pair with no '=' or an empty name is skipped; a repeated name keeps the later
			// value.
			if (eq <= 0) {
				continue;
			}
			try {
				m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8").toUpperCase(), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				m.put(pair.substring(0, eq).toUpperCase(), pair.substring(eq + 1));
			}
		}
		return m;
	}

	private static boolean isSuccess(Map reply) {
		// A null reply or a missing ACK counts as failure; a prefix match also accepts values such
		// as SuccessWithWarning.
		String ack = reply == null ? null : (String) reply.get("ACK");
		return ack != null && ack.trim().toUpperCase().startsWith("SUCCESS");
	}

	private static boolean isPaidStatus(String status) {
		String s = status.trim().toUpperCase();
		// The statuses ConfirmPayment accepts as paid; anything else makes it return null.
		return s.equals("COMPLETED") || s.equals("PROCESSED") || s.equals("PENDING") || s.equals("IN-PROGRESS");
	}

	/**
	 * Copies PREFIX_NAME values to NAME where NAME has no value, so callers read one set of names
	 * whatever the API version answered with.
	 */
	private static void copyPrefixed(Map reply, String prefix) {
		// Additions are gathered in a separate map, because putting into reply while iterating its
		// key set would throw ConcurrentModificationException.
		Map copies = new HashMap();
		for (java.util.Iterator it = reply.keySet().iterator(); it.hasNext(); ) {
			String key = (String) it.next();
			if (key.startsWith(prefix)) {
				String name = key.substring(prefix.length());
				// An existing plain value is never overwritten.
				if (reply.get(name) == null) {
					copies.put(name, reply.get(key));
				}
			}
		}
		reply.putAll(copies);
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Writes PayPal's answer as a GatewayTransaction: status 1 when approved, else 0.
	 */
	private GatewayTransactionValue recordTransaction(Map reply, String transactionType, Long transactionCode, Double amount, boolean approved) {
		// The id comes from TRANSACTIONID, then AUTHORIZATIONID, then REFUNDTRANSACTIONID, and is
		// passed twice, where MerchantWare passes Token and AuthorizationCode.
		String transactionId = (String) reply.get("TRANSACTIONID");
		if (transactionId == null) transactionId = (String) reply.get("AUTHORIZATIONID");
		if (transactionId == null) transactionId = (String) reply.get("REFUNDTRANSACTIONID");
		// L_LONGMESSAGE0 becomes the record text even when it is empty; only a missing message
		// falls back to ACK.
		String text = (String) reply.get("L_LONGMESSAGE0");
		return recordGatewayTransaction(transactionType, transactionCode, amount, approved, transactionId, transactionId,
			reply.get("ACK"), reply.get("L_ERRORCODE0"), text != null ? text : reply.get("ACK"));
	}

}
