/*
 * Builds a cash-flow forecast page for open payables items, spreading each item's amount over four
 * payment-date columns for report and CSV output. setDelegator takes the report date from the
 * company business date and computes four payment dates spaced paymentInterval days apart. It
 * stores them in the page's keyed state with put, and recreateList, setCurrentList and
 * setAllCsvFields read them back with get. setSortOption fills the order-by list that recreateList
 * uses to sort its rows before handing them to setCurrentList, which publishes the dates and
 * options as report parameters. summarizeList can then collapse the current list into per-group
 * totals, and setReportFile picks the report template from the report option and the summarize
 * mode.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.rules.ApOpenItemValue;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public class CashFlowAnalysisPage extends GroupSummaryPage 
{
	//Class Constants for modes
	public static final int INITIAL_PAGE = 1;
	public static final int RESULTS_MODE = 2;
	public static final int SUMMARIZE_MODE = 3;
    
    
    // used for displaying summary or detailed reporting type
    public static final int DETAIL_TYPE = 0;
    public static final int SUMMARY_TYPE = 1;
    
    /**
     * Base date for the payment columns; setDelegator sets it to the company business date before
     * computing the payment dates.
     */
    private Date reportDate = null;
    /**
     * Days between consecutive payment dates; with 7 the dates fall 0, 7, 14 and 21 days after the
     * report date. A new value only moves the dates once setPaymentDates runs again.
     */
    private int paymentInterval = 7;
    /**
     * Field names, primary first, that recreateList turns into sort fields; rebuilt on each
     * setSortOption call and empty until the first one.
     */
    private LinkedList orderByList = new LinkedList();
	public int sortOption = 1;
	private String tableSortOption = "VendorCode";
	/**
	 * Per-column running totals, reset to zero and summed by each recreateList call.
	 */
	private Double column1Total;
	private Double column2Total;
	private Double column3Total;
	private Double column4Total;
	/**
	 * Sum of the non-zero discounts recorded as lost by recreateList.
	 */
	private Double totalDiscountLost;
    
    /**
     * Scratch buffer for setQuerySet, emptied after each call so repeated calls do not pile up
     * text.
     */
    public String query = "";
	public String orderSet = "";
	/**
	 * "D" (any case) selects the summary template in setReportFile; any other value selects the
	 * detail template.
	 */
	private String reportOption="S";
	/**
	 * Map key that summarizeList sorts and groups the current list by; it must be set before
	 * summarizeList runs.
	 */
	private String summaryField;
	private List historyList = new LinkedList();
    
    public String getTableSortOption(){
        return tableSortOption;
    }
    
    // Returns the current sort option
	public int getSortOption ()
	{
		return sortOption;
	}

    
    // Return the date from which all calculations are to be performed
    public Date getReportDate()
    {
    	return reportDate;
    }
    
    // Sets the date from which all calculations are to be performed
    public void setReportDate (Date reportDate)
    {
    	this.reportDate = reportDate;
    }
    
	public int getPaymentInterval() 
	{
		return paymentInterval;
	}
    
	public void setPaymentInterval(int i) 
	{
		paymentInterval = i;
	}
    
    // Sets the current sort option
    public void setSortOption (String sortOption)
    {
    	// A null, empty or non-numeric value keeps the previous sortOption, but the order-by list
    	// below is still rebuilt from it.
    	if( sortOption != null && !sortOption.equals("") ) 
        {
    		try 
            {
    			this.sortOption = Integer.parseInt(sortOption);
    		} 
            catch (NumberFormatException e) 
            {
    			System.err.println (">> Number Format Exception");
    		}
    	}

    	// Clear and set the Order By list
    	orderByList.clear();

    	// Set the primary sort based on the sort option selected
    	switch (this.sortOption) 
        {
    	
    	// Only 1 and 2 add a primary field; any other number leaves voucherCode as the only key.
    	// For example "2" yields [vendorName, voucherCode].
    	case 1:
    		// sort by Vendor Code
    		orderByList.add ("vendorCode");
    		tableSortOption = "vendorCode"; //setting sort option for labels
    		break;
    		
    	case 2:
    		// sort by Vendor Name
    		orderByList.add ("vendorName");
    		tableSortOption = "vendorName"; //setting sort option for labels
    		break;
    	}

    	// Set the Voucher Code as the secondary sort
    	orderByList.add ("voucherCode");
    }
    
    // Returns the current Order By List
    public LinkedList getOrderByList()
    {
    	return orderByList;
    }
    
    public void setReportOption(String v){
    	this.reportOption = v;
	}
	
	public String getReportOption(){
		return reportOption;
	}
    
        /**
         * Overrides superclass to add page-specific parameters
         */
        public void setCurrentList(List list) 
        {
                // The superclass stores the list first, then the page-specific parameters are
                // added on each call.
                super.setCurrentList(list);
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
                addParameter("companyInfo", getCompanyInfo());
                // Combines the company business date with the current clock time, not the business
                // time.
                addParameter("dateAndTime", getLocalizationUtils().getDateFormat8Chars().format (getCompanyInfo().getBusinessDate()) 
				+ " " + getLocalizationUtils().getTimeFormat().format (new Date()));
				
				addParameter("reportOption", this.reportOption);
       

                // Dates come from the keyed state filled by setPaymentDates; before that runs
                // these parameters are null.
                addParameter("reportDate", get("reportDate"));
                addParameter("firstPaymentDate", get("firstPaymentDate"));
                addParameter("secondPaymentDate", get("secondPaymentDate"));
                addParameter("thirdPaymentDate", get("thirdPaymentDate"));
                addParameter("fourthPaymentDate", get("fourthPaymentDate"));
                addParameter("invoiceDueDateCutoff", get("invoiceDueDateCutoff"));
                addParameter("paymentInterval", new Integer(this.paymentInterval));
                addParameter("discountAdvantage", get("discountAdvantage"));
        }
        
        public void setReportFile() {
                setReportFileName("cashFlowAnalysis.jasper");
				System.out.println("mode>>>>>>>>>>>>>>>>>>"+getSummarizeMode());
				
				// The summarize check below runs afterwards, so summarize mode overrides whichever
				// template is chosen here.
				if(getReportOption().equalsIgnoreCase("D")){
					setReportFileName("cashFlowAnalysisSummary.jasper");
				}else{
					setReportFileName("cashFlowAnalysis.jasper");
				}
				// In summarize mode the template also gets the list stored under the "summaryList"
				// key, the group field and the totals.
				if (getSummarizeMode()){
					addParameter("summaryList", (List)get("summaryList"));
					addParameter("groupField", groupField);
					addParameter("totals", getTotals());
					setReportFileName("cashFlowAnalysisSummarize.jasper");
				}
        }
        
           
        public void setDelegator(GenericDelegator delegator) 
        {
                super.setDelegator(delegator);
                // The report date and payment dates are derived here, so they are set as soon as
                // the delegator is supplied.
                setReportDate(getCompanyInfo().getBusinessDate());
                // Uses the interval in force at this moment, which is 7 unless setPaymentDates is
                // called again later.
                setPaymentDates(this.reportDate, this.paymentInterval);
                reportType = "cashFlowAnalysis";
                outputType = "B";
                faxOk = "Y";
        }

		public void setPaymentDates(Date reportDate, int paymentInterval){

			// calculate payment dates
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(reportDate);
			// Dates are computed by adding whole days in milliseconds to this instant, so each
			// keeps the report date's time of day.
			long rd = calendar.getTimeInMillis();
		
			// One day in milliseconds; the 24L literal keeps the product in long arithmetic.
			long ms = 24L * 60 * 60 * 1000;
		
			int i = 0;
			// With interval 7 and i stepping 0, 7, 14, 21, the four dates are day 0, 7, 14 and 21
			// from the report date.
			put ("firstPaymentDate", new Date(rd + i * ms));
			i = i + paymentInterval;
		
			put ("secondPaymentDate", new Date(rd + i * ms));
			i = i + paymentInterval;
		
			put ("thirdPaymentDate", new Date(rd + i * ms));
			i = i + paymentInterval;
		
			put ("fourthPaymentDate", new Date(rd + i * ms));
		
			// The cutoff is the same date as the fourth payment date.
			put ("invoiceDueDateCutoff", get("fourthPaymentDate"));
		}
		
		public void recreateList (List list)
	{
		List currentList = new LinkedList (list);
		List newList = new LinkedList();

		// get processing options
		boolean discountAdvantage = ((String)get("discountAdvantage")).equals("Y");
		boolean ageCredits = ((String)get("ageCredits")).equals("Y");
		Date firstPaymentDate = (Date) get ("firstPaymentDate");
		Date secondPaymentDate = (Date) get ("secondPaymentDate");
		Date thirdPaymentDate = (Date) get ("thirdPaymentDate");
		Date fourthPaymentDate = (Date) get ("fourthPaymentDate");
		Date invoiceDueDateCutoff = (Date) get ("invoiceDueDateCutoff");
		// Totals are reset so that calling recreateList again does not add onto the previous run.
		column1Total = 0.00;
		column2Total = 0.00;
		column3Total = 0.00;
		column4Total = 0.00;
		totalDiscountLost = 0.00;

		// loop through list and populate maps
		for (int i=0; i < currentList.size(); i++){
			boolean bucketFound = false;

			Map value = new HashMap();
			ApOpenItemValue openItemValue = (ApOpenItemValue)currentList.get(i);

			// The discount balance counts as lost unless a discount-date bucket below claims it by
			// setting it to null.
			Double discountLost = openItemValue.getDouble("discountBalance");

			Double invoiceAmount = openItemValue.getDouble("invoiceAmount");

			Double invoiceBalance = openItemValue.getDouble("invoiceBalance");

			// Starts at the full open balance; only the discount path may reduce it.
			Double paymentAmount = invoiceBalance;
			Date discountDate = openItemValue.getDate ("discountDate");
			Date dueDate = openItemValue.getDate ("dueDate");
			
			// look at discount date if necessary
			System.out.println ("Discount Date" + discountDate);
			if (discountAdvantage && (discountDate != null))
			{

				// Only positive invoices are reduced by the discount; credits keep their full
				// balance.
				if (invoiceAmount > 0.00)
				{
					paymentAmount = paymentAmount - discountLost;
				}

				// Windows are half-open, so a discount date equal to the second payment date falls
				// in column 2. An unaged credit goes to column 1 whatever its date. Example with
				// interval 7: balance 100, discount 2, discount date on day 9 puts 98 in column 2
				// and no discount is lost.
				if (((!discountDate.before (firstPaymentDate)) && discountDate.before(secondPaymentDate)) || ((!ageCredits) && invoiceBalance < 0.00)){
					openItemValue.setColumn1Amount (paymentAmount);
					column1Total += paymentAmount;
					discountLost = null;
					bucketFound = true;
				}
				else if ((!discountDate.before (secondPaymentDate)) && discountDate.before (thirdPaymentDate))
				{
					openItemValue.setColumn2Amount (paymentAmount);
					column2Total += paymentAmount;
					discountLost = null;
					bucketFound = true;
				}
				else if ((!discountDate.before (thirdPaymentDate)) && discountDate.before (fourthPaymentDate))
				{
					openItemValue.setColumn3Amount (paymentAmount);
					column3Total += paymentAmount;
					discountLost = null;
					bucketFound = true;
				}
				else if ((!discountDate.before (fourthPaymentDate)) && discountDate.before (invoiceDueDateCutoff))
				{
					openItemValue.setColumn4Amount (paymentAmount);
					column4Total += paymentAmount;
					discountLost = null;
					bucketFound = true;
				}
			}

			// Runs when discounts are not taken or the discount date fit no window, for example a
			// discount date on day 30.
			if (!discountAdvantage || !bucketFound)
			{

				// Resets the amount so a discount subtracted above is not carried into the
				// due-date bucket.
				paymentAmount = invoiceBalance;

				// If this is due before the next pay cycle, or it is a credit
				// and credits are not aged, put it here
				if (dueDate.before (secondPaymentDate) || (!ageCredits && paymentAmount < 0.00))
				{
					column1Total += paymentAmount;
					openItemValue.setColumn1Amount (paymentAmount);
					bucketFound = true;
				}
				else if ((!dueDate.before (secondPaymentDate)) && dueDate.before (thirdPaymentDate))
				{
					column2Total += paymentAmount;
					openItemValue.setColumn2Amount (paymentAmount);
				}
				else if ((!dueDate.before (thirdPaymentDate)) && dueDate.before (fourthPaymentDate))
				{
					column3Total += paymentAmount;
					openItemValue.setColumn3Amount (paymentAmount);
				}
				else if ((!dueDate.before (fourthPaymentDate)) && dueDate.before (invoiceDueDateCutoff))
				{
					column4Total += paymentAmount;
					openItemValue.setColumn4Amount (paymentAmount);
				}
		
				// Lost discounts are recorded only on this path, and a zero balance is not
				// recorded. In the day-30 example the full 100 is bucketed by due date and 2 is
				// recorded as lost.
				if (discountLost != null)
				{
					if (discountLost.doubleValue() != 0.00)
					{
						openItemValue.setDiscountLost(discountLost);
						totalDiscountLost += discountLost;
					}
				}
			}
			
			// Each row becomes a plain map holding the item's fields plus the computed column
			// amounts. A column the item was not placed in holds whatever the item's getter
			// returns.
			value.putAll(openItemValue);
			value.put("column1Amount", openItemValue.getColumn1Amount());
			value.put("column2Amount", openItemValue.getColumn2Amount());
			value.put("column3Amount", openItemValue.getColumn3Amount());
			value.put("column4Amount", openItemValue.getColumn4Amount());
			value.put("discountLost", openItemValue.getDiscountLost());
			// A failed vendor name lookup is printed and the row is still added without that key.
			try {
				value.put("vendorName", openItemValue.getVendorName());
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			newList.add (value);
		}
		
		
		//-------------------------------------------------------------------------------------
			// Set up the sort structures to work with the new list
		
		MapComparator comparator = new MapComparator();
		List fieldList = new LinkedList();
		// Holds the order-by list size, assigned inside the condition below.
		int rcs = 0;
		
		// Add the fields to the list that will be used to order the list
		if (getOrderByList() != null && (rcs = getOrderByList().size()) > 0)
		{
			for (int i = 0; i < rcs; i++)
			{
				// Each order-by name becomes a SortField with the short value 1, in list order, so
				// the first name is the primary key.
				fieldList.add (new SortField ((getOrderByList().get(i).toString()), (short) 1));
			}
		}
		else
		{
			// Used when setSortOption was never called and the order-by list is still empty.
			fieldList.add (new SortField ("voucherCode", (short) 0));
		}
		
		// set the list of sort fields and sort the current record set
		comparator.setFieldList (fieldList);
		// The sorted rows are passed to setCurrentList, which also republishes the report
		// parameters.
		Collections.sort (newList, comparator);
		
		//-------------------------------------------------------------------------------------------
		// set the list back to the one being used by control bean
		

			setCurrentList (newList);
	}

	public String getSummaryField (){
		return summaryField;
	}

	public void setSummaryField (String summaryField) {
		this.summaryField = summaryField;
	}
	
	public void summarizeList() {      

	    Map summaryMap = new HashMap();
	    List summaryList = new LinkedList();
	    
		String summaryField = getSummaryField();
	    List list = getCurrentList();

		MapComparator comparator = new MapComparator();
		List fieldList = new LinkedList();
		fieldList.add (new SortField (summaryField, (short) 1));
		comparator.setFieldList (fieldList);
		// Sorts the current list itself, so that equal summary values sit next to each other; the
		// grouping below depends on this order.
		Collections.sort (list, comparator);
		
		String prevSummaryField = null;
		
		for (int i=0; i < list.size(); i++)
	    {
		    // Each element of the current list must be an ApOpenItemValue for this cast to
		    // succeed.
		    ApOpenItemValue val = (ApOpenItemValue)list.get(i);
		    String currentSummaryField = val.getString(summaryField);
		    
		    // Items whose summary value is null are skipped and belong to no group.
		    if (currentSummaryField != null) {
					
					// The first group opens with zero totals and count 0; the same-group branch
					// just below then adds this first item.
					if (prevSummaryField == null)
					{
							prevSummaryField = currentSummaryField;
							summaryMap.put ("summaryField", currentSummaryField);
							summaryMap.put ("invoiceBalanceTotal", new Double(0.00));
						summaryMap.put ("column1Total", new Double(0.00));
						summaryMap.put ("column2Total", new Double(0.00));
						summaryMap.put ("column3Total", new Double(0.00));
						summaryMap.put ("column4Total", new Double(0.00));
						summaryMap.put ("discountLostTotal", new Double(0.00));
						summaryMap.put ("count", new Long(0));
					}
				

				// Adds each non-null amount to the group's totals; null amounts are skipped. For
				// values A, A, B the A group ends with count 2 before B opens.
				if (prevSummaryField.equals (currentSummaryField)) 
				{ 
				    	Double invoiceBalanceTotal = (Double)summaryMap.get ("invoiceBalanceTotal");
					Double column1Total = (Double)summaryMap.get ("column1Total");
					Double column2Total = (Double)summaryMap.get ("column2Total");
					Double column3Total = (Double)summaryMap.get ("column3Total");
					Double column4Total = (Double)summaryMap.get ("column4Total");
					Double discountLostTotal = (Double)summaryMap.get ("discountLostTotal");	
				    	Long count = (Long)summaryMap.get ("count");

					if (val.getDouble("invoiceBalance") != null)
					invoiceBalanceTotal = invoiceBalanceTotal + val.getDouble("invoiceBalance");

					if (val.getColumn1Amount() != null) {
					    column1Total = column1Total + val.getColumn1Amount();
					}

					if (val.getColumn2Amount() != null)
					column2Total = column2Total + val.getColumn2Amount();

					if (val.getColumn3Amount() != null)
					column3Total = column3Total + val.getColumn3Amount();

					if (val.getColumn4Amount() != null)
					column4Total = column4Total + val.getColumn4Amount();

					if (val.getDiscountLost() != null)
					discountLostTotal = discountLostTotal + val.getDiscountLost();

					count = count + 1;

					summaryMap.put ("invoiceBalanceTotal", invoiceBalanceTotal);
					summaryMap.put ("column1Total", column1Total);
					summaryMap.put ("column2Total", column2Total);
					summaryMap.put ("column3Total", column3Total);
					summaryMap.put ("column4Total", column4Total);
					summaryMap.put ("discountLostTotal", discountLostTotal);
	
					summaryMap.put ("count", count);
				}
				else
				{
					// start a new group with the current item as its first entry
					summaryList.add (summaryMap);

					// The new group's map starts from this item's own amounts, with zero in place
					// of nulls and a count of 1.
					prevSummaryField = currentSummaryField;
						
					summaryMap = new HashMap();
					summaryMap.put ("summaryField", currentSummaryField);

						if (val.getDouble("invoiceBalance") != null)
							summaryMap.put ("invoiceBalanceTotal", val.getDouble("invoiceBalance"));
						else
							summaryMap.put ("invoiceBalanceTotal", new Double(0.00));

						if (val.getColumn1Amount() != null)
							summaryMap.put ("column1Total", val.getColumn1Amount());
						else
							summaryMap.put ("column1Total", new Double(0.00));

						if (val.getColumn2Amount() != null)
							summaryMap.put ("column2Total", val.getColumn2Amount());
						else
							summaryMap.put ("column2Total", new Double(0.00));

						if (val.getColumn3Amount() != null)
							summaryMap.put ("column3Total", val.getColumn3Amount());
						else
							summaryMap.put ("column3Total", new Double(0.00));

						if (val.getColumn4Amount() != null)
							summaryMap.put ("column4Total", val.getColumn4Amount());
						else
							summaryMap.put ("column4Total", new Double(0.00));

						if (val.getDiscountLost() != null)
							summaryMap.put ("discountLostTotal", val.getDiscountLost());
						else
							summaryMap.put ("discountLostTotal", new Double(0.00));
					summaryMap.put ("count", new Long(1));
				}
			}
		}

		// The last open group is added after the loop. If no item had a non-null summary value,
		// this adds a single empty map.
		summaryList.add(summaryMap);
	    // The grouped maps replace the current list, so the detailed rows are no longer the
	    // current list afterwards.
	    setCurrentList(summaryList);
	        
	  }

    public Double getTotalDiscountLost() {
        return totalDiscountLost;
    }

    public void setTotalDiscountLost(Double double1) {
        totalDiscountLost = double1;
    }

    public Double getColumn1Total() {
        return column1Total;
    }

    public Double getColumn2Total() {
        return column2Total;
    }

    public Double getColumn3Total() {
        return column3Total;
    }

    public Double getColumn4Total() {
        return column4Total;
    }

    public void setColumn1Total(Double double1) {
        column1Total = double1;
    }

    public void setColumn2Total(Double double1) {
        column2Total = double1;
    }

    public void setColumn3Total(Double double1) {
        column3Total = double1;
    }

    public void setColumn4Total(Double double1) {
        column4Total = double1;
    }

/**
 * Joins each element followed by ", "; for [a, b] the parameter is "a, b, ".
 */
public void setQuerySet(List list) {
	int count = 0;
	while (count < list.size()){
		query = query +list.get(count)+", ";
		count = ++count;
	}
	addParameter("querySet", query);
	// Reset so the next call starts from an empty string.
	query = "";
	
}

/**
 * Builds the "orderSet" parameter the same way, including the trailing ", ", then clears the
 * field.
 */
public void setOrderSet(List list) {
	int count = 0;
	while (count < list.size()){
		orderSet = orderSet +list.get(count)+", ";
		count = ++count;
	}
	addParameter("orderSet", orderSet);
	orderSet = "";

}

public void setAllCsvFields() {
		Date firstPaymentDate = (Date) get ("firstPaymentDate");
			Date secondPaymentDate = (Date) get ("secondPaymentDate");
			Date thirdPaymentDate = (Date) get ("thirdPaymentDate");
			Date fourthPaymentDate = (Date) get ("fourthPaymentDate");
			Date invoiceDueDateCutoff = (Date) get ("invoiceDueDateCutoff");
			String column1Amount = "";
			String column2Amount = "";
			String column3Amount = "";
			String column4Amount = "";

			
        // Column headings pair a localized message with the payment date; a date not yet set
        // leaves that heading empty.
        if (firstPaymentDate != null) {
        	column1Amount = getLocalizationUtils().getMessage("cashRequired") + " " + getLocalizationUtils().getDateFormat8Chars().format (firstPaymentDate);
        }
		if (secondPaymentDate != null) {
        	column2Amount = getLocalizationUtils().getMessage("cashRequired") + " " + getLocalizationUtils().getDateFormat8Chars().format (secondPaymentDate);
        }
		if (thirdPaymentDate != null) {
        	column3Amount = getLocalizationUtils().getMessage("cashRequired") + " " + getLocalizationUtils().getDateFormat8Chars().format (thirdPaymentDate);
        }
		if (fourthPaymentDate != null) {
        	// The fourth column uses the "requiredAfter" message instead of "cashRequired".
        	column4Amount = getLocalizationUtils().getMessage("requiredAfter") + " " + getLocalizationUtils().getDateFormat8Chars().format (fourthPaymentDate);
        }

	List csvFields = new ArrayList();
	
	// Summarize mode exports the keys written by summarizeList; otherwise the detail keys written
	// by recreateList are exported.
	if (getSummarizeMode()) {

		csvFields.add(setCsvField("summaryField", "groupField", null, null));
		csvFields.add(setCsvField("invoiceBalanceTotal", "invoiceBalance", null, JspFunctions.CURRENCY));

		// The dated column headings built above are passed as the third argument for the four
		// column totals.
		csvFields.add(setCsvField("column1Total", null, column1Amount, JspFunctions.CURRENCY));
		csvFields.add(setCsvField("column2Total", null, column2Amount, JspFunctions.CURRENCY));
		csvFields.add(setCsvField("column3Total", null, column3Amount, JspFunctions.CURRENCY));
		csvFields.add(setCsvField("column4Total", null, column4Amount, JspFunctions.CURRENCY));
	
		csvFields.add(setCsvField("discountLostTotal", "discountLost", null, JspFunctions.CURRENCY));
		csvFields.add(setCsvField("count", "count", null, null));

	} else {

		// Detail rows export the vendor, voucher and invoice fields, the dates, the balance, the
		// four columns and the lost discount.
		csvFields.add(setCsvField("vendorCode"));
		csvFields.add(setCsvField("vendorName", "name", null, null));
		csvFields.add(setCsvField("voucherCode", "voucherNumber", null, null));
		csvFields.add(setCsvField("invoiceCode"));
		csvFields.add(setCsvField("invoiceDate", null, null, JspFunctions.DATE));
		csvFields.add(setCsvField("dueDate", null, null, JspFunctions.DATE));
		csvFields.add(setCsvField("invoiceBalance", null, null, JspFunctions.CURRENCY));
		csvFields.add(setCsvField("discountDate", null, null, JspFunctions.DATE));
		csvFields.add(setCsvField("column1Amount", null, column1Amount, JspFunctions.CURRENCY));
		csvFields.add(setCsvField("column2Amount", null, column2Amount, JspFunctions.CURRENCY));
		csvFields.add(setCsvField("column3Amount", null, column3Amount, JspFunctions.CURRENCY));
		csvFields.add(setCsvField("column4Amount", null, column4Amount, JspFunctions.CURRENCY));
		csvFields.add(setCsvField("discountLost", null, null, JspFunctions.CURRENCY));


	}
		setCsvFields(csvFields);
}

 
}
