/*
 * Derives the header totals and customer details of a sales history invoice for display. The
 * merchandise amount is the subtotal less both discounts, and profit and profit percentage are
 * built on it. Customer lookups read the raw customerCode as a single-field condition for
 * getDatabaseUtil().getJustOne. The sold-to address comes from the master account when the
 * customer is a sub-account.
 */
package com.fenvovex.rules;

import com.fenvovex.util.Address;

import java.util.HashMap;
import java.util.Map;

public class SalesHistoryHeaderViewValue extends SalesHistoryValue {

    /**
     * Example: subtotal 1000, discount 50, trade discount 20 gives 930.
     */
    public double getMdseAmt(){
        double subTotal = getAsDouble("subTotal");
        double discountAmount = getAsDouble("discountAmount");
        double tradeDiscAmount = getAsDouble("tradeDiscAmount");
        return subTotal - discountAmount - tradeDiscAmount;
    }

    public double getProfit(){
        double merchandiseCost = getAsDouble("merchandiseCost");
        double mdseAmt = getMdseAmt(); 
        return mdseAmt - merchandiseCost;
    }


    /**
     * Zero merchandise amount returns 0. Example: profit 230 on 930 gives about 24.73.
     */
    public double getProfitPercent() {
        double mdseAmt = getMdseAmt();
        double profit = getProfit();
        
        if(mdseAmt == 0){
            return 0;
        }else{
            return (profit / mdseAmt) * 100.0;
        }
    }
    
    /**
     * The code "SM**" is shown as blank; shipToCode must be non-null or equals throws
     * NullPointerException.
     */
    public String getShipToCodeFmt() {
    	String shipToCode = (String)this.getOriginalDbValue("shipToCode");
        
        if(shipToCode.equals("SM**")){
            return "";
        }else {
            return shipToCode;
        }
    }
    public String getInvoiceNumber(){
    	return this.getString("divisionCode") + "-" + this.getString("invoiceCode");
    }
    
    public String getCustomerName() {
        Map<String,String> condition = new HashMap<String,String>();
        String customerCode = "";
        try
        {
            customerCode = (String)getOriginalDbValue("customerCode");
            condition.put("customerCode", customerCode);
        }
        catch (Exception e)
        {
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        }
        BaseValue customer = (BaseValue) getDatabaseUtil().getJustOne("Customer", condition);
        if(customer == null)
            return "Customer not found";
        else
            return customer.getOriginalDbValue("name1").toString();
    }
    
    /**
     * Calls methods on getCustomer's result without a null check, so the customer must exist.
     */
    public Address getSoldToAddress() {
        CustomerValue cust = getCustomer();
        if(cust.getIsSubAccount()){
            return cust.getMasterAccount().getAddress();
        }else{
            return cust.getAddress();
        }
    }
    
    /**
     * Returns the lookup result as is, with no not-found text, unlike getCustomerName.
     */
    public CustomerValue getCustomer() {
        Map<String,String> condition = new HashMap<String,String>();
        String customerCode = "";
        try
        {
            customerCode = (String)getOriginalDbValue("customerCode");
            condition.put("customerCode", customerCode);
        }
        catch (Exception e)
        {
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        }
        CustomerValue customer = (CustomerValue) getDatabaseUtil().getJustOne("Customer", condition);
        return customer;
    }

}
