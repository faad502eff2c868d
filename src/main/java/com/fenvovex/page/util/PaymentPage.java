/*
 * Holds the state of a payment screen: a list of credit transaction values with a wrapping current
 * index, an integer mode chosen by name or by constant, and a one-letter payment type ("C", "K" or
 * "$"). Rowid lookups move the current index, and getCurrentPayment reads the list through the
 * wrapping index getter. Two validators add keyed error messages to a FeedBack passed in by the
 * caller. One checks an MM/yyyy expiry date against the clock, and the other queries earlier
 * CashReceipt records through the page's delegator.
 */
package com.fenvovex.page.util;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CreditTransactionValue;
import com.fenvovex.rules.CustomerCreditCardValue;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.FeedBackMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentPage extends Page { 
    
    /**
     * Mode constants held in mode; each boolean mode getter compares against one of them.
     */
    public static final int CASHRECIEPT = 0;
    public static final int DEPOSIT = 1;
    public static final int CASHSALE = 2;
    public static final int VIEW = 3;
    
    /**
     * One-letter payment type as tested by the getIs...Payment methods and as produced by
     * getCurrentPaymentType: "C" for credit card, "K" for check, "$" for cash.
     */
    public String paymentType = "C";
    /**
     * A collection of payments
     */
    public List paymentsList = new ArrayList();
    /**
     * the current view payment index
     */
    public int paymentIndex = 0;
    
    public boolean viewListMode = false;
    
    public String customerCode = null;
    
    private int mode = CASHRECIEPT;
    
    private CustomerCreditCardValue credCard = null;
    
    public PaymentPage() {
        super();
    }
    
    /**
     * Only the side effect of the lookup is wanted: a match moves paymentIndex, and no match
     * leaves it as it was.
     */
    public void setCurrentPaymentIndexByRowid(long rowid) {
        getPaymentByRowid(rowid);
    }
    
    public CreditTransactionValue getPaymentByRowid(String rowid) {
        // A non-numeric rowid makes parseLong throw NumberFormatException.
        long l = Long.parseLong(rowid);
        return getPaymentByRowid(l);
    }
    
    /**
     * Finds the payment with the given rowid and makes it the current one.
     */
    public CreditTransactionValue getPaymentByRowid(long rowid) {
        // The search runs over getCurrentList() rather than paymentsList, so the stored index is a
        // position in that list; the first match wins.
        List l = getCurrentList();
        for (int i = 0; i < l.size(); i++) {
            CreditTransactionValue ct = (CreditTransactionValue) l.get(i);
            long x = ct.getAsLong("rowid");
            if (x == rowid) {
                paymentIndex = i;
                return ct;
            }
        }
        return null;
    }
    
    public boolean getViewListMode() {
        return viewListMode;
    }
    
    public void setViewListMode(boolean val) {
        viewListMode = val;
    }
    
    public boolean getCashReceiptsMode() {
        return (getMode() == CASHRECIEPT);
    }
    
    public boolean getDepositMode() {
        return (getMode() == DEPOSIT);
    }
    
    public boolean getCashSaleMode() {
        return (getMode() == CASHSALE);
    }
    
    public boolean getViewMode() {
        return (getMode() == VIEW);
    }
    
    public int getMode() {
        return mode;
    }
    public void setModeString(String mode) {
        // Comparison ignores case; null falls back to cash receipt, and an unrecognised name
        // leaves the mode unchanged.
        if (mode == null || mode.equalsIgnoreCase("cashReceipt")) {
            setMode(CASHRECIEPT);
        } else if (mode.equalsIgnoreCase("deposit")) {
            setMode(DEPOSIT);
        } else if (mode.equalsIgnoreCase("cashSale")) {
            setMode(CASHSALE);
        } else if (mode.equalsIgnoreCase("view")) {
            setMode(VIEW);
        }
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    public void setPaymentsList(List payments) {
        // A null argument is ignored and the previous list is kept.
        if (payments != null) {
            paymentsList = payments;
        }
    }
    
    public List getPaymentsList() {
        return paymentsList;
    }
    
    public int getPaymentsListSize() {
        return paymentsList.size();
    }
    
    public void setCurrentPaymentIndex(int idx) {
        paymentIndex = idx;
    }
    
    public CreditTransactionValue getCurrentPayment() {
        // Goes through getCurrentPaymentIndex so that an index stepped one past either end is
        // wrapped before get is called.
        return (CreditTransactionValue) getPaymentsList().get(getCurrentPaymentIndex());
    }
    
    public String getCurrentPaymentType() {
        CreditTransactionValue val = getCurrentPayment();
        if (val == null) {
            return "C";
        }
        // Maps the company code to the payment type letters: "CK" gives "K", "CA" gives "$", and
        // anything else, null included, gives "C".
        String code = val.getString("creditCompanyCode");
        if (code == null) {
            return "C";
        }
        if (code.equals("CK")) {
            return "K";
        }
        if (code.equals("CA")) {
            return "$";
        } 
        return "C";
    }
    
    /**
     * Returns the current index, wrapping around at either end of the list.
     */
    public int getCurrentPaymentIndex() {
        // Example with three payments: index -1 becomes 2 and index 3 becomes 0, and the corrected
        // value is stored back; only one step past an end is handled.
        if (paymentIndex == -1) {
            paymentIndex =  (getPaymentsListSize() - 1);
        }
        if (paymentIndex == getPaymentsListSize()) {
            paymentIndex = 0;
        }
        return paymentIndex;
    }
    
    public void setCustomerCode(String value) {
        this.customerCode = value;
    }
    
    public String getCustomerCode() {
        return this.customerCode;
    }
    
    public void setPaymentType(String value) {
        paymentType = value;
    }
    
    public String getPaymentType() {
        return paymentType;
    }
    
    public boolean getIsCheckPayment() {
        return (paymentType.equals("K"));
    }
    
    public boolean getIsCreditCardPayment() {
        return (paymentType.equals("C"));
    }
    
    public boolean getIsCashPayment() {
        return (paymentType.equals("$"));
    }
    
    /**
     * Validates an expiry date in MM/yyyy form against the current month.
     */
    public FeedBack checkExpireDate(String fieldName, String date, FeedBack feedBack) {
        // The pattern only admits 0 or 1 as the first digit, so 00 and 13 to 19 still pass it and
        // are rejected by the range check below.
        if (!date.matches("([0-1][0-9]/[0-9][0-9][0-9][0-9])")) {
            feedBack.addKeyedMessage(fieldName, new FeedBackMessage("generic.error.invaiid.expirydate", FeedBackMessage.ERROR));
        }  else {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            int businessYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, hence the +1 so it compares with the 1 to 12 month
            // typed into the field.
            int businessMonth = calendar.get(Calendar.MONTH) + 1;
            int month = Integer.parseInt(date.substring(0,2));
            int year = Integer.parseInt(date.substring(3,7));
            if (month < 1 || month > 12) {
                feedBack.addKeyedMessage(fieldName, new FeedBackMessage("generic.error.invaiid.expirydate", FeedBackMessage.ERROR));
            } else if (year < businessYear) {
                feedBack.addKeyedMessage(fieldName, new FeedBackMessage("generic.error.expired.expirydate", FeedBackMessage.ERROR));
            } else if (year == businessYear && month < businessMonth) {
                feedBack.addKeyedMessage(fieldName, new FeedBackMessage("generic.error.expired.expirydate", FeedBackMessage.ERROR));
            }
        }
        return feedBack;
    }

    /**
     * Flags a reference that was already used for a payment by this customer.
     */
    public FeedBack checkPaymentDetails(String customerCode, String reference, String creditCardNumber, FeedBack feedBack, String fieldName) {

        // The lookup runs only in cash sale and cash receipt modes; deposit and view modes return
        // the FeedBack untouched.
        if (!getDepositMode()) {
            if(getCashSaleMode() || getCashReceiptsMode()){
                Map condition = new HashMap();
                condition.put("receiptType", "1");
                condition.put("customerCode", customerCode);
                // Normalising the reference keeps case and surrounding spaces from hiding an
                // earlier use.
                condition.put("reference", reference.trim().toUpperCase());
                condition.put("transactionType", "P");
                try {
                    List l = getDelegator().findByAnd("CashReceipt", condition);
                    if (l.size() > 0) {
                        // The message depends on the paymentType field, not on any argument; a
                        // cash payment gets no message even when a match exists.
                        if(paymentType.equals("C")){
                            feedBack.addKeyedMessage(fieldName, new FeedBackMessage("generic.error.creditcardTypeUsedBefore", FeedBackMessage.ERROR));
                        }else if(paymentType.equals("K")) {
                            feedBack.addKeyedMessage(fieldName, new FeedBackMessage("generic.error.checkNumberUsedBefore", FeedBackMessage.ERROR));
                        }
                    }
                } catch (Exception e) {
                    // A failed query is only printed, and the FeedBack comes back without an
                    // error.
                    e.printStackTrace();
                }
            }
        }
        return feedBack;
    }

    public CustomerCreditCardValue getCredCard() {
        return credCard;
    }

    public void setCredCard(CustomerCreditCardValue credCard) {
        this.credCard = credCard;
    } 
}
