/*
 * Wraps an AR history row as an invoice-type entry. It gives fixed answers for account type and
 * days from due, the invoice code and amounts as formatted text, and the customer name and PO
 * number through separate database lookups keyed by this row's fields. A caller can attach a
 * transaction list and read it back.
 */
package com.fenvovex.rules;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ArHistoryValue extends BaseValue
{
    /**
     * Starts as an empty list. setTransactionList replaces the reference, and the getter returns
     * that same list, not a copy.
     */
    private List transactionList = new LinkedList();
    public Long getDaysFromDue() {
		return null;
	}

	public String getAccountType() {
		return "I";
	}

	public String getInvoiceNum() {
		return getString("invoiceCode");
	}

    public String getCustomerName(){
        Map condition = new HashMap();
        String customerCode = "";
        BaseValue customer = null;
        try {
            customerCode = this.getString("customerCode");
            condition.put("customerCode", customerCode);
        } catch(Exception e) {
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        }
        // When no Customer is found, the method returns the literal text "Customer not found"
        // instead of null.
        customer = (BaseValue)this.getDatabaseUtil().getJustOne("Customer", condition);

        if(customer == null) {
            return "Customer not found";
        }
        return customer.getString("name1");
    }

	public static String doInvoiceNumberFormat(String divisionCode, String invoiceCode) {
    //if divisionCode is null or empty, then just return invoiceCode
		if (divisionCode == null || divisionCode.length() == 0) {
			return invoiceCode;
		} else {
			// Example: division "02" and invoice "1234" give "02-1234".
			return divisionCode + "-" + invoiceCode;
		}
	}

	public String getInvoiceAmountFmt()
	{
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("invoiceAmount"));
	}

	public String getCreditAmountFmt()
	{
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("creditAmount"));
	}

	public String getAdjustmentAmountFmt()
	{
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("adjustmentAmount"));
	}
	
	public void setTransactionList(List l) {transactionList = l;}
	public List getTransactionList() {return transactionList;}
	
	public String getPoNumber() throws Exception{
		String name = "";
		HashMap map = new HashMap();
		map.put("divisionCode",this.getString("divisionCode"));
		map.put("invoiceCode",this.getString("invoiceCode"));

		// The InvoiceHeader key is divisionCode plus invoiceCode. With no header the result is an
		// empty string, and lookup exceptions propagate to the caller.
		InvoiceHeaderValue value = (InvoiceHeaderValue)this.getDelegator().findByPrimaryKey("InvoiceHeader", map);
		if(value != null) name = value.getString("poNumber");
		return name;
	   }
}
