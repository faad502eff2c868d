/*
 * Drives a card gateway's Credit web service through form posts. Each posting method builds an
 * ordered map of request fields. call adds the merchant credentials from the gateway settings,
 * posts to the service address plus the operation name, and turns the top-level elements of the
 * XML answer into a map. isApproved reads ApprovalStatus from that map, and on approval the credit
 * transaction's status is updated. Each method that calls the service then ends in
 * recordTransaction, which writes the answer as a GatewayTransaction. Later capture, refund and
 * void send the transaction id of an earlier record, or an approval number, as the token.
 */
package com.fenvovex.payment;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CreditTransactionValue;
import com.fenvovex.rules.CustomerCreditCardValue;
import com.fenvovex.rules.GatewayTransactionValue;
import com.fenvovex.rules.PaymentGatewayValue;
import com.fenvovex.util.MapMaker;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Merchant Warehouse MerchantWARE credit card gateway, through the HTTP POST form of its Credit
 * web service (SaleKeyed, PreAuthorizationKeyed, PostAuthorization, Refund, Void). Each answer is
 * a CreditResponse XML document whose ApprovalStatus is APPROVED when the card was accepted.
 *
 * Settings, from the PaymentGateway row:
 *   gatewayField2  merchant name (encrypted)
 *   gatewayField3  merchant key (encrypted)
 *   gatewayField4  address of the Credit service, e.g. .../Credit.asmx (system property
 *                  merchantware.url when blank)
 *   gatewayField5  merchant site id
 */
public class MerchantWare extends PaymentGateway {

	/**
	 * The settings row; it also supplies the delegator for every lookup and store in this class.
	 */
	PaymentGatewayValue paymentGateway;
	/**
	 * Two-digit month followed by two-digit year; applied only when the expiry field holds a
	 * java.util.Date.
	 */
	SimpleDateFormat expDateFormat = new SimpleDateFormat("MMyy");

	public MerchantWare(PaymentGatewayValue paymentGateway) {
		this.paymentGateway = paymentGateway;
	}

	public GenericDelegator getDelegator() {
		return getPaymentGateway().getDelegator();
	}

	public PaymentGatewayValue getPaymentGateway() {
		return paymentGateway;
	}

	/**
	 * gatewayField2 holds the name encrypted; an unset field gives an empty string, which call
	 * still sends as an empty form value.
	 */
	public String getMerchantName() {
		String value = getGatewaySetting("gatewayField2");
		return value == null ? "" : CompanyInfo.getCompanyInfo(getDelegator()).decrypt(value);
	}

	public String getMerchantKey() {
		String value = getGatewaySetting("gatewayField3");
		return value == null ? "" : CompanyInfo.getCompanyInfo(getDelegator()).decrypt(value);
	}

	/**
	 * Unlike the name and key, the site id is stored plain and is not decrypted.
	 */
	public String getMerchantSiteId() {
		String value = getGatewaySetting("gatewayField5");
		return value == null ? "" : value;
	}

	/**
	 * Only a null setting falls back to the system property; when both are null, call answers
	 * FAILED without posting.
	 */
	public String getURL() {
		String url = getGatewaySetting("gatewayField4");
		return url != null ? url : System.getProperty("merchantware.url");
	}

	@Override
	public GatewayTransactionValue postAuthAndCapture(CreditTransactionValue transaction, double amount, String orderCode, String description) {
		// The description argument is not sent; SaleKeyed with AUTH_AND_CAPTURE makes an approval
		// set CAPTURE_STATUS in postKeyed.
		return postKeyed(transaction, "SaleKeyed", AUTH_AND_CAPTURE, amount, orderCode, transaction.getLong("transactionCode"));
	}

	@Override
	public GatewayTransactionValue postAuthorization(CreditTransactionValue transaction, double amount, String orderCode, String description) {
		// PreAuthorizationKeyed with AUTH_ONLY makes an approval set AUTH_STATUS;
		// postPriorAuthCapture later posts against this authorization.
		return postKeyed(transaction, "PreAuthorizationKeyed", AUTH_ONLY, amount, orderCode, transaction.getLong("transactionCode"));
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
		// transactionCode is passed explicitly here, so on approval postKeyed updates the credit
		// transaction through setCreditTransactionStatus rather than setting fields on the card.
		return postKeyed(customerCreditCard, "PreAuthorizationKeyed", AUTH_ONLY, amount, orderCode, transactionCode);
	}

	@Override
	public GatewayTransactionValue postPriorAuthCapture(CreditTransactionValue creditTransaction, double amount) {
		// Uses the authorization record linked to the credit transaction; the overload below
		// returns null when there is none.
		return postPriorAuthCapture(creditTransaction.getAuthorizationGatewayTransaction(), amount, creditTransaction.getAsLong("transactionCode"));
	}

	@Override
	public GatewayTransactionValue postPriorAuthCapture(GatewayTransactionValue authorization, double amount, long transactionCode) {
		// With no authorization there is nothing to capture, so no request is posted and no
		// GatewayTransaction is written.
		if (authorization == null) {
			return null;
		}
		Map request = new LinkedHashMap();
		request.put("invoiceNumber", String.valueOf(transactionCode));
		// The capture token is the transactionId stored on the authorization's GatewayTransaction.
		request.put("token", authorization.getString("transactionId"));
		request.put("amount", formatAmount(amount));
		Map reply = call("PostAuthorization", request);
		boolean approved = isApproved(reply);
		// The status changes only on approval, but the answer is recorded either way.
		if (approved) {
			setCreditTransactionStatus(new Long(transactionCode), CAPTURE_STATUS, null);
		}
		return recordTransaction(reply, PRIOR_AUTH_CAPTURE, new Long(transactionCode), new Double(amount), approved);
	}

	@Override
	public GatewayTransactionValue postCredit(String transactionId) {
		Long transactionCode = null;
		try {
			// The first GatewayTransaction with this id supplies the transaction code; if none is
			// found or the lookup fails, the invoice number goes empty and no status is changed.
			List l = getDelegator().findByAnd("GatewayTransaction", MapMaker.get("transactionId", transactionId));
			if (l != null && !l.isEmpty()) {
				transactionCode = ((GatewayTransactionValue) l.get(0)).getLong("transactionCode");
			}
		} catch (GenericEntityException e) {
			e.printStackTrace();
		}
		Map request = new LinkedHashMap();
		request.put("invoiceNumber", transactionCode == null ? "" : transactionCode.toString());
		request.put("token", transactionId);
		// overrideAmount is sent empty; the recorded amount comes from the answer's Amount, and is
		// null when that is absent or not a number.
		request.put("overrideAmount", "");
		Map reply = call("Refund", request);
		boolean approved = isApproved(reply);
		if (approved && transactionCode != null) {
			setCreditTransactionStatus(transactionCode, CREDIT_STATUS, null);
		}
		return recordTransaction(reply, CREDIT, transactionCode, parseAmount(reply.get("Amount")), approved);
	}

	@Override
	public GatewayTransactionValue postVoid(CreditTransactionValue creditTransaction) {
		// The token is the credit transaction's authorization transaction id, falling back to
		// approvalNumber, which postKeyed fills with the AuthorizationCode on approval.
		String token = creditTransaction.getAuthroizationTransactionId();
		if (token == null) {
			token = creditTransaction.getString("approvalNumber");
		}
		Map request = new LinkedHashMap();
		request.put("token", token);
		Map reply = call("Void", request);
		boolean approved = isApproved(reply);
		// Only an approved void stores VOID_STATUS; the record is written with a null amount
		// either way.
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
	 * The last answer recorded for the payment: ApprovalStatus, Token, AuthorizationCode and
	 * Amount of its latest GatewayTransaction; an empty map when there is none.
	 */
	@Override
	public Map transactionStatus(CreditTransactionValue creditTransaction) {
		Map status = new HashMap();
		try {
			List orderBy = new ArrayList();
			// Sorting gatewayTransactionId descending makes element 0 the latest record for this
			// transaction code.
			orderBy.add("gatewayTransactionId DESC");
			List l = getDelegator().findByAnd("GatewayTransaction",
				MapMaker.get("transactionCode", creditTransaction.getLong("transactionCode")), orderBy);
			if (l != null && !l.isEmpty()) {
				GatewayTransactionValue last = (GatewayTransactionValue) l.get(0);
				status.put("ApprovalStatus", last.getString("gatewayStatus1"));
				status.put("Token", last.getString("transactionId"));
				status.put("AuthorizationCode", last.getString("authorizationCode"));
				status.put("Amount", last.get("amount"));
				// Besides the keys described above, Status carries the record's own status; a
				// lookup failure is printed and leaves the map empty.
				status.put("Status", last.get("status"));
			}
		} catch (GenericEntityException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Serves both sale and pre-authorization, reading card data from either a credit transaction
	 * or a stored card; the LinkedHashMap keeps insertion order, and call sends the fields in that
	 * order.
	 */
	private GatewayTransactionValue postKeyed(BaseValue transDetails, String operation, String transactionType,
			double amount, String orderCode, Long transactionCode) {
		Map request = new LinkedHashMap();
		if (orderCode == null || orderCode.length() == 0) {
			// A missing order code becomes WebOrd, then the customer code, then the business date
			// string; for example, customer code 42 gives WebOrd42 followed by that date text.
			orderCode = "WebOrd" + fieldValue(transDetails, "customerCode") + "" + CompanyInfo.getCompanyInfo(getDelegator()).getBusinessDateAsString();
		}
		request.put("invoiceNumber", orderCode);
		request.put("amount", formatAmount(amount));
		request.put("cardNumber", field(transDetails, "creditCardNumber"));
		// Expiry comes from expireDate, or from expirationDate when that is null; a Date is
		// formatted MMyy, another value is sent as its text, and a missing one is sent empty.
		Object expireDate = fieldValue(transDetails, "expireDate");
		if (expireDate == null) expireDate = fieldValue(transDetails, "expirationDate");
		request.put("expirationDate", expireDate instanceof java.util.Date ? expDateFormat.format(expireDate) : expireDate == null ? "" : expireDate.toString());
		request.put("cardholder", field(transDetails, "nameOnCard") != null ? field(transDetails, "nameOnCard") : field(transDetails, "name"));
		request.put("avsStreetAddress", field(transDetails, "address1"));
		request.put("avsStreetZipCode", field(transDetails, "zip"));
		request.put("cardSecurityCode", field(transDetails, "securityCode"));
		// forceDuplicate is sent, as false, only with SaleKeyed.
		if (operation.equals("SaleKeyed")) {
			request.put("forceDuplicate", "false");
		}
		Map reply = call(operation, request);
		boolean approved = isApproved(reply);
		if (approved) {
			String status = AUTH_ONLY.equals(transactionType) ? AUTH_STATUS : CAPTURE_STATUS;
			// A credit transaction only has status and approvalNumber set in memory here, without
			// being stored; a card path instead updates the credit transaction by transactionCode.
			if (transDetails instanceof CreditTransactionValue) {
				transDetails.set("status", status);
				transDetails.set("approvalNumber", (String) reply.get("AuthorizationCode"));
			} else {
				setCreditTransactionStatus(transactionCode, status, (String) reply.get("AuthorizationCode"));
			}
		}
		return recordTransaction(reply, transactionType, transactionCode, new Double(amount), approved);
	}

	/**
	 * Posts the operation's form to the Credit service and returns the elements of the answer by
	 * name. A failure to reach the service gives ApprovalStatus "FAILED" with the reason in
	 * ErrorMessage.
	 */
	public Map call(String operation, Map request) {
		Map reply = new HashMap();
		String address = getURL();
		if (address == null) {
			reply.put("ApprovalStatus", "FAILED");
			reply.put("ErrorMessage", "No MerchantWare address set for payment gateway " + getPaymentGateway().getString("identifier"));
			return reply;
		}
		try {
			// The form order is fixed: credentials first, then the request entries in map order,
			// then empty registerNumber and merchantTransactionId. Null values are sent as empty
			// strings.
			StringBuffer sb = new StringBuffer();
			sb.append(formPair("merchantName", getMerchantName()));
			sb.append(formPair("merchantSiteId", getMerchantSiteId()));
			sb.append(formPair("merchantKey", getMerchantKey()));
			for (Iterator it = request.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry) it.next();
				sb.append(formPair((String) entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString()));
			}
			sb.append(formPair("registerNumber", ""));
			sb.append(formPair("merchantTransactionId", ""));

			// The operation becomes a path segment, with a slash added only when the address lacks
			// one; for example, .../Credit.asmx becomes .../Credit.asmx/SaleKeyed.
			InputStream in = postForm(address + (address.endsWith("/") ? "" : "/") + operation, sb.toString());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness gives getLocalName the name without its prefix; without it
			// getLocalName is null and the code falls back to getNodeName.
			factory.setNamespaceAware(true);
			Document document = factory.newDocumentBuilder().parse(in);
			in.close();
			Element root = document.getDocumentElement();
			NodeList children = root.getChildNodes();
			// Only direct child elements of the root are read, each as its trimmed text; a
			// repeated name keeps the last value.
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
					reply.put(name, node.getTextContent().trim());
				}
			}
			System.out.println("MERCHANTWARE " + operation + ": " + reply.get("ApprovalStatus") + " " + reply.get("ErrorMessage"));
		} catch (Exception e) {
			System.out.println("ERROR: " + e.getMessage());
			e.printStackTrace();
			reply.put("ApprovalStatus", "FAILED");
			reply.put("ErrorMessage", "Cannot reach MerchantWare: " + e.getMessage());
		}
		return reply;
	}

	private static boolean isApproved(Map reply) {
		String status = (String) reply.get("ApprovalStatus");
		// Any status that starts with APPROVED after trimming, in any case, counts; a missing
		// status does not.
		return status != null && status.trim().toUpperCase().startsWith("APPROVED");
	}

	/**
	 * A missing value or one that is not a number gives null; for example, " 12.50 " gives 12.5.
	 */
	private static Double parseAmount(Object amount) {
		if (amount == null) {
			return null;
		}
		try {
			return new Double(amount.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Writes the answer as a GatewayTransaction: status 1 when approved, else 0; the token is kept
	 * as the transaction id for later capture, refund or void.
	 */
	private GatewayTransactionValue recordTransaction(Map reply, String transactionType, Long transactionCode, Double amount, boolean approved) {
		// A non-empty ErrorMessage becomes the record text, otherwise ApprovalStatus does;
		// ApprovalStatus and TransactionType are also passed along as their own values.
		String text = (String) reply.get("ErrorMessage");
		return recordGatewayTransaction(transactionType, transactionCode, amount, approved, reply.get("Token"), reply.get("AuthorizationCode"),
			reply.get("ApprovalStatus"), reply.get("TransactionType"), text != null && text.length() > 0 ? text : reply.get("ApprovalStatus"));
	}

}
