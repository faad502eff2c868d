package com.fenvovex.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;

/**
 *  Value Object defining specialized queries returning
 *  individual Customer History and related information
 *  
 */
public class CustomerHistoryViewValue extends CustomerHistoryValue {

	public String cutOffMonth = "";
	public String cutOffYear = "";

	/**
	 * @return Double representing the year to date Profit
	 */
	public Double getYearProfit()
	{
	    // Profit is sales minus cost; for example, 1000 sales and 750 cost give 250.
	    double yearProfit = 0.0;
		
		yearProfit = getAsDouble("yearToDateSales") - getAsDouble("yearToDateCost");
		
		return new Double(yearProfit);
	}
	
	/**
	 * @return Double representing the year to date Profit Percent
	 */
	public Double getYearProfitPercent()
	{
	    double yearProfit = 0.0;
	    double yearProfitPercent = 0.0;
		
		// Profit percent is a share of sales: (1000 - 750) / 1000 * 100 = 25.
		yearProfit = getAsDouble("yearToDateSales") - getAsDouble("yearToDateCost");
		
		// Zero sales return 0 rather than dividing by zero.
		if (getAsDouble("yearToDateSales") != 0)
		{
			yearProfitPercent = (yearProfit / getAsDouble("yearToDateSales")) * 100;
		}
		
		return new Double(yearProfitPercent);
	}
	
	/**
	 * @return Double representing the prior year Profit
	 */
	public Double getPriorProfit()
	{
	    double priorProfit = 0.0;
		
		priorProfit = getAsDouble("priorYearSales") - getAsDouble("priorYearCost");
		
		return new Double(priorProfit);
	}
	
	/**
	 * @return Double representing the prior year Profit Percent
	 */
	public Double getPriorProfitPercent()
	{
	    double priorProfit = 0.0;
	    double priorProfitPercent = 0.0;
		
		priorProfit = getAsDouble("priorYearSales") - getAsDouble("priorYearCost");
		
		// Zero prior sales return 0 rather than dividing by zero.
		if (getAsDouble("priorYearSales") != 0)
		{
			priorProfitPercent = (priorProfit / getAsDouble("priorYearSales")) * 100;
		}
		
		return new Double(priorProfitPercent);
	}
	
	/**
	 * @return Double representing the summed Profit up to the cut off month
	 */
	public Double getSumProfit() throws Exception
	{
	    double sumProfit = 0.0;
		
		// Each call runs two separate aggregate queries, one for sales and one for cost.
		sumProfit = getSumSales() - getSumCost();
		
		return new Double(sumProfit);
	}
	
	/**
	 * @return Double representing the summed Profit Percent up to the cut off month
	 */
	public Double getSumProfitPercent() throws Exception
	{
	    double sumProfit = 0.0;
	    double sumProfitPercent = 0.0;
	    // Sales are fetched once and reused, so the guard and the division see the same value.
	    double sales = getSumSales();
		
		sumProfit = sales - getSumCost();
		
		if (sales != 0)
		{
			sumProfitPercent = (sumProfit / sales) * 100;
		}
		
		return new Double(sumProfitPercent);
	}
	
	/**
	 * @return Double representing the month to date Profit
	 */
	public Double getMonthProfit()
	{
	    double monthProfit = 0.0;
		
		monthProfit = getAsDouble("monthToDateSales") - getAsDouble("monthToDateCost");
		
		return new Double(monthProfit);
	}
	
	/**
	 * @return Double representing the month to date Profit Percent
	 */
	public Double getMonthProfitPercent()
	{
	    double monthProfit = 0.0;
	    double monthProfitPercent = 0.0;
		
		monthProfit = getAsDouble("monthToDateSales") - getAsDouble("monthToDateCost");
		
		// Zero month-to-date sales return 0 rather than dividing by zero.
		if (getAsDouble("monthToDateSales") != 0)
		{
			monthProfitPercent = (monthProfit / getAsDouble("monthToDateSales")) * 100;
		}
		
		return new Double(monthProfitPercent);
	}
	
	
	/**
	 * @return city, state and zip combined into one address line
	 */
	public String getAddress()
	{
		String address = "";
		String city = getString("city");
		String state = getString("state");
		String zip = getString("zip");
		
		// The comma follows only a non-empty city; a null city is printed as "null" in the else
		// branch, and a null state or zip likewise.
		if (city != null && !city.equals(""))
		{
			address = city + ", " + state + " " + zip;
		}
		else
		{
			address = city + " " + state + " " + zip;
		}
		
		return address;
	}
	
	/**
	 * Set the cutOffMonth.
	 * @param cutOffMonth
	 */
	public void setCutOffMonth(String cutOffMonth) {
		this.cutOffMonth=cutOffMonth;
	}

	/**
	 * Get the cutOffMonth.
	 * @return cutOffMonth
	 */
	public String getCutOffMonth() {
		return this.cutOffMonth;
	}

	/**
	 * Set the cutOffYear.
	 * @param cutOffYear
	 */
	public void setCutOffYear(String cutOffYear) {
		this.cutOffYear=cutOffYear;
	}

	/**
	 * Get the cutOffYear.
	 * @return cutOffYear
	 */
	public String getCutOffYear() {
		return this.cutOffYear;
	}

	/**
	 * @return Double representing the Sum of sales
	 */
	public Double getSumSales() throws Exception
	{
	    double sumSales = 0.0;
    	List groupByList = new ArrayList();	
    	Map getListMap = new HashMap();
    	List priorYtdList = new ArrayList();
    	GenericValue gv;	
  		List conditions;
  		List fieldsToSelect = new LinkedList();
  		
  		// clear the old data
   		groupByList.clear();
   		
   		// set up the group by fields
    	groupByList.add("customerCode");
    	
    	// set up the fields to select
    	fieldsToSelect.add("customerCode");
    	// Both sums are selected even though only sumSales is read, so the query matches
    	// getSumCost.
    	fieldsToSelect.add("sumSales");
    	fieldsToSelect.add("sumCost");
    	
    	DynamicViewEntity dve = new DynamicViewEntity();
    	// Groups by customerCode so the sums collapse to one row per customer.
    	dve = this.getDatabaseUtil().getStarterDve("PriorYtd", "Customer", "C", groupByList);
    	dve.addMemberEntity("CH", "CustomerHistory");
		dve.addViewLink( "C", "CH", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("customerCode", "customerCode")));
    	dve.addAlias("CH", "year", "year", "year", Boolean.FALSE, Boolean.FALSE, null);
    	dve.addAlias("CH", "month", "month", "month", Boolean.FALSE, Boolean.FALSE, null);
    	// Aliases the summed CustomerHistory sales and cost columns as sumSales and sumCost.
    	dve.addAlias("CH", "sumSales", "sales", "sumSales", Boolean.FALSE, Boolean.FALSE, "sum");
    	dve.addAlias("CH", "sumCost", "costOfSales", "sumCost", Boolean.FALSE, Boolean.FALSE, "sum");
    	
    	conditions = new LinkedList();
    	
    	this.getDatabaseUtil().addToConditionString("CustomerHistory", "customerCode", this.getString("customerCode"), conditions, false, false);
    	// Year and cut-off month are read as fields of this value, not from the cutOffYear and
    	// cutOffMonth Java fields set by the setters.
    	this.getDatabaseUtil().addToConditionString("CustomerHistory", "year", this.getString("cutOffYear"), conditions, false, false);
    	// Sums every month up to and including the cut-off month; for example, a cut-off month of
    	// 3 adds January, February and March.
    	conditions.add(new EntityExpr("month",  false, EntityOperator.LESS_THAN_EQUAL_TO, this.getString("cutOffMonth"),  false));
    	
    	getListMap = new HashMap();
		getListMap.put("dve", dve);
		getListMap.put("conditions", conditions);
		getListMap.put("fieldsToSelect", fieldsToSelect);
		
		priorYtdList = this.getDatabaseUtil().getList(getListMap);
		
        // we should have one row but just in case...
        if (priorYtdList.size() > 0)
        {
        	gv = (GenericValue) priorYtdList.get(0);
        	// A null sum would throw NullPointerException when unboxed.
        	sumSales = ((Double) gv.get("sumSales")).doubleValue();
        }

		return new Double(sumSales);
	}
	
	/**
	 * @return Double representing the Sum of costs
	 */
	public Double getSumCost() throws Exception
	{
	    double sumCost = 0.0;
    	List groupByList = new ArrayList();	
    	GenericValue gv;	
  		List conditions;
  		List fieldsToSelect = new LinkedList();
  		
   		
   		// set up the group by fields
    	groupByList.add("customerCode");
    	
    	// set up the fields to select
    	fieldsToSelect.add("customerCode");
    	fieldsToSelect.add("sumSales");
    	fieldsToSelect.add("sumCost");
    	
    	DynamicViewEntity dve = new DynamicViewEntity();
    	// Same view and filter as getSumSales; keep the two in step so profit figures agree.
    	dve = this.getDatabaseUtil().getStarterDve("PriorYtd", "Customer", "C", groupByList);
    	dve.addMemberEntity("CH", "CustomerHistory");
		dve.addViewLink( "C", "CH", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("customerCode", "customerCode")));
    	dve.addAlias("CH", "year", "year", "year", Boolean.FALSE, Boolean.FALSE, null);
    	dve.addAlias("CH", "month", "month", "month", Boolean.FALSE, Boolean.FALSE, null);
    	dve.addAlias("CH", "sumSales", "sales", "sumSales", Boolean.FALSE, Boolean.FALSE, "sum");
    	dve.addAlias("CH", "sumCost", "costOfSales", "sumCost", Boolean.FALSE, Boolean.FALSE, "sum");
    	
    	conditions = new LinkedList();
    	
    	this.getDatabaseUtil().addToConditionString("CustomerHistory", "customerCode", this.getString("customerCode"), conditions, false, false);
    	this.getDatabaseUtil().addToConditionString("CustomerHistory", "year", this.getString("cutOffYear"), conditions, false, false);
    	// Includes every month up to and including the cut-off month.
    	conditions.add(new EntityExpr("month",  false, EntityOperator.LESS_THAN_EQUAL_TO, this.getString("cutOffMonth"),  false));
    	
    	Map getListMap = new HashMap();
		getListMap.put("dve", dve);
		getListMap.put("conditions", conditions);
		getListMap.put("fieldsToSelect", fieldsToSelect);
		
		List priorYtdList = this.getDatabaseUtil().getList(getListMap);
		
        // we should have one row but just in case...
        if (priorYtdList.size() > 0)
        {
        	gv = (GenericValue) priorYtdList.get(0);
        	// A null sum would throw NullPointerException when unboxed.
        	sumCost = ((Double) gv.get("sumCost")).doubleValue();
        }

		return new Double(sumCost);
	}
	
	/**
	 * @return profit amount
	 */
	public Double getProfit() {		
		double cost = getAsDouble("costOfSales");		
		double sales = getAsDouble("sales");
	    return new Double(sales - cost);
	}
	
	/**
	 * @return profit percentage
	 */
	public Double getProfitPercent() {
		double profitPercent = 0;		
		double cost = getAsDouble("costOfSales");		
		double sales = getAsDouble("sales");
		double profit = sales - cost;
		// Zero sales return 0 rather than dividing by zero.
		if (sales != 0) {
			profitPercent = profit / sales * 100;
		}
	return new Double(profitPercent);
	}
	
}
