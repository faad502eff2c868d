package com.fenvovex.payment;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CreditTransactionValue;
import com.fenvovex.rules.CustomerCreditCardValue;
import com.fenvovex.rules.GatewayTransactionValue;
import com.fenvovex.rules.PaymentGatewayValue;
import com.fenvovex.util.DatabaseUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

/**
 * PaymentGateway abstract class, every payment gateway should extend / implement this class
 * or interface
 */
public abstract class PaymentGateway {
    /**
     * Transaction type codes are strings, one digit each, so they can be compared with equals
     * against stored values and never with ==.
     */
    public static final String AUTH_AND_CAPTURE = "0";
    public static final String AUTH_ONLY = "1";
    public static final String CAPTURE_ONLY = "2";
    public static final String CREDIT = "3";
    public static final String PRIOR_AUTH_CAPTURE = "4";
    public static final String VOID = "5";

    /**
     * Single-letter status codes kept on a card or transaction record; only FINAL_STATUS is
     * documented as coming after invoicing.
     */
    public static final String ENTRY_STATUS = "E"; //when a creditCard is entered
    public static final String AUTH_STATUS = "A"; //when authorized
    public static final String CAPTURE_STATUS = "C"; //When captured
    public static final String VOID_STATUS = "V"; //when voided
    public static final String CREDIT_STATUS = "R"; //When credited
    public static final String FINAL_STATUS = "F"; //After captured during invoicing.
    public static final String SETTLED = "S";

    /**
     * Result flags for a gateway call, with success as 1 and failure as 0.
     */
    public static final int SUCCEED = 1;
    public static final int FAIL = 0;


    /**
     * Accept a payment gateway code and return the actual gateway
     * @param identifier PaymentGateway.identifier
     * @return PaymentGateway object implementing the PaymentGateway interface
     */
    public static PaymentGateway getPaymentGateway(String identifier, GenericDelegator delegator) throws GenericEntityException {
        // Looks up the PaymentGateway record by its identifier and asks that record for the
        // gateway implementation it names.
        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
        // The final false is passed straight to getJustOne; if no row matches and null comes back,
        // the next line throws NullPointerException.
        PaymentGatewayValue pgValue = (PaymentGatewayValue) dbUtil.getJustOne("PaymentGateway", "identifier", identifier, false);
        return pgValue.getPaymentGateway();
    }


    /**
     * Accept a CreditTransaction and post a sales order (create a
     * GatewayTransaction of Auth and Capture)
     * @param transaction CreditTransaction
     * @return GatewayTransactionValue
     */
    public abstract GatewayTransactionValue postAuthAndCapture(CreditTransactionValue transaction, double amount, String authStr, String transStr);

    /**
     * Accept a CreditTransaction and authorize the card as entered
     * @param transaction CreditTransaction
     * @return GatewayTransactionValue
     */
    public abstract GatewayTransactionValue postAuthorization(CreditTransactionValue transaction, double amount, String authStr, String transStr);


    /**
    * Accept a CustomerCreditCard and authorize the card as entered
    * @param cardInfo CustomerCreditCardValue
    * @return GatewayTransactionValue
    */
    public abstract GatewayTransactionValue postAuthorization(CustomerCreditCardValue cardInfo, double amount, String addressId, String setting, Long seqNum);



    /**
     * Accept a GatewayTransactionValue(that successfully authorized the card) and
     * post a sales order. The Amount passed in will be used to calcluate the current
     * transaction sequence number
     * @param logValue GatewayTransactionValue
     * @return GatewayTransactionValue of capture
     */
    public abstract GatewayTransactionValue postPriorAuthCapture(GatewayTransactionValue logValue, double amount, long seqNum);


    /**
     * Accept a CreditTransaction and capture a sales order. This assumes this is a second
     * capture of an additional sequence number
     * @param transaction CreditTransaction
     * @return GatewayTransactionValue
     */
    public abstract GatewayTransactionValue postPriorAuthCapture(CreditTransactionValue transaction, double amount);



    /**
     * Accept a CreditTransaction and credit a sales order
     * @return GatewayTransactionValue
     */
    public abstract GatewayTransactionValue postCredit(String merchReference);



    /**
     * Accept a CreditTransaction and void a sales order. The GatewayTransactionValue should
     * have a tranId and a tranAuthTime...find all
     * GatewayTransactionSequence with GatewayTransactionVoid of false
     * @param transaction CreditTransaction
     * @return GatewayTransactionValue
     */
    public abstract GatewayTransactionValue postVoid(CreditTransactionValue transaction);


    /**
     * Gives the status of a GatewayTransaction
     * @param transaction CreditTransaction to be queried
     * @return Map representing the status. It currently will ALWAYS return these values.
     *  GatewayTransaction For now, this isn't used, GatewayTransactionSequence is the real implementation
     *                     for this information. In the future(if needed) this will be used to query the payment gateway
     *                     for current information.
     *  GatewayTransactionTranId String, GatewayTransaction.tranId (just in case anything changes)
     *  GatewayTransactionTranAuthTime Double, GatewayTransaction.tranAuthTime (This probably is not needed)
     *  LastGatewayTransactionSequence GatewayTransactionSequenceValue (just in case anything changes)
     *  LastGatewayTransactionSequenceSequenceNumber Integer, GatewayTransactionSequence.sequenceNumber
     *  LastGatewayTransactionSequenceTranAmount Double, GatewayTransactionSequence.tranAmount
     *  TotalTransactionAmount Double
     *  Status Integer, which is one of the status in GatewayTransactionSequenceValue
     *
     */
    public abstract Map transactionStatus(CreditTransactionValue transaction);

    public abstract GenericDelegator getDelegator();

    public abstract PaymentGatewayValue getPaymentGateway();

    /**
     * A field of the gateway row, trimmed; null when blank or not in the model.
     */
    protected String getGatewaySetting(String fieldName) {
        String value = null;
        try {
            value = getPaymentGateway().getString(fieldName);
        } catch (Exception e) {
            value = null;
        }
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        return value.trim();
    }

    /**
     * The amount with two decimals, rounded half up.
     */
    protected static String formatAmount(double amount) {
        return new java.math.BigDecimal(amount).setScale(2, java.math.BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Sets the status (and the approval number when given) of the CreditTransaction with this code.
     */
    protected void setCreditTransactionStatus(Long transactionCode, String status, String approvalNumber) {
        if (transactionCode == null) {
            return;
        }
        try {
            DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
            CreditTransactionValue creditTrans = (CreditTransactionValue) dbUtil.getJustOne("CreditTransaction", "transactionCode", transactionCode);
            if (creditTrans != null) {
                creditTrans.set("status", status);
                if (approvalNumber != null) {
                    creditTrans.set("approvalNumber", approvalNumber);
                }
                creditTrans.store();
            }
        } catch (GenericEntityException e) {
            e.printStackTrace();
        }
    }

    /**
     * A field of the card or payment record as a string; null when the record has no such field.
     */
    protected static String field(BaseValue value, String name) {
        try {
            Object o = value.get(name);
            return o == null ? null : o.toString();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A field of the card or payment record; null when the record has no such field.
     */
    protected static Object fieldValue(BaseValue value, String name) {
        try {
            return value.get(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * NAME=value& with the value URL-encoded (blank for null), one pair of a form body.
     */
    protected static String formPair(String name, String value) throws UnsupportedEncodingException {
        return name + "=" + (value == null ? "" : URLEncoder.encode(value, "UTF-8")) + "&";
    }

    /**
     * POSTs the form body to the address and returns the answer's stream.
     */
    protected static InputStream postForm(String address, String form) throws IOException {
        URLConnection connection = new URL(address).openConnection();
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        out.write(form.getBytes("UTF-8"));
        out.flush();
        out.close();
        return connection.getInputStream();
    }

    /**
     * Writes a gateway's answer as a GatewayTransaction: status 1 when approved, else 0.
     */
    protected GatewayTransactionValue recordGatewayTransaction(String transactionType, Long transactionCode, Double amount,
            boolean approved, Object transactionId, Object authorizationCode, Object status1, Object status2, Object text) {
        try {
            Map m = new HashMap();
            m.put("paymentTransactionId", new Long(0));
            m.put("gatewayTransactionId", getDelegator().getNextSeqIdLong("GatewayTransaction"));
            m.put("transactionType", new Long(transactionType));
            m.put("transactionId", transactionId);
            m.put("authorizationCode", authorizationCode);
            if (amount != null) {
                m.put("amount", amount);
            }
            m.put("transactionTimeStamp", new java.sql.Timestamp(System.currentTimeMillis()));
            m.put("transactionCode", transactionCode);
            m.put("status", new Long(approved ? 1 : 0));
            m.put("gatewayStatus1", status1);
            m.put("gatewayStatus2", status2);
            m.put("gatewayText", text);
            return (GatewayTransactionValue) getDelegator().create("GatewayTransaction", m);
        } catch (Exception e) {
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
