/*
 * Extends the transaction view with values from related records, looked up on every call. The
 * ArOpenItem sharing this row's customerCode, divisionCode and reference supplies the due date,
 * discounts and invoice date for the day counts. The Customer record supplies the name. Reading
 * several getters for one row therefore repeats the same queries.
 */
package com.fenvovex.rules;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ArTransactionViewValue extends ArTransactionValue {

    public Double getBalance(){
        return null;
    }

    public Long getOverDays(){
        return null;
    }

    /**
     * Returns null when no matching open item exists or when that item has no dueDate.
     */
    public Date getDueDate(){
        Map condition = new HashMap();
        condition.put("customerCode",getString("customerCode"));
        condition.put("divisionCode",getString("divisionCode"));
        condition.put("reference",getString("reference"));
        ArOpenItemValue item = (ArOpenItemValue)getDatabaseUtil().getJustOne("ArOpenItem",condition);
        if(item != null){
            return item.getDate("dueDate");
        }
        return null;
    }

    /**
     * A nonzero discountAllowed is shown in place of the reference, e.g. 2.5 becomes "2.5 Disc". A
     * zero discount falls back to the reference3 field.
     */
    public String getPoReference(){
        Double discount = getAsDouble("discountAllowed");
        if(discount.doubleValue() !=0){
            return discount.toString()+" Disc";
        }
        return getString("reference3");
    }

    /**
     * Returns the customer's name1, or the literal text "Customer not found" when no Customer
     * record matches the code.
     */
    public String getCustomerName() {
        Map condition = new HashMap();
        String customerCode = "";
        try {
             customerCode = getString("customerCode");
            condition.put("customerCode", customerCode);
        }
        catch (Exception e) {
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        }
        BaseValue customer = (BaseValue)getDatabaseUtil().getJustOne("Customer", condition);
        if (customer == null) {
            return "Customer not found";
        }
        return customer.getString("name1");
    }

    /**
     * Counts the days from the open item's due date to this transaction's date, positive when the
     * transaction is later. For example, a transaction 45 days after the due date gives 45.
     * Returns 0 when the open item or either date is missing.
     */
    public long getDaysFromDue(){
        long days = 0;
        Map condition = new HashMap();
        condition.put("customerCode",getString("customerCode"));
        condition.put("divisionCode",getString("divisionCode"));
        condition.put("reference",getString("reference"));
        ArOpenItemValue item = (ArOpenItemValue)getDatabaseUtil().getJustOne("ArOpenItem",condition);
        if (item == null) {
            System.out.println("the corresponding ArOpenItemValue item ==null in getDaysFromDue() of ArTransactionViewValue\n");
        }
        if(item != null && getDate("transactionDate") != null && item.getDate("dueDate") != null){
            Calendar calender = Calendar.getInstance();
            calender.setTime(getDate("transactionDate"));
            int year1 = calender.get(Calendar.YEAR);
            calender.setTime(item.getDate("dueDate"));
            int year2 = calender.get(Calendar.YEAR);
            // Dates more than 50 calendar years apart are reported as 30000 days instead of the
            // computed gap.
            if(year1 - year2 > 50 || year1 - year2 < -50){
                days = 30000;
            }else{
                // The millisecond difference is divided by one day (86,400,000 ms). Integer
                // division truncates toward zero, so a gap of 1.5 days gives 1.
                days = (getDate("transactionDate").getTime() - item.getDate("dueDate").getTime()) / (24*60*60*1000);
            }
        }
        return days;
    }

    /**
     * Same calculation as getDaysFromDue, with the same 0 and 30000 cases, but measured against
     * the open item's own transactionDate.
     */
    public long getDaysFromInvoice(){
        long days = 0;
        Map condition = new HashMap();
        condition.put("customerCode",getString("customerCode"));
        condition.put("divisionCode",getString("divisionCode"));
        condition.put("reference",getString("reference"));
        ArOpenItemValue item = (ArOpenItemValue)getDatabaseUtil().getJustOne("ArOpenItem",condition);
        if(item != null && getDate("transactionDate") != null && item.getDate("transactionDate") != null){
            Calendar calender = Calendar.getInstance();
            calender.setTime(getDate("transactionDate"));
            int year1 = calender.get(Calendar.YEAR);
            calender.setTime(item.getDate("transactionDate"));
            int year2 = calender.get(Calendar.YEAR);
            if(year1 - year2 > 50 || year1 - year2 < -50){
                days = 30000;
            }else{
                days = (getDate("transactionDate").getTime() - item.getDate("transactionDate").getTime()) / (24*60*60*1000);
            }
        }
        return days;
    }

    public String getTotalAmountFmt(){
        NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
        return fmt.format(getAsDouble("totalAmount"));
    }

    public String getTotalDiscountFmt(){
        NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
        return fmt.format(getAsDouble("totalDiscount"));
    }

    /**
     * Always joins the two fields with a hyphen. getFullInvoiceNumber drops the hyphen when the
     * division is blank.
     */
    public String getReferenceNumber() {
        return getString("divisionCode") + "-" + getString("reference");
    }

    /**
     * "D1" and "1234" give "D1-1234", while an empty or null division gives just "1234". Null
     * fields are read as blank.
     */
    public String getFullInvoiceNumber() {
		String divisionCode = getStringBlankIfNull("divisionCode");
        return (divisionCode.isEmpty() ? "" : divisionCode + "-") + getStringBlankIfNull("reference");
    }

    /**
     * Without a division, returns transactionReferenceNumber and falls back to reference when that
     * is null. With a division, the division is joined to transactionReferenceNumber, not to
     * reference.
     */
    public String getDetailReference() {
        if(getString("divisionCode") == null || getString("divisionCode").length() == 0)
        {
           if(super.getFormatedRef() != null)
                return super.getFormatedRef();

            return getString("reference");

        }
        else
            return getString("divisionCode") + "-" + super.getFormatedRef();
    }

   public Double getDiscount() throws Exception {
    double discount=0.00;

    Map condition = new HashMap();
    condition.put("customerCode",getString("customerCode"));
    condition.put("divisionCode",getString("divisionCode"));
    condition.put("reference",getString("reference"));
       BaseValue value = (BaseValue)getDelegator().findByPrimaryKey("ArOpenItem",condition);

        discount=value.getAsDouble("discount");

    return new Double(discount);
    }


   /**
    * Returns an amount, not a rate: the open item's discount taken as a percentage of its
    * merchandiseAmount. For example, discount 2 on merchandise 500 gives 10.0.
    */
   public Double getDiscountPercent() throws Exception {
    double discount=0.00;

    Map condition = new HashMap();
    condition.put("customerCode",getString("customerCode"));
    condition.put("divisionCode",getString("divisionCode"));
    condition.put("reference",getString("reference"));
       BaseValue value = (BaseValue)getDelegator().findByPrimaryKey("ArOpenItem",condition);

        discount=value.getAsDouble("discount")*value.getAsDouble("merchandiseAmount")/100;

    return new Double(discount);
    }

    public Date getDiscountDate() throws Exception {
        Date date=null;


    return date;
        }
}
