/*
 * Backs a customer history inquiry page. The caller supplies a customer list, and selecting one
 * customer by index loads 36 months of sales, cost, profit and profit percent from CustomerHistory
 * records. The page shows these twelve months at a time, and a toggle steps through the three
 * yearly windows. The mode field decides which boolean mode getter reports true, and also which
 * measure setBarChartList copies into the chart list and sums. The chart mode can later be left by
 * restoring the mode saved when the chart was built.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CustomerValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;

public class CustomerHistoryInquiry extends Page
{
	public static final String module = CustomerHistoryInquiry.class.getName();
	public static final int INITIAL_PAGE = 1;
	public static final int SALES_INQUIRY = 2;
	public static final int PROFIT_INQUIRY = 3;
	public static final int PROFIT_PERCENT_INQUIRY = 4;
	public static final int COST_INQUIRY = 5;
	public static final int BAR_CHART = 6;
	public static final int LIST_MODE = 7;
	
	/**
	 * Only one mode is active at a time, and each get...Mode method tests mode against its own
	 * constant.
	 */
	int mode = INITIAL_PAGE;

	private CustomerValue	customer = null;
	private int customerCount = 0;
	public String		customerCode1 = null;
	private List		customerList = new LinkedList();
	private List		customerHistoryList = new LinkedList();
	/**
	 * The offset into the 36-month history where the visible 12-month window starts, always 0, 12
	 * or 24.
	 */
	private int   toggleValue = 0;
	int previousMode = INITIAL_PAGE;
	
	List barChartList = new LinkedList();
	double barChartTotal = 0d;
	boolean fromOPItemInquiry = false;  // true if called from OPITEMINQ.
	
	public boolean getInitialPageMode()
	{
		if (mode == INITIAL_PAGE)
			return true;//end if
		else
			return false;//end else
	}
 	public boolean getSalesInquiryMode()
	{
		if (mode == SALES_INQUIRY)
			return true;//end if
		else
			return false;//end else
	}
   	public boolean getProfitInquiryMode()
	{
		if (mode == PROFIT_INQUIRY)
			return true;//end if
		else
			return false;//end else
	}
   	public boolean getProfitPercentInquiryMode()
	{
		if (mode == PROFIT_PERCENT_INQUIRY)
			return true;//end if
		else
			return false;//end else
	}
   	public boolean getCostInquiryMode()
	{
		if (mode == COST_INQUIRY)
			return true;//end if
		else
			return false;//end else
	}
   	public boolean getBarChartMode()
	{
		if (mode == BAR_CHART)
			return true;//end if
		else
			return false;//end else
	}
   	public boolean getListMode()
	{
		if (mode == LIST_MODE)
			return true;//end if
		else
			return false;//end else
	}
 	public void setMode (int m)
 	{
 		mode = m;
 	}
 	public void setCustomer (int m)
 	{
 		// Indexes at or past the list size are ignored and leave the current customer unchanged. A
 		// negative index reaches List.get.
 		if ( m < getListSize())
 		{
	 		customerCount = m;
	 		customer = (CustomerValue) customerList.get( m);
	 		customerCode1 = customer.getString("customerCode");
	 		setCustomerCode1( customerCode1);
	 		// The history is requeried on each selection, which also resets the data behind the
	 		// visible window.
	 		setCustomerHistoryList();
 		}
 	}
 	public void setCustomerCode1( String customerCode)
 	{
 		customerCode1 = customerCode;
 	}

	public String getCustomerCode1()
	{
		return customerCode1;
	}
	public CustomerValue getCustomer()
	{
		return customer;
	}
	public int getCustomerCount()
	{
		return customerCount;
	}
	public void setCustomerList( List custList)
	{
		customerList = custList;
	}
	public List getCustomerList()
	{
		return customerList;
	}
	@Override
	public int getListSize()
	{
		return customerList.size();
	}
	public void setCustomerHistoryList()
	{
		// Row r holds the month r + 1 months before the business month; the columns are sales,
		// cost, profit and profit percent. Months without a record stay zero.
		double customerHistory[][] = new double[ 36][ 4];
		// The list is cleared before the query, so a failed query leaves it empty rather than
		// showing the previous customer.
		customerHistoryList.clear();
		try
		{
			CompanyInfo companyInfo = getCompanyInfo();
			java.util.Date businessDate = companyInfo.getBusinessDate();
			Calendar calendar = new GregorianCalendar();
			calendar.setTime( businessDate);
			long businessTime = calendar.getTimeInMillis();
			int currentMonth = calendar.get( Calendar.MONTH) + 1;
			int currentYear = calendar.get( Calendar.YEAR);
			// The business time minus 4 × 365 days plus 30 days lands about 47 months back. Only
			// the year of that instant is kept as the lower bound on the query.
			long diff = businessTime - 4l*365l*24l*3600l*1000l + 30l*24l*3600l*1000l;
			calendar.setTimeInMillis( diff);
			int fourYearsBefore = calendar.get( Calendar.YEAR);
			List conditions = new LinkedList();
			conditions.add( new EntityExpr( "customerCode", EntityOperator.EQUALS, customer.getString( "customerCode")));
			// The year is compared as a string, and the bound is exclusive.
			conditions.add( new EntityExpr( "year", EntityOperator.GREATER_THAN, fourYearsBefore + ""));
		
			
			GenericDelegator delegator = getDelegator();
			List hist = delegator.findByAnd( "CustomerHistory", conditions);
			int year;
			for ( int i = 0; i < hist.size(); ++i)
			{
				BaseValue history = (BaseValue) hist.get( i);
				year = Integer.parseInt( history.getString( "year"));
				long mo = history.getLong( "month");
				double sales = history.getAsDouble( "sales");
				double cost = history.getAsDouble( "costOfSales");
				double profit = sales - cost;
				double profitPercent = 0d;
				if ( sales != 0d)
					profitPercent = (sales - cost) * 100d/ sales;
				// The index is the number of months back from the business month. With the
				// business month 6, a record for month 5 of the same year gives 1 (row 0), and one
				// for month 6 of the prior year gives 12 (row 11). The current month gives 0 and
				// is dropped.
				int index = 12*(currentYear - year) + currentMonth - (int) mo;
				if ( index > 0	&& index <= 36)
				{
					// The index is shifted to zero-based. A second record for the same month
					// overwrites the first.
					--index;
					customerHistory[ index][ 0] = sales;
					customerHistory[ index][ 1] = cost;
					customerHistory[ index][ 2] = profit;
					customerHistory[ index][ 3] = profitPercent;
				}//end if
			}//end for
			
					// create a list by month of the result
			long tmpTime = businessTime;
			calendar.setTime( businessDate);
			// The day is set to 1 first, so stepping back a month from a 31st cannot roll over
			// into the following month.
			calendar.set( Calendar.DAY_OF_MONTH, 1);
			for ( int cnt = 0; cnt < 36; ++cnt)
			{
				Map value = new HashMap();
				value.put( "sales", new Double( customerHistory[ cnt][ 0]));
				value.put( "cost", new Double( customerHistory[ cnt][ 1]));
				value.put( "profit", new Double( customerHistory[ cnt][ 2]));
				value.put( "profitPercent", new Double( customerHistory[ cnt][ 3]));
				// The month is decremented before formatting, so row 0 is labelled with the
				// previous month, matching the index above. Going back from January wraps to
				// December of the prior year.
				calendar.set( Calendar.MONTH, calendar.get( Calendar.MONTH) - 1);
	  	 	 	calendar.set( Calendar.DAY_OF_MONTH, 1);
				Date tempDate = calendar.getTime();
				SimpleDateFormat fmt = new SimpleDateFormat( "MMM yyyy");
				value.put( "date", fmt.format( tempDate));
				customerHistoryList.add( value);
			}//end for
		}//end try
		catch(GenericEntityException e)
		{
			e.printStackTrace();
		}//end catch
	}
	public List getCustomerHistoryList()
	{
		// Only a full 36-entry history is windowed. The window is a subList view of
		// customerHistoryList, for example offsets 12 to 23 once the toggle reaches 12.
		if ( customerHistoryList.size() == 36)
			return customerHistoryList.subList( toggleValue, toggleValue + 12);
		else
			return customerHistoryList;
	}
	/**
	 * The offset cycles 0 → 12 → 24 → 0, stepping one year further back each call and then
	 * returning to the most recent year.
	 */
	public void setToggleValue()
	{
		if (toggleValue == 0)
			toggleValue = 12;
		else if (toggleValue == 12)
			toggleValue = 24;
		else if (toggleValue == 24)
			toggleValue = 0; 
	}
	public void setBarChartList()
	{
		// The current mode is saved so setPreviousMode can return to this inquiry after the chart
		// is shown.
		previousMode = mode;
		barChartList.clear();
		barChartTotal = 0d;
		// The chart covers only the 12-month window currently visible.
		List history = getCustomerHistoryList();
		for ( int cnt = 0; cnt < history.size(); ++cnt)
		{
			Map value = (HashMap) history.get( cnt);
			Map barChartValue = new HashMap();
			barChartValue.put( "date", value.get( "date"));
			// This must run while mode is still an inquiry mode. In any other mode, each entry
			// gets only a date and the total stays 0.
			if (getSalesInquiryMode())
				{
					barChartValue.put( "value", value.get( "sales"));
					barChartTotal += ((Double) value.get( "sales")).doubleValue();
				}//end if
			else if (getProfitInquiryMode())
				{
					barChartValue.put( "value", value.get( "profit"));
					barChartTotal += ((Double) value.get( "profit")).doubleValue();
				}//end if
			else if (getProfitPercentInquiryMode())
				{
					barChartValue.put( "value", value.get( "profitPercent"));
					// For profit percent, the total is a plain sum of the twelve monthly
					// percentages.
					barChartTotal += ((Double) value.get( "profitPercent")).doubleValue();
				}//end if
			else if (getCostInquiryMode())
				{
					barChartValue.put( "value", value.get( "cost"));
					barChartTotal += ((Double) value.get( "cost")).doubleValue();
				}//end if
			barChartList.add( barChartValue);
		}//end for
	}
	public List getBarChartList()
	{
		return barChartList;	
	}
	public double getBarChartTotal()
	{
		return barChartTotal;
	}
		public void setPreviousMode()
	{
		// This restores the mode saved by the last setBarChartList call, or INITIAL_PAGE if none
		// ran.
		mode = previousMode;
	}
	public boolean getFromOPItemInquiry()
	{
		return fromOPItemInquiry;
	}
	public void setFromOPItemInquiry( boolean value)
	{
		fromOPItemInquiry = value;	
	}
}
