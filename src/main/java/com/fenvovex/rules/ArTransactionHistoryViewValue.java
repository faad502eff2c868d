/*
 * Presents a transaction history view row: the invoice number chosen by account type, the customer
 * name looked up by code, formatted totals, and two ways to join the division and invoice codes.
 */
package com.fenvovex.rules;

import java.sql.Date;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class ArTransactionHistoryViewValue extends ArTransactionHistoryValue
{
        /**
         * Due date and days from due are not available for these rows; both getters return null.
         */
        public Date getDueDate(){
            return null;
        }
	public String getInvoiceNum() {
      String accountType = this.getString("accountType");
      // A single-character account type of C, D or P shows the reference. Any other type, or null,
      // shows invoiceCode.
      if (accountType != null && accountType.matches("[CDP]")) {
      	return this.getString("reference");
      } else {
      	return this.getString("invoiceCode");
      }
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
        customer = (BaseValue)this.getDatabaseUtil().getJustOne("Customer", condition);

        if(customer == null) {
            return "Customer not found";
        }
        return customer.getString("name1");
    }

	public String getTotalAmountFmt()
	{
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("totalAmount"));
	}
	
	public String getTotalDiscountFmt()
	{
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("totalDiscount"));
	}
        public Long getDaysFromDue() {
		return null;
	}

  public String getReferenceNumber() {
   // Always joins with a hyphen, without the blank-division check that getFullInvoiceNumber makes.
   return this.getString("divisionCode") + "-" + this.getString("reference");
  }

  // Invoice code prefixed with the division code when one is set
  public String getFullInvoiceNumber() {
    String divisionCode = this.getStringBlankIfNull("divisionCode");
    String fullInvoiceNumber = this.getStringBlankIfNull("invoiceCode");
    // Example: "02" and "1234" give "02-1234"; a blank division leaves just "1234".
    if (!divisionCode.isEmpty()) {
        fullInvoiceNumber = divisionCode + "-" + fullInvoiceNumber;
    }
    return fullInvoiceNumber;
  }

}
