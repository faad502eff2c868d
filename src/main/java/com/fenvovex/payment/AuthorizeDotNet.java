/*
 * Sends credit card requests to a payment gateway as HTTP form posts and records each reply as a
 * new GatewayTransaction row. Every post method builds a name=value& body from the gateway
 * record's decrypted login, transaction key and test flag, posts it to the configured URL, reads
 * one pipe-delimited reply line, splits it with split and logs it with debugInfo. Reply field 0
 * decides the outcome, where only "1" counts as success, and fields 2, 3, 4 and 6 are copied into
 * the new row. Most success paths also change a CreditTransaction status. Any exception is
 * printed, and the method then returns null instead of a row.
 */
package com.fenvovex.payment;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CreditTransactionValue;
import com.fenvovex.rules.CustomerCreditCardValue;
import com.fenvovex.rules.GatewayTransactionValue;
import com.fenvovex.rules.PaymentGatewayValue;
import com.fenvovex.rules.PaymentTransactionValue;
import com.fenvovex.util.DatabaseUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

/**
 * Gateway adapter bound to one PaymentGatewayValue record, from which it reads credentials,
 * endpoint and test flag on every call.
 */
public class AuthorizeDotNet extends PaymentGateway
{
	/**
	 * Source of the delegator and of gatewayField2 to gatewayField5; every request reads them
	 * afresh, so edits to this record take effect on the next call.
	 */
	PaymentGatewayValue paymentGateway;
	/**
	 * Formats a card's expireDate as a two-digit month followed by a two-digit year for
	 * x_exp_date.
	 */
	SimpleDateFormat expDateFormat = new SimpleDateFormat ("MMyy");

	public AuthorizeDotNet(PaymentGatewayValue paymentGateway)
	{
		this.paymentGateway = paymentGateway;
	}

	public GenericDelegator getDelegator()
	{
		return getPaymentGateway().getDelegator();
	}

	public PaymentGatewayValue getPaymentGateway()
	{
		return paymentGateway;
	}
	
	/**
	 * Decrypts gatewayField2 through CompanyInfo on each call; nothing is cached, so each request
	 * looks up CompanyInfo again.
	 */
	public String getAPILoginId()
	{
		CompanyInfo companyInfo=CompanyInfo.getCompanyInfo(getDelegator());
		return companyInfo.decrypt(getPaymentGateway().getString("gatewayField2"));
	}
	
	/**
	 * Same decryption path as getAPILoginId, applied to gatewayField3.
	 */
	public String getTransactionKey()
	{
		CompanyInfo companyInfo=CompanyInfo.getCompanyInfo(getDelegator());
		return companyInfo.decrypt(getPaymentGateway().getString("gatewayField3"));
	}
	
	/**
	 * Endpoint for every form-post request; transactionStatus does not use it.
	 */
	public String getURL()
	{
		return (getPaymentGateway().getString("gatewayField4"));
	}
	
	public String getTestMode()
	{
		String testMode=getPaymentGateway().getString("gatewayField5");

		// A null, empty or any-case "true" value selects test mode, so test mode is the default.
		// Any other text, such as "no" or "false", gives "FALSE".
		if (testMode==null || testMode.length()==0 || testMode.equalsIgnoreCase("true")) {
			return "TRUE";
		}
		else return "FALSE";
	}

	@Override
	public GatewayTransactionValue postPriorAuthCapture(CreditTransactionValue creditTransaction, double amount) {
		// Captures against the authorization gateway transaction attached to the credit
		// transaction, using that transaction's own code.
		return postPriorAuthCapture(creditTransaction.getAuthorizationGatewayTransaction(), amount, creditTransaction.getAsLong("transactionCode"));
	}
	
	@Override
	public GatewayTransactionValue postPriorAuthCapture(GatewayTransactionValue authorizeGatewayTransaction, double amount, long transactionCode) {
		GatewayTransactionValue gatewayTransaction = null;
		// Gateway id of the earlier authorization; it is sent as x_trans_id and later used to look
		// up the stored row.
		String transactionId=authorizeGatewayTransaction.getString("transactionId");

		// Field order does not matter to the form body, but each makePair adds its own trailing
		// '&', so the body ends with '&'.
		try {
			StringBuffer sb=new StringBuffer();

			sb.append(makePair("x_login",getAPILoginId()));
			sb.append(makePair("x_tran_key",getTransactionKey()));
			sb.append("x_version=3.1&");
			sb.append(makePair("x_test_request",getTestMode()));
			sb.append("x_method=CC&");
			sb.append("x_type=PRIOR_AUTH_CAPTURE&");
			sb.append(makePair("x_amount",Double.toString(amount)));
			sb.append("x_delim_data=TRUE&");
			sb.append("x_delim_char=|&");
			sb.append("x_relay_response=FALSE&");
			sb.append(makePair("x_trans_id",transactionId));

			// The connection writes the body and then reads the reply; setDoOutput must come
			// before getOutputStream.
			URL url = new URL(getURL());
			URLConnection connection = url.openConnection();

			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			// makePair percent-encodes every value and the fixed parts are ASCII, so the default
			// charset used by getBytes() does not change the bytes sent.
			out.write(sb.toString().getBytes());
			out.flush();
			out.close();
			// Read the response
			BufferedReader in = new BufferedReader(new InputStreamReader( connection.getInputStream() ));
			// Only the first reply line is read and split.
			String line = in.readLine();
			in.close();
			System.err.println(line);

			// Positions matter here: split keeps empty fields between pipes, so an index such as 6
			// always refers to the same field even when earlier fields are blank.
			Vector ccrep = split("|", line);
			// debugInfo reads element 37, so a reply with fewer than 38 fields throws here, before
			// any row is written, and the method returns null.
			debugInfo(ccrep);

			Map m;
			m=new HashMap();

			m.put("transactionId", transactionId);

			// The original row must already exist under this gateway id. No match raises
			// IllegalStateException, which the catch turns into a null return even though the
			// capture request has already been posted.
			List gatewayTransList=getDelegator().findByAnd("GatewayTransaction", m);

			if (gatewayTransList==null || gatewayTransList.isEmpty()) {
				throw new IllegalStateException();
			}

			GatewayTransactionValue value=(GatewayTransactionValue)gatewayTransList.get(0);

			// The map is reused as the field set of the new capture row.
			m.clear();
			m.put("transactionCode", transactionCode);
			m.put("paymentTransactionId", new Long(0));
			// Each reply gets a fresh GatewayTransaction id from the delegator's sequence, so no
			// existing row is overwritten.
			m.put("gatewayTransactionId", getDelegator().getNextSeqIdLong("GatewayTransaction"));
			// Capture rows are written with transactionType 4. The other methods use 0, 1, 3 and
			// 5.
			m.put("transactionType", new Long("4"));
			// Reply field 6 is the gateway's id for this new request, not the id of the
			// authorization being captured.
			m.put("transactionId",ccrep.elementAt(6));
			m.put("authorizationCode", ccrep.elementAt(4));
			m.put("transactionTimeStamp", new java.sql.Timestamp(java.util.Calendar.getInstance().getTimeInMillis()));
			m.put("amount", new Double(amount));

			String transStatus=(String)ccrep.elementAt(0);
			// Trimmed so that surrounding spaces still match "1". A null or any other code, such
			// as "2", is stored as status 0.
			if (transStatus==null || !transStatus.trim().equals("1")) {
				m.put("status",new Long(0));
			} else {
				m.put("status",new Long(1));
				DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
				// On success the matching CreditTransaction, if one exists, is marked "C" and
				// stored. If none exists, the capture row is still written.
				CreditTransactionValue creditTrans = (CreditTransactionValue)dbUtil.getJustOne("CreditTransaction", "transactionCode", Long.valueOf(transactionCode));

				if (creditTrans!=null) {
					creditTrans.set("status", "C");
					creditTrans.store();
				}
			}

			m.put("gatewayStatus1", ccrep.elementAt(0));
			m.put("gatewayStatus2", ccrep.elementAt(2));
			m.put("gatewayText", ccrep.elementAt(3));

			// The new row is created last, so it only exists if every earlier step, including the
			// reply parsing, succeeded.
			gatewayTransaction=(GatewayTransactionValue)getDelegator().create("GatewayTransaction", m);
		} catch (Exception e) {
			// All failures end here and leave gatewayTransaction null, so callers must check for
			// null.
			System.out.println("ERROR: "+e.getMessage());
			e.printStackTrace();
		}

		return gatewayTransaction;
	}
	
	@Override
	public GatewayTransactionValue postCredit(String transactionId) {
		GatewayTransactionValue gatewayTransaction = null;
		CustomerCreditCardValue customerCreditCard = null;
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());

		try {
			Map m = new HashMap();

			m.put("transactionId", transactionId);

			// The first row whose transactionId matches supplies paymentTransactionId. No match
			// throws and ends in a null return.
			List gatewayTransList=getDelegator().findByAnd("GatewayTransaction", m);

			if (gatewayTransList==null || gatewayTransList.isEmpty()) {
				throw new IllegalStateException();
			}

			GatewayTransactionValue value=(GatewayTransactionValue)gatewayTransList.get(0);

			Long paymentTransId = value.getLong("paymentTransactionId");

			m.clear();
			m.put("paymentTransactionId", paymentTransId);

			// A missing payment transaction makes the next line throw a NullPointerException,
			// which the catch turns into a null return.
			PaymentTransactionValue payTrans = (PaymentTransactionValue) dbUtil.getJustOne("PaymentTransaction",m);

			Long customerCreditCardId = payTrans.getLong("customerCreditCardId");

			customerCreditCard = (CustomerCreditCardValue)dbUtil.getJustOne("CustomerCreditCard","customerCreditCardId", customerCreditCardId);

			StringBuffer sb=new StringBuffer();

			sb.append(makePair("x_login",getAPILoginId()));
			sb.append(makePair("x_tran_key",getTransactionKey()));
			sb.append("x_version=3.1&");
			sb.append(makePair("x_test_request",getTestMode()));
			sb.append("x_method=CC&");
			sb.append("x_type=CREDIT&");
			sb.append("x_delim_data=TRUE&");
			sb.append("x_delim_char=|&");
			sb.append("x_relay_response=FALSE&");
			// The refunded amount is the full stored payment amount. There is no parameter for a
			// partial credit.
			sb.append(makePair("x_amount",Double.toString(payTrans.getAsDouble("amount"))));
			sb.append(makePair("x_trans_id",transactionId));
			sb.append(makePair("x_last_name", customerCreditCard.getString("nameOnCard")));
			sb.append(makePair("x_card_num", customerCreditCard.getString("creditCardNumber")));
			sb.append(makePair("x_card_code", customerCreditCard.getString("securityCode")));
			// expireDate must be a value SimpleDateFormat can format. A null or a non-date value
			// throws, and the method returns null without posting.
			sb.append(makePair("x_exp_date", expDateFormat.format(customerCreditCard.get("expireDate"))));
			sb.append(makePair("x_address", customerCreditCard.getString("address1")));
			sb.append(makePair("x_city", customerCreditCard.getString("city")));
			sb.append(makePair("x_state", customerCreditCard.getString("state")));
			sb.append(makePair("x_zip", customerCreditCard.getString("zip")));

			URL url = new URL(getURL());
			URLConnection connection = url.openConnection();

			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.write(sb.toString().getBytes());
			out.flush();
			out.close();
			// Read the response
			BufferedReader in = new BufferedReader(new InputStreamReader( connection.getInputStream() ));
			String line = in.readLine();
			in.close();
			System.err.println(line);

			Vector ccrep = split("|", line);
			debugInfo(ccrep);

			// The payment transaction is marked "R" and stored before the reply code is checked,
			// so it is marked whatever the gateway answers.
			payTrans.setString("transactionStatus", "R");
			payTrans.store();
			
			m.clear();
			m.put("paymentTransactionId", paymentTransId);
			m.put("gatewayTransactionId", getDelegator().getNextSeqIdLong("GatewayTransaction"));
			// Credit rows use transactionType 3. Unlike the other rows, the timestamp here is a
			// java.sql.Date, not a Timestamp.
			m.put("transactionType", new Long("3"));
			m.put("transactionId",ccrep.elementAt(6));
			m.put("authorizationCode", ccrep.elementAt(4));
			m.put("transactionTimeStamp", new java.sql.Date(java.util.Calendar.getInstance().getTimeInMillis()));

			String transStatus=(String)ccrep.elementAt(0);

			if (transStatus==null || !transStatus.trim().equals("1")) {
				m.put("status",new Long(0));
			} else {
				m.put("status",new Long(1));
			}

			m.put("gatewayStatus1", ccrep.elementAt(0));
			m.put("gatewayStatus2", ccrep.elementAt(2));
			m.put("gatewayText", ccrep.elementAt(3));

			gatewayTransaction=(GatewayTransactionValue)getDelegator().create("GatewayTransaction", m);
		} catch (Exception e) {
			System.out.println("ERROR: "+e.getMessage());
			e.printStackTrace();
		}

		return gatewayTransaction;
	}
	
	@Override
	public GatewayTransactionValue postAuthAndCapture(CreditTransactionValue transDetails, double amount, String orderCode, String description) {
		PaymentTransactionValue paymentTransaction = null;
		GatewayTransactionValue gatewayTransaction = null;
		
		try {
			CompanyInfo companyInfo=CompanyInfo.getCompanyInfo(getDelegator());
			StringBuffer sb=new StringBuffer();

			sb.append(makePair("x_login",getAPILoginId()));
			sb.append(makePair("x_tran_key",getTransactionKey()));
			sb.append("x_version=3.1&");
			sb.append(makePair("x_test_request",getTestMode()));
			sb.append("x_method=CC&");
			sb.append("x_type=AUTH_CAPTURE&");
			sb.append(makePair("x_amount",Double.toString(amount)));
			sb.append("x_delim_data=TRUE&");
			sb.append("x_delim_char=|&");
			sb.append("x_relay_response=FALSE&");
			sb.append(makePair("x_last_name", (String)transDetails.get("nameOnCard")));
			sb.append(makePair("x_card_num", transDetails.getString("creditCardNumber")));
			sb.append(makePair("x_card_code", transDetails.getString("securityCode")));
			sb.append(makePair("x_exp_date", expDateFormat.format(transDetails.get("expireDate"))));
			sb.append(makePair("x_address", transDetails.getString("address1")));
			sb.append(makePair("x_city", transDetails.getString("city")));
			sb.append(makePair("x_state", transDetails.getString("state")));
			sb.append(makePair("x_zip", transDetails.getString("zip")));
			// With no order code, one is built as "WebOrd", then customerCode, then the business
			// date text; customer 42 gives "WebOrd42" followed by that date.
			if (orderCode==null || orderCode.isEmpty()) orderCode = ("WebOrd" + transDetails.get("customerCode") + "" + companyInfo.getBusinessDateAsString());
			if (description==null || description.isEmpty()) description = "Web Order";
			sb.append(makePair("x_invoice_num", orderCode));
			sb.append(makePair("x_description", description));

			URL url = new URL(getURL());
			URLConnection connection = url.openConnection();

			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.write(sb.toString().getBytes());
			out.flush();
			out.close();
			// Read the response
			BufferedReader in = new BufferedReader(new InputStreamReader( connection.getInputStream() ));
			String line = in.readLine();
			in.close();
			System.err.println(line);

			Vector ccrep = split("|", line);
			debugInfo(ccrep);

			Map m=new HashMap();

			m.clear();
			// paymentTransactionId is written as 0, so this row is tied to its credit transaction
			// only through transactionCode.
			m.put("paymentTransactionId", new Long(0));
			m.put("gatewayTransactionId", getDelegator().getNextSeqIdLong("GatewayTransaction"));
			m.put("transactionType", new Long("0"));
			m.put("transactionId",ccrep.elementAt(6));
			m.put("authorizationCode", ccrep.elementAt(4));
			m.put("amount", new Double(amount));
			m.put("transactionTimeStamp", new java.sql.Timestamp(java.util.Calendar.getInstance().getTimeInMillis()));
			m.put("transactionCode", ((CreditTransactionValue)transDetails).getLong("transactionCode"));

			String transStatus=(String)ccrep.elementAt(0);
			// On success the passed transaction gets status "C" and the approval code from field
			// 4. This method does not call store() on it.
			if (transStatus==null || !transStatus.trim().equals("1")) {
				m.put("status",new Long(0));
			} else {
				m.put("status",new Long(1));
				((CreditTransactionValue)transDetails).set ("status", "C");
				((CreditTransactionValue)transDetails).set ("approvalNumber",(String)ccrep.elementAt(4));
			}

			m.put("gatewayStatus1", ccrep.elementAt(0));
			m.put("gatewayStatus2", ccrep.elementAt(2));
			m.put("gatewayText", ccrep.elementAt(3));

			gatewayTransaction=(GatewayTransactionValue)getDelegator().create("GatewayTransaction", m);
		} catch (Exception e) {
			System.out.println("ERROR: "+e.getMessage());
			e.printStackTrace();
		}

		return gatewayTransaction;
	}

	@Override
	public GatewayTransactionValue postVoid(CreditTransactionValue creditTransaction) {
		GatewayTransactionValue gatewayTransaction = null;
		String transactionId=creditTransaction.getAuthroizationTransactionId();

		try {
			StringBuffer sb=new StringBuffer();

			sb.append(makePair("x_login",getAPILoginId()));
			sb.append(makePair("x_tran_key",getTransactionKey()));
			sb.append("x_version=3.1&");
			sb.append(makePair("x_test_request",getTestMode()));
			sb.append("x_method=CC&");
			sb.append("x_type=VOID&");
			sb.append("x_delim_data=TRUE&");
			sb.append("x_delim_char=|&");
			sb.append("x_relay_response=FALSE&");
			sb.append(makePair("x_trans_id",transactionId));

			URL url = new URL(getURL());
			URLConnection connection = url.openConnection();

			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.write(sb.toString().getBytes());
			out.flush();
			out.close();
			// Read the response
			BufferedReader in = new BufferedReader(new InputStreamReader( connection.getInputStream() ));
			String line = in.readLine();
			in.close();
			System.err.println(line);

			Vector ccrep = split("|", line);
			debugInfo(ccrep);

			Map m=new HashMap();

			m.put("transactionId", transactionId);

			// The lookup only confirms that the authorization row exists; a miss throws after the
			// void has already been posted.
			List gatewayTransList=getDelegator().findByAnd("GatewayTransaction", m);

			if (gatewayTransList==null || gatewayTransList.isEmpty()) {
				throw new IllegalStateException();
			}

			GatewayTransactionValue value=(GatewayTransactionValue)gatewayTransList.get(0);

			m.clear();
			m.put("gatewayTransactionId", getDelegator().getNextSeqIdLong("GatewayTransaction"));
			m.put("transactionCode", creditTransaction.get("transactionCode"));
			m.put("transactionType", new Long("5"));
			m.put("transactionId",ccrep.elementAt(6));
			m.put("authorizationCode", ccrep.elementAt(4));
			m.put("transactionTimeStamp", new java.sql.Timestamp(java.util.Calendar.getInstance().getTimeInMillis()));

			String transStatus=(String)ccrep.elementAt(0);

			// Only a successful reply marks the credit transaction "V" and stores it. Void rows
			// carry transactionType 5 and no amount.
			if (transStatus==null || !transStatus.trim().equals("1")) {
				m.put("status", new Long(0));
			} else {
				m.put("status",new Long(1));
				((CreditTransactionValue)creditTransaction).set ("status", "V");
				((CreditTransactionValue)creditTransaction).store();
			}

			m.put("gatewayStatus1", ccrep.elementAt(0));
			m.put("gatewayStatus2", ccrep.elementAt(2));
			m.put("gatewayText", ccrep.elementAt(3));

			gatewayTransaction=(GatewayTransactionValue)getDelegator().create("GatewayTransaction", m);
		} catch (Exception e) {
			System.out.println("ERROR: "+e.getMessage());
			e.printStackTrace();
		}

		return gatewayTransaction;
	}

	@Override
	public GatewayTransactionValue postAuthorization(CreditTransactionValue creditTransaction, double amount, String orderCode, String description) {
		// Forwards with the credit transaction's own transactionCode as the code to record.
		return postAuthorization(creditTransaction, amount, orderCode, description, creditTransaction.getLong("transactionCode"));		
	}

	@Override
	public GatewayTransactionValue postAuthorization(CustomerCreditCardValue customerCreditCard, double amount, String orderCode, String description, Long transactionCode) {
		try {
			// A card with id 0 is given the next CustomerCreditCard sequence id and stored before
			// authorizing. If storing fails, the error is printed and the authorization still goes
			// ahead.
			if (customerCreditCard.getAsLong("customerCreditCardId")==0) {
				customerCreditCard.set("customerCreditCardId", getDelegator().getNextSeqIdLong("CustomerCreditCard"));
				customerCreditCard.store();
			}
		} catch (GenericEntityException e) {
			e.printStackTrace();
		}

		// The BaseValue cast selects the general overload; without it this call would resolve to
		// this method itself.
		return postAuthorization ((BaseValue)customerCreditCard, amount, orderCode, description, transactionCode);
	}
	
	/**
	 * Authorization-only request shared by both overloads. transDetails needs only the card and
	 * address fields, and transactionCode links the reply to a CreditTransaction.
	 */
	public GatewayTransactionValue postAuthorization(BaseValue transDetails, double amount, String orderCode, String description, Long transactionCode) {
		PaymentTransactionValue paymentTransaction = null;
		GatewayTransactionValue gatewayTransaction = null;
		
		try {
			CompanyInfo companyInfo=CompanyInfo.getCompanyInfo(getDelegator());
			StringBuffer sb=new StringBuffer();

			sb.append(makePair("x_login",getAPILoginId()));
			sb.append(makePair("x_tran_key",getTransactionKey()));
			sb.append("x_version=3.1&");
			sb.append(makePair("x_test_request",getTestMode()));
			sb.append("x_method=CC&");
			sb.append("x_type=AUTH_ONLY&");
			sb.append(makePair("x_amount",Double.toString(amount)));
			sb.append("x_delim_data=TRUE&");
			sb.append("x_delim_char=|&");
			sb.append("x_relay_response=FALSE&");
			// Only the authorization request sends x_duplicate_window.
			sb.append("x_duplicate_window=10&");
			sb.append(makePair("x_last_name", (String)transDetails.get("nameOnCard")));
			sb.append(makePair("x_card_num", transDetails.getString("creditCardNumber")));
			sb.append(makePair("x_card_code", transDetails.getString("securityCode")));
			sb.append(makePair("x_exp_date", expDateFormat.format(transDetails.get("expireDate"))));
			sb.append(makePair("x_address", transDetails.getString("address1")));
			sb.append(makePair("x_city", transDetails.getString("city")));
			sb.append(makePair("x_state", transDetails.getString("state")));
			sb.append(makePair("x_zip", transDetails.getString("zip")));
			if (orderCode==null || orderCode.isEmpty()) orderCode = ("WebOrd" + transDetails.get("customerCode") + "" + companyInfo.getBusinessDateAsString());
			if (description==null || description.isEmpty()) description = "Web Order";
			sb.append(makePair("x_invoice_num", orderCode));
			sb.append(makePair("x_description", description));

			URL url = new URL(getURL());
			URLConnection connection = url.openConnection();

			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.write(sb.toString().getBytes());
			out.flush();
			out.close();
			// Read the response
			BufferedReader in = new BufferedReader(new InputStreamReader( connection.getInputStream() ));
			String line = in.readLine();
			in.close();
			System.err.println(line);

			Vector ccrep = split("|", line);
			debugInfo(ccrep);

			Map m=new HashMap();

			m.clear();
			m.put("paymentTransactionId", new Long(0));
			m.put("gatewayTransactionId", getDelegator().getNextSeqIdLong("GatewayTransaction"));
			// Authorization rows use transactionType 1 and record the requested amount.
			m.put("transactionType", new Long("1"));
			m.put("transactionId",ccrep.elementAt(6));
			m.put("authorizationCode", ccrep.elementAt(4));
			m.put("amount", new Double(amount));
			m.put("transactionTimeStamp", new java.sql.Timestamp(java.util.Calendar.getInstance().getTimeInMillis()));
			m.put("transactionCode", transactionCode);

			String transStatus=(String)ccrep.elementAt(0);
			if (transStatus==null || !transStatus.trim().equals("1")) {
				m.put("status",new Long(0));
			} else {
				m.put("status",new Long(1));
				CreditTransactionValue creditTrans = null;
				
				// A passed credit transaction is updated in memory only. Otherwise the
				// CreditTransaction with this code is loaded, set to "A" with the approval code,
				// and stored; if none is found, only the gateway row is written.
				if (transDetails instanceof CreditTransactionValue) {
					creditTrans = (CreditTransactionValue)transDetails;
					creditTrans.set ("status", "A");
					creditTrans.set ("approvalNumber",(String)ccrep.elementAt(4));
				} else {
					DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
					creditTrans = (CreditTransactionValue)dbUtil.getJustOne("CreditTransaction", "transactionCode", transactionCode);
					if (creditTrans!=null) {
						creditTrans.set ("status", "A");
						creditTrans.set ("approvalNumber",(String)ccrep.elementAt(4));
						creditTrans.store();
					}
				}
			}

			m.put("gatewayStatus1", ccrep.elementAt(0));
			m.put("gatewayStatus2", ccrep.elementAt(2));
			m.put("gatewayText", ccrep.elementAt(3));

			gatewayTransaction=(GatewayTransactionValue)getDelegator().create("GatewayTransaction", m);
		} catch (Exception e) {
			System.out.println("ERROR: "+e.getMessage());
			e.printStackTrace();
		}

		return gatewayTransaction;
	}


	/**
	 * Prints reply fields 0, 3, 4, 6 and 37. A reply with fewer than 38 fields throws
	 * ArrayIndexOutOfBoundsException, which aborts the calling post method.
	 */
	public void debugInfo(Vector ccrep) {
		System.out.print("Response Code: ");
		System.out.println(ccrep.elementAt(0));

		System.out.print("Human Readable Response Code: ");
		System.out.println(ccrep.elementAt(3));

		System.out.print("Approval Code: ");
		System.out.println(ccrep.elementAt(4));

		System.out.print("Trans ID: ");
		System.out.println(ccrep.elementAt(6));

		System.out.print("MD5 Hash Server: ");
		System.out.println(ccrep.elementAt(37));
	}

	/**
	 * Splits on a literal substring, not a regex. Empty middle fields are kept, and a trailing
	 * empty field is dropped: "a||b" gives a, "", b, while "a|" gives only a. The input must not
	 * be null.
	 */
	public static Vector split(String pattern, String in) {
		int s1 = 0;
		int s2 = -1;

		Vector out = new Vector(30);

		while (true) {
			s2 = in.indexOf(pattern, s1);
			if (s2 == -1) { // no more to break down
				break;
			}
			out.addElement(in.substring(s1, s2));
			// The search moves past the whole delimiter, so multi-character patterns split
			// correctly too.
			s1 = s2;
			s1 += pattern.length();
		}
		// Whatever follows the last delimiter is added only if it is non-empty.
		String s = in.substring(s1);
		if (s != null && !s.equals("")) {
			out.addElement(s);
		}
		return out;
	}

	@Override
	public Map transactionStatus(CreditTransactionValue creditTransaction) {
		try {
			StringBuffer sb=new StringBuffer();

			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			sb.append("<getTransactionDetailsRequest xmlns=\"AnetApi/xml/v1/schema/AnetApiSchema.xsd\">");
			sb.append("<merchantAuthentication>");
			sb.append("<name>" + getAPILoginId() + "</name>");
			sb.append("<transactionKey>" + getTransactionKey() + "</transactionKey>");
			sb.append("</merchantAuthentication>");
			sb.append("<transId>2157492146</transId>");
			sb.append("</getTransactionDetailsRequest>");

			URL url = new URL("https://apitest.authorize.net/xml/v1/request.api");
			URLConnection connection = url.openConnection();

			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "text/xml");

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.write(sb.toString().getBytes());
			out.flush();
			out.close();
			// Read the response
			BufferedReader in = new BufferedReader(new InputStreamReader( connection.getInputStream() ));
			in.readLine();
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return new HashMap();
	}

	/**
	 * Builds one "name=value&" segment; for example ("x_city", "New York") gives
	 * "x_city=New+York&".
	 */
	private String makePair(String name, String value) {
		StringBuffer buf=new StringBuffer();

		buf.append(name);
		buf.append("=");
		// Encode the value so characters like '&' or '=' cannot add form fields
		String encoded = value;
		// A null value is not encoded, and StringBuffer appends it as the four letters "null".
		if (value != null) {
			try {
				encoded = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 must be supported by every Java runtime, so this fallback to the raw value
				// does not occur in practice.
				encoded = value;
			}
		}
		buf.append(encoded);
		buf.append("&");

		return buf.toString();
	}
}
