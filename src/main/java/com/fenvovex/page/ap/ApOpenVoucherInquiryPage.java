/*
 * Backs an accounts-payable vendor inquiry page that can show open items, paid history or an aging
 * breakdown, and feeds the same data to a printed report and CSV export. Callers set the vendor,
 * division and filter strings, then call setOpenItemsList, setPaidItemsList or setAgingList. Each
 * of these queries an entity ("ApOpenItem" or "ApHistory") for the current vendorCode, stores the
 * rows and hands them to setCurrentList. setCurrentList pushes the report parameters, including
 * aging totals and an open-item count and sum from getTotalOpenItem. The paid, open and aging
 * flags pick the report file in setReportFile and the column layout in setAllCsvFields, in that
 * order of precedence.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.Page;
import com.fenvovex.rules.ApOpenItemValue;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.util.Address;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.QueryStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;

public class ApOpenVoucherInquiryPage extends Page {

	public static final String module = ApOpenVoucherInquiryPage.class.getName();

	/**
	 * Page modes; each getXxxMode method below compares mode against one of these, and setMode
	 * stores any int without a range check.
	 */
	public static final int INITIAL_PAGE = 1;
	public static final int OPEN_INQUIRY = 2;
	public static final int PAID_INQUIRY = 3;
	public static final int AGING = 4;
	public static final int CREDIT = 5;
	public static final int RESULTS_MODE = 6;

    /**
     * maximum list size.
     */
	public static final int MAX_LIST_SIZE = 2000;	
				 
    /**
     * Starts at INITIAL_PAGE, so getInitialPageMode is true until setMode is called.
     */
    int mode = INITIAL_PAGE;
    
    private VendorValue vendor = null;
    /**
     * Cached from the vendor record by setVendor; every list query and getTotalOpenItem filters on
     * it.
     */
    private String vendorCode = null;
    
    /**
     * "All" paired with divisionSet false means no division filter is added; setDivisionCode keeps
     * the two fields in step.
     */
    private String divisionCode = "All";
    private String invoiceDescription = null;
    private boolean divisionSet = false;
    
    //selected item flag
    private boolean paidItemFlag = false;
    private boolean openItemFlag = false;
    private boolean agingFlag = false;
 
    //aging and open parameters.
    private int totalItems = 0;
    
    private String invoiceNumber = null;
    private String voucherNumber = null;
    /**
     * Any value other than "I" makes setAgingList age by dueDate instead of invoiceDate.
     */
    private String agingMethod = "I";   //I = Invoice Date, D = Due Date
    
    //AGING (it includes both Display and Calculate Fields.)
    //Total Current/30/60/90/120days: Double
    private Map agingTotal = new HashMap();
    
    
    private List openItemList=null;
    private List paidItemList = null;
    
    SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy");
    /**
     * Raw filter strings passed straight to addToConditionString; the paid query applies
     * strInvoiceDate to payDate rather than invoiceDate.
     */
    private String strInvoiceDate=null;
    private String strDueDate=null;
    
    private java.util.Date invoiceDate = null;
    private java.util.Date dueDate = null;
    private java.util.Date checkDate = null;
    private java.util.Date agingDate = null;
    private java.util.Date dueDateCutOff = null;

    double paymentAmount = 0.0;
    String check = null;

    /**
     * setter for strInvoiceDate field.
     */
    public void setStrInvoiceDate(String invoiceDate){
    	this.strInvoiceDate = invoiceDate;
    }

    /**
     * getter for strInvoiceDate field.
     */
    public String getStrInvoiceDate(){
    	return this.strInvoiceDate;
    }
    
    /**
     * set strDueDate field.
     */
    public void setStrDueDate(String dueDate){
    	this.strDueDate = dueDate;
    }

    /**
     * get strDueDate field.
     */
    public String getStrDueDate(){
    	return this.strDueDate;
    }

    /**
     * Overrides setDelegator to set agingDate and dueDateCutOff
     * 
     */
    @Override
    public void setDelegator(GenericDelegator delegator) {
	// Defaults are set here because the database helper and clock are only needed once a delegator
	// is attached.
	super.setDelegator(delegator);
    	//set defaults.
        agingDate = new Date();
        // Thirty days in milliseconds is 2,592,000,000, which is above the int limit of
        // 2,147,483,647, so the leading 1L keeps the product in long arithmetic.
        long diff = 1L*30*24*60*60*1000;
        long earlydate = agingDate.getTime() + diff;
        // Default aging cut-off is 30 days after today, so items dated up to a month ahead are
        // still aged.
        dueDateCutOff = new Date(earlydate);
	// Report defaults inherited from Page identify this report and its output options.
	reportType = "openVoucherInquiry";
        outputType = "B";
	faxOk = "Y";
    }


    private QueryStatus queryStatus = new QueryStatus();

    public QueryStatus getQueryStatus() {
        return queryStatus;
    }

    /**
     * Each mode getter reports whether mode equals one constant, so exactly one of them is true
     * for any constant value.
     */
    public boolean getInitialPageMode() {
        if (mode == this.INITIAL_PAGE)
            return true;
        return false;
    }
    
    public boolean getOpenInquiryMode() {
        if (mode == this.OPEN_INQUIRY)
            return true;
        return false;
    }

    public boolean getPaidInquiryMode() {
        if (mode == this.PAID_INQUIRY)
            return true;
        return false;
    }
    
    public boolean getAgingMode() {
        if (mode == this.AGING)
            return true;
        return false;
    }
    
    public boolean getCreditMode() {
        if (mode == this.CREDIT)
            return true;
        return false;
    }
    
    public boolean getResultsMode() {
        if (mode == this.RESULTS_MODE)
            return true;
        return false;
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * set invoice date.
     * null or empty string is converted to 1900/1/1.
     * @param value
     */
    public void setInvoiceDate(String value) {
        // An empty invoice date becomes 01/01/1900, an early floor, whereas the due, cut-off,
        // aging and check dates below default to today.
        if (value == null || value.length() <= 0) {
            invoiceDate = getDatabaseUtil().getAsDate("01/01/1900");
        } else {
            invoiceDate = getDatabaseUtil().getAsDate(value);
        }
    }

    public java.util.Date getInvoiceDate() {
        return this.invoiceDate;
    }

    /**
     * set due date. 
     * If empty string is specified, the today will be used.
     * @param value
     */
    public void setDueDate(String value) {
        if (value == null || value.length() <= 0) {
            this.dueDate = new Date();
        } else {
            this.dueDate = getDatabaseUtil().getAsDate(value);
        }
    }

    public java.util.Date getDueDate() {
        return this.dueDate;
    }
    
    /**
     * set due date cut off date for Aging. 
     * If empty string is specified, the today will be used.
     * @param value
     */
    public void setDueDateCutOff(String value) {
        if (value == null || value.length() <= 0) {
            this.dueDateCutOff = new Date();
        } else {
            this.dueDateCutOff = getDatabaseUtil().getAsDate(value);
        }
    }

    public java.util.Date getDueDateCutOff() {
        return this.dueDateCutOff;
    }
    
    /**
     * agingDate is the reference point for the day counts and the discount check in setAgingList.
     */
    public void setAgingDate(String value) {
        if (value == null || value.length() <= 0) {
            this.agingDate = new Date();
        } else {
            this.agingDate = getDatabaseUtil().getAsDate(value);
        }
    }

    public java.util.Date getAgingDate() {
        return this.agingDate;
    }

    public void setCheckDate(String value) {
        if (value == null || value.length() <= 0) {
            this.checkDate = new Date();
        } else {
            this.checkDate = getDatabaseUtil().getAsDate(value);
        }
    }

    public java.util.Date getCheckDate() {
        return this.checkDate;
    }
    
    /**
     * The stored value becomes an optional invoiceCode filter in both the open and paid queries.
     */
    public void setInvoiceNumber(String value){
    	if (value != null || value.length() > 0) {
    		this.invoiceNumber = value;
        }
    }
    public String getInvoiceNumber(){
    	return invoiceNumber;
    }

    public void setVoucherNumber(String value){
    	if (value != null || value.length() > 0) {
    		this.voucherNumber = value;
        }
    }
    public String getVoucherNumber(){
    	return voucherNumber;
    }    
    
    public void setInvoiceDescription(String value){
    	if (value != null || value.length() > 0) {
    		this.invoiceDescription = value;
        }
    }
    public String getInvoiceDescription(){
    	return invoiceDescription;
    }

    /**
     * Sets the vendor record and its code together; setCurrentList later builds the report address
     * from the same vendor.
     */
    public void setVendor(VendorValue vendor) throws Exception {
        this.vendor = vendor;
        vendorCode = vendor.getString("vendorCode");
    }

    public VendorValue getVendor() {
        return vendor;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    /**
     * An empty string resets the filter to "All"; a null argument fails on length().
     */
    public void setDivisionCode(String value){
        if (value.length() > 0 ){
            this.divisionCode = value;
            divisionSet = true;
        }else{
            this.divisionCode = "All";
            divisionSet = false;
        }
    }
    public String getDivisionCode(){
    	return divisionCode;
    }
    public boolean getDivisionSet(){
    	return divisionSet;
    }
    
    /**
     * Counts the vendor's invoice rows (invoicePartialFlag "I", openItemType "0|1|9") and sums
     * their invoiceBalance, optionally within one division. It builds a dynamic view grouped by
     * vendorCode and returns a map with "count" and "sum".
     */
    public Map getTotalOpenItem() throws GenericEntityException{
        Map totalItems = new HashMap();

        List groupBy = new LinkedList();
        groupBy.add("vendorCode");
        
        // now set up the conditions
        List conditions = new LinkedList();
        getDatabaseUtil().addToConditionString("ApOpenItem","vendorCode",vendorCode,conditions,false,true);
        getDatabaseUtil().addToConditionString("ApOpenItem","invoicePartialFlag","I",conditions);
        getDatabaseUtil().addToConditionString("ApOpenItem","openItemType","0|1|9",conditions);
        if ( getDivisionSet() ){
		getDatabaseUtil().addToConditionString("ApOpenItem","divisionCode",divisionCode,conditions,false,true);
        }
        
        LinkedList fieldsToSelect = new LinkedList();
        fieldsToSelect.add("vendorCode");
        fieldsToSelect.add("totalCount");
        fieldsToSelect.add("total");
        
        DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ApOpenItem", "ApOpenItem", "AOI", groupBy);
        // Aggregate aliases: "count" over vendorCode gives the rows per group, and "sum" over
        // invoiceBalance gives the open total.
        dve.addAlias("AOI", "totalCount", "vendorCode", "totalCount", Boolean.FALSE, Boolean.FALSE, "count");
        dve.addAlias("AOI", "total", "invoiceBalance", "total", Boolean.FALSE, Boolean.FALSE, "sum");
        
        Map getListMap = new HashMap();
        getListMap.put("dve",dve);
        getListMap.put("groupBy",groupBy);
        getListMap.put("conditions",conditions);
        getListMap.put("fieldsToSelect",fieldsToSelect);
        
        List resultList = getDatabaseUtil().getList(getListMap);
        // Grouping by a single filtered vendorCode yields at most one group, so only the first row
        // is read. When there are no rows, both entries are zeros, so the report parameter is
        // never empty.
        if ( resultList != null && resultList.size() > 0 ){
        	totalItems.put("count", (Long)((ApOpenItemValue)resultList.get(0)).getAsLong("totalCount"));
        	totalItems.put("sum", (Double) ((ApOpenItemValue)resultList.get(0)).getAsDouble("total"));
        }else{
        	totalItems.put("count",new Double(0));
            totalItems.put("sum", new Double(0));
        }
       return totalItems;
    }
    
    public int getTotalItems() {
        return totalItems;
    }

    /**
     * Loads the vendor's ApOpenItem rows with the optional invoice, voucher, description, date and
     * division filters. The rows are sorted newest invoice first, then by division and voucher,
     * and become both openItemList and the current list.
     */
    public void setOpenItemsList() throws Exception {
        GenericDelegator delegator = this.getDelegator();

        try {
            List conditions = new LinkedList();
            List orderBy = new LinkedList();
            List transList = new LinkedList();

            conditions = new LinkedList();

            // The vendor match is added directly, whatever the value, while the remaining filters
            // go through addToConditionString.
            conditions.add(new EntityExpr("vendorCode", EntityOperator.EQUALS, this.vendorCode));
	    
	    getDatabaseUtil().addToConditionString("ApOpenItem","invoiceCode",invoiceNumber,conditions,false,true);
	    getDatabaseUtil().addToConditionString("ApOpenItem","voucherCode",voucherNumber,conditions,false,true);
	    getDatabaseUtil().addToConditionString("ApOpenItem","invoiceDescription",invoiceDescription,conditions,false,true);
	    getDatabaseUtil().addToConditionString("ApOpenItem","invoiceDate",getStrInvoiceDate(),conditions,false,false);
	    getDatabaseUtil().addToConditionString("ApOpenItem","dueDate",getStrDueDate(),conditions,false,false);
            if ( getDivisionSet() ){
		getDatabaseUtil().addToConditionString("ApOpenItem","divisionCode",divisionCode,conditions,false,true);
            }            

            // now get the open items
            orderBy.add("invoiceDate DESC");
            orderBy.add("divisionCode");
            orderBy.add("voucherCode");
            System.out.println("OPEN: " + conditions);
            // findByAnd combines every condition with AND.
            transList = getDatabaseUtil().getDelegator().findByAnd("ApOpenItem", conditions, orderBy);
            
            this.openItemList = transList;
            this.setCurrentList(transList);
            this.totalItems = transList.size();
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting open item list", module);
            // Logs and rethrows, so openItemList and totalItems keep their previous values when
            // the query fails.
            throw e;
        }
    }    
    
    /**
     * Mirrors setOpenItemsList against ApHistory. The rows are ordered by due date newest first,
     * then check number, division and voucher, and are stored as paidItemList.
     */
    public void setPaidItemsList() throws Exception {
        GenericDelegator delegator = this.getDelegator();

        try {
            List conditions = new LinkedList();
            List orderBy = new LinkedList();
            List transList = new LinkedList();

            conditions = new LinkedList();

            conditions.add(new EntityExpr("vendorCode", EntityOperator.EQUALS, this.vendorCode));
	    
	    getDatabaseUtil().addToConditionString("ApHistory","invoiceCode",invoiceNumber,conditions,false,true);
	    getDatabaseUtil().addToConditionString("ApHistory","voucherCode",voucherNumber,conditions,false,true);
	    getDatabaseUtil().addToConditionString("ApHistory","invoiceDescription",invoiceDescription,conditions,false,true);
	    getDatabaseUtil().addToConditionString("ApHistory","payDate",getStrInvoiceDate(),conditions,false,false);
	    getDatabaseUtil().addToConditionString("ApHistory","dueDate",getStrDueDate(),conditions,false,false);
            if ( getDivisionSet() ){
		getDatabaseUtil().addToConditionString("ApHistory","divisionCode",divisionCode,conditions,false,true);
            }            

            // now get the paid items
            orderBy.add("dueDate DESC");
            orderBy.add("checkNumber");
            orderBy.add("divisionCode");
            orderBy.add("voucherCode");
            
            transList = getDelegator().findByAnd("ApHistory", conditions, orderBy);
	    
	    System.out.println("PAID: " + conditions);
            
            this.paidItemList = transList;
            this.setCurrentList(transList);
            this.totalItems = transList.size();
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting open item list", module);
            throw e;
        }
    }    
    
    /**
     * Builds one map per open item for the aging report and accumulates bucket totals. Database
     * errors are logged but not rethrown, so agingTotal and the current list keep their earlier
     * contents.
     */
    public void setAgingList() {
    	GenericDelegator delegator = this.getDelegator();
        try {
        	List conditions = new LinkedList();
        	List orderBy = new LinkedList();
        	List list = new ArrayList();
        	
        	conditions = new LinkedList();
        	conditions.add(new EntityExpr("vendorCode", EntityOperator.EQUALS, this.vendorCode));
            if ( getDivisionSet() ){
		getDatabaseUtil().addToConditionString("ApOpenItem","divisionCode",divisionCode,conditions,false,true);
            }          
        	 
        	// The empty orderBy leaves row order to the database.
        	List l = delegator.findByAnd("ApOpenItem", conditions, orderBy);
        	double totalCurrentBalance = 0;//totalvalue of CurrentBalance, 30 days, 60Days... 
        	double totalBalance30days = 0;
        	double totalBalance60days = 0;
        	double totalBalance90days = 0;
        	double totalBalance120days = 0;
        	double totalDiscount = 0;
        	
        	for (int count = 0; count<l.size(); count++) {
        		BaseValue record = (BaseValue) l.get(count);
        		Double balance = record.getAsDouble("invoiceBalance");
        		// Rows with a null or zero balance are skipped entirely and count toward no total.
        		if (balance!=null && balance.doubleValue()!=0){           			
        			
        			java.util.Date date = new java.util.Date();
        			if (this.agingMethod.equals("I")){
        				date = record.getDate("invoiceDate");
        			} else {
        				date = record.getDate("dueDate");
        			}
        			//exclude invoices whose dates are after the cut off date.
        			if (date == null || !date.after(dueDateCutOff)){        		
        				// The company business date is fetched for each kept row but used only to
        				// fill in a missing date.
        				java.util.Date businessDate = CompanyInfo.getCompanyInfo(delegator).getBusinessDate();
		        		if (date == null){
		        			date = businessDate;
		        		}
		        		java.util.Map value = new HashMap();
		        		
		        		value.put("invoiceDescription",record.getString("invoiceDescription"));
		        		value.put("voucherCode",record.getString("voucherCode"));
		        		value.put("divisionCode",record.getString("divisionCode"));
		        		value.put("invoiceCode",record.getString("invoiceCode"));
		        		value.put("date",date);
		        		value.put("discountDate",record.getDate("discountDate"));
		        		if (record.getDate("discountDate") != null){
		        			// A discount is shown and totalled only once agingDate is strictly
		        			// after the discount date and an amount exists; otherwise the row
		        			// shows zero.
		        			if (this.agingDate.after(record.getDate("discountDate")) && record.getString("discountAmount") != null  ){
		        				value.put("discountAmount",record.getAsDouble("discountAmount"));
		        				totalDiscount += (Double.valueOf(record.getString("discountAmount"))).doubleValue();
		        			} else {
		        				value.put("discountAmount",new Double(0));	
		        			}	        			
		        		} else {
		        			value.put("discountAmount",new Double(0));	
		        		}
		        		
		        		// All five bucket keys are preset to zero so every row map has every
		        		// column; exactly one is then overwritten with the balance.
		        		value.put("currentBalance",new Double(0));
		        		value.put("balance30days",new Double(0));
		        		value.put("balance60days",new Double(0));
		        		value.put("balance90days",new Double(0));
		        		value.put("balance120days",new Double(0));
		        		
		        		// Whole days between agingDate and the item date, with 86,400,000 ms per
		        		// day and integer division. For example, 45 days 5 hours gives 45, which
		        		// lands in balance30days. A date after agingDate but within the cut-off
		        		// gives a negative count and lands in current.
		        		long days = (this.agingDate.getTime() - date.getTime())/(24*60*60*1000);
		        		// Both branches use the same thresholds; agingMethod only changed which
		        		// date was read above.
		        		if (this.agingMethod.equals("I")){
		        			// Buckets: up to 30 days is current, 31–60 is 30 days, 61–90 is 60,
		        			// 91–120 is 90, and anything older is 120.
		        			if (days <= 30){
		        				totalCurrentBalance += balance.doubleValue();
		        				value.put("currentBalance",balance);
		        			} else if (days <=60){
		        				totalBalance30days += balance.doubleValue();
		        				value.put("balance30days",balance);
		        			} else if (days <=90){
		        				totalBalance60days += balance.doubleValue();
		        				value.put("balance60days",balance);
		        			} else if (days <=120){
		        				totalBalance90days += balance.doubleValue();
		        				value.put("balance90days",balance);
		        			} else {
		        				totalBalance120days += balance.doubleValue();
		        				value.put("balance120days",balance);
		        			}
		        		} else {
		        			if (days <= 30){
		        				totalCurrentBalance += balance.doubleValue();
		        				value.put("currentBalance",balance);
		        			} else if (days <=60){
		        				totalBalance30days += balance.doubleValue();
		        				value.put("balance30days",balance);
		        			} else if (days <=90){
		        				totalBalance60days += balance.doubleValue();
		        				value.put("balance60days",balance);
		        			} else if (days <=120){
		        				totalBalance90days += balance.doubleValue();
		        				value.put("balance90days",balance);
		        			} else {
		        				totalBalance120days += balance.doubleValue();
		        				value.put("balance120days",balance);
		        			}
		        		}   
		        		
		        		list.add(value);
        			}
        		}
        	}
        	// Primitive totals are autoboxed to Double when stored.
        	this.agingTotal.put("totalCurrentBalance",totalCurrentBalance);
        	this.agingTotal.put("totalBalance30days",totalBalance30days);
        	this.agingTotal.put("totalBalance60days",totalBalance60days);
        	this.agingTotal.put("totalBalance90days",totalBalance90days);
        	this.agingTotal.put("totalBalance120days",totalBalance120days);
        	this.agingTotal.put("totalDiscount",totalDiscount);
        	
        	// totalItems is set before setCurrentList, so the totalItems report parameter carries
        	// this aging count.
        	this.totalItems = list.size();
        	this.setCurrentList(list);
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting open item list", module);
        }
    }    
    
    
    
	public String getAgingMethod() {
		return agingMethod;
	}
	
	public void setAgingMethod(String value) {
		if (value != null || value.length() > 0) {
			this.agingMethod = value;
        }
	}

	public Map  getAgingTotal() {
		return this.agingTotal;
	}

	public List getOpenItemList(){
		return this.openItemList;
	}

	public List getPaidItemList(){
		return this.paidItemList;
	}
	
    /**
     * Paid takes precedence over open, and open over aging; with no flag set, the report file name
     * is left unchanged.
     */
    public void setReportFile() {
    	if (paidItemFlag){
    		setReportFileName("apPaidItemInquiry.jasper");
    	} else if (openItemFlag){
    		setReportFileName("apOpenPaidItemInquiry.jasper");
    	} else if (agingFlag){
    		setReportFileName("apAgingItemInquiry.jasper");
    	}
    }    
        
    @Override
    public void setCurrentList(List l) {
    	super.setCurrentList(l);
      if (divisionCode != null && divisionCode != ""){
        // The header shows divisionCode, which setDivisionCode already resets to "All" when no
        // division is chosen.
        this.addParameter("divisionCodeHeader", divisionCode);
      } else {
        this.addParameter("divisionCodeHeader", "All");
      }
    	// A local formatter stamps the report with the current date and time, separate from the
    	// MM/dd/yy field.
    	SimpleDateFormat dateformat = new   SimpleDateFormat("MM/dd/yy hh:mm:ss");
        addParameter("companyInfo",getCompanyInfo());
    	
        addParameter("dateAndTime",dateformat.format(new Date()));
        addParameter("paidItemFlag",new Boolean(this.paidItemFlag));
        addParameter("openItemFlag",new Boolean(this.openItemFlag));
        addParameter("totalItems",new Integer(this.totalItems));
        addParameter("vendor",this.vendor);
        addParameter("vendorAdderss",new Address(vendor));
        addParameter("agingMethod",this.agingMethod);
        addParameter("agingDate",this.agingDate);
        addParameter("dueDateCutOff",this.dueDateCutOff);
        addParameter("agingTotal",this.agingTotal);
        
        // Runs the extra grouped query on every list build. A database error is printed, and
        // totalOpenItem is simply not added rather than failing the list.
        try{
        	addParameter("totalOpenItem",getTotalOpenItem());
        }catch(GenericEntityException ex){
        	ex.printStackTrace();
        }
    }

    public void setPaidItemFlag(boolean vlaue) {
    	this.paidItemFlag = vlaue;
    }
    
    public boolean getPaidItemFlag() {
    	return this.paidItemFlag;
    }
    
    public void setAgingFlag(boolean vlaue) {
    	this.agingFlag = vlaue;
    }
    
    public boolean getAgingFlag() {
    	return this.agingFlag;
    }
    
    public void setOpenItemFlag(boolean vlaue) {
    	this.openItemFlag = vlaue;
    }
    
    public boolean getOpenItemFlag() {
    	return this.openItemFlag;
    }
    
    /**
     * Chooses CSV columns using the same paid, open, aging precedence as setReportFile; with no
     * flag set, an empty list is stored.
     */
    public void setAllCsvFields() {
    	List l = new ArrayList();
	if (this.paidItemFlag){
		l.add(setCsvField("invoiceCode","invoiceCode",null,null));
		l.add(setCsvField("payDate","apOpenItem.invoiceDate",null,JspFunctions.DATE));
		l.add(setCsvField("invoiceAmount","apOpenItem.invoiceAmount",null,JspFunctions.CURRENCY));
		l.add(setCsvField("invoiceDescription","description",null,null));
		l.add(setCsvField("voucherCode","apOpenItem.voucherCode",null,null));
		l.add(setCsvField("checkNumber","apOpenItem.checkNumber",null,null));
		l.add(setCsvField("dueDate","apOpenItem.checkDate",null,JspFunctions.DATE));
		l.add(setCsvField("invoiceAmount","apOpenItem.paidAmount",null,JspFunctions.CURRENCY));
		l.add(setCsvField("discountAmount","apOpenItem.discountAmount",null,JspFunctions.CURRENCY));
		l.add(setCsvField("checkAmount","apOpenItem.netAmount",null,JspFunctions.CURRENCY));
		l.add(setCsvField("divisionCode","apOpenItem.divisionCode",null,null));
	} else if (this.openItemFlag){
		l.add(setCsvField("openItemTypeDisplayName","status",null,null));
		l.add(setCsvField("invoicePartialFlag","type",null,null));
		l.add(setCsvField("voucherCode","apOpenItem.voucherCode",null,null));
		l.add(setCsvField("invoiceDate","apOpenItem.invoiceDate",null,JspFunctions.DATE));
		l.add(setCsvField("invoiceCode","invoiceCode",null,null));
		l.add(setCsvField("invoiceDescription","description",null,null));
		l.add(setCsvField("dueDate","dueDate",null,JspFunctions.DATE));
		l.add(setCsvField("calculatedInvoiceAmount","apOpenItem.amountDue",null,JspFunctions.CURRENCY));
		l.add(setCsvField("discountDate","apOpenItem.discountDate",null,JspFunctions.DATE));
		l.add(setCsvField("discountAmount","apOpenItem.discountAmount",null,JspFunctions.CURRENCY));
		l.add(setCsvField("divisionCode","apOpenItem.divisionCode",null,null));
	} else if (this.agingFlag){
      // For aging, the first argument of each field matches a key that setAgingList put into its
      // row maps.
      l.add(setCsvField("invoiceCode","invoiceCode",null,null));
      // The "date" column is labelled to match whichever date agingMethod aged by.
      if (this.agingMethod.equals("I")){
        l.add(setCsvField("date","invoiceDate",null,JspFunctions.DATE));
      } else {
        l.add(setCsvField("date","dueDate",null,JspFunctions.DATE));
      }
      l.add(setCsvField("discountDate","apOpenItem.discountDate",null,JspFunctions.DATE));
		  l.add(setCsvField("currentBalance","arOpenItem.current",null,JspFunctions.CURRENCY));
		  l.add(setCsvField("balance30days","over30",null,JspFunctions.CURRENCY));
		  l.add(setCsvField("balance60days","over60",null,JspFunctions.CURRENCY));
		  l.add(setCsvField("balance90days","over90",null,JspFunctions.CURRENCY));
		  l.add(setCsvField("balance120days","over120",null,JspFunctions.CURRENCY));
		  // discountAmount is filled only after the discount date has passed, hence its
		  // discountLost label.
		  l.add(setCsvField("discountAmount","discountLost",null,JspFunctions.CURRENCY));
    }
    setCsvFields(l);
    }
}
