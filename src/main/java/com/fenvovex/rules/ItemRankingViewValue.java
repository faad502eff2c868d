/*
 * Supplies per-item, per-warehouse sales, cost, profit and inventory-value figures for a ranking
 * report. Four option fields choose what the report shows: periodOption picks the period, and
 * reportOption with sortOption drives the boolean flag getters. Last-month figures are summed from
 * ItemHistory rows for the month before the company business date. Two-year figures add
 * year-to-date to prior-year fields, and profit percentages all pass through getProfitPercent. The
 * period-based getters and their Fmt variants read periodOption when they are called, so the
 * setters must run first. The static helpers work on totals passed in by the caller and format
 * them through the localization utilities of the given delegator.
 */
package com.fenvovex.rules;

import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapMaker;

import java.sql.Date;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class ItemRankingViewValue extends ItemRankingValue
{
	/**
	 * Report position held for the caller; set and read only through setRank and getRank, never
	 * computed here.
	 */
	private long rank = 0;
	/**
	 * Period chosen by the period-based getters: 1 month-to-date, 2 year-to-date, 3 prior year, 4
	 * prior two years, 5 last month; any other value makes those getters return zero.
	 */
	private int periodOption = 1;
	/**
	 * Read only by the six flag getters, which test it against 4 and 5.
	 */
	private int sortOption = 1;
	private int rankOption = 1; 
	/**
	 * Report style letter compared case-insensitively against "S", "D" and "I"; it must not be
	 * null because every flag getter calls equalsIgnoreCase on it.
	 */
	private String reportOption = "S"; 


	public void setPeriodOption(int option){
	   this.periodOption = option;	
	};
	public void setSortOption(int sort){
		this.sortOption = sort;
	}; 
	public void setRankOption(int option){
		this.rankOption = option;
	};
	public void setReportOption(String report){
		this.reportOption = report;
	};
	/**
	 * Each flag getter is true for exactly one report letter paired with sort 4 or 5; for example
	 * reportOption "d" with sortOption 4 makes only getDetailAndSort4 true.
	 */
	public boolean getDetailAndSort4(){
		boolean detailAndSort4Flag = false;  
		if ( this.reportOption.equalsIgnoreCase("D") && this.sortOption == 4 ) {
			detailAndSort4Flag = true; 
		}
		else{
			detailAndSort4Flag = false; 
		}

		return new Boolean(detailAndSort4Flag); 
	};
	public boolean getDetailAndSort5(){
		boolean detailAndSort5Flag = false; 
		if ( this.reportOption.equalsIgnoreCase("D") && this.sortOption == 5 ) {
			detailAndSort5Flag = true; 
		}
		else{
			detailAndSort5Flag = false; 
		}
		return new Boolean(detailAndSort5Flag); 
	};
	/**
	 * Same test as the detail flags, but for report letter "S".
	 */
	public boolean getShortAndSort4(){
		boolean shortAndSort4Flag = false; 
		if ( this.reportOption.equalsIgnoreCase("S") && this.sortOption == 4 ) {
			shortAndSort4Flag = true; 
		}
		else{
			shortAndSort4Flag = false; 
		}
		return new Boolean(shortAndSort4Flag);
	};
	public boolean getShortAndSort5(){
		boolean shortAndSort5Flag = false; 
		if ( this.reportOption.equalsIgnoreCase("S") && this.sortOption == 5 ) {
			shortAndSort5Flag = true; 
		}
		else{
			shortAndSort5Flag = false; 
		}
		return new Boolean(shortAndSort5Flag);
	};
	/**
	 * Same test again, for report letter "I".
	 */
	public boolean getShortDetailAndSort4(){  
		boolean shortDetailAndSort4 = false; 
		if ( this.reportOption.equalsIgnoreCase("I") && this.sortOption == 4 ) {
			shortDetailAndSort4 = true; 
		}
		else{
			shortDetailAndSort4 = false; 
		}
		return new Boolean(shortDetailAndSort4);
	};
	public boolean getShortDetailAndSort5(){
		boolean shortDetailAndSort5 = false; 
		if ( this.reportOption.equalsIgnoreCase("I") && this.sortOption == 5 ) {
			shortDetailAndSort5 = true; 
		}
		else{
			shortDetailAndSort5 = false; 
		}
		return new Boolean(shortDetailAndSort5);
	};


/**
 * Method getLastMonthGrossSales.
 * 
 * @return double
 */
public double getLastMonthGrossSales(){

	double value = 0.0;

	CompanyInfo companyInfo = getCompanyInfo();
	Date businessDate = companyInfo.getBusinessDate();

	// Calendar.MONTH is zero-based, so adding 1 gives months 1 to 12.
	Calendar calender = Calendar.getInstance();
	calender.setTime(businessDate);
	int businessMonth = calender.get(Calendar.MONTH) + 1;
	int businessYear = calender.get(Calendar.YEAR);
	// Steps back one month, rolling year Y month 1 back to year Y-1 month 12; month 7 becomes
	// month 6 of the same year.
	if (businessMonth == 1)
	{
		businessYear--;
		businessMonth = 12;
	}
	else
	{
		businessMonth--;
	}
	GenericDelegator delegator = getDelegator();

	try
	{
		// Matches on item, warehouse, month and year; all matching ItemHistory rows are summed, so
		// no rows gives 0.0.
		Map conditions = new HashMap();
		conditions.put("itemCode", getString("itemCode"));
		conditions.put("warehouseCode", getString("warehouseCode"));
		conditions.put("month", businessMonth);
		conditions.put("year", businessYear);
		List list = delegator.findByAnd("ItemHistory", conditions);
		for(int count = 0; count<list.size(); count++)
		{
			ItemHistoryValue record = (ItemHistoryValue)list.get(count);
			value += record.getAsDouble("salesAmount");
		}
	}
	catch(GenericEntityException e){e.printStackTrace();}

	// If the query throws GenericEntityException the trace is printed and 0.0 comes back, because
	// nothing is added until the list has been returned.
	return value;
}

/**
 * Method getLastMonthCost.
 * 
 * @return double
 */
public double getLastMonthCost()
{
	// Uses the same previous-month ItemHistory lookup as getLastMonthGrossSales, but sums the cost
	// column instead.
	double value = 0.0;

	CompanyInfo companyInfo = getCompanyInfo();
	Date businessDate = companyInfo.getBusinessDate();

	Calendar calender = Calendar.getInstance();
	calender.setTime(businessDate);
	int businessMonth = calender.get(Calendar.MONTH) + 1;
	int businessYear = calender.get(Calendar.YEAR);
	if (businessMonth == 1)
	{
		businessYear--;
		businessMonth = 12;
	}
	else
	{
		businessMonth--;
	}
	GenericDelegator delegator = getDelegator();

	try
	{
		Map conditions = new HashMap();
		conditions.put("itemCode", getString("itemCode"));
		conditions.put("warehouseCode", getString("warehouseCode"));
		conditions.put("month", businessMonth);
		conditions.put("year", businessYear);
		List list = delegator.findByAnd("ItemHistory", conditions);
		for(int count = 0; count<list.size(); count++)
		{
			ItemHistoryValue record = (ItemHistoryValue)list.get(count);
			value += record.getAsDouble("cost");
		}
	}
	catch(GenericEntityException e){e.printStackTrace();}

	return value;
}

/**
 * Method getLastMonthSalesUnits.
 * 
 * @return long
 */
public long getLastMonthSalesUnits(){

	// Sums quantitySold from the same previous-month lookup as the sales and cost methods.
	Double value = new Double(0.0);

	CompanyInfo companyInfo = getCompanyInfo();
	Date businessDate = companyInfo.getBusinessDate();

	Calendar calender = Calendar.getInstance();
	calender.setTime(businessDate);
	int businessMonth = calender.get(Calendar.MONTH) + 1;
	int businessYear = calender.get(Calendar.YEAR);
	if (businessMonth == 1)
	{
		businessYear--;
		businessMonth = 12;
	}
	else
	{
		businessMonth--;
	}
	GenericDelegator delegator = getDelegator();

	try
	{
		Map conditions = new HashMap();
		conditions.put("itemCode", getString("itemCode"));
		conditions.put("warehouseCode", getString("warehouseCode"));
		conditions.put("month", businessMonth);
		conditions.put("year", businessYear);
		List list = delegator.findByAnd("ItemHistory", conditions);
		for(int count = 0; count<list.size(); count++)
		{
			ItemHistoryValue record = (ItemHistoryValue)list.get(count);
			value += record.getAsDouble("quantitySold");
		}
	}
	catch(GenericEntityException e){e.printStackTrace();}

	// longValue drops the fraction, so summed quantities of 12.7 report as 12.
	return value.longValue();
}

/**
 * Method getPriorTwoYearGrossSales.
 * 
 * @return double
 */
public double getPriorTwoYearGrossSales(){

	// The two-year figure is year-to-date plus prior year; for example 300.0 year-to-date and
	// 900.0 prior year give 1200.0.
	return getAsDouble("yearToDateGrossSales") + getAsDouble("priorYearGrossSales");
}


/**
 * Method getPriorTwoYearCost.
 * 
 * @return double
 */
public double getPriorTwoYearCost(){

	return getAsDouble("yearToDateCost") + getAsDouble("priorYearCost");

}


/**
 * Method getPriorTwoYearSalesUnits.
 * 
 * @return long
 */
public long getPriorTwoYearSalesUnits(){

	// The sum of the two unit fields is truncated toward zero by longValue.
	Double value = getAsDouble("yearToDateSalesUnits") + getAsDouble("priorYearSalesUnits");
	return value.longValue();
}


/**
 * Method getExtendedValue.
 * 
 * @return double
 */
public double getExtendedValue(){

	// Cost methods "A" and "S" price quantity at averageCost and "L" prices it at lastCost, so
	// quantity 10 at averageCost 2.5 gives 25.0. Any other code sums getExtendedCost over every
	// LotFifo row for this item and warehouse.
	double value = 0.0;
	try{
		CompanyInfo companyInfo = getCompanyInfo();
		String costMethod = companyInfo.getCostMethodForCompare();
    
		if (costMethod.equals("A") ){
			value = getAsDouble("quantity") * getAsDouble("averageCost");
		}
		else if (costMethod.equals("L")){
			value = getAsDouble("quantity") * getAsDouble("lastCost");
		}
		else if (costMethod.equals("S")){
			value = getAsDouble("quantity") * getAsDouble("averageCost");
		}
		else{
			GenericDelegator delegator = getDelegator();
			List list = delegator.findByAnd("LotFifo", MapMaker.get("itemCode", getString("itemCode"), "warehouseCode", getString("warehouseCode")));
			for (int count = 0; count<list.size(); count++ ){
				LotFifoValue record = (LotFifoValue) list.get(count);
				value += record.getExtendedCost();
			}
		}
	}//try
	catch(GenericEntityException e){}
	// When a GenericEntityException is caught, value keeps only what was assigned or summed before
	// it.
	return value;
}


/**
 * Method getMonthToDateProfit.
 * 
 * @return double
 */
public double getMonthToDateProfit(){

	// Sales minus cost; 500.0 sales and 320.0 cost give 180.0.
	return getAsDouble("monthToDateGrossSales") - getAsDouble("monthToDateCost");
}


/**
 * Method getMonthToDateProfitPercent.
 * 
 * @return double
 */
public double getMonthToDateProfitPercent(){

	// The percentage comes from getProfitPercent, which yields 0.0 when sales are zero.
	return getProfitPercent(getAsDouble("monthToDateGrossSales"), getAsDouble("monthToDateCost"));

}


/**
 * Method getYearToDateProfit.
 * 
 * @return double
 */
public double getYearToDateProfit(){

	return getAsDouble("yearToDateGrossSales") - getAsDouble("yearToDateCost");
}


public double getYearToDateProfitPercent(){

	// Same calculation applied to the year-to-date sales and cost fields.
	return getProfitPercent(getAsDouble("yearToDateGrossSales"), getAsDouble("yearToDateCost"));
}


/**
 * Method getPriorYearProfit.
 * 
 * @return double
 */
public double getPriorYearProfit(){

	return getAsDouble("priorYearGrossSales") - getAsDouble("priorYearCost");
}


/**
 * Method getPriorYearProfitPercent.
 * 
 * @return double
 */
public double getPriorYearProfitPercent(){

	return getProfitPercent(getAsDouble("priorYearGrossSales"), getAsDouble("priorYearCost"));
}


/**
 * Method getLastMonthProfit.
 * 
 * @return double
 */
public double getLastMonthProfit(){

	// Reads the lastMonthGrossSales and lastMonthCost values by field name through getAsDouble.
	return getAsDouble("lastMonthGrossSales") - getAsDouble("lastMonthCost");
}


/**
 * Method getLastMonthProfitPercent.
 * 
 * @return double
 */
public double getLastMonthProfitPercent(){

	return getProfitPercent(getAsDouble("lastMonthGrossSales"), getAsDouble("lastMonthCost"));
}


/**
 * Method getPriorTwoYearProfit.
 * 
 * @return double
 */
public double getPriorTwoYearProfit(){

	// Reads the priorTwoYear values by field name through getAsDouble.
	return getAsDouble("priorTwoYearGrossSales") - getAsDouble("priorTwoYearCost");

}


/**
 * Method getPriorTwoYearProfitPercent.
 * 
 * @return double
 */
public double getPriorTwoYearProfitPercent(){

	return getProfitPercent(getAsDouble("priorTwoYearGrossSales"), getAsDouble("priorTwoYearCost"));
}


/**
 * Method setRank.
 * 
 * @param value
 */
public void setRank(long value){

	rank = value;
}


/**
 * Method getRank.
 * 
 * @return long
 */
public long getRank(){

	return rank;
}

/**
 * Return the Gross Sales for the period selected.
 */
public double getPeriodBasedGrossSales()
{
	// Chooses the gross sales field by periodOption; for example option 3 returns
	// priorYearGrossSales.
	if (periodOption == 1 )
	{
		return getAsDouble("monthToDateGrossSales");
	}
	else if (periodOption == 2 )
	{
		return getAsDouble("yearToDateGrossSales");
	}
	else if (periodOption == 3 )
	{
		return getAsDouble("priorYearGrossSales");
	}
	else if (periodOption == 4 )
	{
		return getAsDouble("priorTwoYearGrossSales");
	}
	else if (periodOption == 5 )
	{
		return getAsDouble("lastMonthGrossSales");
	}
	else
	{
		// Unboxed to 0.0 for any option outside 1 to 5.
		return new Double(0.0);
	}
}
/**
 * Return the Cost for the period selected.
 */
public double getPeriodBasedCost()
{
	if (periodOption == 1 )
	{
		return getAsDouble("monthToDateCost");
	}
	else if (periodOption == 2 )
	{
		return getAsDouble("yearToDateCost");
	}
	else if (periodOption == 3 )
	{
		return getAsDouble("priorYearCost");
	}
	else if (periodOption == 4 )
	{
		return getAsDouble("priorTwoYearCost");
	}
	else if (periodOption == 5 )
	{
		return getAsDouble("lastMonthCost");
	}
	else
	{
		return new Double(0.0);
	}
}
/**
 * Returns Profit based on period selected.
 */
public double getPeriodBasedProfit()
{
	// Reads named profit fields through getAsDouble rather than subtracting cost from sales here.
	if (periodOption == 1 )
	{
		return getAsDouble("monthToDateProfit");
	}
	else if (periodOption == 2 )
	{
		return getAsDouble("yearToDateProfit");
	}
	else if (periodOption == 3 )
	{
		return getAsDouble("priorYearProfit");
	}
	else if (periodOption == 4 )
	{
		return getAsDouble("priorTwoYearProfit");
	}
	else if (periodOption == 5 )
	{
		return getAsDouble("lastMonthProfit");
	}
	else
	{
		return new Double(0.0);
	}
}
/**
 * Returns Profit percentage based on period selected.
 */
public double getPeriodBasedProfitPercent()
{
	// Reads named profit-percent fields the same way, one per periodOption value.
	if (periodOption == 1 )
	{
		return getAsDouble("monthToDateProfitPercent");
	}
	else if (periodOption == 2 )
	{
		return getAsDouble("yearToDateProfitPercent");
	}
	else if (periodOption == 3 )
	{
		return getAsDouble("priorYearProfitPercent");
	}
	else if (periodOption == 4 )
	{
		return getAsDouble("priorTwoYearProfitPercent");
	}
	else if (periodOption == 5 )
	{
		return getAsDouble("lastMonthProfitPercent");
	}
	else
	{
		return new Double(0.0);
	}
}
/**
 * Returns sales units based on Period selected.
 */
public long getPeriodBasedSalesUnits()
{
	// Options 1 to 3 read stored long fields, while 4 and 5 compute on each call; option 5 runs
	// the ItemHistory query every time it is called.
	if (periodOption == 1 )
	{
		return this.getLong("monthToDateSalesUnits");
	}
	else if (periodOption == 2 )
	{
		return this.getLong("yearToDateSalesUnits");
	}
	else if (periodOption == 3 )
	{
		return this.getLong("priorYearSalesUnits");
	}
	else if (periodOption == 4 )
	{
		return getPriorTwoYearSalesUnits();
	}
	else if (periodOption == 5 )
	{
		return this.getLastMonthSalesUnits();
	}
	else
	{
		// Unboxed to 0 for any option outside 1 to 5.
		return new Long(0);
	}
}
/**
 * Returns formatted Gross sales based on period selected.
 */
public String getPeriodBasedGrossSalesFmt()
{
    // The period figure is chosen at call time, so a change to periodOption changes the next
    // formatted result.
    NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getPeriodBasedGrossSales());
}

/**
 * Returns formatted Cost based on period selected.
 */
public String getPeriodBasedCostFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getPeriodBasedCost());
}
/**
 * Returns formatted Profit based on period selected.
 */
public String getPeriodBasedProfitFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getPeriodBasedProfit());
}
/**
 * Returns formatted profit percentage based on period selected.
 */
public String getPeriodBasedProfitPercentFmt()
{
	// Formats the profit percent with the format returned by getPercentFormat.
	NumberFormat fmt = getLocalizationUtils().getPercentFormat();
	return fmt.format(getPeriodBasedProfitPercent());
}

/**
 * Return the last month gross sales formatted.
 */
public String getLastMonthGrossSalesFmt()
{
    NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	// Reads the lastMonthGrossSales field by name and formats it as currency.
	return fmt.format(getAsDouble("lastMonthGrossSales"));
}
public String getLastMonthCostFmt()
{
    NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("lastMonthCost"));
}
public String getLastMonthProfitFmt()
{
    NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("lastMonthProfit"));
}
public String getLastMonthProfitPercentFmt()
{
    NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("lastMonthProfitPercent"));
}

/**
 * Return the month to date gross sales formatted
 */
public String getMonthToDateGrossSalesFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	// The fixed-period Fmt methods that follow ignore periodOption and read their named field
	// through getAsDouble.
	return fmt.format(getAsDouble("monthToDateGrossSales"));
}
/**
 * Return the month to date cost formatted
 */
public String getMonthToDateCostFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("monthToDateCost"));
}
public String getMonthToDateProfitFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("monthToDateProfit"));
}
/**
 * Returns the Month to date profit percentage formatted
 */
public String getMonthToDateProfitPercentFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("monthToDateProfitPercent"));
}

/**
 * Return the Year to date gross sales formatted
 */
public String getYearToDateGrossSalesFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("yearToDateGrossSales"));
}
/**
 * Returns the Year to date cost formatted
 */
public String getYearToDateCostFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("yearToDateCost"));
}
/**
 * Returns the Year to date profit formatted
 */
public String getYearToDateProfitFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("yearToDateProfit"));
}
/**
 * Returns the year to date profit percentage formatted
 */
public String getYearToDateProfitPercentFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("yearToDateProfitPercent"));
}

/**
 * Returns the Prior year gross sales formatted
 */
public String getPriorYearGrossSalesFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("priorYearGrossSales"));
}

/**
 * Returns the prior year cost formatted
 */
public String getPriorYearCostFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("priorYearCost"));
}
/**
 * Returns the prior year profit formatted
 */
public String getPriorYearProfitFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("priorYearProfit"));
}
/**
 * Returns the prior year profit percentage formatted
 */
public String getPriorYearProfitPercentFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("priorYearProfitPercent"));
}

/**
 * Returns the Prior two year gross sales formatted
 */
public String getPriorTwoYearGrossSalesFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("priorTwoYearGrossSales"));
}

/**
 * Returns the prior two year cost formatted
 */
public String getPriorTwoYearCostFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("priorTwoYearCost"));
}
/**
 * Returns the prior two year profit formatted
 */
public String getPriorTwoYearProfitFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("priorTwoYearProfit"));
}
/**
 * Returns the prior two year profit percentage formatted
 */
public String getPriorTwoYearProfitPercentFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	return fmt.format(getAsDouble("priorTwoYearProfitPercent"));
}
public String getExtendedValueFmt()
{
	NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
	// Formats the extendedValue field read by name through getAsDouble.
	return fmt.format(getAsDouble("extendedValue"));
}



	/**
	 * Margin as a percent of sales: sales 200 and cost 150 give (50 * 100) / 200 = 25.0; zero
	 * sales return 0.0 so there is no division by zero.
	 */
	public double getProfitPercent(double sales, double cost){
		double profitPercent = 0.0;
		if (sales != 0)
		{
			profitPercent = (sales - cost) * 100 / sales;
		}
		return profitPercent;
	}
	/**
	 * Same margin formula as getProfitPercent, applied to totals passed in; sales and cost must
	 * not be null because they are unboxed.
	 */
	public static String getTotalProfitPercentFmt(Double sales, Double cost, GenericDelegator delegator)
	{
		double profitPercent = 0.0;
		if (sales.doubleValue() != 0)
		{
			profitPercent = (sales.doubleValue() - cost.doubleValue()) * 100 / sales.doubleValue();
		}
		NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(profitPercent);
	}
	/**
	 * Returns sales minus cost, formatted by the NumberFormat that getPercentFormat returns for
	 * the delegator.
	 */
	public static String getTotalProfitFmt(Double sales, Double cost, GenericDelegator delegator)
	{
		NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(sales.doubleValue() - cost.doubleValue());
	}




	/**
	 * Computes cost / period * 12 / extendedValue; cost 1200, period 6 and extendedValue 400 give
	 * 200 * 12 / 400 = 6.0. A zero extendedValue or zero period yields 0.0, and the result is
	 * formatted with the currency format.
	 */
	public static String getInventoryTurnsFmt(Double cost,Double extendedValue, Integer period, GenericDelegator delegator)
	{
		double value = 0.0;
		if(extendedValue.doubleValue() != 0 && period.intValue() != 0)
		{
			value = (cost.doubleValue() / period.intValue()) * 12 / extendedValue;
		}
		NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getCurrencyFormat();
	
		return fmt.format(value);
	}


}
