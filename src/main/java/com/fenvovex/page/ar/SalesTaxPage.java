/*
 * Builds a sales tax report that groups invoice rows by state, county and city tax code and
 * inserts a subtotal line wherever the group changes. setCurrentList walks the rows in their given
 * order and adds each row's amounts to city-level running totals. makeSubLine turns the running
 * totals of one level into a subtotal line, then rolls them into the next level up and zeros them,
 * so totals pass from city to county to state to grand. The state, county and city fields hold the
 * codes given to the setters, and setCurrentList also uses them to track the current group.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.SummaryPage;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.TaxValue;
import com.fenvovex.util.SalesTaxReportMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public class SalesTaxPage extends SummaryPage  {
    /**
     * Level codes passed to sumTotals, zeroTotals and makeSubLine to pick which set of totals keys
     * to use.
     */
    public static final int CITY = 0;
    public static final int COUNTY = 1;
    public static final int STATE = 2;
    public static final int GRAND = 3;
    

    public boolean historyMode = false;  // default is MTD
    public boolean summaryMode = true; // default is summary
    public String county = null;
    public String city = null;
    public String state = null;
    public boolean printCountyTotals = false;
    public boolean printCityTotals = false;
    public boolean detailFlag = true;
    public Map currentRow = null;
    
    /**
     * Sets the delegator and the report type, output type and fax option
     * of this report.
     */
    public void setDelegator(GenericDelegator delegator) {
    	super.setDelegator(delegator);
        reportType="salesTaxReportDetail";
        outputType="B";
        faxOk="Y";
    }
    
    /**
     * A null option or "mtd" in any case gives month-to-date mode; any other value turns on
     * history mode.
     */
    public void setHistoryOption(String opt) {
        if (opt != null && !opt.equalsIgnoreCase("mtd")) {
            historyMode = true;
        } else {
            historyMode = false;
        }
    }
    
    public boolean getDetailFlag() {
    	return detailFlag;
    }
    
    public void setDetailFlag(boolean option) {
    	detailFlag = option;
    }
    
    public String getState() {
        return state;
    }
    public void setState(String val) {
        state = val;
    }
    public String getCounty() {
        return county;
    }
    public void setCounty(String val) {
        county = val;
    }
    public String getCity() {
        return city;
    }
    /**
     * The lookup row takes the state and county already stored here, so setState and setCounty
     * must be called before setCity for the lookup to use them.
     */
    public void setCity(String val) {
        city = val;
        Map row = new SalesTaxReportMap(getDelegator());
        row.put("stateTaxCode", state);
        row.put("countyTaxCode", county);
        row.put("cityTaxCode", city);
        setCurrentRow(row);
    }
    
    public boolean getInMonthToDateMode() {
        return !historyMode;
    }
    
    /**
     * A null option or "D" in any case gives detail mode; any other value gives summary mode. This
     * flag, not detailFlag, decides whether setCurrentList emits detail lines.
     */
    public void setSummaryOption(String opt) {
        if (opt == null || opt.equalsIgnoreCase("D")) {
            summaryMode = false;
        } else {
            summaryMode = true;
        }
    }
    
    public boolean getInDetailMode() {
        return ! summaryMode;
    }
    
    public void setReportFile() {
        setReportFileName("salesTaxReportDetail.jasper");
    }

    /**
     * Looks up the tax authority for the row's codes and stores its rate and authority name in
     * this page. Missing codes become empty strings and are trimmed before the lookup.
     */
    public void setCurrentRow(Map row) {
        if (row == null) {
            return;
        }
        String state = (String)row.get("stateTaxCode");
        String county = (String)row.get("countyTaxCode");
        String city = (String)row.get("cityTaxCode");
        if (state == null) state = "";
        if (county == null) county = "";
        if (city == null) city = "";
        TaxValue tax = null;
        // Any lookup failure is swallowed, so it is handled the same way as a code with no tax
        // record.
        try {
            tax = TaxValue.getTax(state.trim(), county.trim(), city.trim(), getDelegator());
        } catch (Exception e) {
            // ignore error
        }
        // With no match, the rate is 0 and the name is the literal "NOT FOUND", so the report
        // still prints.
        if (tax == null) {
            put("rate",new Double("0"));
            put("authorityName","NOT FOUND");
        } else {
            put("rate",tax.getDouble("rate"));
            put("authorityName",tax.getString("authorityName"));
        }
    }
    
    /**
     * Adds the totals of the level below into the given level, so it must run before the lower
     * level is zeroed. CITY has no branch because nothing rolls up into it.
     */
    public void sumTotals(int type) {
        if (type==COUNTY){ 
            addToTotal("countySales", (Double)totals.get("citySales"));
            addToTotal("countyCredits", (Double)totals.get("cityCredits"));
            addToTotal("countyTradeDiscAmount", (Double)totals.get("cityTradeDiscAmount"));
            addToTotal("countyFreightAmount", (Double)totals.get("cityFreightAmount"));
            addToTotal("countyOtherCharges", (Double)totals.get("cityOtherCharges"));
            addToTotal("countyTaxableAmount", (Double)totals.get("cityTaxableAmount"));
            addToTotal("countyNonTaxableAmount", (Double)totals.get("cityNonTaxableAmount"));
            addToTotal("countySalesTax", (Double)totals.get("citySalesTax"));
        } else if (type==STATE) {
            addToTotal("stateSales", (Double)totals.get("countySales"));
            addToTotal("stateCredits", (Double)totals.get("countyCredits"));
            addToTotal("stateTradeDiscAmount", (Double)totals.get("countyTradeDiscAmount"));
            addToTotal("stateFreightAmount", (Double)totals.get("countyFreightAmount"));
            addToTotal("stateOtherCharges", (Double)totals.get("countyOtherCharges"));
            addToTotal("stateTaxableAmount", (Double)totals.get("countyTaxableAmount"));
            addToTotal("stateNonTaxableAmount", (Double)totals.get("countyNonTaxableAmount"));
            addToTotal("stateSalesTax", (Double)totals.get("countySalesTax"));
        } else if (type == GRAND) {
            addToTotal("grandSales", (Double)totals.get("stateSales"));
            addToTotal("grandCredits", (Double)totals.get("stateCredits"));
            addToTotal("grandTradeDiscAmount", (Double)totals.get("stateTradeDiscAmount"));
            addToTotal("grandFreightAmount", (Double)totals.get("stateFreightAmount"));
            addToTotal("grandOtherCharges", (Double)totals.get("stateOtherCharges"));
            addToTotal("grandTaxableAmount", (Double)totals.get("stateTaxableAmount"));
            addToTotal("grandNonTaxableAmount", (Double)totals.get("stateNonTaxableAmount"));
            addToTotal("grandSalesTax", (Double)totals.get("stateSalesTax"));
        }
    }
        
    public void zeroTotal(String field) {
        totals.put(field, new Double("0"));
    }

    /**
     * Zeroing cascades downward: STATE also clears county and city, and COUNTY also clears city.
     * GRAND clears only the grand keys.
     */
    public void zeroTotals(int type) {
        if (type== CITY) {
            zeroTotal("citySales");
            zeroTotal("cityCredits");
            zeroTotal("cityTradeDiscAmount");
            zeroTotal("cityFreightAmount");
            zeroTotal("cityOtherCharges");
            zeroTotal("cityTaxableAmount");
            zeroTotal("cityNonTaxableAmount");
            zeroTotal("citySalesTax");
        } else if (type == COUNTY){ 
            zeroTotal("countySales");
            zeroTotal("countyCredits");
            zeroTotal("countyTradeDiscAmount");
            zeroTotal("countyFreightAmount");
            zeroTotal("countyOtherCharges");
            zeroTotal("countyTaxableAmount");
            zeroTotal("countyNonTaxableAmount");
            zeroTotal("countySalesTax");
            zeroTotals(CITY);
        } else if (type==STATE) {
            zeroTotal("stateSales");
            zeroTotal("stateCredits");
            zeroTotal("stateTradeDiscAmount");
            zeroTotal("stateFreightAmount");
            zeroTotal("stateOtherCharges");
            zeroTotal("stateTaxableAmount");
            zeroTotal("stateNonTaxableAmount");
            zeroTotal("stateSalesTax");
            zeroTotals(COUNTY);
        } else if (type == GRAND) {
            zeroTotal("grandSales");
            zeroTotal("grandCredits");
            zeroTotal("grandTradeDiscAmount");
            zeroTotal("grandFreightAmount");
            zeroTotal("grandOtherCharges");
            zeroTotal("grandTaxableAmount");
            zeroTotal("grandNonTaxableAmount");
            zeroTotal("grandSalesTax");
        }
    }
    
    /**
     * Builds a new list from the input rows with city, county and state
     * subtotal lines inserted, and passes it on as the current list.
     * @param list list (of BaseValues) to be processed
     */
    public void setCurrentList(List list) {
    	// Formats the current time as the report's run timestamp.
    	SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
    	
    	addParameter("companyInfo",getCompanyInfo());
        addParameter("dateAndTime", dateformat.format(new Date()));
        // The report receives detailFlag, while the choice to emit detail lines below uses
        // summaryMode, so the two can differ.
        addParameter("detailOrSummaryMode", new Boolean(detailFlag));
        
        if (list == null) 
            list = new ArrayList();
    	// Only the grand keys are zeroed here. The lower levels are zeroed by makeSubLine after
    	// each subtotal line.
    	clearTotals(); 
    	zeroTotals(GRAND);
        Double zero = new Double("0");
        BaseValue baseValue = null;
        String state = null,county=null,city=null,orderType=null;
        SalesTaxReportMap subLine = null, detailLine=null;
        List modList = new ArrayList();
        if (list.size() > 0) {
            for (int i=0; i <list.size(); i++) {
                baseValue = (BaseValue)list.get(i);
                detailLine = new SalesTaxReportMap(getDelegator());
                // Each detail line copies all fields of its row and is marked so the report can
                // tell it from a subtotal line.
                detailLine.putAll(baseValue.getAllFields());
                detailLine.put("isDetailLine",true);
                state = baseValue.getString("stateTaxCode");
                county = baseValue.getString("countyTaxCode");
                city = baseValue.getString("cityTaxCode");
                // Null and empty codes both become three spaces, so a missing code forms its own
                // group and compares equal to other missing codes.
                if (state== null || state.length()==0) state = "   ";
                if (county== null || county.length()==0) county = "   ";
                if (city== null || city.length()==0) city = "   ";
                orderType = baseValue.getString("orderType");
                if (state == null) state="";
                if (county == null) county="";
                if(city == null) city="";
                if(orderType == null) orderType="O";
                // The first row sets the current group, so no subtotal line comes before it.
                if (i == 0) {  // save values for first row
                    this.city = city;
                    this.county = county;
                    this.state = state;
                }
                // A change at any level closes the open group. Its subtotal lines carry the old
                // codes, which are still in the fields at this point.
                if (!state.equals(this.state)  || !county.equals(this.county) || !city.equals(this.city)) {
                    subLine = new SalesTaxReportMap(getDelegator());
                    subLine.put("isDetailLine",false);
                    subLine.put("orderType", "O");
                    subLine.put("stateTaxCode", this.state);
                    subLine.put("countyTaxCode",this.county);
                    subLine.put("cityTaxCode",this.city);
                    boolean notDone = true;
                    // The highest changed level decides how many lines are written. A state change
                    // closes city, county and state, while a county change closes city and county.
                    // The order CITY, COUNTY, STATE matters because each makeSubLine call rolls
                    // its level into the next before that level is printed.
                    if (!state.equals(this.state)) {
                        modList.add(makeSubLine(subLine, CITY));
                        modList.add(makeSubLine(subLine, COUNTY));
                        modList.add(makeSubLine(subLine, STATE));
                        notDone=false;
                    } 
                    // notDone keeps a state change from also writing the county and city lines a
                    // second time.
                    if (!county.equals(this.county) && notDone) {
                        modList.add(makeSubLine(subLine, CITY));
                        modList.add(makeSubLine(subLine, COUNTY));
                        notDone = false;
                    }
                    if (!city.equals(this.city) && notDone) {
                        modList.add(makeSubLine(subLine, CITY));
                    }
                    // Now the new row's codes become the current group, before its amounts are
                    // added.
                    this.state = state;
                    this.county = county;
                    this.city = city;
                }
                // The net amount is subTotal minus discountAmount. For example, 100 and 5 give 95,
                // which goes to credits for orderType "C" and to sales for any other type, with
                // the other column set to 0.
                Double total = new Double(baseValue.getAsDouble("subTotal") - 
                    baseValue.getAsDouble("discountAmount"));
                if (orderType.equals("C")) {
                    detailLine.put("sales", zero);
                    detailLine.put("credits",total);
                } else {
                   detailLine.put("sales",total);
                   detailLine.put("credits", zero);
                }
                
                // Amounts are added only to the city level. County, state and grand totals grow
                // only through the rollups in makeSubLine.
                addToTotal("citySales", (Double)detailLine.get("sales"));
                addToTotal("cityCredits", (Double)detailLine.get("credits"));
                addToTotal("cityTradeDiscAmount", baseValue.getDouble("tradeDiscAmount"));
                addToTotal("cityFreightAmount", baseValue.getDouble("freightAmount"));
                addToTotal("cityOtherCharges", baseValue.getDouble("otherCharges"));
                addToTotal("cityTaxableAmount", baseValue.getDouble("taxableAmount"));
                addToTotal("cityNonTaxableAmount", baseValue.getDouble("nonTaxableAmount"));
                addToTotal("citySalesTax", baseValue.getDouble("salesTax"));
                // The detail line is added after any subtotal lines for the previous group, so it
                // appears under its own group.
                if (getInDetailMode()) modList.add(detailLine);
            }
            // After the last row, the open group is closed at every level. Its codes come from the
            // last detail line's fields as read, without the three-space padding.
            subLine = new SalesTaxReportMap(getDelegator());
            subLine.put("isDetailLine",false);
            subLine.put("orderType", "O");
            subLine.put("stateTaxCode", detailLine.get("stateTaxCode"));
            subLine.put("countyTaxCode",detailLine.get("countyTaxCode"));
            subLine.put("cityTaxCode",detailLine.get("cityTaxCode"));
            modList.add(makeSubLine(subLine, CITY));
            modList.add(makeSubLine(subLine, COUNTY));
            modList.add(makeSubLine(subLine, STATE));
    	}
        // At this point every state subtotal has been rolled into the grand keys, so this map
        // holds the final grand totals.
        addParameter("totals", totals);
        List conditionList = getCurrentConditions();
        // Each condition is followed by ", ", and then the last comma is replaced by a period. For
        // example, one condition "State=OH" gives "Month-to-date, State=OH.", and no conditions
        // give "Month-to-date.".
        String conditions = ((historyMode) ? "History, " : "Month-to-date, ") ;
        for(int i=0; i<conditionList.size(); i++){
        	conditions = conditions + conditionList.get(i).toString() + ", ";
        }
        conditions = conditions.substring(0, conditions.lastIndexOf(",")) + ".";
        addParameter("queryCondition", conditions);
        super.setCurrentList(modList);
    }

    /**
     * Copies the given line, fills its amounts from the running totals of the given level, then
     * adds those totals into the parent level and zeros this level. Calling it twice for the same
     * level without new amounts in between gives zeros the second time. For example, two cities in
     * one county with 50 and 30 in sales leave the county at 80 when its line is built.
     */
    public SalesTaxReportMap makeSubLine(SalesTaxReportMap line, int type) {
    	SalesTaxReportMap newLine = new SalesTaxReportMap(getDelegator()); 
        newLine.putAll(line);
        if (type==CITY) {
            // The subheading text comes from the localized messages for "city", "county" or
            // "state".
            newLine.put("subHeading",getLocalizationUtils().getMessage("city"));
            newLine.put("blank","");
            newLine.put("invoiceCode", line.get("taxCode"));
            newLine.put("sales", totals.get("citySales"));
            newLine.put("credits", totals.get("cityCredits"));
            newLine.put("tradeDiscAmount", totals.get("cityTradeDiscAmount"));
            newLine.put("freightAmount",totals.get("cityFreightAmount"));
            newLine.put("otherCharges",totals.get("cityOtherCharges"));
            newLine.put("taxableAmount",totals.get("cityTaxableAmount"));
            newLine.put("nonTaxableAmount",totals.get("cityNonTaxableAmount"));
            newLine.put("salesTax",totals.get("citySalesTax"));
            sumTotals(COUNTY);
            zeroTotals(CITY);
        } else if (type== COUNTY){ 
            newLine.put("subHeading", getLocalizationUtils().getMessage("county"));
            newLine.put("blank","");
            // The county line is labeled with the state and county codes joined by a hyphen.
            newLine.put("invoiceCode", line.get("stateTaxCode")+ "-" + line.get("countyTaxCode"));
            newLine.put("sales", totals.get("countySales"));
            newLine.put("credits", totals.get("countyCredits"));
            newLine.put("tradeDiscAmount",totals.get("countyTradeDiscAmount"));
            newLine.put("freightAmount",totals.get("countyFreightAmount"));
            newLine.put("otherCharges",totals.get("countyOtherCharges"));
            newLine.put("taxableAmount",totals.get("countyTaxableAmount"));
            newLine.put("nonTaxableAmount",totals.get("countyNonTaxableAmount"));
            newLine.put("salesTax",totals.get("countySalesTax"));
            sumTotals(STATE);
            zeroTotals(COUNTY);
            
        } else if (type==STATE) {
            newLine.put("subHeading", getLocalizationUtils().getMessage("state"));
            newLine.put("blank","");
            newLine.put("invoiceCode", line.get("stateTaxCode"));
            newLine.put("sales", totals.get("stateSales"));
            newLine.put("credits", totals.get("stateCredits"));
            newLine.put("tradeDiscAmount",totals.get("stateTradeDiscAmount"));
            newLine.put("freightAmount",totals.get("stateFreightAmount"));
            newLine.put("otherCharges",totals.get("stateOtherCharges"));
            newLine.put("taxableAmount",totals.get("stateTaxableAmount"));
            newLine.put("nonTaxableAmount",totals.get("stateNonTaxableAmount"));
            newLine.put("salesTax",totals.get("stateSalesTax"));
            sumTotals(GRAND);
            zeroTotals(STATE);
        }
        return newLine;
    }

    /**
     * Net sales are sales plus credits, minus trade discounts, plus freight and other charges. For
     * example, 1000 + 50 − 20 + 30 + 0 gives 1060. All five grand keys must hold values, because
     * each is cast to Double and unboxed.
     */
    public static Double getGrandNetSales (Map totals){
    	Double grandNetSales = 0.0;
    	grandNetSales = (Double)totals.get("grandSales") + (Double)totals.get("grandCredits") - (Double)totals.get("grandTradeDiscAmount") + (Double)totals.get("grandFreightAmount") + (Double)totals.get("grandOtherCharges");    	
    	return grandNetSales;
    }
}
