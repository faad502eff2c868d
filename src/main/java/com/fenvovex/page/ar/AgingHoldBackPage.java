/*
 * Builds an accounts-receivable aging report with hold-back amounts from the user's filter flags,
 * column settings and the company's aging method. setDelegator takes the aging date from the
 * company business date and builds the default date columns. recreateCustomerList prunes
 * customers, and createItemList calls getCustomerItemList for each remaining customer: each open
 * item's balance goes into current, future or one of three aged columns, gets a hold-back and net
 * AR figure, and is followed by its transactions. setTotals then fills totals, customerAgingList
 * and totalExcludingDebt, which setReportFile reads. A separate path, setSummaryReport and
 * getSummaryList, groups open items by division, status or class into fixed 30-day buckets.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.Page;
import com.fenvovex.rules.ArOpenItemValue;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;

/**
 * The page keeps the whole report state in its fields, so the setters must run before the
 * list-building methods read them.
 */
public class AgingHoldBackPage extends Page {
	
	/**
	 * Values for mode, tested by getInitialPageMode, getResultsMode and getNotesMode.
	 */
	public static final int INITIAL_PAGE = 1;
    public static final int RESULTS_MODE = 2;
	public static final int NOTES_MODE = 3;
	public static final int DETAIL_TYPE = 0;	
	public static final int SUMMARY_TYPE = 1;
    /**
     * Values for activityFlag; createItemList keeps a customer without open items only when
     * activityFlag equals ALL and zeroBalanceFlag is "Y".
     */
    public static final String ACTIVITY_ONLY = "O";
    public static final String ALL = "A";
	/**
	 * Starts at 1, the INITIAL_PAGE value.
	 */
	private int mode = 1;
	/**
	 * Used as the division filter for the credit-balance sum in recreateCustomerList; its setter
	 * turns null or empty input into "".
	 */
	private String divisionCode = null;
	/**
	 * Filters open items by division in getCustomerItemList and turns off getShowBalance; null or
	 * empty input is stored as "".
	 */
	private String divisionCodeQuery = null;
	/**
	 * Filters open items by account type; stays null until a non-empty value is set.
	 */
	private String accountType = null;
	
	/**
	 * When "N", recreateCustomerList drops customers whose rounded AR balance is exactly zero.
	 */
	private String zeroBalanceFlag = "N";
	private String activityFlag = ACTIVITY_ONLY;
	private String creditAgingFlag = "N";
	/**
	 * When "Y", recreateCustomerList drops customers whose summed open-item balance in
	 * divisionCode is negative.
	 */
	private String excludeCreditBalanceFlag = "N";
	private String overLimitFlag = "N";
	private String creditBalanceFlag = "N";
	/**
	 * Takes "N", "Y" or "B". "Y" turns on past-due filtering with daysPastDue. "B" rolls balances
	 * back to the aging date and drops items and transactions dated after it.
	 */
	private String dueExceptionFlag = "N";
	private String customerDetailFlag = "N";
	/**
	 * When "N", getCustomerItemList drops items whose transaction date is after agingDate, as "B"
	 * on dueExceptionFlag also does.
	 */
	private String futureInvoiceFlag = "Y";
	private String overdueInvoiceFlag = "N";
	private String rolodexNotesFlag = "N";
	private String lastNoteFlag = "Y";
	private String viewSelected = "N";
	private String noteDate = null;
	private String noteType = null;
	private String noteOperator = null;
	/**
	 * Cut-off date for aging; set from the company business date in setDelegator and changed only
	 * by setAgingDate.
	 */
	Date agingDate;
	/**
	 * 1 means columns count back a number of days from agingDate; any other value means columns
	 * start on the first of recent months.
	 */
	int dateTypeOption = 1;
	/**
	 * Maps "column1".."column3" to the Date boundaries that getCustomerItemList compares item
	 * dates against.
	 */
	Map dateColumns = new HashMap();
    /**
     * Maps "column1".."column3" to Integer day counts; filled only when dateTypeOption is 1 and
     * read for the column headings.
     */
    Map dayColumns = new HashMap();
    /**
     * query and orderSet collect text in setQuerySet and setOrderSet and are reset to "" after
     * each is passed on.
     */
    public String query = "";
    public String orderSet = "";
	
	/**
	 * Days an item must be past the aging date to count as overdue in the dueExceptionFlag "Y"
	 * filters.
	 */
	private int daysPastDue = 90;
	/**
	 * Stack of earlier query maps; the last entry is the most recent.
	 */
	public List queryMapList = new ArrayList();
    public String summaryField = "";
    public String summaryTable = "";
    /**
     * Stays null until clearTotals, clearLists or setTotals gives it a map.
     */
    public Map totals = null;
	/**
	 * One node per kept customer, rebuilt by each createItemList call.
	 */
	private ArrayList groupList = new ArrayList();
	/**
	 * 1 builds the detail hold-back aging report and 2 the division/status/class summary in
	 * setReportFile.
	 */
	public int mainOption = 1;
	public int sortOption = 1;
	/**
	 * "S" adds customer address and contact fields to each group node; "D" adds detail headings.
	 */
	public String reportOption = "S";
	public String sortField = "customerCode";
	/**
	 * 1 groups the summary by division, 2 by customer status, 3 by customer class.
	 */
	private int summaryOption = 1;
	public LinkedList orderByList = new LinkedList();
	/**
	 * Filled by setTotals with six per-status maps in the order Active, In Active, Credit Hold,
	 * Bad Debt, Unlimited, Undefined; setReportFile reads them by index 0 to 5.
	 */
	private List customerAgingList = new LinkedList();
	/**
	 * Overall totals minus the Bad Debt status row, filled by setTotals.
	 */
	private Map totalExcludingDebt = new HashMap();
    
	/**
	 * Stores the delegator in the superclass, then sets the report identity and output options and
	 * builds the default aging columns.
	 */
	public void setDelegator( GenericDelegator delegator )
	{
		super.setDelegator( delegator );
		CompanyInfo companyInfo = getCompanyInfo();
		// agingDate is assigned before setDateColumns because dateTypeOption 1 counts its columns
		// back from this date.
		agingDate = companyInfo.getBusinessDate();
		reportType = "arAgingHoldBack";
		outputType = "B";
		faxOk = "Y";
		textOk = "Y";
		// With the default dateTypeOption of 1 this gives columns 30, 60 and 90 days before the
		// aging date.
		setDateColumns();
		setLogCriteria(true);
	}
    
	public Map getTotals() {
		return totals;	
	} //end getTotals
	
	public void clearTotals() {
		totals = new HashMap();
	}
	
	/**
	 * True once at least one query map has been saved with addQueryMap.
	 */
	public boolean getHaveHistory() {
		if (queryMapList.size() >= 1) {
			return true;	
		}
		return false;
	}
    
    public String getSummaryTable() {
        return summaryTable;
    }
    
    public void setSummaryTable( String summaryTable ) {
        this.summaryTable = summaryTable;
    }
    
    public String getSummaryField() {
        return summaryField;
    }
    
    public void setSummaryField( String summaryField ) {
        this.summaryField = summaryField;
    }	
	
	public void setAgingNoteDate( String date ) {
		noteDate = date;
	}
	
	public void setAgingNoteType( String type ) {
		noteType = type;
	}
	
	public void setAgingNoteOperator( String oper ) {
		noteOperator = oper;
	}
	
	public String getAgingNoteDate() {
		return noteDate;
	}
	
	public String getAgingNoteType() {
		return noteType;
	}
	
	public String getAgingNoteOperator() {
		return noteOperator;
	}
	
	public void clearNoteDetails() {
		noteDate = null;
		noteType = null;
		noteOperator = null;
	}
	
	public void addQueryMap( Map queryMap ) {
		this.queryMapList.add( queryMap );
	}
	
	/**
	 * Pops the newest saved query map. On an empty list remove(-1) throws
	 * IndexOutOfBoundsException, so check getHaveHistory first.
	 */
	public Map removeLastQueryMap() {
		Map  queryMap = (Map) this.queryMapList.remove( this.queryMapList.size() - 1);
		return queryMap;
	}
	
	/**
	 * Reads the newest saved query map without removing it, or returns null when none is saved.
	 */
	public Map getLastQueryMap()
	{
		if ( this.queryMapList.size() > 0 ) {
			Map queryMap = (Map) this.queryMapList.get( this.queryMapList.size() - 1);
			return queryMap;
		} else {
			return null;
		}
	}
	
	public boolean getInitialPageMode() {
		if (this.mode == AgingHoldBackPage.INITIAL_PAGE) {
			return true; 
		} else {
			return false;
		}
	}

	public boolean getResultsMode() {
		if (getMode() == AgingHoldBackPage.RESULTS_MODE) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean getNotesMode() {
		if (getMode() == AgingHoldBackPage.NOTES_MODE) {
			return true;
		} else {
			return false;	
		}
	}
	
	public int getMode() {
		return this.mode;
	}
	
	public void setMode(int mode) {
		this.mode = mode;	
	}
	
	public void setMainOption(int option) {
		this.mainOption = option;
	} //end setMainOption
	
	public int getMainOption() {
		return this.mainOption;
	}
	
	public void setReportOption(String option) {
		this.reportOption = option;
	} //end setReportOption
	
	public String getReportOption() {
		return this.reportOption;
	}
	
	public void setZeroBalanceFlag(String value) {
		this.zeroBalanceFlag = value;	
	}
	
	public void setCreditAgingFlag(String value) {
		this.creditAgingFlag = value;	
	}
	
	public void setOverLimitFlag(String value) {
		this.overLimitFlag = value;	
	}
	
	public void setCreditBalanceFlag(String value) {
		this.creditBalanceFlag = value;	
	}
	
	/**
	 * An empty string keeps the current flag; a null argument throws NullPointerException at
	 * value.length().
	 */
	public void setDueExceptionFlag(String value) {
		if (value.length() > 0) {
			this.dueExceptionFlag = value;		
		}
	}
	
	public void setCustomerDetailFlag(String value) {
		this.customerDetailFlag = value;	
	}	
	
	public void setFutureInvoiceFlag(String value) {
		this.futureInvoiceFlag = value;	
	}
	
	public void setRolodexNotesFlag(String value) {
		this.rolodexNotesFlag = value;	
	}
	
	public void setLastNoteFlag(String value) {
		this.lastNoteFlag = value;	
	}
	
	public void setViewSelected(String value) {
		this.viewSelected = value;	
	}	
	
	/**
	 * A null argument keeps the current flag.
	 */
	public void setOverdueInvoiceFlag(String value) {
		if(value != null) {
			this.overdueInvoiceFlag = value;
		}
	}
	
	public String getZeroBalanceFlag() {
		return this.zeroBalanceFlag;
	}	
	
	public String getCreditAgingFlag() {
		return this.creditAgingFlag;
	}
	
	public String getOverLimitFlag() {
		return this.overLimitFlag;
	}		
	
	public String getCreditBalanceFlag() {
		return this.creditBalanceFlag;
	}	
	
	public String getDueExceptionFlag() {
		return this.dueExceptionFlag;
	}
	
	public String getCustomerDetailFlag() {
		return this.customerDetailFlag;
	}		
	
	public String getFutureInvoiceFlag() {
		return this.futureInvoiceFlag;
	}
	
	public String getRolodexNotesFlag() {
		return this.rolodexNotesFlag;	
	}
	
	public String getLastNoteFlag() {
		return this.lastNoteFlag;	
	}
	
	public String getOverdueInvoiceFlag() {
		return this.overdueInvoiceFlag;	
	}	
	
	/**
	 * Null keeps the current day count; text that is not an integer throws NumberFormatException
	 * from Integer.parseInt.
	 */
	public void setDaysPastDue(String option) {
		if (option != null) { 
		    this.daysPastDue = Integer.parseInt(option); 
		}
	} //end setDaysPastDue
	
	public int getDaysPastDue() {
		return this.daysPastDue;
	}	
	
	/**
	 * An empty option keeps the current type, but the columns are rebuilt either way. Call
	 * setAgingDate before this, since setAgingDate does not rebuild the columns itself.
	 */
	public void setDateTypeOption (String option) {
		if ( option.length() > 0 ) {
			this.dateTypeOption = Integer.parseInt(option);
		}
		setDateColumns();
	}
	
	public String getExcludeCrediBalance(){
		return excludeCreditBalanceFlag;
	}
	
	/**
	 * A null argument keeps the current flag.
	 */
	public void setExcludeCreditBalance (String excludeCreditBal){
		if( excludeCreditBal != null ) {
			excludeCreditBalanceFlag = excludeCreditBal;
		}
	}
	
	// Sets the initial Set of dates used to create each aging column
	public void setDateColumns() {
		// Only dateColumns is cleared. dayColumns keeps its previous counts when the month-start
		// branch runs.
		dateColumns.clear();
		if ( dateTypeOption == 1 ) {
			
			dayColumns.put("column1", new Integer(30));
			dayColumns.put("column2", new Integer(60));
			dayColumns.put("column3", new Integer(90));
			Calendar calendar = new GregorianCalendar();
			calendar.setTime( agingDate );
			long milliTime = calendar.getTimeInMillis();
			// The L suffix makes the product long: 30 × 86,400 × 1,000 = 2,592,000,000 ms, which
			// is above the int maximum of 2,147,483,647.
			long diff = 30L * 86400 * 1000;
			// Each column is measured from the same milliTime rather than from the previous
			// column, so with an aging date D the columns are D−30, D−60 and D−90 days.
			calendar.setTimeInMillis(milliTime - diff);
			dateColumns.put("column1", calendar.getTime()); //column1
			diff = 60L * 86400 * 1000;
			calendar.setTimeInMillis(milliTime - diff);
			dateColumns.put("column2", calendar.getTime()); //column2
			diff = 90L * 86400 * 1000;
			calendar.setTimeInMillis(milliTime - diff);
			dateColumns.put("column3", calendar.getTime()); //column3
		} else {
			// This branch starts from the company business date rather than agingDate, so a
			// changed aging date does not move month-start columns.
			CompanyInfo companyInfo = getCompanyInfo();
			Date businessDate = companyInfo.getBusinessDate();
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(businessDate);
			//set date to the first of the current month
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			// Only year, month and day are reset, so the time of day from the business date stays
			// on each boundary.
			calendar.set(year, month, 1);
			// Going back 10 days (864,000,000 ms) from the 1st always lands in the previous month.
			// Taking its 1st then gives the next boundary, so the columns become the 1st of the
			// business month, of the month before, and of the month before that.
			dateColumns.put("column1", calendar.getTime()); //column1
			//back to last month
			calendar.setTimeInMillis(calendar.getTimeInMillis()-10*86400*1000);
			//first of last month
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			calendar.set(year, month, 1);
			dateColumns.put("column2", calendar.getTime()); //column2
			//back to prior to last month
			calendar.setTimeInMillis(calendar.getTimeInMillis()-10*86400*1000);
			//first of prior to last month
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			calendar.set(year, month, 1);
			dateColumns.put("column3", calendar.getTime()); //column3			
		}
	} //end setDateColumns
	
    // Sets the Dates used to create each aging column using the command line values
    public void setDateColumns(String column1, String column2, String column3) {
        // Fills the columns from three caller-supplied values. With dateTypeOption 1 each value is
        // a day count and must parse as an integer, or Integer.parseInt throws
        // NumberFormatException.
        this.dateColumns.clear();
        if (this.dateTypeOption == 1) {

            this.dayColumns.put("column1", new Integer(Integer.parseInt(column1)));
            this.dayColumns.put("column2", new Integer(Integer.parseInt(column2)));
            this.dayColumns.put("column3", new Integer(Integer.parseInt(column3)));
            
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(this.agingDate);
            long currDate = calendar.getTimeInMillis();
            
            int value = Integer.parseInt(column1);
            // value × 86400L is computed in long. "45" gives 3,888,000,000 ms, so column1 falls 45
            // days before the aging date.
            long difference = value * 86400L * 1000;
            
            calendar.setTimeInMillis(
                           currDate - difference);
            this.dateColumns.put("column1", calendar.getTime()); //column1

            value = Integer.parseInt(column2);
            difference = value * 86400L * 1000;
            
            // Set column2 Date
            calendar.setTimeInMillis(
                            currDate - difference);
            this.dateColumns.put("column2", calendar.getTime());  // column2

            value = Integer.parseInt(column3);
            difference = value * 86400L * 1000;

            // Set column3 Date
            calendar.setTimeInMillis(
                            currDate - difference);
            this.dateColumns.put("column3", calendar.getTime());  // column3
            
        } else {
            // For other date types the three strings are parsed as dates by getAsDate and
            // dayColumns is left unchanged.
            this.dateColumns.put("column1", getDatabaseUtil().getAsDate(column1)); //column1
            this.dateColumns.put("column2", getDatabaseUtil().getAsDate(column2));  // column2
            this.dateColumns.put("column3", getDatabaseUtil().getAsDate(column3));  // column3
        }
    } //end setDateColumns
	
	public Date getAgingDate() {
		return agingDate;
	}
	
    // Keeps the current aging date if the value can not be parsed to a date
    public void setAgingDate( String value ) 
    {
        // An unparseable value leaves the aging date unchanged. The date columns are not rebuilt
        // here.
        Date tempDate = getDatabaseUtil().getAsDate(value);

        if (tempDate != null) {
            this.agingDate = tempDate;
        }
    }

	public int getDateTypeOption () {
		return this.dateTypeOption;
	} //end getDateTypeOption

	public Map getDateColumns() {
		return this.dateColumns;	
	}
	
	public Map getDayColumns() {
		return dayColumns;	
	}

	/**
	 * Null or empty input selects option 1. customerCode is appended as the second key so rows
	 * with equal primary values keep a stable order.
	 */
	public void setSortOption(String option) {
		if (option != null && option.length() > 0) {
			this.sortOption = Integer.parseInt(option);
		} else {
			this.sortOption = 1;	
		}
		this.orderByList.clear();
		switch (sortOption) {
		 case 1: 
			this.orderByList.add("customerCode");
			break;
		 
		 case 2: 
			this.orderByList.add("name1");
			this.orderByList.add("customerCode");
			break;
			
		 case 3: 
			 this.orderByList.add("alphaCode");
			 this.orderByList.add("customerCode");
			 break;
			 
		 case 4: 
			 this.orderByList.add("salesman1");
			 this.orderByList.add("customerCode");
			 break;
			 
		 case 5: 
			 this.orderByList.add("state");
			 this.orderByList.add("customerCode");
			 break;
			
		 // A value outside 1 to 5 leaves orderByList empty, and setSortField then keeps the
		 // previous sortField.
		 default: break;
		}
		setSortField();
	} //end setSortOption
	
	public void setSortField() {
		if (this.sortOption == 1) {
			this.sortField = "customerCode";
		} else if (this.sortOption == 2) {
			this.sortField = "name1";
		} else if (this.sortOption == 3) {
			this.sortField = "alphaCode";
		} else if (this.sortOption == 4) {
			this.sortField = "salesman1";
		} else if (this.sortOption == 5) {
			this.sortField = "state";
		}
	}
	
	public String getSortField() {
		return this.sortField;
	}
	
	public int getSortOption() {
		return this.sortOption;
	} //end getSortOption

	public LinkedList getOrderByList() {
		return this.orderByList;
	} //end getOrderByList	
	
	public void setDivisionCodeQuery(String value) {
		if (value != null && value.length() > 0) {
			this.divisionCodeQuery = value;
		} else {
			this.divisionCodeQuery = "";	
		}
	} //end setDivisionCodeQuery
	
    public String getDivisionCodeQuery() {
        return this.divisionCodeQuery;
    }

	public void setDivisionCode(String value) {
		if (value != null && value.length() > 0) {
			this.divisionCode = value;
		} else {
			this.divisionCode = "";	
		}
	} //end setDivisionCode
	
	public String getDivisionCode() {
		return this.divisionCode;
	}
	
	/**
	 * Null or empty input keeps the previous account type instead of clearing it.
	 */
	public void setAccountType(String value) {
		if (value != null && value.length() > 0) {
			this.accountType = value;
		}
	} 
	
    public String getAccountType() {
        return this.accountType;
    }	

	public String getViewSelected() {
		return this.viewSelected;
	} //getViewSelected
    
    /**
     * Returns the company AR aging method, or "" when reading company info throws. Callers compare
     * against "I" (invoice date) or "D" (due date), so "" takes whichever branch is not the tested
     * one.
     */
    public String getAgedBy() {
        String agedBy = "";
        try 
        {
	        CompanyInfo companyInfo = getCompanyInfo(); 
	        agedBy = companyInfo.getArAgingMethod();
        }
        catch (GenericEntityException e)
         {}
       return agedBy;
    } // end getAgedBy
    
    public List getCustomerAgingList()
    {
    	return customerAgingList;
    }
    
	public Map getTotalExcludingDebt()
	{
		return totalExcludingDebt;
	}
    
    public ArrayList getGroupList() 
    {
    	return groupList;
    }
    
    /**
     * Gets the earliest transaction or due date (depending on the aging method)
     * of the open items with a positive balance for a customer
     */    
	public Date getEarliestDate (String customerCode){
		// The default is a fixed far-future date. When no open item with a positive balance is
		// found, or a query fails, createItemList's past-due check then skips the customer.
		Date earliest = getDatabaseUtil().getAsDate("12/31/2099");
		try {
	        CompanyInfo companyInfo = getCompanyInfo(); 
	        String agedBy = companyInfo.getArAgingMethod();
	        // Invoice-date aging reads the earliest transactionDate, and any other method reads
	        // the earliest dueDate.
	        if( agedBy.equals("I"))
	        	{
		        	DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArOpenItemView", "ArOpenItem", "AOI");
		       	 	// The "min" function on the alias makes the query return a single aggregate
		       	 	// row holding the earliest date.
		       	 	dve.addAlias("AOI", "minTransactionDate", "transactionDate", "minTransactionDate", Boolean.FALSE, Boolean.FALSE, "min");
		       	 	LinkedList fieldsToSelectList = new LinkedList();
		       	 	fieldsToSelectList.add("minTransactionDate");
		       	 	LinkedList conditions = new LinkedList();
		       	 	// The value string carries its own operator, so ">0" limits the query to items
		       	 	// with a positive balance.
		       	 	getDatabaseUtil().addToConditionString("ArOpenItem", "balance", ">0", conditions, false, false);
		       	 	getDatabaseUtil().addToConditionString("ArOpenItem", "customerCode", customerCode, conditions, false, false);
		       	 	
			    	Map getListMap = new HashMap();
				    getListMap.put("dve",             dve);
				    getListMap.put("conditions",      conditions);
				    getListMap.put("fieldsToSelect",  fieldsToSelectList);
				    getListMap.put("page",            this);
				    DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
				    List list = dbUtil.getList(getListMap);	
				    // An empty result or a null date keeps the far-future default.
				    if ( list.size() > 0) {                   
					    BaseValue value = (BaseValue) list.get(0);
					    Date temp = value.getDate("minTransactionDate");
					   if ( temp != null && temp.toString().length() > 0) {
						   earliest = temp;
					   }
				    }
	        	}
	        else
	        	{
	        	DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArOpenItemView", "ArOpenItem", "AOI");
	       	 	// Same query as the invoice branch, but it takes the minimum of dueDate instead.
	       	 	dve.addAlias("AOI", "minDueDate", "dueDate", "minDueDate", Boolean.FALSE, Boolean.FALSE, "min");
	       	 	LinkedList fieldsToSelectList = new LinkedList();
	       	 	fieldsToSelectList.add("minDueDate");
	       	 	LinkedList conditions = new LinkedList();
	       	 	getDatabaseUtil().addToConditionString("ArOpenItem", "balance", ">0", conditions, false, false);
	       	 	getDatabaseUtil().addToConditionString("ArOpenItem", "customerCode", customerCode, conditions, false, false);
	       	 	
		    	Map getListMap = new HashMap();
			    getListMap.put("dve",             dve);
			    getListMap.put("conditions",      conditions);
			    getListMap.put("fieldsToSelect",  fieldsToSelectList);
			    getListMap.put("page",            this);
			    DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
			    List list = dbUtil.getList(getListMap);	
			    if ( list.size() > 0) {                   
				    BaseValue value = (BaseValue) list.get(0);
				    Date temp = value.getDate("minDueDate");
		    		if ( temp != null && temp.toString().length() > 0) {
					   earliest = temp;
				   }
			    }
	        	}
        }
        catch (GenericEntityException e)
         {}
	    return earliest;	
	}
	
	/**
	 * Passes the list to the superclass and adds the header parameters the report template reads:
	 * company info, run timestamp, daysPastDue, aging date and the notes flag.
	 */
	public void setCurrentList( List list ) {
		
		super.setCurrentList(list);		
		// "hh" is the 12-hour clock field, so the run timestamp has no AM/PM marker.
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
		SimpleDateFormat agefmt = new SimpleDateFormat("MM/dd/yy");
        addParameter( "companyInfo", getCompanyInfo());
        addParameter( "dateAndTime", dateformat.format(new Date()));
        addParameter( "daysPastDue", new Integer(daysPastDue));
        addParameter( "agingDate", agefmt.format(agingDate));
        addParameter( "rolodexNotesFlag", rolodexNotesFlag);
	}
	
   /**
    * Sets the template and parameters for the chosen mainOption. Option 1 expects setTotals to
    * have filled customerAgingList and totalExcludingDebt; any value other than 1 or 2 adds
    * nothing.
    */
   public void setReportFile() {
	   
		   if (mainOption == 1) {
			   addParameter( "pageTitle", "ar.holdbackaging.title");
			   addParameter( "custDetailFlag", customerDetailFlag);
			   addParameter( "reportOptionFlag", reportOption);
               setReportFileName( "arAgingPage_detail2H269.jasper");
               // "D" selects detail headings whose date label follows the aging method; "S"
               // selects summary headings.
               if (reportOption.equals("D")) {
            	   addParameter( "subTitle", "detailheader");
            	   if (getAgedBy().equals("I")) {
            		   addParameter( "dateheader", "invoice");
            	   } else {
            		   addParameter( "dateheader", "due");
            	   }
            	
               } else if (reportOption.equals("S")) {
            	   addParameter( "subTitle", "summaryheader");
               }
		   
				// Set the Table Headings for the aged columns
				if ( dateTypeOption == 1 ) {
					if (getAgedBy().equals("I")) {
						addParameter( "columnheader1", "over");
						// Invoice aging labels columns by minimum age, so the defaults give "30
						// Days", "60 Days" and "90 Days" under "over".
						String value = ((Integer) dayColumns.get("column1")).intValue() + " Days";
						addParameter( "column1header2", value);
						value = ((Integer) dayColumns.get("column2")).intValue() + " Days";
						addParameter( "column2header2", value);
						value = ((Integer) dayColumns.get("column3")).intValue() + " Days";
						addParameter( "column3header2", value);
					} else {						
						addParameter( "columnheader1", "past");
						// Due-date aging labels ranges of days past due. The defaults 30/60/90
						// give "1 - 30", "31 - 60" and "61 - 90".
						int lower = 1;
						int upper = ((Integer) dayColumns.get("column1")).intValue();
						String value = lower + " - " + upper;
						addParameter( "column1header2", value);
						lower = ((Integer) dayColumns.get("column1")).intValue() + 1;
						upper = ((Integer) dayColumns.get("column2")).intValue();
						value = lower + " - " + upper;
						addParameter( "column2header2", value);
						lower = ((Integer) dayColumns.get("column2")).intValue() + 1;
						upper = ((Integer) dayColumns.get("column3")).intValue();
						value = lower + " - " + upper;
						addParameter( "column3header2", value);
						lower = ((Integer) dayColumns.get("column3")).intValue() + 1;
					}
				} else {
					// Use the date value 
					addParameter( "columnheader1", "priorto");
					DateFormat fmt = this.getLocalizationUtils().getDateFormat();
					// For "D" aging each heading shows the boundary above its column (aging date,
					// then column1, then column2), matching the due-date bucketing where column1
					// holds items between column1 and the aging date. Other methods show each
					// column's own date.
					if (getAgedBy().equals("D")) {
						addParameter( "column1header2", fmt.format(agingDate));
						addParameter( "column2header2", fmt.format((Date) dateColumns.get("column1")));
						addParameter( "column3header2", fmt.format((Date) dateColumns.get("column2")));
						
					} else {
						addParameter( "column1header2", fmt.format((Date) dateColumns.get("column1")));
						addParameter( "column2header2", fmt.format((Date) dateColumns.get("column2")));
						addParameter( "column3header2", fmt.format((Date) dateColumns.get("column3")));
						
					}
				}	
				
				// The flag comparisons are passed as Boolean parameters for the template's display
				// conditions.
				if(this.dueExceptionFlag.equals("N")) {
					addParameter( "isDueExceptionFlagN", true);
		        }else{
		        	addParameter( "isDueExceptionFlagN", false);
		        }
				
				if(this.futureInvoiceFlag.equals("Y")) {
					addParameter( "isFutureInvoiceFlag", true);
		        }else{
		        	addParameter( "isFutureInvoiceFlag", false);
		        }
				
 	
				addParameter( "totals", totals);
				// Requires the six status maps appended by setTotals. With fewer entries get()
				// throws IndexOutOfBoundsException, and with more only the first six are read.
				addParameter( "activeCustomerAgingList", (HashMap)customerAgingList.get(0));
				addParameter( "inActiveCustomerAgingList", (HashMap)customerAgingList.get(1));
				addParameter( "creditHoldCustomerAgingList", (HashMap)customerAgingList.get(2));
				addParameter( "badDebtCustomerAgingList", (HashMap)customerAgingList.get(3));
				addParameter( "unlimitedCustomerAgingList", (HashMap)customerAgingList.get(4));
				addParameter( "undefinedCustomerAgingList", (HashMap)customerAgingList.get(5));
				addParameter( "totalExcludingDebt", totalExcludingDebt);

		   }
		   else if ( mainOption == 2 ){
        	   // Summary layout. Its four bucket labels are fixed at 30-day steps and match the
        	   // fixed boundaries in getSummaryList, whatever the date columns are.
        	   setLandscape(false);
			   addParameter( "pageTitle", "ar.summary.title");

			   List csvFields = new ArrayList();
			   csvFields.add(setCsvField("groupField", "division", null, null));
			   csvFields.add(setCsvField("balance", "total", null, JspFunctions.CURRENCY));
			   csvFields.add(setCsvField("currentBalance", "current", null, JspFunctions.CURRENCY));

               setReportFileName( "arSummaryPage.jasper");
				addParameter( "totals", totals);

                // Invoice aging labels buckets by minimum age ("over30"...); due-date aging labels
                // them by days past due ("past1-30"...), the last being "past90+".
                if (getAgedBy().equals("I")) {
					addParameter( "column1header", "over30");
					addParameter( "column2header", "over60");
					addParameter( "column3header", "over90");
					addParameter( "column4header", "over120");
					csvFields.add(setCsvField("balance30Days", "over30", null, JspFunctions.CURRENCY));
					csvFields.add(setCsvField("balance60Days", "over60", null, JspFunctions.CURRENCY));
					csvFields.add(setCsvField("balance90Days", "over90", null, JspFunctions.CURRENCY));
					csvFields.add(setCsvField("balance120Days", "over120", null, JspFunctions.CURRENCY));
				} else {
					addParameter( "column1header", "past1-30");
					addParameter( "column2header", "past31-60");
					addParameter( "column3header", "past61-90");
					addParameter( "column4header", "past90+");
					csvFields.add(setCsvField("balance30Days", "past1-30", null, JspFunctions.CURRENCY));
					csvFields.add(setCsvField("balance60Days", "past31-60", null, JspFunctions.CURRENCY));
					csvFields.add(setCsvField("balance90Days", "past61-90", null, JspFunctions.CURRENCY));
					csvFields.add(setCsvField("balance120Days", "past90+", null, JspFunctions.CURRENCY));
				}
				setCsvFields(csvFields);
				
				// The main heading names the grouping that setSummaryReport used; any other
				// summaryOption adds no heading.
				if (summaryOption == 1) {
					addParameter( "mainheader", "division");
				} else if (summaryOption == 2) {
					addParameter( "mainheader", "status");
				} else if (summaryOption == 3) {
					addParameter( "mainheader", "class");
				}

		   }
	} //end setReportFile
	
	/**
	 * Removes unwanted customers from the given list in place and returns the same list. Each test
	 * can only set deleteRecord, so a customer goes if any enabled test matches.
	 */
	public List recreateCustomerList(List list) throws GenericEntityException
	{
		Map criteria = new HashMap();
		CustomerValue customerValue = null;
		BaseValue value = null;
		boolean deleteRecord = false;
		for (int count = 0; count < list.size(); count++) {
			deleteRecord = false;
			customerValue = (CustomerValue) list.get(count);
			DecimalFormat twoDFormat = new DecimalFormat("#.##");  
			// Rounds the AR balance to two decimals by formatting and reparsing, so 0.004 becomes
			// 0.0 and counts as zero for the zero-balance test.
			double arBalance = Double.valueOf(twoDFormat.format(customerValue.getArBalance())).doubleValue();
			// With overLimitFlag "Y" only customers whose balance exceeds their credit limit
			// remain; a balance equal to the limit is dropped.
			if(overLimitFlag.equals("Y") && arBalance <= customerValue.getAsDouble("creditLimit")) deleteRecord = true;
			// With creditBalanceFlag "Y" only customers with a negative balance remain.
			if (creditBalanceFlag.equals("Y") && arBalance >= 0) deleteRecord = true;
			if (zeroBalanceFlag.equals("N") && arBalance == 0) deleteRecord = true;
			// The credit-balance query runs only for customers not already dropped, to spare one
			// database sum per removed row.
			if (excludeCreditBalanceFlag.equals( "Y" ) && !deleteRecord) {      
				criteria = new HashMap();
				criteria.put("customerCode", customerValue.getString( "customerCode" ));
				criteria.put("divisionCode", this.divisionCode);
	            // Sums the balance of the customer's open items in divisionCode with a "sum"
	            // alias, giving one aggregate row.
	            DynamicViewEntity sumBalDVE = getDatabaseUtil().getStarterDve("ArOpenItem", "ArOpenItem", "AROITM");
	            sumBalDVE.addAlias("AROITM", "sumBalance", "balance", "sumBalance", Boolean.FALSE, Boolean.FALSE, "sum");

	            List selectList = new LinkedList();
	            selectList.add("sumBalance");

				criteria = new HashMap();
				criteria.put("dve", sumBalDVE);
	
				List conditions = new LinkedList();
				getDatabaseUtil().addToConditionString("ArOpenItem", "customerCode", customerValue.getString( "customerCode" ), conditions, false, false);
				getDatabaseUtil().addToConditionString("ArOpenItem", "divisionCode", this.divisionCode, conditions, false, false);
				
				// The two conditions are joined with AND before being handed to getList.
				EntityConditionList whereConditions = new EntityConditionList(conditions, EntityJoinOperator.AND);
				criteria.put("conditions", whereConditions);
				criteria.put("fieldsToSelect", selectList);          
				List adjBalList = getDatabaseUtil().getList(criteria);
				if (adjBalList.size() > 0) {
					value = (BaseValue) adjBalList.get(0);
					// A negative summed balance means the customer is in credit within the
					// division, so it is dropped.
					if (value.getAsDouble("sumBalance") < 0) deleteRecord = true;
				}			
			}			
			// After removing index count the next customer shifts into that index, so count is
			// stepped back to test it on the next pass. Removing index 2 of 5, for example, makes
			// the old index 3 the new index 2.
			if (deleteRecord == true) {
				list.remove(count);
				count--;
			}			
		}
		return list;
	}	
	
    /**
     * Returns all kept customers' items and transactions as one flat list. Each kept customer also
     * gets a node in groupList whose listIndex and groupCount locate its rows in that list.
     */
    public List createItemList(List list) {
        CustomerValue customerValue = null;
        List itemList = new LinkedList();
        List tempList = null;
        
        Map groupTotal;
        groupList.clear();
		// For each Customer found look up their transactions  		
        for ( int count = 0; count < list.size(); count++ ) {             
           customerValue = (CustomerValue) list.get(count);
           // The note filters are copied onto each customer value before any other use, so the
           // customer value carries the current note settings.
           customerValue.setNoteDate (noteDate);
           customerValue.setNoteType (noteType);
           customerValue.setNoteOperator (noteOperator);
           customerValue.setLastNoteFlag (lastNoteFlag);

			// With dueExceptionFlag "Y" a customer is skipped unless its earliest positive open
			// item is at least daysPastDue days older than the aging date. With 90 days and an
			// earliest item 60 days old, the cut-off falls before that item and the customer is
			// skipped.
			if (dueExceptionFlag.equals("Y")){
      		         java.sql.Date earliest = new java.sql.Date(getEarliestDate (customerValue.getString( "customerCode" )).getTime() );
      			     // 86,400,000 fits in an int; multiplying the int daysPastDue by this long
      			     // keeps the product in long.
      			     long long1day = 86400*1000;   // number of milisecs in a day
      			     long adjDays = daysPastDue * long1day;    // adjustments for Days Past due configurable
      		         long time = agingDate.getTime() - adjDays;
      			     java.sql.Date newDate = new java.sql.Date(time);        
					 if(newDate.before(earliest)){
						 continue;
					 }
				}
           
           // Returns the customer's aged items, each followed by its transactions.
           tempList = getCustomerItemList(customerValue.getString( "customerCode" ));
           
           // A customer with no rows is kept only when zero balances and all activity are both
           // requested.
           if ( tempList.size() > 0 || (zeroBalanceFlag.equals("Y") && activityFlag.equals(ALL)) ) {
        	  itemList.addAll( tempList );
        	  groupTotal = this.getGroupTotal( tempList );
        	  Map node = new HashMap();
       		  node.put( "groupField", customerValue.getString( "customerCode" ));
       		  node.put( "name1", customerValue.getString( "name1" ));
       		  // listIndex is the flat list's size after this customer's rows are added, i.e. one
       		  // past its last row. A first customer with 3 rows gets 3, and a next one with 2 rows
       		  // gets 5.
       		  node.put( "listIndex", new Integer( itemList.size() ));
        	  node.put( "groupCount", new Integer( tempList.size() ));
        	  // The group balance is current plus the three aged columns only; future balances are
        	  // left out by getGroupTotal.
        	  node.put( "balance", (Double) groupTotal.get("balance") );
        	  node.put( "currentBalance", (Double) groupTotal.get("currentBalance") );
        	  node.put( "column1Balance", (Double) groupTotal.get("column1Balance") );	
        	  node.put( "column2Balance", (Double) groupTotal.get("column2Balance") );
        	  node.put( "column3Balance", (Double) groupTotal.get("column3Balance") );
        	  node.put( "holdBalance", (Double) groupTotal.get("holdBalance") );
        	  node.put( "netArAmountBalance", (Double) groupTotal.get("netArAmountBalance") );
        	  node.put( "totalBilledBalance", (Double) groupTotal.get("totalBilledBalance") );
        	  node.put( "customer", customerValue );
        	  node.put( "customerBalance", customerValue.getDouble("balance"));
        	  // Summary lines carry the customer's address and contact fields so the template can
        	  // print them without the customer value.
        	  if (this.reportOption.equals("S")) {
    	    		node.put( "alphaCode", customerValue.getString( "alphaCode" ));
    	    		node.put( "name2", customerValue.getString( "name2" ));
    	    		node.put( "address1", customerValue.getString( "address1" ));
    	    		node.put( "address2", customerValue.getString( "address2" ));
    	    		node.put( "state", customerValue.getString( "state" ));
    	    		node.put( "zip", customerValue.getString( "zip" ));
    	    		node.put( "city", customerValue.getString( "city" ));
    	    		node.put( "phone1", customerValue.getString( "phone1" ));
    	    		node.put( "phone2", customerValue.getString( "phone2" ));
    	    		node.put( "salesman1", customerValue.getString( "salesman1" ));
    	    		node.put( "termsCode", customerValue.getString( "termsCode" ));
    	    		node.put( "termsDescription", customerValue.getString( "termsDescription" ));
    	    		node.put( "apContactCode", customerValue.getString( "apContactCode" ));
    	    		node.put( "apContactName", customerValue.getString( "apContactName" ));
    	    		node.put( "remark", customerValue.getString( "remark" ));
        	  }

        	  groupList.add( node );
           } 
        }
        
        return itemList;  
    } //end createItemList
    
    /**
     * Loads a customer's open items, filters them, assigns each balance to one aging bucket with
     * hold-back figures, and inserts the item's transactions right after it. A failed query leaves
     * an empty list.
     */
    public List getCustomerItemList(String customerCode) {
        ArOpenItemValue  tempItem = null;
        CustomerValue customerValue = null;
        List itemList = new LinkedList();
        List secondList = null;
        BaseValue value = null;
        boolean deleteRecord = false;
        try {
            List orderBy = new LinkedList();   
	        CompanyInfo companyInfo = getCompanyInfo(); 
	        String agedBy = companyInfo.getArAgingMethod();

	        // Check if open Items should be sorted by invoice or due date
	        if (agedBy.equals("I")) {
	        	// Items sort by the date their aging uses, then division and reference, so each
	        	// customer's rows come out in date order.
	        	orderBy.add("transactionDate");
	        } else {
	        	orderBy.add("dueDate");
	        }
	        orderBy.add("divisionCode");
	        orderBy.add("reference");
	        
	        List conditions = new ArrayList(); 
	        // The division and account-type filters are added only when set, so a null or empty
	        // value means all divisions or types.
	        getDatabaseUtil().addToConditionString("ArOpenItem", "customerCode", customerCode, conditions, false, true);
	        String divisionCodeQuery = this.getDivisionCodeQuery();
	        if ( divisionCodeQuery != null && divisionCodeQuery.length() > 0) {
	        	getDatabaseUtil().addToConditionString("ArOpenItem", "divisionCode", divisionCodeQuery, conditions, false, true);
	        }
	        if(this.accountType != null && this.accountType.length() > 0 ) {
	        	getDatabaseUtil().addToConditionString("ArOpenItem", "accountType", this.accountType, conditions, false, true);
	        }
            System.out.println("IN getCustomerItemList(), conditions are: " + conditions);
	        GenericDelegator delegator = this.getDelegator();
	        itemList = delegator.findByAnd("ArOpenItem", conditions, orderBy);
        }
        catch (GenericEntityException e)
        {}
        
        for ( int count = 0; count < itemList.size(); count++ ) {
			deleteRecord = false;
           tempItem = (ArOpenItemValue) itemList.get( count );
           String type;
           Date transactionDate = tempItem.getDate("transactionDate");
           // A missing transaction date is treated as the current time, which makes the item the
           // newest.
           if ( transactionDate == null )  transactionDate = new Date();
           Date dueDate = tempItem.getDate("dueDate");
           // Items of type "O" use their transaction date as due date for the past-due test below.
           if (tempItem.getString("accountType")!=null && tempItem.getString("accountType").equals("O")) {
        	   dueDate = transactionDate;
           }
           // Under "Y", items with a zero balance are dropped.
           if(dueExceptionFlag.equals("Y") && tempItem.getAsDouble("balance")==0){
        	   deleteRecord =true;
           }
           
           // Items dated after the aging date are dropped when rolling back ("B") or when future
           // invoices are excluded.
           if (dueExceptionFlag.equals("B") || futureInvoiceFlag.equals("N")){
		        if(agingDate.before(transactionDate)){
		        	deleteRecord =true;
		        }
           }
           
           // Overdue-only mode drops items with no positive balance and items newer than the
           // cut-off of aging date minus daysPastDue. With 90 days, an item dated 40 days before
           // the aging date is dropped.
           if (dueExceptionFlag.equals("Y") && overdueInvoiceFlag.equals("Y"))
        	   {
        	    	String agedBy = ""; 
        	    	try {
        		    CompanyInfo companyInfo = getCompanyInfo(); 
        	        agedBy = companyInfo.getArAgingMethod();}
        	        catch (GenericEntityException e)
        	         {}
        	            Double balance = (Double)tempItem.getAsDouble("balance");
        	    		Calendar calendar = new GregorianCalendar();
        	    		calendar.setTime(agingDate);
        	    		// daysPastDue × 86400L is computed in long, so large day counts do not
        	    		// overflow.
        	    		calendar.setTimeInMillis(calendar.getTimeInMillis()-daysPastDue*86400L*1000);
        	    		Date newDate = calendar.getTime();
        	    		
        	           if (agedBy.equals("I")) {
	        	       if(newDate.before(transactionDate) || balance <=0 ){
	        	    	   deleteRecord=true;
	        	       }
        	           }else{
        	        	   if(newDate.before(dueDate) || balance <=0 ){
          	        	   deleteRecord=true;
          	           }        		   
        	           }
           }
           // Removing a row and stepping count back makes the next row, now at this index, the
           // next one tested.
           if (deleteRecord) {
				itemList.remove( count );
				count--;
           } else {
        	   // Under "B" the balance is rolled back to the aging date by undoing the item's
        	   // transactions dated after it. If those later transactions total 150, a balance of
        	   // 500 becomes 350.
        	   if (dueExceptionFlag.equals("B")) {
	               double totalTransaction = 0;   // add FROM arTransaction
               		 try {
               			DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArTransactionView", "ArTransaction", "ART");
               			dve.addAlias("ART", "totalAmount", "amount", "totalAmount", Boolean.FALSE, Boolean.FALSE, "sum");
               			LinkedList fieldsToSelectList = new LinkedList();
               			fieldsToSelectList.add("totalAmount");
               			LinkedList conditions = new LinkedList();
               			getDatabaseUtil().addToConditionString("ArTransaction", "customerCode", tempItem.getString("customerCode"), conditions, false, false);
               			getDatabaseUtil().addToConditionString("ArTransaction", "divisionCode", tempItem.getString("divisionCode"), conditions, false, false);
               			getDatabaseUtil().addToConditionString("ArTransaction", "reference", tempItem.getString("reference"), conditions, false, false);
                        // The date is written as MMddyyyy after a ">" prefix so the condition
                        // selects transactions later than the aging date.
                        SimpleDateFormat fmt = new SimpleDateFormat("MMddyyyy");
	           			String agingDateStr = ">" + fmt.format(agingDate);
               			getDatabaseUtil().addToConditionString("ArTransaction", "transactionDate", agingDateStr, conditions, false, false);
               			Map getListMap = new HashMap();
               			getListMap.put("dve",             dve);
               			getListMap.put("conditions",      conditions);
               			getListMap.put("fieldsToSelect",  fieldsToSelectList);
               			getListMap.put("page",            this);
               			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
               			List list = dbUtil.getList(getListMap);	
               			if ( list.size() > 0) {                   
               				value = (BaseValue) list.get(0);
               				totalTransaction = value.getAsDouble("totalAmount");
               			}
               		}
             		catch (GenericEntityException e)
               		{}    	   
      
            	   // Replacing the entry at the same index keeps the item in place after its
            	   // balance is changed.
            	   tempItem.addTo("balance", (-1)*totalTransaction);
                   itemList.remove( count );
                   itemList.add( count, tempItem );
                }
           	   type = tempItem.getString("accountType");

		       Date workDate;
		       // Invoice aging, or a missing due date, buckets the item by transaction date;
		       // otherwise by due date. A null result falls back to the current time.
		       if ( this.getAgedBy().equals("I") || tempItem.getDate("dueDate") == null ) {
		           workDate = tempItem.getDate("transactionDate");
		       } else {
		           workDate = tempItem.getDate("dueDate");
		       }
               if (workDate == null) workDate = new Date();   // Just for now - shouldnt hold
                                              
		       // With credit aging off, credit ("C") and "O" items put their whole balance in
		       // current. Only currentBalance is set in this branch.
		       if ((type.equals("C") || type.equals("O")) && this.creditAgingFlag.equals("N")){
		    	   tempItem.setCurrentBalance(tempItem.getAsDouble("balance"));  // add
			   } else {
					
                    Date ageDate1 = (Date) dateColumns.get("column1");
                    Date ageDate2 = (Date) dateColumns.get("column2");
                    Date ageDate3 = (Date) dateColumns.get("column3");
                    
	           // Every bucket and derived amount is zeroed first, so only the bucket chosen below
	           // holds the balance.
	           tempItem.setColumn1Balance(0.0);
	           tempItem.setColumn2Balance(0.0);
	           tempItem.setColumn3Balance(0.0);
	           tempItem.setCurrentBalance(0.0);
	           tempItem.setNetArAmountBalance(0.0);
	           tempItem.setHoldBalance(0.0);
	           tempItem.setTotalBilledBalance(0.0);
	           // The two aging methods use the same three boundaries differently. Due-date aging
	           // measures days past due from the aging date, while invoice aging treats everything
	           // newer than column1 as current.
	           if ( this.getAgedBy().equals("D") ) {
           		
	               if ( workDate.before(agingDate ) == false) {
        		   
                    // An item due on or after the aging date is not yet past due. When
                    // getDaysDifference(agingDate, workDate) is over 30 it goes to future,
                    // otherwise to current.
                    if (getDatabaseUtil().getDaysDifference(agingDate,workDate) > 30) {
                    	tempItem.setFutureBalance(tempItem.getAsDouble("balance"));
                    } else {
                    	tempItem.setCurrentBalance(tempItem.getAsDouble("balance"));
                    }
                
                } else {

                    // Past-due items fall into the first column whose boundary they are not
                    // earlier than, and anything older than column3 also lands in column3. With
                    // 30/60/90, an item due 45 days ago is earlier than column1 but not than
                    // column2, so it goes to column2 (31-60).
                    if ( workDate.before( ageDate1 ) == false) {

                        tempItem.setColumn1Balance(tempItem.getAsDouble("balance"));
                            
                    } else if ( workDate.before( ageDate2 ) == false) {
                        
                    	tempItem.setColumn2Balance(tempItem.getAsDouble("balance"));
                    
                    } else if ( workDate.before( ageDate3 ) == false) {
                            
                    	tempItem.setColumn3Balance(tempItem.getAsDouble("balance"));
                    
                    } else {

                    	tempItem.setColumn3Balance(tempItem.getAsDouble("balance"));
                    }

                }

           } else {
                // Work date is later than aging date
                if ( workDate.after(agingDate) ) {
                        
                	// Invoice aging: items after the aging date are future, items not older than
                	// column1 are current, and older items step through the columns. With
                	// defaults, a 45-day-old invoice goes to column1 ("over 30") and a 100-day-old
                	// one to column3.
                	tempItem.setFutureBalance(tempItem.getAsDouble("balance"));
                
                } else if ( workDate.before( ageDate1 ) == false) {
                        
                    	tempItem.setCurrentBalance(tempItem.getAsDouble("balance"));
                
                } else if ( workDate.before( ageDate2 ) == false) {
                		
                    	tempItem.setColumn1Balance(tempItem.getAsDouble("balance"));
                
                } else if ( workDate.before( ageDate3 ) == false) {
                		
                    	tempItem.setColumn2Balance(tempItem.getAsDouble("balance"));

                } else {
                	tempItem.setColumn3Balance(tempItem.getAsDouble("balance"));                   	
                }
           }
			   }

		double hold = 0.0;
		double netAR = 0.0;
		double totalBilled = 0.0;

	    // Only invoices ("I") have a billed amount, which comes from the item's invoice amount.
	    if ( tempItem.getString("accountType").equals("I" ) ) 
	    	totalBilled = tempItem.getAsDouble("invoiceAmount");

	    customerValue = tempItem.getCustomer();

		if (customerValue.get("splitCommission1") != null  && tempItem.getString("accountType").equals("I" ) ) {
			// The hold-back is the billed amount times the customer's splitCommission1 percentage,
			// and net AR is the balance minus it. An invoice of 1,000 at 5 with a balance of 600
			// gives hold 50 and net 550.
			hold = totalBilled * customerValue.getAsDouble("splitCommission1")  / 100;
			netAR = tempItem.getAsDouble("balance") - hold;
		}else{
			hold = 0.0;
			netAR = tempItem.getAsDouble("balance");
		}
		 // Finance charge items do not get a net AR amount
		if ( !tempItem.getString("accountType").equals("F" ) ) {

	       // Finance charge items ("F") keep the zero net AR set before bucketing; every other
	       // type gets netAR.
	       tempItem.setNetArAmountBalance(netAR);

        } 
        // Other items use the full balance as net AR amount
        if ( tempItem.getString("accountType").equals("O" ) ) {
           
            // Type "O" items take the full balance as net AR.
            tempItem.setNetArAmountBalance(tempItem.getAsDouble("balance"));
        }								
			tempItem.setHoldBalance(hold);
			tempItem.setTotalBilledBalance(totalBilled);
	
		           itemList.remove( count );
		           itemList.add( count, tempItem );
	
	          // The item's transactions are read with a cached lookup on customer, division and
	          // reference.
	          secondList = new LinkedList();
				Map conditions = new HashMap();
				conditions.put("customerCode", tempItem.getString("customerCode"));
				conditions.put("divisionCode", tempItem.getString("divisionCode"));
				conditions.put("reference", tempItem.getString("reference"));
		        try {
					GenericDelegator delegator = this.getDelegator();					
					secondList = delegator.findByAndCache("ArTransaction", conditions);
				}
				catch (GenericEntityException e)
				{}   
				
				BaseValue record2;
		           // Under "B", transactions dated after the aging date are removed; count2 steps
		           // back after each removal so no row is skipped.
		           for (int count2 = 0; count2 < secondList.size(); count2++ ) {
		        		if (this.dueExceptionFlag.equals("B")) {
		              		record2 = (BaseValue) secondList.get(count2);
		              		Date tempDate = record2.getDate("transactionDate");
		              		if (tempDate != null) {
		      			        if (agingDate.before(tempDate)){
		      			        	
		      			        	secondList.remove(count2);
		      			        	count2--;
		      			        }
		              		}
		              	}				
		           }
	    	 if (secondList.size() > 0 ) {
	             // The transactions are inserted right after their item. count moves past them so
	             // the loop does not treat them as open items; an item at index 2 with 3
	             // transactions puts them at 3 to 5 and resumes at 6.
	             itemList.addAll( count + 1 , secondList );
	             count = count + secondList.size();
	    	 }
           }  // End Else clause
       }  // end for Loop
        
     return itemList;  

	} //end getCustomerItemList
	
	/**
	 * Totals every row of the flat list overall and per customer status, then derives percentages.
	 * It appends six maps to customerAgingList without clearing it, so call clearLists before a
	 * new run.
	 */
	public void setTotals(List list) {
		clearTotals();
		int count = 0;
		double balance = 0.00;
		double currentPercent = 0.00;
		double futurePercent = 0.00;
		double column1Percent = 0.00;
		double column2Percent = 0.00;
		double column3Percent = 0.00;
		double amountTotal = 0.00;
		double currentTotal = 0.00;
		double futureTotal = 0.00;
		double column1Total = 0.00;
		double column2Total = 0.00;
		double column3Total = 0.00;
		double holdTotal = 0.00;
		double netArAmountTotal = 0.00;
		double billedTotal = 0.00;
		double customerAging[][] = new double[7][7];
		BaseValue record;
        System.out.println("\n in setTotals(), the list size is: " + list.size());

		for (count = 0; count < list.size(); count++) {
				record = (BaseValue) list.get(count);
			    // The amount total is current plus the three aged columns; future balances are not
			    // included.
			    amountTotal += (record.getAsDouble("currentBalance") + 
						  record.getAsDouble("column1Balance") +
						  record.getAsDouble("column2Balance") +
						  record.getAsDouble("column3Balance")) ;
			    
			    currentTotal += record.getAsDouble("currentBalance");
			    column1Total += record.getAsDouble("column1Balance");
			    column2Total += record.getAsDouble("column2Balance");
			    column3Total += record.getAsDouble("column3Balance");
			    holdTotal += record.getAsDouble("holdBalance");
			    netArAmountTotal += record.getAsDouble("netArAmountBalance");
			    billedTotal += record.getAsDouble("totalBilledBalance");
			   
			    CustomerValue customer = null;
			    try {
			    	//get Status
			    	GenericDelegator delegator = this.getDelegator();
			    	// Each row's customer is read through the cache to get its status; a failed
			    	// lookup leaves it null, and the row counts as Undefined.
			    	customer = (CustomerValue)delegator.findByPrimaryKeyCache("Customer", MapMaker.get("customerCode", record.getString("customerCode")));
				} catch (GenericEntityException e) {	}
				
				String status = "";
				int index = 0;
				
				if (customer != null) {
					status = customer.getString("status"); //	get Status
				}
				
				// Status codes map to rows: A Active, I In Active, H Credit Hold, B Bad Debt, U
				// Unlimited, and anything else, including a missing customer, Undefined.
				if(status.equals("A")){
					index = 0;
				} else if(status.equals("I")){
					index = 1;
				} else if(status.equals("H")){
					index = 2;
				} else if(status.equals("B")){
					index = 3;
				} else if(status.equals("U")){
					index = 4;
				} else{
					index = 5;
				}

				customerAging[index][0] += record.getAsDouble("currentBalance");
				customerAging[index][1] += record.getAsDouble("column1Balance");
				customerAging[index][2] += record.getAsDouble("column2Balance");
				customerAging[index][3] += record.getAsDouble("column3Balance");
				customerAging[index][4] += record.getAsDouble("holdBalance");
				customerAging[index][5] += record.getAsDouble("netArAmountBalance");
				customerAging[index][6] += record.getAsDouble("totalBilledBalance");	
							
		} //end for count
		
		// After the loop count equals the number of rows totalled.
		totals.put("count", new Integer(count));
		totals.put("amount", new Double(amountTotal));
		totals.put("currentBalance", new Double(currentTotal));
		totals.put("column1Balance", new Double(column1Total));
		totals.put("column2Balance", new Double(column2Total));
		totals.put("column3Balance", new Double(column3Total));
		totals.put("holdBalance", new Double(holdTotal));
		totals.put("netArAmountBalance", new Double(netArAmountTotal));
		totals.put("totalBilledBalance", new Double(billedTotal));
		
		balance = currentTotal + column1Total + column2Total + column3Total;

		// Percentages are shares of the aged balance and stay zero unless it is positive. Current
		// 600, column1 300 and column2 100 give 60, 30 and 10.
		if (balance > 0.00) {
			currentPercent = (currentTotal * 100.00) / (balance + futureTotal);
			column1Percent = (column1Total * 100.00) / (balance + futureTotal);
			column2Percent = (column2Total * 100.00) / (balance + futureTotal);
			column3Percent = (column3Total * 100.00) / (balance + futureTotal);
		}
        
		totals.put("currentPercent", new Double(currentPercent));
		totals.put("column1Percent", new Double(column1Percent));
		totals.put("column2Percent", new Double(column2Percent));
		totals.put("column3Percent", new Double(column3Percent));
		
		// The six maps are appended in the index order that setReportFile reads back with get(0)
		// to get(5).
		for(int index = 0; index < 6; index++){
			Map statusMap = new HashMap(6);
			if(index == 0){
					statusMap.put("status", "Active");
			}else if(index == 1){
					statusMap.put("status", "In Active");
			}else if(index == 2){
					statusMap.put("status", "Credit Hold");
			}else if(index == 3){
					statusMap.put("status", "Bad Debt");
			}else if(index == 4){
					statusMap.put("status", "Unlimited");
			}else if(index == 5){
					statusMap.put("status", "Undefined");
			}
			
			double statusBalance = customerAging[index][0] + customerAging[index][1] + customerAging[index][2] + customerAging[index][3] ;
			statusMap.put("balance", statusBalance);
			statusMap.put("currentBalance", new Double(customerAging[index][0]));
			statusMap.put("column1Balance", new Double(customerAging[index][1]));
			statusMap.put("column2Balance", new Double(customerAging[index][2]));
			statusMap.put("column3Balance", new Double(customerAging[index][3]));
			statusMap.put("holdBalance", new Double(customerAging[index][4]));
			statusMap.put("netArAmountBalance", new Double(customerAging[index][5]));
			statusMap.put("totalBilledBalance", new Double(customerAging[index][6]));
			customerAgingList.add(statusMap);
			
			// Bad Debt (index 3) is subtracted from the overall totals to give totalExcludingDebt.
			// A total of 1,000 with 200 in bad debt gives 800.
			if (index == 3) {
				double excludeDebtBalance = currentTotal + column1Total + column2Total + column3Total - statusBalance;
				totalExcludingDebt.put("balance", new Double(excludeDebtBalance));
				totalExcludingDebt.put("currentBalance", new Double(currentTotal - customerAging[index][0]));
				totalExcludingDebt.put("column1Balance", new Double(column1Total - customerAging[index][1]));
				totalExcludingDebt.put("column2Balance", new Double(column2Total - customerAging[index][2]));
				totalExcludingDebt.put("column3Balance", new Double(column3Total - customerAging[index][3]));
				totalExcludingDebt.put("holdBalance", new Double(holdTotal - customerAging[index][4]));
				totalExcludingDebt.put("netArAmountBalance", new Double(netArAmountTotal - customerAging[index][5]));
				totalExcludingDebt.put("totalBilledBalance", new Double(billedTotal - customerAging[index][6]));
			}
		}
		
		
	}
    
    /**
     * Sums one customer's rows. The returned balance is current plus the three aged columns,
     * without future balances.
     */
    public Map getGroupTotal( List list ) {
	double balance = 0.00;
	double holdTotal = 0.00;
	double netArAmountTotal = 0.00;
	double billedTotal = 0.00;
	double currentTotal = 0.00;
	double column1Total = 0.00;
	double column2Total = 0.00;
	double column3Total = 0.00;
	BaseValue record;    	
  	Map groupTotals = new HashMap();
  		for ( int count = 0; count < list.size(); count++ ) {
        	record = (BaseValue) list.get( count );                      
            currentTotal += record.getAsDouble("currentBalance");
            column1Total += record.getAsDouble("column1Balance");
            column2Total += record.getAsDouble("column2Balance");
            column3Total += record.getAsDouble("column3Balance");
            holdTotal += record.getAsDouble("holdBalance");
            netArAmountTotal += record.getAsDouble("netArAmountBalance");
            billedTotal += record.getAsDouble("totalBilledBalance");
  	}
  	
	balance = currentTotal + column1Total + column2Total + column3Total;
	groupTotals.put( "balance", new Double( balance ));
	groupTotals.put( "currentBalance", new Double( currentTotal ));
	groupTotals.put( "column1Balance", new Double( column1Total ));	
	groupTotals.put( "column2Balance", new Double( column2Total ));
	groupTotals.put( "column3Balance", new Double( column3Total ));
	groupTotals.put( "holdBalance", new Double( holdTotal ));
	groupTotals.put( "netArAmountBalance", new Double( netArAmountTotal ));
	groupTotals.put( "totalBilledBalance", new Double( billedTotal ));
	
	return groupTotals;
	} //end getGroupTotal
    
    /**
     * Empties the status rows and gives fresh maps to totals and totalExcludingDebt, ready for the
     * next setTotals.
     */
    public void clearLists() {
    	customerAgingList.clear();
    	totalExcludingDebt = new HashMap();
    	totals = new HashMap();
    }
    
    /**
    *  Returns the sum of the four values
    */
    public static Double getTotalBalance( Double value1, 
                                Double value2, 
                            		Double value3, 
                            		Double value4 ) { 
    
    // Each argument is unboxed, so a null one throws NullPointerException.
    return value1 + value2 + value3 + value4;
   
    } //end getTotalBalance

    
    /**
    *  Returns a true or false value by checking if a passed value is zero
    *
    *  @param value the value
    */
    public static Boolean isValueNotZero( Double value ) { 
    
    // Null counts as zero and gives false.
    if  ( value != null ) {
    		if  ( value.doubleValue() != 0 ) return new Boolean(true);
    }
    
		return new Boolean(false);
   
    } //end isValueNotZero

    
    /**
    *  Returns a true or false value by determining if a value should be
    *  displayed depending on specified conditions
    *
    *  @param condition the condition
    *  @param value the value to be compared
    */   
    public static Boolean displayBalanceDiff( Boolean condition, Double value ) {
    
    	// Both arguments are unboxed, so neither may be null.
    	if ( condition && value.doubleValue() != 0 ) return new Boolean(true);

			return new Boolean(false);

    } //end displayBalanceDiff


    /**
    *  Returns a true or false value by determining if a value should be
    *  displayed depending on specified conditions
    *
    *  @param condition1 the first condition
    *  @param condition2 the second condition
    *  @param value the value to be compared
    */   
    public static Boolean displayBalanceDiff( Boolean condition1, Boolean condition2, Double value ) {
    
    	if ( condition1 && condition2 && value.doubleValue() != 0 ) return new Boolean(true);

			return new Boolean(false);

    } //end displayBalanceDiff


    /**
    *  Returns the difference between the sum of the group and future balances
    *  and the customer balance
    *
    *  @param groupBalance the first value used in the sum
    *  @param futureBalance the second value used in the sum
    *  @param customerBalance the customer balance value to be compared
    *  @param delegator the delegator
    */   
    public static Double getBalanceDiff( Double groupBalance, 
                                Double futureBalance, 
                            		Double customerBalance, 
								            	GenericDelegator delegator ) {
    
    // Any null argument gives 0. Otherwise the result is group plus future minus customer balance,
    // rounded by fmtDoubleRound; 900 + 100 − 1,000 gives 0 when the rows match the customer
    // balance.
    if ( groupBalance == null || futureBalance == null || customerBalance == null ) return new Double(0.00);
    
    double tempValue = groupBalance + futureBalance - customerBalance;
    
    return JspFunctions.fmtDoubleRound(tempValue, delegator);
   
    } //end getBalanceDiff

	public void setSummaryOption(String option) {
		// Empty input keeps the current option; non-numeric input throws NumberFormatException.
		if (option.length() > 0) {
			summaryOption = Integer.parseInt(option);
		}
	} //end setSummaryOption
	
	public int getSummaryOption() {	
		return summaryOption;		
	} //end getSummaryOption

	public void setSummaryReport() {
		List list = new LinkedList();
		String summaryField = "";
		try {
			DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArOpenItemView", "ArOpenItem", "AOI");
			// Grouping by status or class needs the Customer entity joined on customerCode to read
			// those fields.
			if (summaryOption == 2 || summaryOption == 3) {
				dve.addMemberEntity("C", "Customer");
				dve.addViewLink("AOI", "C", Boolean.FALSE, UtilMisc.toList(new ModelKeyMap("customerCode", "customerCode")));
				dve.addAlias("C", "status", "status", null, null, Boolean.FALSE, null);
				dve.addAlias("C", "customerClassCode", "customerClassCode", "custClass", null, Boolean.FALSE, null);
			}
			List orderBy = new LinkedList();	
			// Ordering by the grouping field puts equal values next to each other, which
			// getSummaryList needs to find group breaks. Any other option leaves no order and an
			// empty summaryField.
			if (summaryOption == 1) {
				orderBy.add("divisionCode");
				summaryField = "divisionCode";
			} else if (summaryOption == 2) {
				orderBy.add("status");
				summaryField = "status";
			} else if (summaryOption == 3) {
				orderBy.add("customerClassCode");
				summaryField = "customerClassCode";
			}
			Map getListMap = new HashMap();
			getListMap.put("dve",  dve);
			getListMap.put("orderBy", orderBy);
			getListMap.put("page",   this);
			DatabaseUtil dbUtil = getDatabaseUtil();
			// A failed query leaves the list empty, so the summary has no rows and all totals are
			// zero.
			list = dbUtil.getList(getListMap);	
			
		}
		catch (GenericEntityException e)
		{}   
		List summaryList = getSummaryList(list, summaryField);
		setCurrentList(summaryList);
	} //end setSummaryReport


	public List getSummaryList(List list, String summaryField) {
		// Buckets every open item into fixed 30/60/90/120-day ranges counted from the business
		// date, emitting one map per group of equal summaryField values and leaving the overall
		// totals in totals.
		List summaryList = new LinkedList();
		double totalBalance = 0.00;
		double totalCurrentBalance = 0.00;
		double totalBalance30Days = 0.00;
		double totalBalance60Days = 0.00;
		double totalBalance90Days = 0.00;
		double totalBalance120Days = 0.00;
		
		double totalPercent = 100.00;
		double totalCurrentPercent = 0.00;
		double totalPercent30Days = 0.00;
		double totalPercent60Days = 0.00;
		double totalPercent90Days = 0.00;
		double totalPercent120Days = 0.00;
		
		double groupBalance = 0.00;
		double groupCurrentBalance = 0.00;
		double groupBalance30Days = 0.00;
		double groupBalance60Days = 0.00;
		double groupBalance90Days = 0.00;
		double groupBalance120Days = 0.00;
				
		double groupPercent = 100.00;
		double groupCurrentPercent = 0.00;
		double groupPercent30Days = 0.00;
		double groupPercent60Days = 0.00;
		double groupPercent90Days = 0.00;
		double groupPercent120Days = 0.00;
        
        // Get Date Columns
        CompanyInfo companyInfo = getCompanyInfo();
        Date businessDate = companyInfo.getBusinessDate();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(businessDate);
        long milliTime = calendar.getTimeInMillis();
        // The boundaries are the business date minus 30, 60, 90 and 120 days, each measured from
        // the same starting time.
        long diff = 30L * 86400 * 1000;

    	calendar.setTimeInMillis(milliTime - diff);
    	Date agingDate1 = calendar.getTime(); 
    	diff = 60L * 86400 * 1000;
    	calendar.setTimeInMillis(milliTime - diff);
    	Date agingDate2 = calendar.getTime();
    	diff = 90L * 86400 * 1000;
    	calendar.setTimeInMillis(milliTime - diff);
    	Date agingDate3 = calendar.getTime();
    	diff = 120L * 86400 * 1000;
    	calendar.setTimeInMillis(milliTime - diff);
    	Date agingDate4 = calendar.getTime(); 
        

		
        // Loop through List and group summary divisions
		for (int count = 0; count < list.size(); count++) {
			// Each record is compared with the next one to detect a group break; the last record
			// is compared with the previous one, but the last index always closes its group
			// anyway.
			BaseValue record1 = null;
			BaseValue record2 = null;
			if (count == list.size() - 1) {
				record1 = (BaseValue) list.get(count);
				if (list.size() == 1) {
					record2 = (BaseValue) list.get(count);
				} else {
					record2 = (BaseValue) list.get(count - 1);
				}
			} else {
				record1 = (BaseValue) list.get(count);
				if (list.size() == 1) {
					record2 = (BaseValue) list.get(count);
				} else {
					record2 = (BaseValue) list.get(count + 1);		
				}
			}
			try {
			String value1 = record1.getString(summaryField);
			String value2 = record2.getString(summaryField);

			
			if (value1 == null) {
				value1 = "";
			}			
			if (value2 == null) {
				value2 = "";
			}

			Date transactionDate = record1.getDate("transactionDate");
			if (transactionDate == null)  transactionDate = new Date();
			Date dueDate = record1.getDate("dueDate");
			// A missing due date falls back to the transaction date, which itself falls back to
			// the current time.
			if (dueDate == null) dueDate = transactionDate;
			double balance = record1.getAsDouble("balance");
			totalBalance += balance;
			groupBalance += balance;
			
			// if aging by invoice date
			if (getAgedBy().equals("I")) {
				// Invoice aging: up to 30 days old is current, then each further 30 days moves one
				// bucket, and anything older than 120 days goes to balance120Days. A 75-day-old
				// invoice lands in balance60Days.
				if (!agingDate1.after(transactionDate)) {
					totalCurrentBalance += balance;
					groupCurrentBalance += balance;
				} else if (agingDate1.after(transactionDate) && !agingDate2.after(transactionDate)) {
					totalBalance30Days += balance;
					groupBalance30Days += balance;
				} else if (agingDate2.after(transactionDate) && !agingDate3.after(transactionDate)) {
					totalBalance60Days += balance;
					groupBalance60Days += balance;
				} else if (agingDate3.after(transactionDate) && !agingDate4.after(transactionDate)) {
					totalBalance90Days += balance;
					groupBalance90Days += balance;
				} else if (agingDate4.after(transactionDate)) {
					totalBalance120Days += balance;
					groupBalance120Days += balance;
				}
						
			// if aging by due date
			} else {
				// Due-date aging: not yet past due is current, up to 30 days past due goes to
				// balance30Days, and anything over 90 days past due goes to balance120Days, shown
				// as "past90+".
				if (!businessDate.after(dueDate)) {
					totalCurrentBalance += balance;
					groupCurrentBalance += balance;
				} else if (businessDate.after(dueDate) && !agingDate1.after(dueDate)) {
					totalBalance30Days += balance;
					groupBalance30Days += balance;
				} else if (agingDate1.after(dueDate) && !agingDate2.after(dueDate)) {
					totalBalance60Days += balance;
					groupBalance60Days += balance;
				} else if (agingDate2.after(dueDate) && !agingDate3.after(dueDate)) {
					totalBalance90Days += balance;
					groupBalance90Days += balance;
				} else if (agingDate3.after(dueDate)) {
					totalBalance120Days += balance;
					groupBalance120Days += balance;
				}
			}			
			
			// if the current group is different than the next group
			if (!value1.equals(value2) || count == list.size() - 1) {
				// A group closes when the next record has a different value or this is the last
				// record, and all group sums reset for the next group.
				Map summaryValue = new HashMap();
				summaryValue.put("groupField", value1);
				summaryValue.put("balance", groupBalance);
				summaryValue.put("currentBalance", groupCurrentBalance);
				summaryValue.put("balance30Days", groupBalance30Days);
				summaryValue.put("balance60Days", groupBalance60Days);
				summaryValue.put("balance90Days", groupBalance90Days);
				summaryValue.put("balance120Days", groupBalance120Days);
				
				// Group percentages are computed only for a positive group balance and otherwise
				// stay 0; the group percent itself is always 100.
				if (groupBalance > 0.00) {
					groupCurrentPercent = (groupCurrentBalance * 100.00) / groupBalance;
					groupPercent30Days = (groupBalance30Days * 100.00) / groupBalance;
					groupPercent60Days = (groupBalance60Days * 100.00) / groupBalance;
					groupPercent90Days = (groupBalance90Days * 100.00) / groupBalance;
					groupPercent120Days = (groupBalance120Days * 100.00) / groupBalance;
				}
				summaryValue.put("percent", groupPercent);
				summaryValue.put("currentPercent", groupCurrentPercent);
				summaryValue.put("percent30Days", groupPercent30Days);
				summaryValue.put("percent60Days", groupPercent60Days);
				summaryValue.put("percent90Days", groupPercent90Days);
				summaryValue.put("percent120Days", groupPercent120Days);
				summaryList.add(summaryValue);
					groupBalance = 0.00;
					groupCurrentBalance = 0.00;
					groupBalance30Days = 0.00;
					groupBalance60Days = 0.00;
					groupBalance90Days = 0.00;
					groupBalance120Days = 0.00;
			        groupPercent = 100.00;
					groupCurrentPercent = 0.00;
					groupPercent30Days = 0.00;
					groupPercent60Days = 0.00;
					groupPercent90Days = 0.00;
					groupPercent120Days = 0.00;				
			}
			
			}
			catch (NullPointerException e)
			{
					// A NullPointerException on one record is printed, and the loop goes on with
					// the next record.
					System.out.println("Error" + e.getMessage());
				   e.printStackTrace();
			}
		
		}
		
		// totals is replaced with a fresh map before the overall sums and percentages are stored.
		clearTotals();
		totals.put("balance", totalBalance);
		totals.put("currentBalance", totalCurrentBalance);
		totals.put("balance30Days", totalBalance30Days);
		totals.put("balance60Days", totalBalance60Days);
		totals.put("balance90Days", totalBalance90Days);
		totals.put("balance120Days", totalBalance120Days);
		
		if (totalBalance > 0.00) {
			totalCurrentPercent = (totalCurrentBalance * 100.00) / totalBalance;
			totalPercent30Days = (totalBalance30Days * 100.00) / totalBalance;
			totalPercent60Days = (totalBalance60Days * 100.00) / totalBalance;
			totalPercent90Days = (totalBalance90Days * 100.00) / totalBalance;
			totalPercent120Days = (totalBalance120Days * 100.00) / totalBalance;
		}
		totals.put("percent", totalPercent);
		totals.put("currentPercent", totalCurrentPercent);
		totals.put("percent30Days", totalPercent30Days);
		totals.put("percent60Days", totalPercent60Days);
		totals.put("percent90Days", totalPercent90Days);
		totals.put("percent120Days", totalPercent120Days);		
		return summaryList;
	} //end getSummaryList
	
	/**
	 * Builds the CSV column list for the detail aging report. Its aged-column headings follow the
	 * same rules as setReportFile, but as literal text.
	 */
	public void setAllCsvFields() {
		List csv = new LinkedList();
		String columnheader1 = null;
		String column1header2 = null;
		String column2header2 = null;
		String column3header2 = null;
		String column4header2 = null;
		
		// With day columns the defaults give "Over 30 Days" for invoice aging and "Past 1 - 30"
		// for due-date aging.
		if (dateTypeOption == 1) {
			if (getAgedBy().equals("I")) {
				columnheader1 = "Over";
				column1header2 = ((Integer) dayColumns.get("column1")).intValue() + " Days";
				column2header2 = ((Integer) dayColumns.get("column2")).intValue() + " Days";
				column3header2 = ((Integer) dayColumns.get("column3")).intValue() + " Days";				
			} else {
				columnheader1 = "Past";
				int lower = 1;
				int upper = ((Integer) dayColumns.get("column1")).intValue();
				column1header2 = lower + " - " + upper;
				lower = ((Integer) dayColumns.get("column1")).intValue() + 1;
				upper = ((Integer) dayColumns.get("column2")).intValue();
				column2header2 = lower + " - " + upper;
				lower = ((Integer) dayColumns.get("column2")).intValue() + 1;
				upper = ((Integer) dayColumns.get("column3")).intValue();
				column3header2 = lower + " - " + upper;
				lower = ((Integer) dayColumns.get("column3")).intValue() + 1;				
			}
		} else {
			columnheader1 = "Prior To";
			DateFormat fmt = this.getLocalizationUtils().getDateFormat();	

			// Due-date aging shifts each heading to the boundary above its column, as in
			// setReportFile.
			if (getAgedBy().equals("D")) {
				column1header2 = fmt.format(agingDate);
				column2header2 = fmt.format((Date) dateColumns.get("column1"));
				column3header2 = fmt.format((Date) dateColumns.get("column2"));
				column4header2 = fmt.format((Date) dateColumns.get("column3"));				
			} else {
				column1header2 = fmt.format((Date) dateColumns.get("column1"));
				column2header2 = fmt.format((Date) dateColumns.get("column2"));
				column3header2 = fmt.format((Date) dateColumns.get("column3"));
			}
		}
		
		// Summary lines export customer identity, contact data and totals; detail lines export
		// per-item fields.
		if (reportOption.equals("S")) {
			csv.add(setCsvField("groupField", "customerCode", null, null));
			csv.add(setCsvField("name1", "name", null, null));
			csv.add(setCsvField("address1", null, null, null));
			csv.add(setCsvField("city", null, null, null));
			csv.add(setCsvField("state", null, null, null));
			csv.add(setCsvField("zip", null, null, null));
			csv.add(setCsvField("phone1", "phone", null, null));
			csv.add(setCsvField("balance", null, "ACCOUNT BALANCE", JspFunctions.CURRENCY));
			csv.add(setCsvField("totalBilledBalance", null, "TOTAL BILLED", JspFunctions.CURRENCY));
		} else {
			csv.add(setCsvField("customerCode", "customerCode", null, null));
			csv.add(setCsvField("name1", "name1", null, null));
			csv.add(setCsvField("detailAccountType", "itemType", null, null));
			csv.add(setCsvField("detailReference", "itemNumber", null, null));
			csv.add(setCsvField("workDate", "invoiceDate", null, JspFunctions.DATE));
			csv.add(setCsvField("amount", null, "ACCOUNT BALANCE", JspFunctions.CURRENCY));
			csv.add(setCsvField("transactionType", "transactionType", null, null));
			csv.add(setCsvField("poReference", "reference", null, null));
			csv.add(setCsvField("totalBilledBalance", null, "TTL BILL", JspFunctions.CURRENCY));
		}

		// The shared trailing columns hold the aging buckets followed by hold-back and net AR
		// amounts.
		csv.add(setCsvField("currentBalance", "current", null, JspFunctions.CURRENCY));
		csv.add(setCsvField("column1Balance", null, columnheader1 + " " + column1header2, JspFunctions.CURRENCY));
		csv.add(setCsvField("column2Balance", null, columnheader1 + " " + column2header2, JspFunctions.CURRENCY));
		csv.add(setCsvField("column3Balance", null, columnheader1 + " " + column3header2, JspFunctions.CURRENCY));
		csv.add(setCsvField("holdBalance", null, "LESS HLD BACK", JspFunctions.CURRENCY));
		csv.add(setCsvField("netArAmountBalance", null, "NET AR AMT", JspFunctions.CURRENCY));

		setCsvFields(csv);
	} //end setAllCsvFields
    
	public Boolean getShowBalance() {
		
		// When items are filtered by division or account type the rows cover only part of the
		// customer's open items, so the customer balance is hidden.
		if ((getDivisionCodeQuery() != null && getDivisionCodeQuery().length() > 0) || 
			 (accountType != null && accountType.length() > 0)) {
			return new Boolean(false);
		} else {
			return new Boolean(true);	
		}
	}
	
	public void setQuerySet( List list ) {
		// Set each item
		for ( int count = 0; count < list.size(); count++ ) {
			// Each entry is followed by ", ". Entries "A" and "B" with account type "I" give "A,
			// B, AccountType = I, ".
			query += list.get(count) + ", ";
		}
		if ( getAccountType() != null ) {
			query += "AccountType = " + getAccountType() + ", ";
		}
		if ( getDivisionCodeQuery() != null && !getDivisionCodeQuery().trim().isEmpty() ) {
			query += "Division Code = " + getDivisionCodeQuery() + ", ";
		}
		// Check for Notes  
		if ( getRolodexNotesFlag().equals("Y") && getLastNoteFlag().equals("N")) {
			// Note criteria are listed only when notes are shown and not limited to the last note.
			if ( noteDate != null ) {
				query += "NoteDate = " + noteDate + ", ";
			}
			if ( noteType != null ) {
				query += "NoteType = " + noteType + ", ";
			}
			if ( noteOperator != null ) {
				query += "NoteOperator = " + noteOperator + ", ";
			}			
		}
		// query is reset right after it is passed on, so the next search starts from "".
		addParameter( "querySet", query);
		query = ""; // Clear for next Search
	
	} //end setQuerySet
	
	public void setOrderSet( List list) {
		
		for ( int count = 0; count < list.size(); count++ ) {
			orderSet += list.get(count) + ", ";
		}
		// orderSet is reset after it is passed on, as query is in setQuerySet.
		addParameter( "orderSet", orderSet );
		orderSet = "";   // Clear for next search
		
	} 

	/**
	 * @return the activityFlag
	 */
	public String getActivityFlag() {
		return activityFlag;
	}

	/**
	 * @param activityFlag the activityFlag to set
	 */
	public void setActivityFlag(String activityFlag) {
		// Any value is stored; only a value equal to ALL changes which customers createItemList
		// keeps.
		this.activityFlag = activityFlag;
	}
  
}
