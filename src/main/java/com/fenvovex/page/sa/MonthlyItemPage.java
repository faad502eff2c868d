/*
 * Backs a monthly item history report: it holds the user's report choices, turns them into named
 * parameters for a Jasper template, and offers static helpers that turn group totals into
 * formatted ratios. setDelegator seeds the cut-off month and year from the company's business
 * calendar and sets the inherited report type, output type and fax flags. setReportOption keeps
 * detailOrSummaryFlag in step with the option, and setReportFile picks the template from the same
 * option. setCurrentList needs cutOffMonth and cutOffYear to hold numbers, from setDelegator or
 * the setters, and builds twelve month and year column headings from them. It pushes those
 * headings and the other options through addParameter, and setQuerySet and setOrderSet add two
 * more parameters from lists.
 */
package com.fenvovex.page.sa;

import com.fenvovex.page.SummaryPage;
import com.fenvovex.util.LocalizationUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;

public class MonthlyItemPage extends SummaryPage {

	/**
	 * The methods below compare reportOption with the literals "D", "S" and "C" directly rather
	 * than with these two fields.
	 */
	public String REPORT_OPTION_DETAIL = "D";
	public String REPORT_OPTION_SUMMARY = "S";

	/**
	 * Only setIncludeCost changes this, and it sets true only for the exact string "Y".
	 */
	public boolean includeCost = false;

	/**
	 * The default "D" matches the default true of detailOrSummaryFlag, so the two agree before
	 * setReportOption is ever called.
	 */
	public String reportOption = "D";
	public boolean detailOrSummaryFlag = true;

	public String sortOption = "";

	/**
	 * Kept as a plain number string such as "7", with no leading zero, because setCurrentList
	 * parses it and also passes it on unchanged as the cutOffMonth parameter.
	 */
	private String cutOffMonth;
	public String cutOffYear;

	/**
	 * Used only as a scratch buffer by setQuerySet, which empties it again after each use.
	 */
	public String query = "";
	public String orderSet = "";
	
	public List totalsList = null;

	public String valuation = "";

	// removes the leading "0" from months that contain one
	public String removeZeroPrefix(String monthStr) {

		// A non-numeric or null value throws NumberFormatException, so setCutOffMonth rejects bad
		// input before storing it; for example, "07" becomes 7 and then "7", while "12" comes back
		// unchanged.
		Integer monthInt = Integer.parseInt(monthStr);

		return monthInt.toString();

	}

	public List getTotalsList() {
		return totalsList;
	}

	/**
	 * @param list
	 */
	public void setTotalsList(List list) {
		totalsList = list;
	}

	public String getCutOffMonth() {
		System.out.println("getCutOffMonth() is called in MonthlyItemPage java file");
		return cutOffMonth;
	}

	/**
	 * @param cutOffMonth
	 */
	public void setCutOffMonth(String cutOffMonth) {
		// Stores the normalised form, so a caller passing "03" leaves "3" in the field.
		this.cutOffMonth = removeZeroPrefix(cutOffMonth);
		System.out.println("cutoffMonth has been set in MonthlyItemPage java file to: " + this.cutOffMonth);
	}

	public String getCutOffYear() {
		return cutOffYear;
	}

	/**
	 * @param cutOffYear
	 */
	public void setCutOffYear(String cutOffYear) {
		this.cutOffYear = cutOffYear;
	}

	public String getSortOption() {
		return sortOption;
	}

	/**
	 * @param sortOption
	 */
	public void setSortOption(String sortOption) {
		this.sortOption = sortOption;
	}

	public String getValuation() {
		return valuation;
	}

	/**
	 * @param valuationOption
	 */
	public void setValuation(String valuationOption) {
		valuation = valuationOption;
	}

	public String getReportOption() {
		return reportOption;
	}

	public void setReportOption(String reportOption) {
		this.reportOption = reportOption;
		// Recomputes the flag at once so the detailOrSummaryFlag parameter built in setCurrentList
		// matches the option just set.
		setDetailOrSummaryFlag();
	}

	public void setDetailOrSummaryFlag() {
		// For any option other than "D" or "S", such as "C", the flag keeps its previous value; a
		// null option throws NullPointerException.
		if (reportOption.equals("D")) {
			this.detailOrSummaryFlag = true;
		} else if (reportOption.equals("S")) {
			this.detailOrSummaryFlag = false;
		}
	}

	/**
	 * Maps the option to a compiled template: "D" gives detail, "S" summary and "C" column; any
	 * other value leaves the inherited report file name as it was.
	 */
	public void setReportFile() {
		if (reportOption.equals("D")) {
			setReportFileName("monthlyItemHistoryDetail.jasper");
		} else if (reportOption.equals("S")) {
			setReportFileName("monthlyItemHistorySummary.jasper");
		} else if (reportOption.equals("C"))
		{
			setReportFileName("monthlyItemHistoryColumn.jasper");
		}
	}

	public void setIncludeCost(String option) {
		// A null option throws NullPointerException, and lowercase "y" counts as false.
		if (option.equals("Y")) {
			includeCost = true;
		} else {
			includeCost = false;
		}
	}
	public boolean getIncludeCost() {
		return includeCost;
	}

	@Override
	public void setDelegator(GenericDelegator delegator)
	{
		super.setDelegator(delegator);
		// The parent delegator must be in place first, because getCompanyInfo is read right after
		// super.setDelegator.
		int year = getCompanyInfo().getBusinessCal().get(Calendar.YEAR);
		int month = getCompanyInfo().getBusinessCal().get(Calendar.MONTH);

		// The default cut-off is one year before the business calendar's current year; a calendar
		// year of N gives the string for N - 1.
		cutOffYear = new Long(year - 1).toString();
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; month index 2 gives "3".
		cutOffMonth = new Long(month + 1).toString();
		
		// These are inherited fields of the parent page, fixed here for this report.
		reportType = "monthlyItem";
		outputType = "B";

		faxOk = "Y";
	}

	@Override
	public void setCurrentList(List list) {
		super.setCurrentList(list);

		int currentMonth = 0;
		List monthlyHeadings = new ArrayList(12);
		// Both cut-off strings must parse as integers, or NumberFormatException is thrown before
		// any parameter is added.
		currentMonth = Integer.parseInt(cutOffMonth);
		int currentYear = Integer.parseInt(cutOffYear);
		
		// each column advances one month, wrapping into the next year after December
		if (currentMonth > 12) {
			currentMonth = 1;
			currentYear++;
		}
		
		// The first column is the cut-off month itself; with cutOffMonth "11" and year Y, the
		// columns run 11, 12, 1 … 10 and the years run Y, Y, Y+1 … Y+1.
		int column0 = currentMonth;
		int year0 = currentYear;
	
		// Each of the eleven steps below repeats the same increment and wrap, so column N lies N
		// months after column0.
		currentMonth++;
		if (currentMonth > 12) {
			currentMonth = 1;
			currentYear++;
		}
		int column1 = currentMonth;
		int year1 = currentYear;
		
		currentMonth++;
		if (currentMonth > 12) {
			currentMonth = 1;
			currentYear++;
		}
		
		int column2 = currentMonth;
		int year2 = currentYear;
		
		currentMonth++;
		if (currentMonth > 12) {
			currentMonth = 1;
			currentYear++;
		}
		
		int column3 = currentMonth;
		int year3 = currentYear;
		
		currentMonth++;
		if (currentMonth > 12) {
			currentMonth = 1;
			currentYear++;
		}
		
		int column4 = currentMonth;
		int year4 = currentYear;

		currentMonth++;
		if (currentMonth > 12) {
			currentMonth = 1;
			currentYear++;
		}
		
		int column5 = currentMonth;
		int year5 = currentYear;

		currentMonth++;
		if (currentMonth > 12) {
			currentMonth = 1;
			currentYear++;
		}
		
		int column6 = currentMonth;
		int year6 = currentYear;

		currentMonth++;
		if (currentMonth > 12) {
			currentMonth = 1;
			currentYear++;
		}
				int column7 = currentMonth;
				int year7 = currentYear;
				
				
		currentMonth++;
		if (currentMonth > 12) {
			currentMonth = 1;
			currentYear++;
		}
		
		int column8 = currentMonth;
		int year8 = currentYear;
		
		currentMonth++;
		if (currentMonth > 12) {
			currentMonth = 1;
			currentYear++;
		}
		int column9 = currentMonth;
		int year9 = currentYear; 
		
		currentMonth++;
		if (currentMonth > 12) {
			currentMonth = 1;
			currentYear++;
		}
		int column10 = currentMonth;
		int year10 = currentYear; 
		
		currentMonth++;
		if (currentMonth > 12) {
			currentMonth = 1;
			currentYear++;
		}
		int column11 = currentMonth;
		int year11 = currentYear;

		// SimpleDateFormat is built locally for each call, and its "hh" pattern gives a 12-hour
		// clock.
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
		this.addParameter("companyInfo", getCompanyInfo());
		this.addParameter("dateAndTime", dateformat.format(new Date()));
		this.addParameter("includeCost", new Boolean(includeCost));

		this.addParameter("detailOrSummaryFlag", new Boolean(detailOrSummaryFlag));
		
		// After the eleventh step, currentYear is the year of the last column, year11, not the
		// cut-off year.
		String finalYear = new Integer(currentYear).toString(); //convert current year to string
		// Needs a year of at least four digits, or substring throws
		// StringIndexOutOfBoundsException; for example, "2031" becomes "31".
		finalYear = finalYear.substring(2,4);	//keep the last 2 digits of the year

		// The report's cutOffYear parameter is therefore the two-digit year of the last column; in
		// the example above it is the digits of Y+1, not Y.
		this.addParameter("cutOffYear", finalYear);
		this.addParameter("cutOffMonth", cutOffMonth);
		this.addParameter("sortOption", sortOption);
		this.addParameter("valuation", valuation);
		// Month numbers go out as strings without leading zeros, from "1" to "12".
		this.addParameter("column0", new Integer(column0).toString());
		this.addParameter("column1", new Integer(column1).toString());
		this.addParameter("column2", new Integer(column2).toString());
		this.addParameter("column3", new Integer(column3).toString());
		this.addParameter("column4", new Integer(column4).toString());
		this.addParameter("column5", new Integer(column5).toString());
		this.addParameter("column6", new Integer(column6).toString());
		this.addParameter("column7", new Integer(column7).toString());
		this.addParameter("column8", new Integer(column8).toString());
		this.addParameter("column9", new Integer(column9).toString());
		this.addParameter("column10", new Integer(column10).toString());
		this.addParameter("column11", new Integer(column11).toString());

		// Each column's year is cut to its last two digits, with the same four-digit requirement
		// as finalYear.
		this.addParameter("year0", new Integer(year0).toString().substring(2,4));
		this.addParameter("year1", new Integer(year1).toString().substring(2,4));
		this.addParameter("year2", new Integer(year2).toString().substring(2,4));
		this.addParameter("year3", new Integer(year3).toString().substring(2,4));
		this.addParameter("year4", new Integer(year4).toString().substring(2,4));
		this.addParameter("year5", new Integer(year5).toString().substring(2,4));
		this.addParameter("year6", new Integer(year6).toString().substring(2,4));
		this.addParameter("year7", new Integer(year7).toString().substring(2,4));
		this.addParameter("year8", new Integer(year8).toString().substring(2,4));
		this.addParameter("year9", new Integer(year9).toString().substring(2,4));
		this.addParameter("year10", new Integer(year10).toString().substring(2,4));
		this.addParameter("year11", new Integer(year11).toString().substring(2,4));
		
	}
		
		/**
		 * Divides sales by quantity to get an average price, then formats it with the company's
		 * percent format from LocalizationUtils; a zero quantity gives 0, and any null argument
		 * throws NullPointerException on unboxing.
		 */
		public static String getTotalGroupPrice(Double rTotalQuantitySold, Double rTotalSalesAmount, GenericDelegator delegator   )
	    {
			double  discountPer   = 0;
			double quantity= 0;
			// The check guards the division; for example, 150.0 over 30.0 gives 5.0 before
			// formatting.
			if (rTotalQuantitySold.doubleValue()==0) {
	        discountPer = 0;
	        } else {
	        discountPer = rTotalSalesAmount/rTotalQuantitySold;
	        }
			
			NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
			return fmt.format(discountPer);
		}

		//MTD Total Price
		
		public static String getTotalMtdPrice(Long rTotalsMtdUnits, Double rTotalMtdSales, GenericDelegator delegator)
		{
			double  discountPer   = 0;
			double quantity = 0;
            // The Long unit count becomes a double through its decimal string, which gives the
            // same value as longValue converted directly.
            String q = Long.toString(rTotalsMtdUnits.longValue());
            
            quantity= Double.parseDouble(q) ;

			// Zero units give 0 instead of dividing by zero; 90.0 sales over 3 units give 30.0.
			if (quantity == 0) {
	        discountPer = 0;
	        } else {
	        discountPer = rTotalMtdSales/quantity;
	        }
	        
	        NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
			return fmt.format(discountPer);
	  	}
		
		//Total Prior Price
		
		public static String getTotalPriorPrice(Long rTotalsPriorYearUnits, Double rTotalPriorYearSales, GenericDelegator delegator  )
	    {
			double  discountPer   = 0;
			double quantity= 0;
	          
            // Converted the same way as in getTotalMtdPrice, so the zero check below compares a
            // double.
            String q = Long.toString(rTotalsPriorYearUnits.longValue());
            
            quantity= Double.parseDouble(q) ;
			if (quantity == 0) {
	        discountPer = 0;
	        } else {
	        discountPer = rTotalPriorYearSales/quantity;
	        }
	        
	  		NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
			return fmt.format(discountPer);
	
				
		}

		//Total Projected Price
		
		public static String getTotalProjectedPrice(Double rTotalProjectedQuantity, Double rTotalProjectedSales, GenericDelegator delegator  )
	    {
			// Same average-price calculation for projected figures, with zero quantity giving 0.
			double  discountPer   = 0;
			double quantity = 0;
            if (rTotalProjectedQuantity.doubleValue() ==0 ) {
            	discountPer  = 0;
            } else {
            	discountPer = rTotalProjectedSales/rTotalProjectedQuantity;
            }
            
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
  			
			return fmt.format(discountPer);
		}
		
		/**
		 * Profit over sales, scaled by 100: profit 25.0 on sales 200.0 gives 12.5, and zero sales
		 * give 0.
		 */
		public static String getTotalDetailProfitPercent(Double rTotalGroupProfit, Double rTotalSalesAmount, GenericDelegator delegator  )
	    {
			double  discountPer   = 0;
			
            if (rTotalSalesAmount.doubleValue() ==0 ) {
            	discountPer  = 0;
            } else {
            	discountPer = ((rTotalGroupProfit/rTotalSalesAmount)*100.0);
            }
			
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
			return fmt.format(discountPer);
    }

		/**
		 * Month-to-date profit rate, worked out like getTotalDetailProfitPercent: profit over
		 * sales times 100, or 0 when sales are zero.
		 */
		public static String getTotalMtdProfitRate(Double rTotalMtdProfit, Double rTotalMtdSales, GenericDelegator delegator  )
	    {
			double  discountPer   = 0;
          if (rTotalMtdSales.doubleValue() ==0 ) {
        	  discountPer  = 0;
          } else {
        	  discountPer = (rTotalMtdProfit/rTotalMtdSales)*100.0;
          }
    		
			NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
  			
			return fmt.format(discountPer);
    
		}
		
		/**
		 * Prior-year profit rate, worked out like getTotalDetailProfitPercent, with zero sales
		 * giving 0.
		 */
		public static String getTotalPriorProfitRate(Double rTotalPriorProfit, Double rTotalPriorYearSales, GenericDelegator delegator  )
	    {
			double  discountPer   = 0;
			
          if (rTotalPriorYearSales.doubleValue() ==0 ) {
        	  discountPer  = 0;
          } else {
        	  discountPer = (rTotalPriorProfit/rTotalPriorYearSales)*100.0;
          }
    		
        	NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
  			
			return fmt.format(discountPer);
	
				
		}
		
		/**
		 * Projected profit rate, worked out like getTotalDetailProfitPercent, with zero sales
		 * giving 0.
		 */
		public static String getTotalProjectedProfitRate(Double rTotalProjectedProfit, Double rTotalProjectedSales, GenericDelegator delegator  )
	    {
			double  discountPer   = 0;
			
          if (rTotalProjectedSales.doubleValue() ==0 ) {
        	  discountPer  = 0;
          } else {
        	  discountPer = (rTotalProjectedProfit/rTotalProjectedSales)*100.0;
          }
    		
        	NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
  			
			return fmt.format(discountPer);
	
				
		}
		
		/**
		 * Group-level counterpart of getTotalGroupPrice, with the same zero check and percent
		 * formatting.
		 */
		public static String getWHGroupTotalPrice(Double rTotalGroupQuantitySold, Double rGroupTotalSalesAmount, GenericDelegator delegator   )
	    {
			double  discountPer   = 0;
			double quantity= 0;
	          
            if (rTotalGroupQuantitySold.doubleValue() ==0 ) {
            	discountPer  = 0;
            } else {
            	discountPer = rGroupTotalSalesAmount/rTotalGroupQuantitySold;
            }
            
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
			return fmt.format(discountPer);
	
				
		}
		
		public static String getGroupWHTotalMtdPrice(Long rTotalGroupMtdUnits, Double rGroupTotalMtdSales, GenericDelegator delegator  )
	    {
			double  discountPer   = 0;
			double quantity = 0;
            
            // Group month-to-date units are turned into a double through a string, as in
            // getTotalMtdPrice.
            String q = Long.toString(rTotalGroupMtdUnits.longValue());
            
            quantity= Double.parseDouble(q) ;

			if (quantity == 0) {
	        discountPer = 0;
	        } else {
	        discountPer = rGroupTotalMtdSales/quantity;
	        }       	        	
			NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
			return fmt.format(discountPer);
	
				
		}
		
		/**
		 * Group prior-year average price: sales over units, or 0 when units are zero.
		 */
		public static String getGroupWHTotalPriorPrice(Long rGroupTotalPriorYearUnits, Double rGroupTotalPriorYearSales, GenericDelegator delegator  )
	    {
			double  discountPer   = 0;
			double quantity= 0;
	          
            String q = Long.toString(rGroupTotalPriorYearUnits.longValue());

            quantity= Double.parseDouble(q) ;

			if (quantity == 0) {
	        discountPer = 0;
	        } else {
	        discountPer = rGroupTotalPriorYearSales/quantity;
	        }
	  		
	  		NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
	 		return fmt.format(discountPer);
	
				
		}
		
		public static String getGroupWHTotalProjectedPrice(Double rGroupTotalProjectedQuantity, Double rGroupTotalProjectedSales, GenericDelegator delegator  )
	    {
			double  discountPer   = 0;
			double quantity = 0;
            // Comparing the Double with 0 unboxes it, so a null quantity throws
            // NullPointerException here, as in the other helpers.
            if (rGroupTotalProjectedQuantity ==0 ) {
            	discountPer  = 0;
            } else {
            	discountPer = rGroupTotalProjectedSales/rGroupTotalProjectedQuantity;
            }
            
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
  			
			return fmt.format(discountPer);
		}
		
		/**
		 * Group profit over group sales times 100, or 0 when sales are zero.
		 */
		public static String getGroupWHTotalDetailProfitPercent(Double rGroupTotalGroupProfit,Double rGroupTotalSalesAmount, GenericDelegator delegator  )
	    {
			double  discountPer   = 0;
			
            if (rGroupTotalSalesAmount.doubleValue() ==0 ) {
            	discountPer  = 0;
            } else {
            	discountPer = (rGroupTotalGroupProfit/rGroupTotalSalesAmount)*100.0;
            }
            
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
  			
			return fmt.format(discountPer);
		}
		
		/**
		 * Group month-to-date profit rate, with the same zero-sales rule.
		 */
		public static String getGroupWHTotalMtdProfitRate(Double rGroupTotalMtdProfit, Double rGroupTotalMtdSales, GenericDelegator delegator  )
	    {
			double  discountPer   = 0;
			
            if (rGroupTotalMtdSales.doubleValue() ==0 ) {
            	discountPer  = 0;
            } else {
            	discountPer = (rGroupTotalMtdProfit/rGroupTotalMtdSales)*100.0;
            }
            
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
  			
			return fmt.format(discountPer);
		}
		
		/**
		 * Group prior-year profit rate, with the same zero-sales rule.
		 */
		public static String getGroupWHTotalPriorProfitRate(Double rGroupTotalPriorProfit, Double rGroupTotalPriorYearSales, GenericDelegator delegator  )
	    {
			double  discountPer   = 0;
	          
            if (rGroupTotalPriorYearSales.doubleValue() ==0 ) {
            	discountPer  = 0;
            } else {
            	discountPer = (rGroupTotalPriorProfit/rGroupTotalPriorYearSales)*100.0;
            }
            
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
  			
			return fmt.format(discountPer);
	
				
		}
		
		/**
		 * Group projected profit rate, with the same zero-sales rule.
		 */
		public static String getGroupWHTotalProjectedProfitRate(Double rGroupTotalProjectedProfit, Double rGroupTotalProjectedSales, GenericDelegator delegator  )
	    {
			double  discountPer   = 0;
			
            if (rGroupTotalProjectedSales.doubleValue() ==0 ) {
            	discountPer  = 0;
            } else {
            	discountPer = (rGroupTotalProjectedProfit/rGroupTotalProjectedSales)*100.0;
            }
            
            NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
  			
			return fmt.format(discountPer);
	
				
		}
		
		/**
		 * Does no division: it formats the quantity itself with the percent format, so 12.0 is
		 * formatted as 12.0 would be by that format.
		 */
		public static String getTotalProjectedQty(Double rGroupTotalProjectedQuantity, GenericDelegator delegator)	
		{
            double discountPer = 0;
           
		    discountPer += rGroupTotalProjectedQuantity;   
		    NumberFormat fmt = LocalizationUtils.getLocalizationUtils(delegator).getPercentFormat();
	  		return fmt.format(discountPer);
		}

		/**
		 * @param list
		 */
		public void setQuerySet(List list)
		{
			// Each element is joined by its string form plus ", ", so the list [a, b] gives "a, b,
			// " with a trailing separator, and an empty list gives "".
			for (int count = 0; count < list.size(); count++)
			{
				query += list.get(count) + ", ";
			}
			this.addParameter("querySet", query);
			// Clearing the buffer after adding the parameter makes each call start fresh instead
			// of appending to the text of the previous call.
			query = "";
		}
		
		/**
		 * @param list
		 */
		public void setOrderSet(List list)
		{
			// Built like querySet: each element is followed by ", ", so the result keeps a
			// trailing separator.
			for (int count = 0; count < list.size(); count++)
			{
				orderSet += list.get(count) + ", ";
			}
			this.addParameter("orderSet", orderSet);
			// The reset keeps repeated calls from stacking earlier order entries onto the
			// parameter.
			orderSet = "";
		}
}
