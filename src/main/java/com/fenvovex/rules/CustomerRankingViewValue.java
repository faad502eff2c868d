package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.LocalizationUtils;

import java.sql.Date;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

/**
 *  Value Object defining specialized queries returning
 *  individual Customer Ranking and related information
 *  
 */
public class CustomerRankingViewValue extends CustomerRankingValue {
	 /**
	  * Set by the caller through setRank; it is not read from the entity.
	  */
	 private long rank=0;
	 
	 /**
	 * @return One Month sales for customer
	 */
	public double getOneMonthSales()
	 {
		 double value = 0;
		 CompanyInfo companyInfo = getCompanyInfo();		 				
		 Date businessDate = companyInfo.getBusinessDate();
		 Calendar calender = Calendar.getInstance();
		 calender.setTime(businessDate);
		 // Calendar months are 0-based, so one is added to get 1 to 12.
		 int businessMonth = calender.get(Calendar.MONTH) + 1;
		 int businessYear = calender.get(Calendar.YEAR);
			 
		try
		{
			List conditions = new LinkedList();	
			getDatabaseUtil().addToConditionString("CustomerHistory", "customerCode", getString("customerCode"), conditions, false, false);
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());		
			// Loads every history row for the customer and filters in memory.
			List l = dbUtil.getList("CustomerHistory", conditions);
			BaseValue rec; 
			for (int count = 0; count < l.size(); count++)
			{
				double diff;
				rec = (BaseValue) l.get(count);
				Double year = rec.getAsDouble("year");
				Double month = rec.getAsDouble("month");
				Double sales = rec.getAsDouble("sales");
				// Only rows from the current or prior year can be one month back.
				if (year>=businessYear-1)
				{
					// Months between the business date and the row; for example, business date
					// March 2024 and a row for February 2024 give 12*0 + (3-2) = 1.
					diff = ((12 * (businessYear - year)) + (businessMonth - month));
					if (diff == 1)
					{
						// The last matching row wins if several share that month.
						value = sales.doubleValue();
					}
				}
			}
		}
		catch (GenericEntityException e)
		 {
		}
		// Any entity error is swallowed and 0 is returned.
		return value;
	 }
	 
	 /**
	 * @return One Month sales for customer
	 * The NumberFormat is Currency
	 */
	public String getOneMonthSalesFmt()
	 {
		 NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();	
	     return fmt.format(getAsDouble("oneMonthSales"));		
	 }
	 
	 /**
	 * @return Two Months sales for customer
	 */
	public double getTwoMonthSales()
	{
		 double value = 0;
		 CompanyInfo companyInfo = getCompanyInfo();	
		 Date businessDate = companyInfo.getBusinessDate();
		 Calendar calender = Calendar.getInstance();
		 calender.setTime(businessDate);
		 // No +1 here, so the 0-based month makes diff == 2 select the row three calendar months
		 // back, not two.
		 int businessMonth = calender.get(Calendar.MONTH);
		 int businessYear = calender.get(Calendar.YEAR);
		 
		try
		{
			List conditions = new LinkedList();	
			getDatabaseUtil().addToConditionString("CustomerHistory", "customerCode", getString("customerCode"), conditions, false, false);
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());		
			List l = dbUtil.getList("CustomerHistory", conditions);
			BaseValue rec; 
			for (int count = 0; count < l.size(); count++)
			{
				double diff;
				rec = (BaseValue) l.get(count);
				Double year = rec.getAsDouble("year");
				Double month = rec.getAsDouble("month");
				Double sales = rec.getAsDouble("sales");
				if(year>=businessYear-1)
				{
					diff = ((12 * (businessYear - year)) + (businessMonth - month));
					if (diff == 2)
					{
						value = sales.doubleValue();
					}
				}
			}
		}
		catch (GenericEntityException e)
		 {
		}
		return value;
	 }
	 
	 /**
	 * @return Two Month sales for customer
	 * The NumberFormat is Currency
	 */
	public String getTwoMonthSalesFmt()
	{
		 NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();	
	     return fmt.format(getAsDouble("twoMonthSales"));		
	}
	
	 /**
	 * @return One Month cost for customer
	 */
	public double getOneMonthCost()
	 {
		 double value = 0;
		 CompanyInfo companyInfo = getCompanyInfo();		 				
		 Date businessDate = companyInfo.getBusinessDate();
		 Calendar calender = Calendar.getInstance();
		 calender.setTime(businessDate);
		 // Calendar months are 0-based, so one is added to get 1 to 12.
		 int businessMonth = calender.get(Calendar.MONTH) + 1;
		 int businessYear = calender.get(Calendar.YEAR);
			 
		try
		{
			List conditions = new LinkedList();	
			getDatabaseUtil().addToConditionString("CustomerHistory", "customerCode", getString("customerCode"), conditions, false, false);
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());		
			List l = dbUtil.getList("CustomerHistory", conditions);
			BaseValue rec; 
			for (int count = 0; count < l.size(); count++)
			{
				double diff;
				rec = (BaseValue) l.get(count);
				Double year = rec.getAsDouble("year");
				Double month = rec.getAsDouble("month");
				Double costOfSales = rec.getAsDouble("costOfSales");
				if (year >= businessYear-1)
				{
					// Months between the business date and the row; diff == 1 selects last month.
					diff = ((12 * (businessYear - year)) + (businessMonth - month));
					if (diff == 1)
					{
						value = costOfSales.doubleValue();
					}
				}
			}
		}
		catch (GenericEntityException e)
		 {
		}
		// Any entity error is swallowed and 0 is returned.
		return value;
	 }
	 
	 /**
	 * @return One Month cost for customer
	 * The NumberFormat is Currency
	 */
	public String getOneMonthCostFmt()
	 {
		 NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();	
	     return fmt.format(getAsDouble("oneMonthCost"));		
	 }
	 
	 /**
	 * @return Two Months cost for customer
	 */
	public double getTwoMonthCost()
	{
		 double value = 0;
		 CompanyInfo companyInfo = getCompanyInfo();	
		 Date businessDate = companyInfo.getBusinessDate();
		 Calendar calender = Calendar.getInstance();
		 calender.setTime(businessDate);
		 // Same 0-based month as getTwoMonthSales, so the cost row chosen matches that sales row.
		 int businessMonth = calender.get(Calendar.MONTH);
		 int businessYear = calender.get(Calendar.YEAR);
		 
		try
		{
			List conditions = new LinkedList();	
			getDatabaseUtil().addToConditionString("CustomerHistory", "customerCode", getString("customerCode"), conditions, false, false);
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());		
			List l = dbUtil.getList("CustomerHistory", conditions);
			BaseValue rec; 
			for (int count = 0; count < l.size(); count++)
			{
				double diff;
				rec = (BaseValue) l.get(count);
				Double year = rec.getAsDouble("year");
				Double month = rec.getAsDouble("month");
				Double costOfSales = rec.getAsDouble("costOfSales");
				if (year>=businessYear-1)
				{
					// diff == 2 selects the same offset used by getTwoMonthSales.
					diff = ((12 * (businessYear - year)) + (businessMonth - month));
					if (diff == 2)
					{
						value = costOfSales.doubleValue();
					}
				}
			}
		}
		catch (GenericEntityException e)
		 {
		}
		return value;
	 }
	 
	 /**
	 * @return Two Month cost for customer
	 * The NumberFormat is Currency
	 */
	public String getTwoMonthCostFmt()
	{
		 NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();	
	     return fmt.format(getAsDouble("twoMonthCost"));		
	}
	 
	 /**
	 * @return One month profit percent for customer
	 */
	public double getOneMonthProfitPercent() {
		// Computed live from history rows, not from stored fields.
		return getProfitPercent(getOneMonthSales(), getOneMonthCost());
	}
	
	/**
	 * @return One month profit percent for customer
	 * The NumberFormat is Currency
	 */
	public String getOneMonthProfitPercentFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		// The value is read as a field named oneMonthProfitPercent, not computed by
		// getOneMonthProfitPercent.
		return fmt.format(getAsDouble("oneMonthProfitPercent"));
	}
	
	/**
	 * @return Month to date profit percent for customer
	 */
	public double getMonthToDateProfitPercent() {
		return getProfitPercent(getAsDouble("monthToDateSales"),
				getAsDouble("monthToDateCost"));
	}
	
	/**
	 * @return Month to date profit percent for customer
	 * The NumberFormat is Currency
	 */
	public String getMonthToDateProfitPercentFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("monthToDateProfitPercent"));
	}
	
	/**
	 * @return Year to date profit percent for customer
	 */
	public double getYearToDateProfitPercent() {
		return getProfitPercent(getAsDouble("yearToDateSales"),
				getAsDouble("yearToDateCost"));
	}
	
	/**
	 * @return Year to date profit percent for customer
	 * The NumberFormat is Currency
	 */
	public String getYearToDateProfitPercentFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("yearToDateProfitPercent"));
	}
	
	/**
	 * @return Prior year profit percent for customer
	 */
	public double getPriorYearProfitPercent() {
		return getProfitPercent(getAsDouble("priorYearSales"),
				getAsDouble("priorYearCost"));
	}
	
	/**
	 * @return Prior year profit percent for customer
	 * The NumberFormat is Currency
	 */
	public String getPriorYearProfitPercentFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("priorYearProfitPercent"));
	}
	
	/**
	 * @return Month to date profit for customer
	 */
	public double getMonthToDateProfit() {
		return getAsDouble("monthToDateSales") - 
				getAsDouble("monthToDateCost");
	}
	
	/**
	 * @return Month to date profit for customer
	 * The NumberFormat is Currency
	 */
	public String getMonthToDateProfitFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("monthToDateProfit"));
	}
	
	/**
	 * @return One month profit for customer
	 */
	public double getOneMonthProfit() {
		// Each term runs its own history query, so this makes two database reads.
		return getOneMonthSales() - 
				getOneMonthCost();
	}
	
	/**
	 * @return One month profit for customer
	 * The NumberFormat is Currency
	 */
	public String getOneMonthProfitFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("oneMonthProfit"));
	}
	
	/**
	 * @return Year to date profit for customer
	 */
	public double getYearToDateProfit() {
		return getAsDouble("yearToDateSales") - 
		getAsDouble("yearToDateCost");
	}
	
	/**
	 * @return Year to date profit for customer
	 * The NumberFormat is Currency
	 */
	public String getYearToDateProfitFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("yearToDateProfit"));
	}
	
	/**
	 * @return Prior year profit for customer
	 */
	public double getPriorYearProfit() {
		return getAsDouble("priorYearSales") - 
		getAsDouble("priorYearCost");
	}
	
	/**
	 * @return Prior year profit for customer
	 * The NumberFormat is Currency
	 */
	public String getPriorYearProfitFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("priorYearProfit"));
	}
	
	/**
	 * @return year to date sales plus prior year sales
	 */
	public double getPriorYearToDateTotalSales() {
		// Sum of this year to date and all of the prior year; for example, 400 + 1200 = 1600.
		double value = getAsDouble("yearToDateSales") +
		getAsDouble("priorYearSales");
		return value;
	}
	
	/**
	 * @return year to date sales plus prior year sales
	 * The NumberFormat is Currency
	 */
	public String getPriorYearToDateTotalSalesFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("priorYearToDateTotalSales"));
	}
	
	/**
	 * @return Month to Date Sales
	 * The NumberFormat is Currency
	 */
	public String getMonthToDateSalesFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("monthToDateSales"));
	}
	
	/**
	 * @return Year to Date Sales
	 * The NumberFormat is Currency
	 */
	public String getYearToDateSalesFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("yearToDateSales"));
	}
	
	/**
	 * @return Prior Year Sales 
	 * The NumberFormat is Currency
	 */
	public String getPriorYearSalesFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("priorYearSales"));
	}
	
	/**
	 * @return Month to Date Cost
	 * The NumberFormat is Currency
	 */
	public String getMonthToDateCostFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("monthToDateCost"));
	}
	
	/**
	 * @return Year to Date Cost
	 * The NumberFormat is Currency
	 */
	public String getYearToDateCostFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("yearToDateCost"));
	}
	
	/**
	 * @return Prior Year Cost
	 * The NumberFormat is Currency
	 */
	public String getPriorYearCostFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("priorYearCost"));
	}
	
	/**
	 * @return Credit Limit
	 * The NumberFormat is Currency
	 */
	public String getCreditLimitFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("creditLimit"));
	}
	
	/**
	 * @return High Sales
	 * The NumberFormat is Currency
	 */
	public String getHighSalesFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("highSales"));
	}
	
	/**
	 * @return High Profit
	 * The NumberFormat is Currency
	 */
	public String getHighProfitFmt() {
		NumberFormat fmt = getLocalizationUtils().getCurrencyFormat();
		return fmt.format(getAsDouble("highProfit"));
	}
	
	
	/**
	 * @param rnk Sets the rank for the customer.
	 */
	public void setRank(long rnk)
	{
		this.rank = rnk;
	}
	
	/**
	 * @return  rank of customer with the given criteria
	 */
	public long getRank()
	{
		return rank;
	}
	
	/**
	 * @param sales sales for a customer
	 * @param cost costs for a customer
	 * @return profit percentage for a customer
	 * If sales == 0 return profit percentage 0.
	 */
	public double getProfitPercent(double sales, double cost) {
		double profitPercent = 0;
		if (sales != 0) {
			// Equivalent to (sales - cost) / sales * 100; for example, sales 200 and cost 150 give
			// 25.
			profitPercent = ((sales - cost) * 100) / sales;
		}
		return profitPercent;
	}
	
	/**
	 * @param sales sales for a customer
	 * @param cost costs for a customer
	 * @return total profit percentage for a customer
	 * Returned value has a localized Percent NumberFormat applied 
	 * If sales == 0 return profit percentage 0.
	 */
	public static String getTotalProfitPercentFmt(Double sales, Double cost, GenericDelegator delegator) {
		double profitPercent = 0;
		// Unboxes sales, so a null argument throws NullPointerException.
		if (sales != 0) {
			profitPercent = ((sales - cost) * 100) / sales;
		}
		NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		// The value is already scaled by 100 before being passed to the percent format.
		return fmt.format(profitPercent);
	}
	
	/**
	 * @param sales sales for a customer
	 * @param cost costs for a customer
	 * @return total profit for a customer
	 * Returned value has a localized Percent NumberFormat applied 
	 */
	public static String getTotalProfitFmt(Double sales, Double cost, GenericDelegator delegator) {
		// Unboxes both arguments, so a null argument throws NullPointerException.
		double profit = sales - cost;
		// The profit amount is formatted with the percent format, not the currency format.
		NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
		return fmt.format(profit);
	}
}
