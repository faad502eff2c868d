/*
 * Interprets a payment transaction's one-letter status (A authorized, C captured, V voided, R
 * credited) and offers actions on it. Crediting finds this payment's gateway transaction records
 * and posts a credit through a gateway looked up by a fixed key. The customer is found by
 * customerCode for display.
 */
package com.fenvovex.rules;

import com.fenvovex.payment.PaymentGateway;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class PaymentTransactionValue extends BaseValue {

    /**
     * Status rules: A is capturable, C is creditable, and every status except V, including blank,
     * is voidable.
     */
    public boolean getIsCapturable() {
        return getStringBlankIfNull("transactionStatus").equalsIgnoreCase("A");
    }

    public boolean getIsVoidable() {
        return !getStringBlankIfNull("transactionStatus").equalsIgnoreCase("V");
    }
    
    public boolean getIsCreditable() {
        return getStringBlankIfNull("transactionStatus").equalsIgnoreCase("C");
    }
    
    public GatewayTransactionValue captureTransaction() throws GenericEntityException {
        return null;
    }

    /**
     * Scans this payment's GatewayTransaction rows for the first one whose transactionType is 4.
     * It posts a credit against that row's transactionId and returns the gateway's result. When no
     * such row exists, it returns null, and entity errors propagate to the caller.
     */
    public GatewayTransactionValue creditBackTransaction() throws GenericEntityException {
        Map m = new HashMap();
        m.put("paymentTransactionId", getLong("paymentTransactionId"));
        List trans = this.getDelegator().findByAnd("GatewayTransaction", m);
        
        System.out.print("Old Auth" + trans);
        
        for (int i = 0; i < trans.size(); i++) {
            GatewayTransactionValue authTrans = (GatewayTransactionValue) trans.get(i);
            
            if (authTrans.getString("transactionType").equalsIgnoreCase("4")) {
                GatewayTransactionValue captTrans = PaymentGateway.getPaymentGateway("AUTH-NET-ACTIVE", this.getDelegator()).postCredit(authTrans.getString("transactionId"));
                System.out.println("Authorization Transaction returned " + captTrans);
                
                return captTrans;
            }
        }
        
        return null;
    }
    
    public GatewayTransactionValue voidTransaction() throws GenericEntityException {
        return null;
    }
    
    
    /**
     * Unmapped codes give an empty string.
     */
    public String getTransactionStatusByName() {
        if (this.getString("transactionStatus").equals("A"))
            return "Authorized";
        else if (this.getString("transactionStatus").equals("C"))
            return "Captured";
        else if (this.getString("transactionStatus").equals("V"))
            return "Voided";
        else if (this.getString("transactionStatus").equals("R"))
            return "Credited";
        else
            return "";
    }
    
    /**
     * Returns the first Customer whose customerCode matches, or null when none does.
     */
    public CustomerValue getCustomer() throws GenericEntityException {
        CustomerValue customerValue = null;
        Map m = new HashMap();
        m.put("customerCode", this.getString("customerCode"));
        List l = this.getDelegator().findByAnd("Customer", m);
        if (l.size() > 0) {
            customerValue = (CustomerValue) l.get(0);
        }
        return customerValue;
    }
    
    /**
     * Returns an empty string when no customer is found; otherwise returns the value of
     * getLongCustomerNameUncut.
     */
    public String getCustomerName() throws GenericEntityException {
        String name = "";
        if (getCustomer() != null) {
            name = getCustomer().getLongCustomerNameUncut();
        }
        return name;
    }
    
}
