/*
 * Wraps one sales history detail line for report display. Two setters hold report settings that
 * getDetailPrice and getSummaryMode read, so callers must set them before using those getters; the
 * defaults are an empty summary field and option 1. The other getters derive unit price, margin
 * percentage, commission and line amounts from the line's numeric fields, using the misc charge
 * fields for line type "M", and resolve vendor and customer names by code lookup.
 */
package com.fenvovex.rules;

import java.util.HashMap;
import java.util.Map;

public class SalesHistoryDetailViewValue extends SalesHistoryValue {

    private String summaryField = "";
    /**
     * Option 1 makes both getDetailPrice and getSummaryMode return false.
     */
    private int reportOption = 1;
    
   
    public void setSummaryField(String option) {
        summaryField = option;
    }
   
    public void setReportOption(int option){
        reportOption = option;
    }
    
    /**
     * True only when the option is not 1 and the summary field is not "extendedPrice", ignoring
     * case. Example: option 2 with "quantityShipped" gives true; option 2 with "ExtendedPrice"
     * gives false.
     */
    public boolean getDetailPrice(){
        boolean detailPrice = false;
        if(!summaryField.equalsIgnoreCase("extendedPrice") && reportOption != 1){
            detailPrice = true;
        }else{
            detailPrice = false;
        }
        return new Boolean(detailPrice);
    }
    
    /**
     * Any option other than 1 counts as summary mode.
     */
    public boolean getSummaryMode(){
    	boolean summaryMode = false;
    	if(reportOption == 1){
            summaryMode = false;
        }else{
            summaryMode = true;
        }
        return new Boolean(summaryMode);
    }
    
    /**
     * With zero quantity the extended price is returned undivided. Example: 120 over 4 units gives
     * 30.
     */
    public double getUnitPrice(){
    	double quantity = this.getAsDouble("quantityShipped");
        double extPrice = this.getAsDouble("extendedPrice");
        if(quantity == 0){
            return extPrice;
        }else{
            return extPrice / quantity;
        }
        
    }

    /**
     * Returns a margin percentage, not an amount. Example: price 200, cost 150 gives 25.0; zero
     * price gives 0.0.
     */
    public double getProfit(){
    	double extPrice = this.getAsDouble("extendedPrice");
        double extCost = this.getAsDouble("extendedCost");
        if(extPrice == 0){
            return 0.0;
        }else{
            return ((extPrice - extCost)*100.0)/ extPrice;
        }
        
    }

    /**
     * The commission percent is a whole-number percent. Example: 500 at 4 gives 20.0.
     */
    public double getCommissionAmount(){
    	double extPrice = this.getAsDouble("extendedPrice");
        double commPercent = this.getAsDouble("commissionPercent");
        return (extPrice * commPercent) / 100.0; 
        
    }
    
    /**
     * Unlike the name getters that call toString, a found vendor with a null name yields "" here.
     */
    public String getVendorName() {
        Map<String,String> condition = new HashMap<String,String>();
        String vendorCode = "";
        try
        {
            vendorCode = (String)getOriginalDbValue("vendorCode");
            condition.put("vendorCode", vendorCode);
        }
        catch (Exception e)
        {
            System.out.println("ERROR: " + e.getMessage());
            e.printStackTrace();
        }
        VendorValue vendor = (VendorValue) getDatabaseUtil().getJustOne("Vendor", condition);
        if(vendor == null)
            return "Vendor not found";
        else{
        	String vendorName = 
        		vendor.getOriginalDbValue("name") == null ? "" : vendor.getOriginalDbValue("name").toString();
            return vendorName;
        }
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
     * Joins division and invoice codes with a hyphen, e.g. "01" and "12345" give "01-12345"; a
     * null code appears as the text "null".
     */
    public String getInvoiceNumber(){
    	return this.getString("divisionCode") + "-" + this.getString("invoiceCode");
    }
    
    /**
     * Line type "M" in either case takes the misc charge amount; any other type, including null,
     * takes extendedPrice.
     */
    public double getExtendedPriceInHistory() {
        double extendedPriceInHistory = 0;
        if (getString("lineType")!=null && getString("lineType").equalsIgnoreCase("M")) {
            extendedPriceInHistory = getAsDouble("miscChargeAmount");
        } else {
            extendedPriceInHistory = getAsDouble("extendedPrice");
        }
        
        return extendedPriceInHistory;
    }
    
    /**
     * Chooses the cost field by the same line type rule as getExtendedPriceInHistory.
     */
    public double getExtendedCostInHistory(){
        double extendedCostInHistory = 0;
        if (getString("lineType")!=null && getString("lineType").equalsIgnoreCase("M")) {
            extendedCostInHistory = getAsDouble("miscChargeCost");
        } else {
            extendedCostInHistory = getAsDouble("extendedCost");
        }
        return extendedCostInHistory;
    }
}
