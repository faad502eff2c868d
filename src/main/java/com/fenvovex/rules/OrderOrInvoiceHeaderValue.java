/*
 * Gives sales orders and invoices one shared header layer over BaseValue and the OFBiz delegator.
 * It reads detail lines, orders them for printed documents, and turns them into money, cost, tax,
 * weight and commission figures. calculateFigures walks every detail line once, calling one
 * calculateX method per figure, and stores the rounded sums in the shared totals map. The many
 * getX accessors read that map and call calculateFigures only when their key is missing, so the
 * map works as a cache that changes only when calculateFigures runs again. isHistory tells the two
 * header kinds apart, which switches the detail table and several calculation branches. Other
 * helpers resolve related customer, carrier, ship-to, payment and shipment-tracking records, and
 * build JSON groupings of item lines with their comment lines.
 */
package com.fenvovex.rules;

import com.fenvovex.page.util.SendEmailPage;
import com.fenvovex.util.Address;
import com.fenvovex.util.EmailUtil;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import com.fenvovex.util.SimpleChecks;
import java.math.BigDecimal;
import java.util.Date;
import com.fenvovex.shipping.ShippingServiceFactory;
import com.fenvovex.util.MapMaker;
import com.fenvovex.doc.DocumentStore;
import com.fenvovex.shipping.ShippingService;
import com.fenvovex.util.JSONUtil;
import com.fenvovex.util.JspFunctions;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ofbiz.base.util.HttpClient;
import org.ofbiz.base.util.HttpClientException;
import org.ofbiz.entity.model.DynamicViewEntity;

/**
 * Header-level logic shared by orders and invoices: detail line retrieval and ordering,
 * address and party lookups, and salesman and operator helpers.
 */
public abstract class OrderOrInvoiceHeaderValue extends BaseValue {
	private static int ROUNDING_MODE = java.math.BigDecimal.ROUND_HALF_UP;
    /**
     * Line number 9999 is held apart. The bin-sort, item-sort and non-quote display queries take
     * only lines below it or exclude it, so a row stored under that number never shows up in those
     * listings.
     */
    private static int SPECIAL_INSTRUCTIONS_LINE = 9999;
	public static final String module = OrderOrInvoiceHeaderValue.class.getName();
    /**
     * When true, calculateShippedAmount counts only lines whose drop item is set. It stays in
     * force for every later calculateFigures run on this header until setObeyDropShipFlag changes
     * it.
     */
    public boolean obeyDropShipFlag = false;
	/**
	 * These hold the last address built. getAddress rewrites shipToAddress on every call, while
	 * soldToAddress is reused until getSoldToAddress(true) clears it.
	 */
	Address shipToAddress, soldToAddress;
    /**
     * calculateFigures sets this outside the totals map: merchandise plus other charges plus order
     * tax, less the deposit. getTotalInvoiceAmount recalculates only while it is still null.
     */
    Double totalInvoiceAmount = null;
    private String  specialInstructionOnDisk = null;
    private String specialInstructionText = null;
	/**
	 * This field is private and never reassigned, so every query in this class keys detail rows on
	 * orderCode, for invoice headers as well as order headers.
	 */
	private String keyName = "orderCode";
    boolean instructionsChanged = false;
	/**
	 * getManualShipTo loads or creates this once and then reuses it. setManualShipTo replaces it
	 * directly.
	 */
	SalesOrderShipToValue manualShipTo;
	/**
	 * Cache of rounded figures keyed by name. calculateFigures clears and refills it, and each
	 * getter treats a missing key as the signal to recompute everything.
	 */
	Map totals = new HashMap();
	private WebsiteValue website;
	/**
	 * Last list of address candidates. setSuggestedAddresses sets it, and so does a successful
	 * getValidatedAddresses call; a failed call leaves the earlier list in place.
	 */
	private List suggestedAddresses = null;

 

      /**
       * Guards salesmanCode. If the new value is null or only whitespace while the header still
       * holds a non-blank salesman, and company info is available, it prints a banner and emails a
       * report. Every other field passes straight through to the base set.
       */
      public synchronized Object set(String name, Object value, boolean setIfNull){
       if(name != null && name.equals("salesmanCode") && this.getCompanyInfo() != null)
       {
           // Value before the change. The alert fires only when this is non-blank and the incoming
           // value is blank.
           String tmpSalesman = this.getString("salesmanCode");
           if((value == null || value.toString().trim().length() == 0) && tmpSalesman != null && tmpSalesman.trim().length() > 0)
           {
               System.out.println("\n\n\n\n-------------------------------");
               System.out.println("UPDATING SALESMAN TO BLANK: OOIV" + value);
               System.out.println("-------------------------------\n\n\n\n");

               try {
                   String errorTypeText = "SALESMAN BEING SET TO BLANK: OOIV";

                   // The exception is thrown and caught at once only to capture the current call
                   // stack for the report body.
                   throw new Exception(errorTypeText);
               } catch (Exception e) {

                    try {
                       StackTraceElement[] stackTrace = e.getStackTrace();

                        StringBuffer body = new StringBuffer();

                       // Report body: salesman, division, order code, every field of the header,
                       // then one STACK line for each stack frame.
                       body.append("SALESMAN: " + this.get("salesmanCode") + "\n");
                       body.append("DIVISION: " + this.get("divisionCode") + "\n");
                       body.append("ORDER NUMBER: " + this.get("orderCode") + "\n");
                       body.append("ORDER: " + this.getAllFields() + "\n");

                        for (int i = 0; i < stackTrace.length; i++) {

                            body.append("STACK: " + stackTrace[i].toString()+ "\n");
                        }

                       // The subject carries division, order code and company name, so alerts from
                       // different headers can be told apart in a mailbox.
                       String subject = "SETTING SALESMAN TO BLANK " + this.get("divisionCode") + " " + this.get("orderCode") + " " + CompanyInfo.getCompanyInfo(getDelegator()).getCompanyName() + " Order: " + this.getString("orderCode");


                       try{
                           // Recipients come from the company's beta e-mail address, passed
                           // through the EmailUtil helpers. The sender is the company's e-mail
                           // contact.
                           String sendTo = EmailUtil.getBetaSupportSendToEmailAddress(CompanyInfo.getCompanyInfo(getDelegator()).getBetaEmailAddress());
                           String sendCC = EmailUtil.getBetaSupportSendCCEmailAddress(CompanyInfo.getCompanyInfo(getDelegator()).getBetaEmailAddress());
                           SendEmailPage.sendEmail(this.getCompanyInfo().getEmailContact(), sendTo, sendCC, null, subject, body.toString(), null, null,this.getCompanyInfo());
                       }catch(Exception e1){
                           // Mail failures are printed and swallowed, so the delegation to the
                           // base set below still runs.
                           System.out.println("Cant send the email: " + e1.getMessage());
                       }

                   }catch(Exception ee){
                      System.out.println("Cant send the email2: " + ee.getMessage());
                      ee.printStackTrace();
                   }
               }
           }
       }

        // Reached on every path, so the alert never stops the blank value from being applied.
        return super.set(name, value, setIfNull);
    }

    /**
     * History headers, meaning InvoiceHeaderValue instances, read InvoiceDetail; all others read
     * SalesOrderDetail. getDetail, getDetailByDisplayOrder and getDetailLine go through this
     * method, while the condition-based finders further down name SalesOrderDetail directly.
     */
    public String getDetailTableName(){
		if (this.isHistory()){
			return "InvoiceDetail";
	   }
	   else{
			return "SalesOrderDetail";
       }
    }

    public Object getDetailLine(String idx){
		// The string is parsed here, before the int overload's try block. A non-numeric index
		// therefore throws NumberFormatException to the caller instead of returning null.
		return this.getDetailLine(new Long(idx).intValue());
    }

	public void setObeyDropShipFlag(boolean val){
		this.obeyDropShipFlag = val;
    }

	public boolean getObeyDropShipFlag(){
		return this.obeyDropShipFlag;
    }


    /**
     * Tells the two header kinds apart by runtime type. The calculations branch both on this and
     * on the per-line fromHistory flag.
     */
    public boolean isHistory(){
		return (this  instanceof InvoiceHeaderValue);
    }

	public Object getDetailLine(int idx){
		try{
			// Looks a line up by division, the key field and line number. A result other than
			// exactly one row, or any exception, gives null.
			Map m = new HashMap();
			m.put("lineNumber", new Long(idx));
			m.put("divisionCode", this.getString("divisionCode"));
			m.put(this.keyName, this.getString(this.keyName));
			GenericDelegator delegator = this.getDelegator();
            List l = delegator.findByAnd(this.getDetailTableName(), m);

			if (l.size() != 1) return null;
			return l.get(0);
		}catch(Exception e){
			return null;
        }
    }
	/**
	 * Order type codes are compared ignoring case, so q and Q both mark a quote; a null order type
	 * gives false. The three checks below follow the same pattern.
	 */
	public boolean getIsQuote(){
     	String orderType = this.getString("orderType");
		if (orderType != null && orderType.equalsIgnoreCase("Q")){
			return true;
        }
		return false;
    }
	/**
	 * Credit memos (type C) are the case in which most calculations below negate quantities,
	 * values and costs.
	 */
	public boolean getIsCreditMemo(){
     	String orderType = this.getString("orderType");
		if (orderType != null && orderType.equalsIgnoreCase("C")){
			return true;
        }
		return false;
    }
	public boolean getIsCashSale(){
     	String orderType = this.getString("orderType");
		if (orderType != null && orderType.equalsIgnoreCase("$")){
			return true;
        }
		return false;
    }
	public boolean getIsDebitMemo(){
     	String orderType = this.getString("orderType");
		if (orderType != null && orderType.equalsIgnoreCase("D")){
			return true;
        }
		return false;
    }

    public Address getSoldToAddress(){
		return this.getSoldToAddress(false);
    }

    /**
     * getNew clears the cached address. Otherwise the first address built is returned on every
     * later call, even after the customer changes.
     */
    public Address getSoldToAddress(boolean getNew){
		if (getNew) soldToAddress = null;
       if (soldToAddress == null){
			CustomerValue cust = this.getCustomer();
           if (cust.getIsSubAccount()){
				soldToAddress = cust.getMasterAccount().getAddress();
            }
           soldToAddress = cust.getAddress();
        }
		return soldToAddress;
    }

    /**
     * Tries the cached Customer relation first and falls back to an uncached read when the cache
     * gives null. An entity error is logged and returns null, which the tax and line calculations
     * turn into IllegalStateException.
     */
    public CustomerValue getCustomer() {
        try {
            CustomerValue customer = (CustomerValue)this.getRelatedOneCache("Customer");
            if (customer == null) customer = this.getCustomerForUpdate();
 			return customer;
        } catch (GenericEntityException e) {
   			Debug.logError(e, "Error getting customer", module);
			return null;
        }
    }

    /**
     * Always reads the Customer relation without the cache.
     */
    public CustomerValue getCustomerForUpdate(){
        try {
            return (CustomerValue)this.getRelatedOne("Customer");
        } catch (GenericEntityException e) {
   			Debug.logError(e, "Error getting customer", module);
			return null;
        }
    }
 	/**
 	 * True when getDetail returns at least one line of any type, comment lines included.
 	 */
 	public boolean getHasDetail(){
        if (this == null) return false;
		if (getDetail().size() > 0) {
			return true;
		}
		else{
			return false;
		}
    }

	/**
	 * Lines numbered below the company's core starting line, ordered by division, key field and
	 * line number. An entity error is logged and gives null.
	 */
	public List getNonCoreDetail(){
		List            detail = null;
    	try{
    		List		    conditions = new ArrayList();
	       	EntityExpr 		expr = null;	
    		List			orderBy = new ArrayList();

    		expr = new EntityExpr( "divisionCode", EntityComparisonOperator.EQUALS, this.getString("divisionCode") );
    		conditions.add( expr );

    		expr = new EntityExpr( this.keyName, EntityComparisonOperator.EQUALS, this.getString(this.keyName) );
	        conditions.add( expr );

    		expr = new EntityExpr( "lineNumber", EntityComparisonOperator.LESS_THAN, new Integer(this.getCompanyInfo().getCoreStartingLine()) );
    		conditions.add( expr );

    		orderBy = new ArrayList();
    		orderBy.add( "divisionCode" );
    		orderBy.add( this.keyName );
     		orderBy.add( "lineNumber" );

    		EntityCondition		entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND );

            detail = this.getDelegator().findByCondition("SalesOrderDetail", entityCondition, null, orderBy);
		} catch (GenericEntityException e) {
   			Debug.logError(e, "Error getting NON CORE detail list", module);
    	}
		return detail;
	}


    /**
     * Orders by displayOrder and then lineNumber, so lines that share a display order keep their
     * entry order. getDetailForSop depends on this grouping.
     */
    public List getDetailByDisplayOrder(){
        try {
			List orderBy = new ArrayList(1);
            orderBy.add("displayOrder");
            orderBy.add("lineNumber");

            return this.getRelated(this.getDetailTableName(),orderBy);
        } catch (GenericEntityException e) {
   			Debug.logError(e, "Error getting detail list", module);
			return null;
        }
    }

 	public List getDetail(){
		return this.getDetail(true);
    }

 	/**
 	 * Both overloads run the same related query on the detail table ordered by lineNumber. An
 	 * entity error is logged and gives null, so callers that loop over the result need a non-null
 	 * list.
 	 */
 	public List getDetail(boolean useCache){
        try {
			List orderBy = new ArrayList(1);
            orderBy.add("lineNumber");

            return this.getRelated(this.getDetailTableName(),orderBy);
        } catch (GenericEntityException e) {
   			Debug.logError(e, "Error getting detail list", module);
			return null;
        }
    }


    /**
     * With no vendor, returns the lines shipped from stock, meaning neither drop-ship nor comment
     * lines. With a vendor, returns that vendor's drop-ship lines. Any exception in the vendor
     * path, such as a line with no item or vendor, leaves the empty list.
     */
    public List getShippingDetail(VendorValue vendor)
    {
    	List details = new ArrayList();

    	if(vendor == null)
    	{
    		for(int i = 0; i < this.getDetail().size(); i++)
    		{
    			OrderOrInvoiceDetailValue detail = (OrderOrInvoiceDetailValue)this.getDetail().get(i);

    			if(detail.getIsDropShipLine())
					continue;

    			if (detail.getIsCommentLine()) 
					continue;

				details.add(detail);
			}
    	}
    	else
    	{
			try{
    			details = this.getDetailsFromVendor(vendor);
			}catch(Exception e){
			}
    	}

    	return details;
    }

    
	/**
	 * Keeps only drop-ship lines whose item's vendor code matches the given vendor's code,
	 * ignoring case, in the same order as the lines.
	 */
	public List getDetailsFromVendor(VendorValue shipFromVendor) throws GenericEntityException
	{
		List details = new LinkedList();

		for(int i = 0; i < this.getDetail().size(); i++)
		{
			OrderOrInvoiceDetailValue detail = (OrderOrInvoiceDetailValue)this.getDetail().get(i);

			 if(!detail.getIsDropShipLine())
				continue;

			 ItemValue item = detail.getItem();
			  VendorValue vendor = item.getVendor();
		
			  if(vendor.getString("vendorCode").equalsIgnoreCase(shipFromVendor.getString("vendorCode")))
			  {
				details.add(detail);
			  }
		}

		return details;
    }
	/**
	 * Cached Division relation; an entity error is logged and gives null.
	 */
	public DivisionValue getDivision(){
        try {
		    return (DivisionValue)this.getRelatedOneCache("Division");
        } catch (GenericEntityException e) {
   			Debug.logError(e, "Error getting division", module);
			return null;
        }
    }


    /**
     * Shipper documents use document type S when the company settings choose between bin order and
     * display order.
     */
    public List findShipperDetail()throws GenericEntityException{

        return this.findDetail("S");
    }

    /**
     * The company's setting for this document type decides the result: a pick list in bin-location
     * order, or the plain display-order listing.
     */
    public List findDetail(String docType)throws GenericEntityException{
    	if (this.getCompanyInfo().getDoBinLocationSort(docType)){
			return this.findBinSortDetail();
    	}
    	else{
			return this.findDisplayDetail(docType);
        }         
    }

    /**
     * Builds a pick list. Item lines are sorted by bin location, and each is followed by the
     * comment lines that sat between it and the next item line by number. Comments numbered before
     * the first item line stay at the top.
     */
    public List findBinSortDetail()throws GenericEntityException{
    	List			        sortFields = new ArrayList();
		MapComparator		    comparator = new MapComparator();
		List 					conditions = new ArrayList();
    	EntityExpr 				expr = null;	
    	List					orderBy = new ArrayList();
    	List					types = new ArrayList();
		List                    comments;
		List                    nonComments;
     	
    	//first grab all the comment lines, ordered by line number
    	expr = new EntityExpr( "divisionCode", EntityComparisonOperator.EQUALS, this.getString("divisionCode") );
        conditions.add( expr );

        expr = new EntityExpr( keyName, EntityComparisonOperator.EQUALS, this.getString(this.keyName) );
        conditions.add( expr );
    	
    	// The comment query takes only lines below 9999, so the reserved line is left out.
    	expr = new EntityExpr( "lineNumber", EntityComparisonOperator.LESS_THAN, new Integer(SPECIAL_INSTRUCTIONS_LINE) );
    	conditions.add( expr );

    	// Comment line types. The item query below uses S, N, D, d and M instead.
    	types.add("O");
    	types.add("I");
		types.add("B");        
    	types.add("1");
    	types.add("2");
    	types.add("3");
    	types.add("4");
    	types.add("5");
    	types.add("6");
    	types.add("7");
    	// The two false flags in this EntityExpr form turn off upper-casing on both sides, so the
    	// match is case-exact and D and d stay distinct types.
    	expr = new EntityExpr( "lineType", false, EntityOperator.IN, types, false );
    	conditions.add( expr );

    	orderBy = new ArrayList();
    	orderBy.add("divisionCode");
    	orderBy.add(keyName);
     	orderBy.add("lineNumber");

        EntityCondition		entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND );

        comments = this.getDelegator().findByCondition("SalesOrderDetail", entityCondition, null, orderBy);
        conditions = new ArrayList();
    	types = new ArrayList();

    	//now grab all non comment lines and sort them by bin location
    	types.add("S");
    	types.add("N");
    	types.add("D");
    	types.add("d");
    	types.add("M");
    	expr = new EntityExpr( "lineType", false, EntityOperator.IN, types, false );
    	conditions.add( expr );

    	expr = new EntityExpr( "divisionCode", EntityComparisonOperator.EQUALS, this.getString("divisionCode") );
        conditions.add( expr );

        expr = new EntityExpr( keyName, EntityComparisonOperator.EQUALS, this.getString(this.keyName) );
        conditions.add( expr );
    	
    	expr = new EntityExpr( "lineNumber", EntityComparisonOperator.NOT_EQUAL, new Integer(SPECIAL_INSTRUCTIONS_LINE) );
    	conditions.add( expr );

        entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND );

    	nonComments = this.getDelegator().findByCondition("SalesOrderDetail", entityCondition, null, orderBy);
        // Line numbers are captured before the bin sort. This list therefore stays in ascending
        // line order, which lets getNextLine find each item's successor by number.
        List<Long> nonCommLineNumbers = this.getLineNumberList(nonComments);

    	// Sorts the item lines by binLocation through MapComparator, with the direction argument
    	// given as 1.
    	sortFields.add(new SortField("binLocation", (short)1));
		comparator.setFieldList(sortFields);
		Collections.sort(nonComments, comparator );

			// No comment lines and no item lines gives a new empty list.
			if (comments.size() == 0 && nonComments.size() == 0) return new ArrayList();
			boolean first = true;
			List l = new ArrayList();

			if (comments.size() == 0){
				l.addAll(nonComments);
			}
			else{
				if (nonComments.size() == 0){
					l.addAll(comments);
				}
				else{
					long thisNonCommLineNumber = 0;
					long thisCommLineNumber = 0;
					// Seeded with the lowest item line number, so the loop below copies every
					// comment numbered before it to the head of the list.
					long nextNonCommLineNumber = nonCommLineNumbers.get(0).longValue();
					// Highest comment line number. The item with the highest line number claims
					// every remaining comment up to it.
					long lastCommLineNumber = ((BaseValue)comments.get(comments.size() - 1)).getAsLong("lineNumber");
					for (BaseValue comm : (List<BaseValue>)comments){
						// These head comments stay in the comment list. They sit below every item
						// line, so they never fall inside a later item's range and are not added
						// twice.
						if (comm.getAsLong("lineNumber") >= nextNonCommLineNumber) break;
						l.add(comm);
					}
					for (BaseValue nonComm : (List<BaseValue>)nonComments){
						thisNonCommLineNumber = nonComm.getAsLong("lineNumber");
						nextNonCommLineNumber = this.getNextLine(thisNonCommLineNumber, nonCommLineNumbers);
						// no later non-comment line: take the comments up to the last one
						if (nextNonCommLineNumber == thisNonCommLineNumber)nextNonCommLineNumber = lastCommLineNumber;
						l.add(nonComm);
						for (Iterator<BaseValue> commIter = ((List<BaseValue>)comments).iterator(); commIter.hasNext(); ){
							BaseValue comm = commIter.next();
							thisCommLineNumber = comm.getAsLong("lineNumber");
							// A comment joins the current item when it lies after that item and no
							// later than the next item line. Taken comments are removed, so no
							// later item can claim them again.
							if (thisCommLineNumber > thisNonCommLineNumber && thisCommLineNumber <= nextNonCommLineNumber){
								l.add(comm);
								commIter.remove();
							}
							else if (thisCommLineNumber > nextNonCommLineNumber){
								break;
							}
						}
					}
				}
			}

    	// For this one internal customer code, repeated displayOrder values are blanked in memory
    	// so only the first line of each display group shows a number. Nothing is stored.
    	if (this.getCompanyInfo().getInternalCustomerCode().equals("C101")){
    		long displayOrder = 0;
    		for (int i = 0; i < l.size(); i++){
    			 SalesOrderDetailValue value = (SalesOrderDetailValue)l.get(i);
    			 if (displayOrder == value.getLong("displayOrder").longValue()){
    				 value.set("displayOrder","");
    			 }
    			 else{
     				 displayOrder = value.getLong("displayOrder").longValue();
    			 }
    		}
    	}
		return l;
    }
    /**
     * Prefers the customer's own carrier account, then the carrier from the ship-via or the
     * default carrier. An entity error or no carrier at all gives an empty string.
     */
    public String getShipperAccountNumber(){
		try{
			BaseValue c = getCustomerCarrier();
			if (c == null) c = this.getCarrier();
			if (c == null) return "";
			return c.getString("accountNumber");
    	} catch(GenericEntityException e){
    		return "";
    	}
    }


	/**
	 * Returns the first number in the list above currentLineNumber. When none is larger it returns
	 * the list's last element, which equals the current number for the last item; callers test for
	 * that equality. An empty list gives null.
	 */
	public Long getNextLine(long currentLineNumber, List<Long> l){
		Long returnLong = null;
		for (Long lineNumber : l){
			returnLong = lineNumber;
			if (lineNumber > currentLineNumber) break;
		}
		return returnLong;
    }

	/**
	 * Keeps the order of the given list. The bin and item sorts call it before sorting, so the
	 * result stays in line order.
	 */
	public List<Long> getLineNumberList(List<BaseValue> l){
		List<Long> lines = new ArrayList();
		for (BaseValue dtl : l){
			lines.add(dtl.getLong("lineNumber"));
		}
		return lines;
    }

    /**
     * This method and getDisplayDetailList below are both shorthand for document type S without
     * display-order processing.
     */
    public List findDisplayDetail()throws GenericEntityException{
    			
		return this.findDisplayDetail("S");
    }
    public List getDisplayDetailList()throws GenericEntityException{
    			
		return this.findDisplayDetail("S");
    }

    public List findDisplayDetail(String docType)throws GenericEntityException{
    	return this.findDisplayDetail(docType, false);
    }

     /**
      * Quotes (Q) list only selected line types, ordered by displayOrder. Other document types
      * list every line below 9999, ordered by displayOrder only when processDisplayOrder is true.
      * Afterwards, repeated displayOrder values may be blanked in memory.
      */
     public List findDisplayDetail(String docType, boolean processDisplayOrder)throws GenericEntityException{
    		    		
         List 		returnList = null;
         EntityCondition	entityCondition = null;
    	 List		orderBy = new ArrayList();
		    	 
	     if (docType.equals("Q")){
    		List	        	conditions = new ArrayList();
    		EntityExpr 			expr = null;	
    		List			types = new ArrayList();

    		types.add("1");
    		types.add("3");
    		types.add("5");
    		types.add("7");
    		types.add("S");
			types.add("M");
    		types.add("N");
    		types.add("D");
    		types.add("d");
    			
    		expr = new EntityExpr( "lineType", false, EntityOperator.IN, types, false );
    		conditions.add( expr );

    		expr = new EntityExpr( "divisionCode", EntityComparisonOperator.EQUALS, this.getString("divisionCode") );
    		conditions.add( expr );

    		expr = new EntityExpr( keyName, EntityComparisonOperator.EQUALS, this.getString(this.keyName) );
    		conditions.add( expr );

            entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND );
    			
    		orderBy.add( "divisionCode" );
    		orderBy.add( keyName );
     		orderBy.add( "displayOrder" );
    		orderBy.add( "lineNumber" );
   		}
    	else{ 
    		List					conditions = new ArrayList();
    		EntityExpr 				expr = new EntityExpr( "divisionCode", EntityComparisonOperator.EQUALS, this.getString("divisionCode") );
    		conditions.add( expr );

    		expr = new EntityExpr( keyName, EntityComparisonOperator.EQUALS, this.getString(this.keyName) );
    		conditions.add( expr );

    		expr = new EntityExpr( "lineNumber", EntityComparisonOperator.LESS_THAN, new Integer(SPECIAL_INSTRUCTIONS_LINE) );
    		conditions.add( expr );

    		entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND );
    			
    		orderBy.add( "divisionCode" );
    		orderBy.add( keyName );
			if (processDisplayOrder){
    			orderBy.add( "displayOrder" );
    		}
    		orderBy.add( "lineNumber" );
    	}
    	returnList = this.getDelegator().findByCondition("SalesOrderDetail", entityCondition, null, orderBy);
		if (docType.equals("Q") || ((docType.equals("S") || docType.equals("I")) && (processDisplayOrder || this.getCompanyInfo().getInternalCustomerCode().equals("C101")))){
    		long displayOrder = 0;
    		for (int i = 0; i < returnList.size(); i++){
    			SalesOrderDetailValue value = (SalesOrderDetailValue)returnList.get(i);
    			// For S, types outside 4–7 and the item types, and for I, types outside 2, 3, 6, 7
    			// and the item types, have a repeated number blanked but never start a group.
    			// Example for S: rows (S,1), (5,1), (1,2), (S,2) show 1, blank, 2, 2, because the
    			// type 1 row does not take over group 2.
    			if (docType.equals("S") && !value.getString("lineType").matches("[4567MNDSd]") ||
    					(docType.equals("I") && !value.getString("lineType").matches("[2367MNDSd]"))){
    				if (displayOrder == value.getAsLong("displayOrder")){
    					value.set("displayOrder","");
    				}
    			}
    			else if (displayOrder == value.getAsLong("displayOrder")){
    					value.set("displayOrder","");
    			}
    			else{
    				 displayOrder = value.getAsLong("displayOrder");
    			}
    		}
    	}
        return returnList;
    }

	/**
	 * Only stock and drop-ship lines (types S and D), in line order, with no line-number limit.
	 */
	public List findStockedDetail()throws GenericEntityException{

		List					conditions = new ArrayList();

    	EntityExpr 				expr = new EntityExpr( "divisionCode", EntityComparisonOperator.EQUALS, this.getString("divisionCode") );
       	conditions.add( expr );

		expr = new EntityExpr( keyName, EntityComparisonOperator.EQUALS, this.getString(this.keyName) );
       	conditions.add( expr );

		List l = new ArrayList();
		l.add("S");
		l.add("D");

       	expr = new EntityExpr( "lineType", false, EntityOperator.IN, l, false );
       	conditions.add( expr );

    	EntityCondition    entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND );
    				
    	List		orderBy = new ArrayList();
      	
    	orderBy.add( "divisionCode" );
      	orderBy.add( keyName );
    	orderBy.add( "lineNumber" );

            List        returnList = this.getDelegator().findByCondition("SalesOrderDetail", entityCondition, null, orderBy);

        return returnList;
    }

	public WarehouseValue getWarehouse()throws GenericEntityException{
		return (WarehouseValue)this.getRelatedOneCache("Warehouse");
    }

    /**
     * Throws NullPointerException when no Salesman relation is found, since the name is read from
     * the result without a check.
     */
    public String getSalesmanName() throws GenericEntityException{
 		return (this.getSalesman().getString("name"));
   }

    public SalesmanValue getSalesman() throws GenericEntityException{
       return (SalesmanValue)this.getRelatedOneCache("Salesman");
   }

    public ShipViaValue getShipVia() throws GenericEntityException{
        return (ShipViaValue)this.getRelatedOneCache("ShipVia");
    }

    public FobValue getFob() throws GenericEntityException{
        return (FobValue)this.getRelatedOneCache("Fob");
    }

    public TermsValue getTerms() throws GenericEntityException{
        return (TermsValue)this.getRelatedOneCache("Terms");
    }
	/**
	 * Full tax authority from the header's state, county and city codes. getDefaultTax below asks
	 * with the state code alone and empty county and city codes.
	 */
	public TaxValue getTax() throws GenericEntityException{
    	return TaxValue.getTax(
    			this.getString("stateTaxCode"),
    			this.getString("countyTaxCode"),
    			this.getString("cityTaxCode"),
    			this.getDelegator());
    }

    public TaxValue getDefaultTax() throws GenericEntityException{
    	return TaxValue.getTax(
    			this.getString("stateTaxCode"),
    			"",
    			"",
    			this.getDelegator());
    }

    /**
     * Any failure, including a missing entry operator, is printed and gives an empty name.
     */
    public String getEntryOperatorName() throws GenericEntityException{
        String ret = "";

        try{
            ret = (this.getEntryOperator().getString("loginName"));
        } catch(Exception e){
            System.out.println("Error: " + e.toString());
        }

        return ret;

    }

    public OperatorValue getEntryOperator() throws GenericEntityException{
        return (OperatorValue)this.getRelatedOneCache("EntryOperator");
    }
    /**
     * Unlike the entry operator name, a missing release operator here raises NullPointerException
     * to the caller.
     */
    public String getReleaseOperatorName() throws GenericEntityException{
		return (this.getReleaseOperator().getString("loginName"));
   }

    public OperatorValue getReleaseOperator() throws GenericEntityException{
        return (OperatorValue)this.getRelatedOneCache("ReleaseOperator");
    }

    /**
     * Rounds both inputs with the base round and returns profit as a percent of the divisor,
     * rounded again. A null or zero divisor gives 0. Example: 30 over 120 gives 25.0.
     */
    public Double doProfitPercent(Double d1, Double d2){
		if (d2 == null || d2 == null || d2.doubleValue() == 0){
			return new Double(0);
        }
        return round(round(d1).doubleValue()*100/round(d2).doubleValue());
    }



    /**
     * Rate of the full tax authority, or 0 when no tax record matches.
     */
    public Double getTaxRate() throws GenericEntityException {
        Double rate = new Double("0");
        TaxValue gv = getTax();
        if (gv != null)
            rate = gv.getDouble("rate");
        return rate;
    }

    /**
     * An effective default flag of N or Z means freight is never taxed. Otherwise the state-level
     * record decides, looked up with single-space county and city codes, and a missing record
     * counts as taxable.
     */
    public boolean getFreightTaxable() throws GenericEntityException {
        if (getDefaultTaxFlag().equals("N"))
            return false;
        if (getDefaultTaxFlag().equals("Z"))
            return false;

        TaxValue tax = TaxValue.getTax(getString("stateTaxCode"), " ", " ", getDelegator());
        if (tax == null)
            return true;

        return tax.getFreightTaxable();
    }

    /**
     * Unlike getFreightTaxable, a missing state record gives N here, and the default tax flag is
     * not consulted. calculateFigures combines this flag with getDefaultTaxFlag itself.
     */
    public String getFreightTaxableFlag() throws GenericEntityException {
        String flag = "N";
        TaxValue gv = TaxValue.getTax(getString("stateTaxCode"), " ", " ", getDelegator());
        if (gv != null && gv.getFreightTaxable()) flag = "Y";
        return flag;
    }

    /**
     * An entity error in getDetail gives null, which counts as zero lines.
     */
    public int getLineCount() {
        List details = getDetail();
        if (details == null) return 0;
        return details.size();
    }

    /**
     * Sums quantityDue over every line, comment and misc lines included.
     */
    public double getOrderDueCount() {
        List<OrderOrInvoiceDetailValue> details = getDetail();

        double dueCount = 0;
        for (int i = 0; i < details.size(); i++) {
            OrderOrInvoiceDetailValue detail = details.get(i);
            dueCount += detail.getAsDouble("quantityDue");
        }
        return dueCount;
    }

    /**
     * Quick estimate taken straight from the lines, without the totals map. Misc lines add
     * lineValue; merchandise lines add due quantity times unit price times pricing conversion, or
     * shipped quantity for credit and debit memos. Credit memo amounts are negated.
     */
    public double getOrderValueQuick() {

        List<OrderOrInvoiceDetailValue> detailList = getDetail();
        OrderOrInvoiceDetailValue detail;
        double value = 0;
        double valueOfMdse = 0;
        double quantity, lineValue;

        for (int i = 0; i < detailList.size(); i++) {
            detail = detailList.get(i);

            if (detail.getIsMiscLine()) {
                lineValue = detail.getAsDouble("lineValue");
                if (getIsCreditMemo()) lineValue *= -1;
                value += lineValue;
            } else {
                if (getIsCreditMemo() || getIsDebitMemo()) {
                    quantity = detail.getAsDouble("quantityShipped");
                    if (getIsCreditMemo())
                        quantity *= -1;
                    lineValue = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
                } else {
                    lineValue = detail.getAsDouble("quantityDue") * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
                }
                value += lineValue;
                valueOfMdse += lineValue;
            }
        }
        // Chained trade discounts apply only to the merchandise part, each to what the previous
        // one left. Example: 1000 with 10, 5 and 0 percent gives 100, then 45, then 0, leaving
        // 855.
        if (detailList.size() > 0) {
            double d1 = valueOfMdse * getAsDouble("tradeDiscount1") / 100;
            double d2 = (valueOfMdse - d1) * getAsDouble("tradeDiscount2") / 100;
            double d3 = (valueOfMdse - d1 - d2) * getAsDouble("tradeDiscount3") / 100;
            value -= (d1 + d2 + d3);
        }

        // The deposit reduces the value on every order type except credit memos.
        if (!getIsCreditMemo())
            value = value - getAsDouble("deposit");

        return value;
    }


    /**
     * Alias for calculateFigures under a getter name, so the calculation can be started through a
     * property read.
     */
    public void getCalculateFigures() throws GenericEntityException {
        calculateFigures();
    }

    /**
     * Sums the figures of all detail lines and stores the rounded results in the totals map.
     */
    public void calculateFigures() throws GenericEntityException {
        // One running total per figure. Each is fed through addDoubles for every line and rounded
        // into totals at the end.
        Double invCostMerchandise = new Double(0),
                invCostOtherCharges = new Double(0),
                ordCostMerchandise = new Double(0),
                ordCostOtherCharges = new Double(0),
                invCostMerchandiseByWarehouseCost = new Double(0),
                invCostOtherChargesByWarehouseCost = new Double(0),
                ordCostMerchandiseByWarehouseCost = new Double(0),
                ordCostOtherChargesByWarehouseCost = new Double(0),
                invTaxableMerchandise = new Double(0),
                invTaxableOtherCharges = new Double(0),
                invNonTaxableMerchandise = new Double(0),
                invNonTaxableOtherCharges = new Double(0),
                ordTaxableMerchandise = new Double(0),
                ordTaxableOtherCharges = new Double(0),
                ordNonTaxableMerchandise = new Double(0),
                ordNonTaxableOtherCharges = new Double(0),
                invMerchandiseGross = new Double(0),
                invMerchandiseNet = new Double(0),
                ordMerchandiseGross = new Double(0),
                ordMerchandiseNet = new Double(0),
                ordCommission = new Double(0),
                invCommission = new Double(0),
                invWeight = new Double(0),
                ordWeight = new Double(0),
                orderAmount = new Double(0),
                shippedAmount = new Double(0),
                backOrderAmount = new Double(0),
                dueAmount = new Double(0),
                miscChargeAmount = new Double(0),
                miscChargeTaxableAmount = new Double(0),
                miscChargeNonTaxableAmount = new Double(0),
                orderCost = new Double(0),
                shippedCost = new Double(0),
                backOrderCost = new Double(0),
                dueCost = new Double(0),
                miscChargeCost = new Double(0),
                standardCost = new Double(0),
                loadCost = new Double(0),
                dueWeight = new Double(0),
                shippedWeight = new Double(0),
                backOrderWeight = new Double(0),
                orderDiscount = new Double(0),
                shippedDiscount = new Double(0),
                orderTax = new Double(0),
                shippedTax = new Double(0),
                dueTax = new Double(0),
                orderTaxableAmount = new Double(0),
                shippedTaxableAmount = new Double(0),
                dueTaxableAmount = new Double(0),
                shippedMerchandiseTaxableAmount = new Double(0),
                shippedMerchandiseNonTaxableAmount = new Double(0),
                orderCommission = new Double(0),
                shippedCommission = new Double(0),
                dailyOrderCommission = new Double(0),
                wkQuantity = new Double(0),
                merchandiseAmount = new Double(0),
                otherCharges = new Double(0),
                totalAmount = new Double("0"),
                tradeDiscountAmount = new Double("0"),
                shippedTradeDiscountAmount = new Double("0"),
                dueTradeDiscountAmount = new Double("0"),
                merchandisePrice = new Double(0),
                laborAmount = new Double(0),
                partsAmount = new Double(0),
                dropShipMerchandiseGross = new Double(0);
        double freight;
        ItemValue item;

        MerchandiseClassValue mcv;
        String dFlag = getDefaultTaxFlag();
        getString("orderType");

        // When freight is taxable and the default tax flag is Y, the freight amount seeds the
        // taxable totals before any line is added.
        String fFlag = getFreightTaxableFlag();
        if (fFlag.equals("Y") && dFlag.equals("Y")) {
            orderTaxableAmount = getAsDouble("freightAmount");
            shippedTaxableAmount = getAsDouble("freightAmount");
            dueTaxableAmount = getAsDouble("freightAmount");
        }


        try {
            // A null list from an entity error is treated as empty, so every total comes out 0.
            List<OrderOrInvoiceDetailValue> dtl = getDetail(false);

            if (dtl == null) dtl = new ArrayList<OrderOrInvoiceDetailValue>();

            for (int i = 0; i < dtl.size(); i++) {

                OrderOrInvoiceDetailValue d = dtl.get(i);
                // Each line gets this header before any line-level calculation runs on it.
                d.setCacheHeader(this);

                // Only non-history headers build the inv/ord split totals. In these calls a first
                // argument of 1 feeds the inv figures and 2 the ord figures, as the variable names
                // on the left show.
                if (!isHistory()) {

                    invCostMerchandise = addDoubles(invCostMerchandise, d.getLineCost(1, 1));
                    invCostOtherCharges = addDoubles(invCostOtherCharges, d.getLineCost(1, 2));
                    ordCostMerchandise = addDoubles(ordCostMerchandise, d.getLineCost(2, 1));
                    ordCostOtherCharges = addDoubles(ordCostOtherCharges, d.getLineCost(2, 2));

                    // Stock lines are also costed by the warehouse cost of the company's primary costing method
                    WarehouseItemValue warehouseItem = d.getWarehouseItem();
                    // Stock lines with a warehouse item are costed again at a warehouse cost.
                    // Costing method A uses average cost, S uses standard cost, and every other
                    // method, or none, uses last cost. All other lines repeat the plain line cost.
                    if (d.getString("lineType").matches("[S]") && warehouseItem != null) {
                        String costingMethod = getCompanyInfo().getPrimaryCostingMethod();
                        double costValue = warehouseItem.getAsDouble("lastCost");
                        if ((costingMethod != null) && !costingMethod.matches("[FG]")) {
                            if (costingMethod.equals("A")) {
                                costValue = warehouseItem.getAsDouble("averageCost");
                            } else if (costingMethod.equals("S")) {
                                costValue = warehouseItem.getAsDouble("standardCost");
                            } else if (costingMethod.equals("L")) {
                                costValue = warehouseItem.getAsDouble("lastCost");
                            }
                        }

                        invCostMerchandiseByWarehouseCost = addDoubles(invCostMerchandiseByWarehouseCost, d.getLineCost(1, 1, false, costValue, null));
                        invCostOtherChargesByWarehouseCost = addDoubles(invCostOtherChargesByWarehouseCost, d.getLineCost(1, 2, false, costValue, null));
                        ordCostMerchandiseByWarehouseCost = addDoubles(ordCostMerchandiseByWarehouseCost, d.getLineCost(2, 1, false, costValue, null));
                        ordCostOtherChargesByWarehouseCost = addDoubles(ordCostOtherChargesByWarehouseCost, d.getLineCost(2, 2, false, costValue, null));
                    } else {
                        invCostMerchandiseByWarehouseCost = addDoubles(invCostMerchandiseByWarehouseCost, d.getLineCost(1, 1));
                        invCostOtherChargesByWarehouseCost = addDoubles(invCostOtherChargesByWarehouseCost, d.getLineCost(1, 2));
                        ordCostMerchandiseByWarehouseCost = addDoubles(ordCostMerchandiseByWarehouseCost, d.getLineCost(2, 1));
                        ordCostOtherChargesByWarehouseCost = addDoubles(ordCostOtherChargesByWarehouseCost, d.getLineCost(2, 2));
                    }

                    // Merchandise types S, D, N and d feed the taxable, gross, net and commission
                    // splits. Misc lines feed only the other-charges taxable split.
                    if (d.getString("lineType").matches("[SDNd]")) {
                        invTaxableMerchandise = addDoubles(invTaxableMerchandise, d.getTaxable(1));
                        ordTaxableMerchandise = addDoubles(ordTaxableMerchandise, d.getTaxable(2));
                        invNonTaxableMerchandise = addDoubles(invNonTaxableMerchandise, d.getNonTaxable(1));
                        ordNonTaxableMerchandise = addDoubles(ordNonTaxableMerchandise, d.getNonTaxable(2));
                        invMerchandiseGross = addDoubles(invMerchandiseGross, d.getLineValue(1, 2));
                        ordMerchandiseGross = addDoubles(ordMerchandiseGross, d.getLineValue(2, 2));
                        invMerchandiseNet = addDoubles(invMerchandiseNet, d.getLineValue(1, 1));
                        ordMerchandiseNet = addDoubles(ordMerchandiseNet, d.getLineValue(2, 1));
                        invCommission = addDoubles(invCommission, d.getLineCommission(1));
                        ordCommission = addDoubles(ordCommission, d.getLineCommission(2));

                    } else if (d.getIsMiscLine()) {
                        invTaxableOtherCharges = addDoubles(invTaxableOtherCharges, d.getTaxable(1));
                        ordTaxableOtherCharges = addDoubles(ordTaxableOtherCharges, d.getTaxable(2));
                        invNonTaxableOtherCharges = addDoubles(invNonTaxableOtherCharges, d.getNonTaxable(1));
                        ordNonTaxableOtherCharges = addDoubles(ordNonTaxableOtherCharges, d.getNonTaxable(2));
                    }

                    // Gross value of web drop-ship items on D lines, kept apart for
                    // getDropShipMerchandiseGross.
                    if (d.getString("lineType").equalsIgnoreCase("D")) {
                        item = d.getItem();
                        if (item != null && item.isWebDropShip()) {
                            dropShipMerchandiseGross = addDoubles(dropShipMerchandiseGross, d.getLineValue(2, 2));
                        }
                    }
                }

                // The labor versus parts split runs for both header kinds. Lines without a valid
                // merchandise class count toward neither.
                if (d.getString("lineType").matches("[SDNd]")) {
                    mcv = d.getMdseClassValid();
                    if (mcv != null) {
                        if (mcv.getIsLaborCode()) {
                            laborAmount = addDoubles(laborAmount, d.getLineValue(1, 1));

                        } else {
                            partsAmount = addDoubles(partsAmount, d.getLineValue(1, 1));
                        }
                    }
                }

                // From here every line feeds the shared totals, whatever the header kind. Each
                // calculateX method returns 0 for lines it does not apply to, such as comment
                // lines.
                invWeight = addDoubles(invWeight, d.getLineWeight(1));
                ordWeight = addDoubles(ordWeight, d.getLineWeight(2));

                orderAmount = addDoubles(orderAmount, calculateOrderAmount(d));

                miscChargeAmount = addDoubles(miscChargeAmount, calculateMiscChargeAmount(d));

                shippedAmount = addDoubles(shippedAmount, calculateShippedAmount(d));
                backOrderAmount = addDoubles(backOrderAmount, calculateBackOrderAmount(d));
                dueAmount = addDoubles(dueAmount, calculateDueAmount(d));

                orderCost = addDoubles(orderCost, calculateOrderCost(d));
                miscChargeCost = addDoubles(miscChargeCost, calculateMiscChargeCost(d));
                shippedCost = addDoubles(shippedCost, calculateShippedCost(d));
                dueCost = addDoubles(dueCost, calculateDueCost(d));
                backOrderCost = addDoubles(backOrderCost, calculateBackOrderCost(d));
                standardCost = addDoubles(standardCost, calculateStandardCost(d));
                loadCost = addDoubles(loadCost, calculateExtendedLoadCost(d));

                orderDiscount = addDoubles(orderDiscount, calculateOrderDiscount(d));
                shippedDiscount = addDoubles(shippedDiscount, calculateShippedDiscount(d));

                orderTaxableAmount = addDoubles(orderTaxableAmount, calculateOrderTaxableAmount(d));

                dueTaxableAmount = addDoubles(dueTaxableAmount, calculateDueTaxableAmount(d));

                miscChargeTaxableAmount = addDoubles(miscChargeTaxableAmount, calculateMiscChargeTaxableAmount(d));
                miscChargeNonTaxableAmount = addDoubles(miscChargeNonTaxableAmount, calculateMiscChargeNonTaxableAmount(d));
                shippedMerchandiseTaxableAmount = addDoubles(shippedMerchandiseTaxableAmount, calculateShippedMerchandiseTaxableAmount(d));
                shippedMerchandiseNonTaxableAmount = addDoubles(shippedMerchandiseNonTaxableAmount, calculateShippedMerchandiseNonTaxableAmount(d));

                dueWeight = addDoubles(dueWeight, calculateDueWeight(d));
                shippedWeight = addDoubles(shippedWeight, calculateShippedWeight(d));
                backOrderWeight = addDoubles(backOrderWeight, calculateBackOrderWeight(d));

                merchandisePrice = addDoubles(merchandisePrice, calculateMerchandisePrice(d));

                merchandiseAmount = addDoubles(merchandiseAmount, calculateMerchandiseAmount(d));

                tradeDiscountAmount = addDoubles(tradeDiscountAmount, calculateTradeDiscountAmount(d));

                otherCharges = addDoubles(otherCharges, calculateOtherCharges(d));


                wkQuantity = addDoubles(wkQuantity, getCalculatedwkQuantity(d));

                // Commission totals skip lines read from history.
                if (!d.fromHistory()) {
                    orderCommission = addDoubles(orderCommission, calculateOrderCommission(d));
                    shippedCommission = addDoubles(shippedCommission, calculateShippedCommission(d));
                    dailyOrderCommission = addDoubles(dailyOrderCommission, calculateDailyOrderCommission(d));
                }
            }

            // Trade discounts are taken once on the summed shipped and due amounts, not line by
            // line, so per-line rounding cannot pile up.
            shippedTradeDiscountAmount = calculateTradeDiscount(shippedAmount);
            dueTradeDiscountAmount = calculateTradeDiscount(dueAmount);
            freight = getAsDouble("freightAmount");


            // The non-taxable order amount is whatever part of misc charges, merchandise and
            // freight is not in the taxable total, which may already include freight from the
            // seeding above.
            Double nonTaxableAmount = round(miscChargeAmount + merchandiseAmount + freight - orderTaxableAmount);

            orderTax = calculateTax(orderTaxableAmount);

            // Splits the shipped trade discount between taxable and non-taxable merchandise.
            // Example with 10% off and a shipped amount of 1000: taxable 600 and non-taxable 400
            // give tmp1 = 900, a non-taxable discount of 40, tmp2 = 360 and tmp3 = 540.
            double tmp1 = shippedMerchandiseTaxableAmount + shippedMerchandiseNonTaxableAmount - shippedTradeDiscountAmount;
            double nonTaxableTradeDiscount = calculateTradeDiscount(shippedMerchandiseNonTaxableAmount);
            double tmp2 = shippedMerchandiseNonTaxableAmount - nonTaxableTradeDiscount;
            double tmp3 = tmp1 - tmp2;

            double shippedNonTaxableValue = miscChargeNonTaxableAmount + tmp2;
            double shippedTaxableValue = miscChargeTaxableAmount + tmp3;

            // Freight goes to the taxable side only when both the freight flag and the default tax
            // flag are Y. Otherwise it is added to the non-taxable shipped value.
            fFlag = getFreightTaxableFlag();
            if (fFlag.equals("Y") && dFlag.equals("Y")) {
                shippedTaxableValue += getAsDouble("freightAmount");
            } else {
                shippedNonTaxableValue += getAsDouble("freightAmount");
            }

            shippedTax = calculateTax(shippedTaxableValue);
            dueTax = calculateTax(dueTaxableAmount);


            // totalAmount is order-level tax plus merchandise plus other charges, with no freight
            // and no trade discount. totalInvoiceAmount then subtracts the deposit.
            totalAmount = new Double(orderTax.doubleValue() + merchandiseAmount.doubleValue() + otherCharges.doubleValue());
            totalInvoiceAmount = new Double(totalAmount.doubleValue() - getAsDouble("deposit"));


            // Cleared only after every figure has been computed, so a failure above leaves the
            // earlier totals in place.
            totals.clear();
            totals.put("orderAmount", round(orderAmount));
            totals.put("shippedAmount", round(shippedAmount));
            totals.put("dueAmount", round(dueAmount));
            totals.put("backOrderAmount", round(backOrderAmount));
            totals.put("miscChargeAmount", round(miscChargeAmount));

            totals.put("orderCost", round(orderCost));
            totals.put("shippedCost", round(shippedCost));
            totals.put("dueCost", round(dueCost));
            totals.put("backOrderCost", round(backOrderCost));
            totals.put("miscChargeCost", round(miscChargeCost));
            totals.put("standardCost", round(standardCost));
            totals.put("loadCost", round(loadCost));

            totals.put("dueWeight", round(dueWeight));
            totals.put("shippedWeight", round(shippedWeight));
            totals.put("backOrderWeight", round(backOrderWeight));

            totals.put("orderDiscount", round(orderDiscount));
            totals.put("shippedDiscount", round(shippedDiscount));

            totals.put("orderTax", round(orderTax));
            totals.put("shippedTax", round(shippedTax));
            totals.put("dueTax", round(dueTax));
            totals.put("taxableAmount", round(orderTaxableAmount));
            totals.put("nonTaxableAmount", round(nonTaxableAmount));

            totals.put("orderCommission", round(orderCommission));
            totals.put("shippedCommission", round(shippedCommission));
            totals.put("dailyOrderCommission", round(dailyOrderCommission));

            totals.put("wkQuantity", round(wkQuantity));


            totals.put("otherCharges", round(otherCharges));
            // Freight is rounded on its own before it is added to other charges.
            totals.put("otherChargesPlusFreight", round(otherCharges + round(freight)));
            totals.put("merchandiseAmount", round(merchandiseAmount));
            totals.put("merchandisePrice", round(merchandisePrice));
            totals.put("tradeDiscountAmount", round(tradeDiscountAmount));
            totals.put("shippedTradeDiscountAmount", round(shippedTradeDiscountAmount));
            totals.put("dueTradeDiscountAmount", round(dueTradeDiscountAmount));
            totals.put("totalAmount", round(totalAmount));
            totals.put("laborAmount", round(laborAmount));
            totals.put("partsAmount", round(partsAmount));
            totals.put("shippedNonTaxableAmount", round(shippedNonTaxableValue));
            totals.put("shippedTaxableAmount", round(shippedTaxableValue));

            System.out.println("ORDER COST MERCH: " + ordCostMerchandise);

            totals.put("ordCostMerchandise", round(ordCostMerchandise));
            totals.put("ordCostOtherCharges", round(ordCostOtherCharges));
            totals.put("invCostMerchandise", round(invCostMerchandise));
            totals.put("invCostOtherCharges", round(invCostOtherCharges));

            totals.put("ordCostMerchandiseByWarehouseCost", round(ordCostMerchandiseByWarehouseCost));
            totals.put("ordCostOtherChargesByWarehouseCost", round(ordCostOtherChargesByWarehouseCost));
            totals.put("invCostMerchandiseByWarehouseCost", round(invCostMerchandiseByWarehouseCost));
            totals.put("invCostOtherChargesByWarehouseCost", round(invCostOtherChargesByWarehouseCost));

            totals.put("invTaxableMerchandise", round(invTaxableMerchandise));
            totals.put("ordTaxableMerchandise", round(ordTaxableMerchandise));
            totals.put("invNonTaxableMerchandise", round(invNonTaxableMerchandise));
            totals.put("ordNonTaxableMerchandise", round(ordNonTaxableMerchandise));
            totals.put("invTaxableOtherCharges", round(invTaxableOtherCharges));
            totals.put("ordTaxableOtherCharges", round(ordTaxableOtherCharges));
            totals.put("invNonTaxableOtherCharges", round(invNonTaxableOtherCharges));
            totals.put("ordNonTaxableOtherCharges", round(ordNonTaxableOtherCharges));

            totals.put("invMerchandiseGross", round(invMerchandiseGross));
            totals.put("ordMerchandiseGross", round(ordMerchandiseGross));
            totals.put("invMerchandiseNet", round(invMerchandiseNet));
            totals.put("ordMerchandiseNet", round(ordMerchandiseNet));
            totals.put("ordCommission", round(ordCommission));
            totals.put("invCommission", round(invCommission));

            totals.put("ordWeight", round(ordWeight));
            totals.put("invWeight", round(invWeight));

            totals.put("dropShipMerchandiseGross", round(dropShipMerchandiseGross));

        } catch (Throwable t) {
            // Any Throwable is printed and swallowed. A getter whose key is then missing calls
            // calculateFigures again and may still return null.
            System.out.println("calculateFigures() ERROR: " + t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Order value of one line. Misc lines give their charge: miscChargeAmount from history,
     * lineValue otherwise. Open merchandise lines give quantity times unit price times pricing
     * conversion; types C, D and $ take shipped quantity (negated on credit memos), others ordered
     * quantity. Example: 5 ordered at 12.00, conversion 1, gives 60. Comment lines give 0.
     */
    public Double calculateOrderAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double orderAmount = 0;
        if (!detail.getIsCommentLine()) {
            double quantity = 0;
            double value = 0;
            if (detail.getIsMiscLine()) {
                quantity = detail.getAsDouble("quantityShipped");
                if (detail.fromHistory()) {
                    value = detail.getAsDouble("miscChargeAmount");
                } else {
                    value = detail.getAsDouble("lineValue");
                }
                if (getIsCreditMemo()) {
                    value *= -1;
                }
            } else {
                if (detail.fromHistory()) {
                    quantity = detail.getAsDouble("quantityOrdered");
                } else {
                    if (getString("orderType").matches("[CD$]")) {
                        quantity = detail.getAsDouble("quantityShipped");
                        if (getIsCreditMemo()) {
                            quantity *= -1;
                        }
                    } else {
                        quantity = detail.getAsDouble("quantityOrdered");
                    }
                    value = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
                }
                long timesInvoiced = 1;
                if (!detail.fromHistory() && getLong("timesInvoiced") != null) {
                    timesInvoiced = getLong("timesInvoiced").longValue();
                }
                if (!getString("orderType").equals("K") || timesInvoiced != 0) {
                    if (!getString("orderType").matches("[CD]") && !detail.fromHistory()) {
                        quantity = detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered");
                    }
                }
            }
            orderAmount = value;
        }
        return new Double(orderAmount);
    }

    /**
     * Net shipped value of the line. With obeyDropShipFlag set, lines whose drop item is not set
     * count as 0.
     */
    public Double calculateShippedAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        //check standard preconditions
        if (detail.getIsCommentLine() || detail.getIsMiscLine() || (obeyDropShipFlag && !detail.getIsDropItemSet())) {
            return new Double(0.0d);
        }
        return detail.getLineNetValue();
    }

    /**
     * Back-ordered value of merchandise lines; comment and misc lines give 0.
     */
    public Double calculateBackOrderAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        //check standard preconditions
        if (detail.getIsCommentLine() || detail.getIsMiscLine()) {
            return new Double(0.0d);
        }
        return detail.getLineBackorderedValue();
    }

    /**
     * Due value of merchandise lines; comment and misc lines give 0.
     */
    public Double calculateDueAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        //check standard preconditions
        if (detail.getIsCommentLine() || detail.getIsMiscLine()) {
            return new Double(0.0d);
        }
        return detail.getLineDueValue();
    }

    /**
     * Misc charge of the line: miscChargeAmount from history, lineValue otherwise, negated on
     * credit memos.
     */
    public Double calculateMiscChargeAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double miscChargeAmount = 0;
        if (!detail.getIsCommentLine() && detail.getIsMiscLine()) {
            if (detail.fromHistory()) {
                miscChargeAmount = detail.getAsDouble("miscChargeAmount");
            } else {
                miscChargeAmount = detail.getAsDouble("lineValue");
            }
            if (getIsCreditMemo()) {
                miscChargeAmount *= -1;
            }
        }
        return new Double(miscChargeAmount);
    }

    /**
     * A misc line is taxable when its tax flag is F, or Y while the header's default flag is Y,
     * and the customer is not forced non-taxable. A missing customer throws IllegalStateException.
     */
    public Double calculateMiscChargeTaxableAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        Double miscChargeTaxableAmount = new Double(0.0d);
        if (!detail.getIsCommentLine() && detail.getIsMiscLine()) {
            CustomerValue customer = getCustomer();
            if (customer == null) {
                throw new IllegalStateException("Customer is blank " + get("divisionCode") + " - " + get("orderCode"));
            }
            boolean forceNoTax = customer.getForceNonTaxable();
            if (!forceNoTax) {
                if (detail.getTaxFlag().equals("F") || (detail.getTaxFlag().equals("Y") && getDefaultTaxFlag().equals("Y"))) {
                    miscChargeTaxableAmount = detail.getLineNetValue();
                }
            }
        }
        return miscChargeTaxableAmount;
    }

    /**
     * Exact complement of calculateMiscChargeTaxableAmount: each misc line's net value lands in
     * one of the two. A forced non-taxable customer puts all of it here.
     */
    public Double calculateMiscChargeNonTaxableAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        Double miscChargeNonTaxableAmount = new Double(0.0d);
        if (!detail.getIsCommentLine() && detail.getIsMiscLine()) {
            CustomerValue customer = getCustomer();
            if (customer == null) {
                throw new IllegalStateException("Customer is blank " + get("divisionCode") + " - " + get("orderCode"));
            }
            boolean forceNoTax = customer.getForceNonTaxable();
            if (!forceNoTax) {
                if (!(detail.getTaxFlag().equals("F") || (detail.getTaxFlag().equals("Y") && getDefaultTaxFlag().equals("Y")))) {
                    miscChargeNonTaxableAmount = detail.getLineNetValue();
                }
            } else {
                miscChargeNonTaxableAmount = detail.getLineNetValue();
            }
        }
        return miscChargeNonTaxableAmount;
    }

    /**
     * Order cost of one line. Misc lines give unitCost on open headers or extendedCost from
     * history, with no quantity multiply. History merchandise gives extendedCost. Open merchandise
     * is costed only when the header affects inventory.
     */
    public Double calculateOrderCost(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double cost = 0;
        if (!detail.getIsCommentLine()) {
            if (detail.getIsMiscLine()) {
                if (detail.fromHistory()) {
                    cost = detail.getAsDouble("extendedCost");
                } else {
                    cost = detail.getAsDouble("unitCost");
                }
                if (getIsCreditMemo()) {
                    cost *= -1;
                }
            } else if (detail.fromHistory()) {
                cost = detail.getAsDouble("extendedCost");
            } else if (this.getDoAffectInventory()) {
                double itemCost = detail.getAsDouble("unitCost");
                // A zero unit cost on stock or drop-ship lines falls back to the warehouse item's
                // last cost when a warehouse item exists.
                if (itemCost == 0 && detail.getString("lineType").matches("[SD]")) {
                    WarehouseItemValue warehouseItem = detail.getWarehouseItem();
                    if (warehouseItem != null) {
                        itemCost = warehouseItem.getAsDouble("lastCost");
                    }
                }
                double quantity = 0;
                if (getString("orderType").matches("[CD]")) {
                    quantity = detail.getAsDouble("quantityShipped");
                    if (getIsCreditMemo()) {
                        quantity *= -1;
                    }
                } else {
                    quantity = detail.getAsDouble("quantityOrdered");
                }
                // timesInvoiced counts as 1 when the header field is null, and is not read for
                // history lines.
                long timesInvoiced = 1;
                if (!detail.fromHistory() && getLong("timesInvoiced") != null) {
                    timesInvoiced = getLong("timesInvoiced").longValue();
                }
                // Unless the order is type K and never invoiced, open non-memo lines are costed on
                // shipped plus back-ordered quantity. Example: ordered 10, shipped 6, back-ordered
                // 3, cost 2.00 gives 18.00. A K order with timesInvoiced 0 keeps the ordered 10
                // and gives 20.00.
                if (!getString("orderType").equals("K") || timesInvoiced != 0) {
                    if (!getString("orderType").matches("[CD]") && !detail.fromHistory()) {
                        quantity = detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered");
                    }
                }
                cost = quantity * itemCost;
            }
        }
        return new Double(cost);
    }

    /**
     * Shipped cost of one line. Misc and history lines mirror calculateOrderCost. Open merchandise
     * is shipped quantity times unit cost, or warehouse last cost when unit cost is zero, negated
     * on credit memos.
     */
    public Double calculateShippedCost(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double cost = 0;
        if (!detail.getIsCommentLine()) {
            if (detail.getIsMiscLine()) {
                if (detail.fromHistory()) {
                    cost = detail.getAsDouble("extendedCost");
                } else {
                    cost = detail.getAsDouble("unitCost");
                }
                if (getIsCreditMemo()) {
                    cost *= -1;
                }
            } else if (detail.fromHistory()) {
                cost = detail.getAsDouble("extendedCost");
            } else {
                double itemCost = detail.getAsDouble("unitCost");
                if (itemCost == 0 && detail.getString("lineType").matches("[SD]")) {
                    WarehouseItemValue warehouseItem = detail.getWarehouseItem();
                    if (warehouseItem != null) {
                        itemCost = warehouseItem.getAsDouble("lastCost");
                    }
                }
                cost = itemCost;
                if (!getIsCreditMemo()) {
                    cost = detail.getAsDouble("quantityShipped") * itemCost;
                } else {
                    cost = detail.getAsDouble("quantityShipped") * itemCost * -1;
                }
            }
        }
        return new Double(cost);
    }

    /**
     * Back-ordered quantity times unit cost, only for open merchandise lines on headers that
     * affect inventory. A zero unit cost falls back to warehouse last cost for S and D lines.
     */
    public Double calculateBackOrderCost(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double cost = 0;
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine() && !detail.fromHistory() && this.getDoAffectInventory()) {
            double itemCost = detail.getAsDouble("unitCost");
            if (itemCost == 0 && detail.getString("lineType").matches("[SD]")) {
                WarehouseItemValue warehouseItem = detail.getWarehouseItem();
                if (warehouseItem != null) {
                    itemCost = warehouseItem.getAsDouble("lastCost");
                }
            }
            cost = detail.getAsDouble("quantityBackOrdered") * itemCost;
        }
        return new Double(cost);
    }

    /**
     * Due cost of open merchandise lines. A zero unit cost on stock and drop-ship lines asks the
     * warehouse item for a cost at the due quantity and selling conversion. The result is negated
     * on credit memos.
     */
    public Double calculateDueCost(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double cost = 0;
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine() && !detail.fromHistory()) {
            double itemCost = detail.getAsDouble("unitCost");
            if (itemCost == 0 && detail.getString("lineType").matches("[SD]") && detail.getWarehouseItem() != null) {
                itemCost = detail.getWarehouseItem().getCost(detail.getAsDouble("quantityDue"), detail.getAsDouble("sellingConversion"));
            }
            cost = detail.getAsDouble("quantityDue") * itemCost;
            if (getIsCreditMemo()) {
                cost *= -1;
            }
        }
        return new Double(cost);
    }

    /**
     * Misc lines carry their cost in unitCost on open headers and extendedCost in history, taken
     * without any quantity multiply.
     */
    public Double calculateMiscChargeCost(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double cost = 0;
        if (!detail.getIsCommentLine() && detail.getIsMiscLine()) {
            if (detail.fromHistory()) {
                cost = detail.getAsDouble("extendedCost");
            } else {
                cost = detail.getAsDouble("unitCost");
            }
            if (getIsCreditMemo()) {
                cost *= -1;
            }
        }
        return new Double(cost);
    }

    /**
     * Commission share of the shipped cost; yields 0 if the calculation fails.
     */
    public Double calculateExtendedLoadCost(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        if (!detail.fromHistory()) {
        }
        try {
            // Example: a 5% commission on a shipped cost of 200 gives 10, once the cost has passed
            // through SimpleChecks.invCostFix.
            double commRate = detail.getAsDouble("commissionPercent");
            double extCost = SimpleChecks.invCostFix(calculateShippedCost(detail), getDelegator());
            return new Double((commRate / 100) * extCost);
        } catch (Throwable t) {
            t.printStackTrace();
            return new Double("0");
        }
    }

    /**
     * Standard cost of one line, negated on credit memos. Lines of types other than S, H, X, N, D
     * and d give 0.
     */
    public Double calculateStandardCost(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double cost = 0.0;

        if (detail.getString("lineType").matches("[SHX]")) {
            // Stock-type lines are costed only when affectInventory is N or T, and type X lines
            // never are.
            if (getString("affectInventory").matches("[NT]")) {
                WarehouseItemValue warehouseItem = detail.getWarehouseItem();
                if (!detail.getString("lineType").equals("X") && warehouseItem != null) {
                    // Common cost method A uses average cost, L uses last cost, anything else
                    // standard cost, each times shipped quantity and selling conversion.
                    String commonCostMethod = getCompanyInfo().getCommonCostMethod();
                    if (commonCostMethod.equals("A")) {
                        cost += warehouseItem.getAsDouble("averageCost") * detail.getAsDouble("quantityShipped") * detail.getAsDouble("sellingConversion");
                    } else if (commonCostMethod.equals("L")) {
                        cost += warehouseItem.getAsDouble("lastCost") * detail.getAsDouble("quantityShipped") * detail.getAsDouble("sellingConversion");
                    } else {
                        //provide default cost basis
                        cost += warehouseItem.getAsDouble("standardCost") * detail.getAsDouble("quantityShipped") * detail.getAsDouble("sellingConversion");
                    }
                }
            }
        } else if (detail.getString("lineType").matches("[NDd]")) {
            // Non-stock and drop-ship lines use their own unit cost whatever affectInventory
            // holds.
            cost = detail.getAsDouble("unitCost") * detail.getAsDouble("quantityShipped") * detail.getAsDouble("sellingConversion");
        }
        if (getIsCreditMemo()) {
            cost *= -1;
        }
        return new Double(cost);
    }

    /**
     * Due quantity times shipping weight; history lines use ordered quantity instead of due.
     */
    public Double calculateDueWeight(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double weight = 0;
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            String qtyDueStr = "quantityDue";
            if (detail.fromHistory()) {
                qtyDueStr = "quantityOrdered";
            }
            weight = detail.getAsDouble(qtyDueStr) * detail.getAsDouble("shippingWeight");
        }
        return new Double(weight);
    }

    /**
     * Shipped quantity times shipping weight for merchandise lines.
     */
    public Double calculateShippedWeight(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double weight = 0;
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            weight = detail.getAsDouble("quantityShipped") * detail.getAsDouble("shippingWeight");
        }
        return new Double(weight);
    }

    /**
     * Back-ordered quantity times shipping weight for merchandise lines.
     */
    public Double calculateBackOrderWeight(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double weight = 0;
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            weight = detail.getAsDouble("quantityBackOrdered") * detail.getAsDouble("shippingWeight");
        }
        return new Double(weight);
    }

    /**
     * Line discount on the order quantity. Quantity follows the same order-type and timesInvoiced
     * rules as calculateOrderCost, and history lines price the ordered quantity at extendedPrice.
     */
    public Double calculateOrderDiscount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double discount = 0;
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            double quantity = 0;
            double value = 0;

            if (detail.fromHistory()) {
                quantity = detail.getAsDouble("quantityOrdered");
            } else {
                if (getString("orderType").matches("[CD]")) {
                    quantity = detail.getAsDouble("quantityShipped");
                    if (getIsCreditMemo()) {
                        quantity *= -1;
                    }
                } else {
                    quantity = detail.getAsDouble("quantityOrdered");
                }
                value = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
            }
            long timesInvoiced = 1;
            if (!detail.fromHistory() && getLong("timesInvoiced") != null) {
                timesInvoiced = getLong("timesInvoiced").longValue();
            }
            if (!getString("orderType").equals("K") || timesInvoiced != 0) {
                if (!getString("orderType").matches("[CD]") && !detail.fromHistory()) {
                    quantity = detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered");
                }
            }

            if (detail.fromHistory()) {
                value = quantity * detail.getAsDouble("extendedPrice") * 1.0d;
            } else {
                value = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
            }
            double discountRate = detail.getAsDouble("discountPercent");
            if (discountRate != 100) {
                // Recovers the discount from a net value. Net 90 at 10% gives 90 × (1 − 100/90) =
                // −10, returned as 10. A 100% rate is skipped because it would divide by zero.
                discount = value * (1 - (100 / (100 - discountRate)));
            }
        }
        return new Double(discount * -1);
    }

    /**
     * Same recovery formula applied to the line's net shipped value.
     */
    public Double calculateShippedDiscount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double discount = 0;
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            double discountRate = detail.getAsDouble("discountPercent");
            if (discountRate != 100) {
                discount = detail.getLineNetValue() * (1 - (100 / (100 - discountRate)));
            }
        }
        return new Double(discount * -1);
    }

    /**
     * Order value of the line, counted only when it is taxable. History merchandise is ordered
     * quantity times extendedPrice. Open merchandise uses the order-type quantity rules, and misc
     * lines use their charge. A missing customer throws IllegalStateException.
     */
    public Double calculateOrderTaxableAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double amount = 0;
        if (!detail.getIsCommentLine()) {
            double quantity = 0;
            double value = 0;

            CustomerValue customer = getCustomer();
            if (customer == null) {
                throw new IllegalStateException("Customer is blank " + get("divisionCode") + " - " + get("orderCode"));
            }
            boolean forceNoTax = customer.getForceNonTaxable();

            if (detail.getIsMiscLine()) {
                quantity = detail.getAsDouble("quantityShipped");

                if (detail.fromHistory()) {
                    value = detail.getAsDouble("miscChargeAmount");
                } else {
                    value = detail.getAsDouble("lineValue");
                }

                if (getIsCreditMemo()) {
                    value *= -1;
                }
            } else {
                if (detail.fromHistory()) {
                    quantity = detail.getAsDouble("quantityOrdered");
                } else {
                    if (getString("orderType").matches("[CD]")) {
                        quantity = detail.getAsDouble("quantityShipped");
                        if (getIsCreditMemo()) {
                            quantity *= -1;
                        }
                    } else {
                        quantity = detail.getAsDouble("quantityOrdered");
                    }
                }

                long timesInvoiced = 1;
                if (!detail.fromHistory() && getLong("timesInvoiced") != null) {
                    timesInvoiced = getLong("timesInvoiced").longValue();
                }
                if (!getString("orderType").equals("K") || timesInvoiced != 0) {
                    if (!getString("orderType").matches("[CD]") && !detail.fromHistory()) {
                        quantity = detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered");
                    }
                }

                if (detail.fromHistory()) {
                    value = detail.getAsDouble("quantityOrdered") * detail.getAsDouble("extendedPrice") * 1.0d;
                } else {
                    value = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
                }
            }

            if (!forceNoTax) {
                if (detail.getTaxFlag().equals("F") || (detail.getTaxFlag().equals("Y") && getDefaultTaxFlag().equals("Y"))) {
                    amount = value;
                }
            }
        }
        return new Double(amount);
    }

    /**
     * Due value counted when taxable. It applies to misc lines as well as merchandise; only
     * comment lines are skipped.
     */
    public Double calculateDueTaxableAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double amount = 0;
        if (!detail.getIsCommentLine()) {
            CustomerValue customer = getCustomer();
            if (customer == null) {
                throw new IllegalStateException("Customer is blank " + get("divisionCode") + " - " + get("orderCode"));
            }
            boolean forceNoTax = customer.getForceNonTaxable();
            if (!forceNoTax) {
                if (detail.getTaxFlag().equals("F") || (detail.getTaxFlag().equals("Y") && getDefaultTaxFlag().equals("Y"))) {
                    amount = detail.getLineDueValue();
                }
            }
        }
        return new Double(amount);
    }

    /**
     * Net shipped merchandise value when taxable. calculateShippedMerchandiseNonTaxableAmount
     * below is its exact complement, so each merchandise line lands in one of the two.
     */
    public Double calculateShippedMerchandiseTaxableAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        Double amount = new Double(0);
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            CustomerValue customer = getCustomer();
            if (customer == null) {
                throw new IllegalStateException("Customer is blank " + get("divisionCode") + " - " + get("orderCode"));
            }
            boolean forceNoTax = customer.getForceNonTaxable();
            if (!forceNoTax) {
                if (detail.getTaxFlag().equals("F") || (detail.getTaxFlag().equals("Y") && getDefaultTaxFlag().equals("Y"))) {
                    amount = detail.getLineNetValue();
                }
            }
        }
        return amount;
    }

    /**
     * A forced non-taxable customer puts the whole net value here.
     */
    public Double calculateShippedMerchandiseNonTaxableAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        Double amount = new Double(0);
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            CustomerValue customer = getCustomer();
            if (customer == null) {
                throw new IllegalStateException("Customer is blank " + get("divisionCode") + " - " + get("orderCode"));
            }
            boolean forceNoTax = customer.getForceNonTaxable();
            if (!forceNoTax) {
                if (!(detail.getTaxFlag().equals("F") || (detail.getTaxFlag().equals("Y") && getDefaultTaxFlag().equals("Y")))) {
                    amount = detail.getLineNetValue();
                }
            } else {
                amount = detail.getLineNetValue();
            }
        }
        return amount;
    }

    /**
     * Grosses a line back up to its undiscounted value. Example: net 90 at a 10% line discount
     * gives 90 × 100 / 90 = 100. A 0% rate leaves the net as is, and a 100% rate gives 0.
     */
    public Double calculateMerchandiseAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double amount = 0;
        double discountRate = detail.getAsDouble("discountPercent");
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            if (discountRate != 100) {
                double oneHundred = Double.parseDouble("100");
                if (detail.fromHistory()) {
                    amount = detail.getAsDouble("quantityOrdered") * detail.getAsDouble("extendedPrice") * 1.0d;
                } else {
                    amount = detail.getLineNetValue();
                }
                if (discountRate != 0) {
                    amount = (amount * oneHundred) / (oneHundred - discountRate);
                }
            }
        }
        return new Double(amount);
    }

    /**
     * Only misc lines count: their charge, negated on credit memos.
     */
    public Double calculateOtherCharges(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double amount = 0;
        if (!detail.getIsCommentLine()) {
            if (detail.getIsMiscLine()) {
                if (detail.fromHistory()) {
                    amount = detail.getAsDouble("miscChargeAmount");
                } else {
                    amount = detail.getAsDouble("lineValue");
                }
                if (getIsCreditMemo()) {
                    amount *= -1;
                }
            }
        }
        return new Double(amount);
    }



    /**
     * Extended price of merchandise lines before any discount. Misc and comment lines give 0.
     */
    public Double calculateMerchandisePrice(OrderOrInvoiceDetailValue detail) throws GenericEntityException {

        double totalPrice = 0.00;
        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {

            double quantity = 0.00;
            double extPrice = 0.00;

            if (detail.getIsMiscLine()) {
                quantity = detail.getAsDouble("quantityShipped");
                if (detail.fromHistory()) {
                    extPrice = detail.getAsDouble("miscChargeAmount");
                } else {
                    extPrice = detail.getAsDouble("lineValue");
                }
                if (getIsCreditMemo()) {
                    extPrice *= -1;
                }

            } else if (detail.fromHistory()) {
                quantity = detail.getAsDouble("quantityOrdered");
            } else {

                if (getString("orderType").matches("[CD]")) {
                    quantity = detail.getAsDouble("quantityShipped");
                    if (getIsCreditMemo()) {
                        quantity *= -1;
                    }
                } else {
                    quantity = detail.getAsDouble("quantityOrdered");
                }

                extPrice = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
            }

            //timesInvoiced is not read for history lines
            long timesInvoiced = 1L;
            if (!detail.fromHistory() && getLong("timesInvoiced") != null) {
                timesInvoiced = getLong("timesInvoiced").longValue();
            }
            // The quantity stays as read for K orders never invoiced, for C and D orders, and for
            // history lines. Other open lines use shipped plus back-ordered. Example: shipped 4,
            // back-ordered 2, price 10, conversion 1 gives 60.
            if ((getString("orderType").equals("K") && timesInvoiced == 0L)) {
                quantity = quantity;

            } else if (getString("orderType").matches("[CD]") || detail.fromHistory()) {
                quantity = quantity;

            } else {
                quantity = detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered");
            }

            if (detail.fromHistory()) {
                extPrice = quantity * detail.getAsDouble("extendedPrice");
            } else {
                extPrice = quantity * detail.getAsDouble("unitPrice")
                        * detail.getAsDouble("pricingConversion");
            }
            totalPrice = extPrice;
        }
        return new Double(totalPrice);

    }

    /**
     * Header trade discount on the line's extended price, priced with the same quantity rules as
     * calculateMerchandisePrice. Misc lines give 0, and a missing customer throws
     * IllegalStateException.
     */
    public Double calculateTradeDiscountAmount(OrderOrInvoiceDetailValue detail) throws GenericEntityException {

        Double returnValue = new Double(0.0);
        if (!detail.getIsCommentLine()) {
            double quantity = 0.00;
            double extPrice = 0.00;

            CustomerValue customer = getCustomer();
            if (customer == null) {
                throw new IllegalStateException("Customer is blank " + get("divisionCode")
                        + " - " + get("orderCode"));
            }

            customer.getForceNonTaxable();
            if (detail.getIsMiscLine()) {
                return new Double(0.0);
            } else if (detail.fromHistory()) {
                quantity = detail.getAsDouble("quantityOrdered");
            } else {

                if (getString("orderType").matches("[CD]")) {
                    quantity = detail.getAsDouble("quantityShipped");
                    if (getIsCreditMemo()) {
                        quantity *= -1;
                    }
                } else {
                    quantity = detail.getAsDouble("quantityOrdered");
                }
                extPrice = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
            }

            //timesInvoiced is not read for history lines
            long timesInvoiced = 1L;
            if (!detail.fromHistory() && getLong("timesInvoiced") != null) {
                timesInvoiced = getLong("timesInvoiced").longValue();
            }
            if ((getString("orderType").equals("K") && timesInvoiced == 0L)) {
                quantity = quantity;

            } else if (getString("orderType").matches("[CD]") || detail.fromHistory()) {
                quantity = quantity;

            } else {
                quantity = detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered");
            }

            if (detail.fromHistory()) {
                extPrice = detail.getAsDouble("quantityOrdered") * detail.getAsDouble("extendedPrice");
            } else {
                extPrice = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
            }

            returnValue = calculateTradeDiscount(extPrice);


        }
        return new Double(returnValue.doubleValue());

    }

    /**
     * Order-level commission for merchandise lines S, D, N and d, using the company's commission
     * method: G grosses up by the line discount, N takes net of trade discount, and P takes profit
     * over a chosen cost. Quantity is shipped quantity, negated on credit memos.
     */
    public Double calculateOrderCommission(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        //This method calculates commission on an order level.
        double commissionAmount = 0.0;

        double quantity = detail.getAsDouble("quantityShipped");
        String lifoFIFO = getCompanyInfo().getLifoFifoFlag();
        String lpmFlag = getCompanyInfo().getCommissionMethod();
        String avgFlag = getCompanyInfo().getCommonCostMethod();

        String repLevel = "N";
        DivisionValue division = getDivision();
        if (division != null) {
            repLevel = division.getString("repDivisionFlag");
            if (repLevel == null || repLevel.length() == 0) {
                repLevel = "N";
            }
        }

        if (getIsCreditMemo()) {
            quantity = -1 * quantity;
        }

        double orderValue = quantity * detail.getAsDouble("unitPrice")
                * detail.getAsDouble("pricingConversion");
        double discountAmount = calculateTradeDiscount(orderValue);

        double cost = detail.getAsDouble("unitCost");
        // With a LIFO/FIFO flag of G or F, stock lines take the warehouse item's cost for this
        // quantity instead of unit cost.
        if (detail.getString("lineType").equals("S")
                && lifoFIFO != null && lifoFIFO.matches("[GF]")) {
            WarehouseItemValue whItem = detail.getWarehouseItem();
            if (whItem != null) {
                cost = whItem.getCost(quantity, 0.0);
            }
        }


        cost = quantity * cost * detail.getAsDouble("sellingConversion");

        // Rep divisions replace the cost with quantity times one minus the header commission rate.
        if (repLevel.equals("Y")) {
            cost = quantity * (1 - (getAsDouble("headerCommisRate") / 100));
        }

        // On credit memos the cost is forced to carry the same sign as the quantity.
        if (getIsCreditMemo()) {
            if (quantity > 0 && cost < 0
                    || quantity < 0 && cost > 0) {
                cost *= -1;
            }
        }
        // No cost at all when the header does not affect inventory.
        if (getString("affectInventory").equals("N")) {
            cost = 0.0;
        }

        if (detail.getString("lineType").matches("[SDNd]")) {
            // Example: 10 at 20.00 gives 200, and a 5% trade discount leaves 190. With a 20% line
            // discount and 3% commission: 190 / 0.8 × 0.03 = 7.125.
            if (lpmFlag.equals("G")) {
                commissionAmount += (orderValue - discountAmount)
                        / (1 - (detail.getAsDouble("discountPercent") / 100))
                        * (detail.getAsDouble("commissionPercent") / 100);
            } else if (lpmFlag.equals("N")) {
                // Same example with method N: 190 × 0.03 = 5.70.
                commissionAmount += (orderValue - discountAmount)
                        * (detail.getAsDouble("commissionPercent") / 100);
            } else if (lpmFlag.equals("P")) {
                // Method P: stock and drop-ship lines take average, standard and last cost from
                // the warehouse item, each times quantity and selling conversion. Other lines use
                // the cost worked out above.
                double avgCost = 0.0;
                double stanCost = 0.0;
                double lastCost = 0.0;
                if (detail.getString("lineType").matches("[SD]")) {
                    WarehouseItemValue whItem = detail.getWarehouseItem();
                    if (whItem != null) {
                        avgCost = whItem.getAsDouble("averageCost");
                        stanCost = whItem.getAsDouble("standardCost");
                        lastCost = whItem.getAsDouble("lastCost");
                    }
                    if (getIsCreditMemo()) {
                        if (quantity > 0 && cost < 0
                                || quantity < 0 && cost > 0) {
                            avgCost *= -1;
                            stanCost *= -1;
                            lastCost *= -1;
                        }
                    }
                    avgCost = quantity * avgCost * detail.getAsDouble("sellingConversion");
                    stanCost = quantity * stanCost * detail.getAsDouble("sellingConversion");
                    lastCost = quantity * lastCost * detail.getAsDouble("sellingConversion");
                } else {
                    avgCost = cost;
                    stanCost = cost;
                    lastCost = cost;
                }
                if (getString("affectInventory").equals("N")) {
                    avgCost = 0.0;
                    stanCost = 0.0;
                    lastCost = 0.0;
                }
                // The common cost method picks which cost is subtracted. Example with average cost
                // 12, quantity 10 and 190 net: (190 − 120) × 3% = 2.10. Any other method uses the
                // cost worked out above.
                if (avgFlag.equals("A")) {
                    commissionAmount += ((orderValue - discountAmount) - avgCost)
                            * detail.getAsDouble("commissionPercent") / 100;
                } else if (avgFlag.equals("L")) {
                    commissionAmount += ((orderValue - discountAmount) - lastCost)
                            * (detail.getAsDouble("commissionPercent") / 100);
                } else if (avgFlag.equals("S")) {
                    commissionAmount += ((orderValue - discountAmount) - stanCost)
                            * (detail.getAsDouble("commissionPercent") / 100);
                } else {
                    commissionAmount += ((orderValue - discountAmount) - cost)
                            * (detail.getAsDouble("commissionPercent") / 100);
                }
            }
        }
        return new Double(commissionAmount);
    }

    /**
     * Shipped commission of merchandise lines. The extended price is rounded to 2 places before
     * its trade discount is taken.
     */
    public Double calculateShippedCommission(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double comm = 0.0;

        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            double oneHundred = Double.parseDouble("100");
            double commissionRate = detail.getAsDouble("commissionPercent");
            double netPrice = detail.getLineNetValue();
            double extPrice = detail.getLineValue(1, 2);
            double cost = calculateShippedCost(detail);
            double discPerc = calculateShippedDiscount(detail);
            extPrice = round(2, extPrice);
            double extg = calculateTradeDiscount(extPrice);

            String lpmFlag = getCompanyInfo().getCommissionMethod();
            if (lpmFlag.equals("P")) {
                // Method P: net shipped value, less the trade discount, plus the line discount
                // from calculateShippedDiscount (returned positive), less shipped cost, times the
                // rate. G takes net value times the rate; N takes the rounded extended price times
                // the rate.
                comm = (netPrice - extg - discPerc * -1.0 - cost) *
                        (commissionRate / oneHundred);
            } else if (lpmFlag.equals("G")) {
                comm = netPrice * (commissionRate / oneHundred);
            } else if (lpmFlag.equals("N")) {
                comm = (extPrice) * commissionRate / oneHundred;
            }

        }
        return new Double(comm);
    }

    /**
     * Commission on the order quantity, using the same quantity rules as calculateMerchandisePrice
     * and calculateOrderCost for cost. P: (extended − trade discount − cost) × rate; G: extended ×
     * rate; N: (extended − trade discount) × rate.
     */
    public Double calculateDailyOrderCommission(OrderOrInvoiceDetailValue detail) throws GenericEntityException {
        double comm = 0.0;
        double discPerc = 0.0;

        if (!detail.getIsCommentLine() && !detail.getIsMiscLine()) {
            double quantity = 0.00;
            double extPrice = 0.00;

            if (detail.fromHistory()) {
                quantity = detail.getAsDouble("quantityOrdered");
            } else {

                if (getString("orderType").matches("[CD]")) {
                    quantity = detail.getAsDouble("quantityShipped");
                    if (getIsCreditMemo()) {
                        quantity *= -1;
                    }
                } else {
                    quantity = detail.getAsDouble("quantityOrdered");
                }

                extPrice = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
            }

            //timesInvoiced is not read for history lines
            long timesInvoiced = 1L;
            if (!detail.fromHistory() && getLong("timesInvoiced") != null) {
                timesInvoiced = getLong("timesInvoiced").longValue();
            }
            if ((getString("orderType").equals("K") && timesInvoiced == 0L)) {
                quantity = quantity;

            } else if (getString("orderType").matches("[CD]") || detail.fromHistory()) {
                quantity = quantity;

            } else {
                quantity = detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered");
            }

            if (detail.fromHistory()) {
                extPrice = quantity * detail.getAsDouble("extendedPrice");
            } else {
                extPrice = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
            }

            double oneHundred = Double.parseDouble("100");
            double commissionRate = detail.getAsDouble("commissionPercent");

            double netPrice = extPrice;
            double cost = calculateOrderCost(detail);
            netPrice = round(2, netPrice);
            double extg = calculateTradeDiscount(netPrice);

            String lpmFlag = getCompanyInfo().getCommissionMethod();
            if (lpmFlag.equals("P")) {
                comm = (netPrice - extg - cost) * (commissionRate / oneHundred);
            } else if (lpmFlag.equals("G")) {
                comm = netPrice * (commissionRate / oneHundred);
            } else if (lpmFlag.equals("N")) {
                comm = (netPrice - extg) * commissionRate / oneHundred;
            }


        }
        return new Double(comm);
    }

    /**
     * Returns an extended price, not a count. Misc lines give their charge, history merchandise
     * gives ordered quantity times extendedPrice, and open merchandise follows the order-type
     * quantity rules. The sum becomes wkQuantity in totals and feeds getShippedOrderProfit.
     */
    public Double getCalculatedwkQuantity(OrderOrInvoiceDetailValue detail) throws GenericEntityException {

        double extPrice = 0.00;
        if (!detail.getIsCommentLine()) {

            double quantity = 0.00;

            if (detail.getIsMiscLine()) {
                quantity = detail.getAsDouble("quantityShipped");
                if (detail.fromHistory()) {
                    extPrice = detail.getAsDouble("miscChargeAmount");
                } else {
                    extPrice = detail.getAsDouble("lineValue");
                }
                if (getIsCreditMemo()) {
                    extPrice *= -1;
                }
            } else {

                if (detail.fromHistory()) {
                    quantity = detail.getAsDouble("quantityOrdered");
                } else {

                    if (getString("orderType").matches("[CD]")) {
                        quantity = detail.getAsDouble("quantityShipped");
                        if (getIsCreditMemo()) {
                            quantity *= -1;
                        }
                    } else {
                        quantity = detail.getAsDouble("quantityOrdered");
                    }

                    extPrice = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
                }

                //timesInvoiced is not read for history lines
                long timesInvoiced = 1L;
                if (!detail.fromHistory() && getLong("timesInvoiced") != null) {
                    timesInvoiced = getLong("timesInvoiced").longValue();
                }
                if ((getString("orderType").equals("K") && timesInvoiced == 0L)) {
                    quantity = quantity;

                } else if (getString("orderType").matches("[CD]") || detail.fromHistory()) {
                    quantity = quantity;

                } else {
                    quantity = detail.getAsDouble("quantityShipped") + detail.getAsDouble("quantityBackOrdered");
                }

                if (detail.fromHistory()) {
                    extPrice = detail.getAsDouble("quantityOrdered") * detail.getAsDouble("extendedPrice");
                } else {
                    extPrice = quantity * detail.getAsDouble("unitPrice") * detail.getAsDouble("pricingConversion");
                }
            }
        }
        return new Double(extPrice);
    }

    /**
     * Example: a rep division with totalMerchandiseAmount 1000 and headerCommisRate 15 gives 850.
     * Other divisions give 0.
     */
    public Double getCalculatedMerchandiseCost() throws GenericEntityException {
        //only rep divisions get a cost, derived from the header commission rate
        double totalCost = 0.0;

        String repLevel = "N";
        DivisionValue division = getDivision();
        if (division != null) {
            repLevel = division.getString("repDivisionFlag");
            if (repLevel == null || repLevel.length() == 0) {
                repLevel = "N";
            }
        }
        if (repLevel.equals("Y")) {
            totalCost = getAsDouble("totalMerchandiseAmount") * (1 - (getAsDouble("headerCommisRate") / 100));
        }

        return new Double(totalCost);
    }

    public TaxValue getTaxAuthority() throws GenericEntityException {
        return getTax();
    }

    /**
     * Like every getter that reads totals, this runs calculateFigures only when its key is
     * missing. Line changes made later are not seen until calculateFigures runs again.
     */
    public Double getTradeDiscountAmount() throws GenericEntityException {

        if (totals == null || totals.get("tradeDiscountAmount") == null) {

            calculateFigures();
        }
        return (Double) totals.get("tradeDiscountAmount");
    }

    public Double getShippedTradeDiscountAmount() throws GenericEntityException {
        if (totals == null || totals.get("shippedTradeDiscountAmount") == null) {
            calculateFigures();
        }
        return (Double) totals.get("shippedTradeDiscountAmount");
    }

    public Double getDueTradeDiscountAmount() throws GenericEntityException {
        if (totals == null || totals.get("dueTradeDiscountAmount") == null) {
            calculateFigures();
        }
        return (Double) totals.get("dueTradeDiscountAmount");
    }

    /**
     * Shipped merchandise, less trade discount, plus misc charges, freight and tax. History
     * headers replace shipped tax with the invoice sales tax from getInvTaxable.
     */
    public Double getShippedInvoiceTotalAmount() throws GenericEntityException {
        double shippedAmount = getShippedAmount();
        double tradeDiscount = getShippedTradeDiscountAmount();
        double miscCharge = getMiscChargeAmount();
        double freightAmount = getCalculatedFreightAmount();
        double tax = getShippedTax();
        if (isHistory()) {
            tax = getInvSalesTax();
        }
        return new Double(shippedAmount + tradeDiscount * -1 + miscCharge + freightAmount + tax);
    }

    /**
     * Same sum on due figures. An unboxing NullPointerException from any of these values, for
     * example a null freight amount, is logged with the order keys and rethrown.
     */
    public Double getDueInvoiceTotalAmount() throws GenericEntityException {
        Double returnAmount = new Double(0.0);
        try {
            double tradeDiscount = getDueTradeDiscountAmount();
            double shippedAmount = getDueAmount();
            double miscCharge = getMiscChargeAmount();
            double freightAmount = getCalculatedFreightAmount();
            double tax = getDueTax();
            returnAmount = new Double(shippedAmount + tradeDiscount * -1 + miscCharge + freightAmount + tax);
            return returnAmount;
        } catch (NullPointerException npe) {
            System.out.println("Error getting getDueInvoiceTotalAmount() for " + get("divisionCode") + " - "
                    + get("orderCode") + " Inv#: " + get("invoiceCode") + " \n" + npe.toString());
            npe.printStackTrace();
            throw npe;
        }
    }

    /**
     * The deposit is subtracted except on open credit memos, where it is added. Example: total 500
     * and deposit 100 give 400; an open credit memo totalling −500 gives −400.
     */
    public Double getShippedInvoiceAmount()
            throws GenericEntityException {
        double deposit = getDeposit();

        if (!getIsCreditMemo() || (getIsCreditMemo() && isHistory())) {
            deposit *= -1;
        }
        double invoiceTotal = getShippedInvoiceTotalAmount();
        return new Double(invoiceTotal + deposit);
    }

    public Double getMiscChargeAmount() throws GenericEntityException {
        if (totals == null || totals.get("miscChargeAmount") == null) {

            calculateFigures();
        }
        return (Double) totals.get("miscChargeAmount");
    }

    /**
     * A header without a customer gives 0 before any calculation, since several line calculations
     * throw without one. Otherwise the result is the order amount less misc charges.
     */
    public Double getCalculatedOrderValue() throws GenericEntityException {
        if (getCustomer() == null) {
            return new Double(0.0);
        }
        if (totals == null
                || totals.get("orderAmount") == null
                || totals.get("miscChargeAmount") == null) {
            calculateFigures();
        }
        return subDoubles((Double) totals.get("orderAmount"),
                (Double) totals.get("miscChargeAmount"));

    }

    /**
     * Order amount including misc charges, with no trade discount taken. A header without a
     * customer gives 0.
     */
    public Double getCalculatedTotalOrderValue() throws GenericEntityException {
        //calculates the total of order amount, does not subtract discount, or adjust anything
        if (getCustomer() == null) {
            return new Double(0.0);
        }
        if (totals == null
                || totals.get("orderAmount") == null
                || totals.get("miscChargeAmount") == null) {
            calculateFigures();
        }

        return (Double) totals.get("orderAmount");

    }

    /**
     * Order amount less order cost less trade discount.
     */
    public Double getOrderProfit() throws GenericEntityException {
        if (totals == null || totals.get("orderAmount") == null || totals.get("orderCost") == null) {
            calculateFigures();
        }
        Double preTradeChain = subDoubles((Double) totals.get("orderAmount"), (Double) totals.get("orderCost"));
        return subDoubles(preTradeChain, getTradeDiscountAmount());
    }

    /**
     * Profit against wkQuantity, the extended price total, rather than the order amount; no trade
     * discount is taken.
     */
    public Double getShippedOrderProfit() throws GenericEntityException {
        if (totals == null || totals.get("wkQuantity") == null || totals.get("orderCost") == null) {
            calculateFigures();
        }
        Double preTradeChain = subDoubles((Double) totals.get("wkQuantity"), (Double) totals.get("orderCost"));
        return preTradeChain;
    }

    /**
     * Shipped amount less shipped cost.
     */
    public Double getShippedProfit() throws GenericEntityException {

        if (totals == null || totals.get("shippedAmount") == null || totals.get("shippedCost") == null) {
            calculateFigures();
        }

        return subDoubles((Double) totals.get("shippedAmount"), (Double) totals.get("shippedCost"));
    }

    /**
     * Shipped amount less loaded cost, which is shipped cost plus the commission load cost.
     */
    public Double getLoadedProfit() throws GenericEntityException {

        return subDoubles(getShippedAmount(), getLoadedCost());
    }

    /**
     * Due amount less due cost.
     */
    public Double getDueProfit() throws GenericEntityException {

        if (totals == null || totals.get("dueAmount") == null || totals.get("dueCost") == null) {
            calculateFigures();
        }
        return subDoubles((Double) totals.get("dueAmount"), (Double) totals.get("dueCost"));
    }

    /**
     * Back-ordered amount less back-order cost.
     */
    public Double getBackOrderProfit() throws GenericEntityException {

        if (totals == null || totals.get("backOrderAmount") == null || totals.get("backOrderCost") == null) {
            calculateFigures();
        }
        return subDoubles((Double) totals.get("backOrderAmount"), (Double) totals.get("backOrderCost"));
    }

    /**
     * Misc charges less misc charge cost.
     */
    public Double getMiscChargeProfit() throws GenericEntityException {

        if (totals == null || totals.get("miscChargeAmount") == null || totals.get("miscChargeCost") == null) {
            calculateFigures();
        }
        return subDoubles((Double) totals.get("miscChargeAmount"), (Double) totals.get("miscChargeCost"));
    }

    /**
     * Shipped plus back-ordered amount plus misc charges, less trade discount: the base for the
     * order profit percentages.
     */
    public Double getOrderProfitDivisor() throws GenericEntityException {

        Double profitDivisor = addDoubles(getShippedAmount(), getBackOrderAmount());


        profitDivisor = addDoubles(profitDivisor, getMiscChargeAmount());
        profitDivisor = subDoubles(profitDivisor, getTradeDiscountAmount());
        return profitDivisor;
    }

    public Double getShippedProfitDivisor() throws GenericEntityException {
        return getShippedAmount();
    }

    public Double getDueProfitDivisor() throws GenericEntityException {
        return getDueAmount();
    }

    public Double getBackOrderProfitDivisor() throws GenericEntityException {
        return getBackOrderAmount();
    }

    public Double getMiscChargeProfitDivisor() throws GenericEntityException {
        return getMiscChargeAmount();
    }

    public Double getOrderProfitPercent() throws GenericEntityException {

        return doProfitPercent(getOrderProfit(), getOrderProfitDivisor());

    }

    /**
     * Shipped order profit taken over the full order divisor, not the shipped one.
     */
    public Double getShippedOrderProfitPercent() throws GenericEntityException {

        return doProfitPercent(getShippedOrderProfit(), getOrderProfitDivisor());

    }

    public Double getLoadedProfitPercent() throws GenericEntityException {

        // Loaded profit as a percent of the shipped amount.
        return doProfitPercent(getLoadedProfit(), getShippedProfitDivisor());
    }

    public Double getShippedProfitPercent() throws GenericEntityException {

        return doProfitPercent(getShippedProfit(), getShippedProfitDivisor());

    }

    public Double getDueProfitPercent() throws GenericEntityException {

        return doProfitPercent(getDueProfit(), getDueProfitDivisor());

    }

    public Double getBackOrderProfitPercent() throws GenericEntityException {

        return doProfitPercent(getBackOrderProfit(), getBackOrderProfitDivisor());

    }

    public Double getMiscChargeProfitPercent() throws GenericEntityException {

        return doProfitPercent(getMiscChargeProfit(), getMiscChargeProfitDivisor());
    }

    public Double getCalculatedOtherCharges() throws GenericEntityException {

        if (totals == null || totals.get("otherCharges") == null) {
            calculateFigures();
        }

        return (Double) totals.get("otherCharges");

    }

    public Double getMerchandiseAmount() throws GenericEntityException {

        if (totals == null || totals.get("merchandiseAmount") == null) {
            calculateFigures();
        }

        return (Double) totals.get("merchandiseAmount");

    }

    public Double getCalculatedNonTaxableAmount() throws GenericEntityException {

        if (totals == null || totals.get("nonTaxableAmount") == null) {
            calculateFigures();
        }

        return (Double) totals.get("nonTaxableAmount");
    }

    public Double getCalculatedTaxableAmount() throws GenericEntityException {

        if (totals == null || totals.get("taxableAmount") == null) {
            calculateFigures();
        }
        return (Double) totals.get("taxableAmount");

    }


	/**
	 * Invoice-level figures that each header kind supplies itself. getInvTotal, getInvSalesNet and
	 * getInvSalesTax build on them.
	 */
	public abstract Double getInvTaxable() throws GenericEntityException;

	public abstract Double getInvNonTaxable() throws GenericEntityException;

	public abstract Double getInvOtherCharges() throws GenericEntityException;

	public abstract Double getInvLineDiscount() throws GenericEntityException;

	public abstract Double getInvTradeDiscount() throws GenericEntityException;

	public abstract boolean getIsLongPoNumber();

	public abstract String getLongPoNumber();

	/**
	 * Shipped non-taxable value from calculateFigures, including freight when freight is not
	 * taxed.
	 */
	public Double getShippedNonTaxableAmount() throws GenericEntityException {
		if(totals == null || totals.get("shippedNonTaxableAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("shippedNonTaxableAmount");
	}

	public Double getShippedTaxableAmount() throws GenericEntityException {
		if(totals == null || totals.get("shippedTaxableAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("shippedTaxableAmount");
	}

	public Double getOrdCostMerchandise() throws GenericEntityException {
		if(totals == null || totals.get("ordCostMerchandise") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("ordCostMerchandise");
	}

	public Double getOrdCostMerchandiseByWarehouseCost() throws GenericEntityException {
		if(totals == null || totals.get("ordCostMerchandiseByWarehouseCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("ordCostMerchandiseByWarehouseCost");
	}

	public Double getOrdCostOtherCharges() throws GenericEntityException {
		if(totals == null || totals.get("ordCostOtherCharges") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("ordCostOtherCharges");
	}

	public Double getOrdCostOtherChargesByWarehouseCost() throws GenericEntityException {
		if(totals == null || totals.get("ordCostOtherChargesByWarehouseCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("ordCostOtherChargesByWarehouseCost");
	}

	/**
	 * Sum of the ord merchandise and other-charges costs.
	 */
	public Double getOrdCostTotal() throws GenericEntityException {
		return addDoubles(getOrdCostMerchandise(), getOrdCostOtherCharges());
	}

	/**
	 * Sum of the two ord costs priced at warehouse cost for stock lines.
	 */
	public Double getOrdCostTotalByWarehouseCost() throws GenericEntityException {
		return addDoubles(getOrdCostMerchandiseByWarehouseCost(), getOrdCostOtherChargesByWarehouseCost());
	}

	public Double getInvCostMerchandise() throws GenericEntityException {
		if(totals == null || totals.get("invCostMerchandise") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("invCostMerchandise");
	}

	public Double getInvCostOtherCharges() throws GenericEntityException {
		if(totals == null || totals.get("invCostOtherCharges") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("invCostOtherCharges");
	}

	/**
	 * Sum of the inv merchandise and other-charges costs.
	 */
	public Double getInvCostTotal() throws GenericEntityException {
		return addDoubles(getInvCostMerchandise(), getInvCostOtherCharges());
	}

	public Double getOrderDiscountAmount() throws GenericEntityException {
		if(totals == null || totals.get("orderDiscount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("orderDiscount");
	}

	public Double getShippedDiscountAmount() throws GenericEntityException {
		if(totals == null || totals.get("shippedDiscount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("shippedDiscount");
	}

	public Double getOrderCommissionAmount() throws GenericEntityException {
		if(totals == null || totals.get("orderCommission") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("orderCommission");
	}

	public Double getShippedCommissionAmount() throws GenericEntityException {
		if(totals == null || totals.get("shippedCommission") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("shippedCommission");
	}

	public Double getDailyOrderCommissionAmount() throws GenericEntityException {
		if(totals == null || totals.get("dailyOrderCommission") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("dailyOrderCommission");
	}

	public Double getOrderTax() throws GenericEntityException {
		if(totals == null || totals.get("orderTax") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("orderTax");
	}

	public Double getShippedTax() throws GenericEntityException {
		if(totals == null || totals.get("shippedTax") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("shippedTax");
	}

	public Double getDueTax() throws GenericEntityException {
		if(totals == null || totals.get("dueTax") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("dueTax");
	}

	/**
	 * Raw deposit field, with no sign change for credit memos.
	 */
	public Double getDeposit() throws GenericEntityException {
		double d = this.getAsDouble("deposit");
		return new Double(d);
	}

	public Double getTotalAmount() throws GenericEntityException {
		if(totals == null || totals.get("totalAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("totalAmount");
	}

	public Double getBackOrderAmount() throws GenericEntityException {
		if(totals == null || totals.get("backOrderAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("backOrderAmount");
	}

	public Double getShippedAmount() throws GenericEntityException {
		if(totals == null || totals.get("shippedAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("shippedAmount");
	}

	public Double getOrderedAmount() throws GenericEntityException {
		if(totals == null || totals.get("orderAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("orderAmount");
	}

	public Double getDueAmount() throws GenericEntityException {
		if(totals == null || totals.get("dueAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("dueAmount");
	}

	public Double getDueWeight() throws GenericEntityException {
		if(totals == null || totals.get("dueWeight") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("dueWeight");
	}

	public Double getShippedWeight() throws GenericEntityException {
		if(totals == null || totals.get("shippedWeight") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("shippedWeight");
	}

	public Double getBackOrderWeight() throws GenericEntityException {
		if(totals == null || totals.get("backOrderWeight") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("backOrderWeight");
	}

	/**
	 * Stored ship weight, or 0 when the field is null.
	 */
	public Double getDisplayShipWeight() throws GenericEntityException {
		Double ship_weight = getDouble("shipWeight");
		if(ship_weight == null) {
			ship_weight = new Double("0");
		}
		return ship_weight;
	}

	public Double getOrderCost() throws GenericEntityException {
		if(totals == null || totals.get("orderCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("orderCost");
	}

	public Double getShippedCost() throws GenericEntityException {
		if(totals == null || totals.get("shippedCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("shippedCost");
	}

	/**
	 * Commission load cost plus shipped cost.
	 */
	public Double getLoadedCost() throws GenericEntityException {

		Double tmp_dub = addDoubles(getLoadCost(), getShippedCost());
		return tmp_dub;
	}

	public Double getLoadCost() throws GenericEntityException {

		if(totals == null || totals.get("loadCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("loadCost");
	}

	/**
	 * Load cost as a percent of shipped cost. Example: load 10 over shipped cost 200 gives 5. A
	 * zero load cost gives 0.
	 */
	public Double getLoadFactorPercent() throws GenericEntityException {
		double shipped_cost = getShippedCost();
		double load_cost = getLoadCost();
		if(load_cost != 0) {
			return new Double((load_cost / shipped_cost) * 100.0);
		}
		else {
			return new Double("0");
		}
	}

	public Double getDueCost() throws GenericEntityException {
		if(totals == null || totals.get("dueCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("dueCost");
	}

	public Double getBackOrderCost() throws GenericEntityException {
		if(totals == null || totals.get("backOrderCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("backOrderCost");
	}

	public Double getMiscChargeCost() throws GenericEntityException {
		if(totals == null || totals.get("miscChargeCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("miscChargeCost");
	}

	public Double getCalculatedStandardCost() throws GenericEntityException {
		if(totals == null || totals.get("standardCost") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("standardCost");
	}

	/**
	 * Reads the field that calculateFigures sets, recalculating only while it is null.
	 */
	public Double getTotalInvoiceAmount() throws GenericEntityException {
		if(totalInvoiceAmount == null) {
			this.calculateFigures();
		}
		return totalInvoiceAmount;
	}

	public Double getLaborAmount() throws GenericEntityException {
		if(totals == null || totals.get("laborAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("laborAmount");
	}

	public Double getPartsAmount() throws GenericEntityException {
		if(totals == null || totals.get("partsAmount") == null) {
			this.calculateFigures();
		}
		return (Double) totals.get("partsAmount");
	}

	/**
	 * Applies up to three chained percentages from the header, each to what the previous ones
	 * left, rounding each step to 3 places. Example: 1000 with 10, 5 and 2 percent gives 100, then
	 * 45, then 17.1, so 162.1.
	 */
	public Double calculateTradeDiscount(double value) {
		double oneHundred = Double.parseDouble("100");

		double trade_discount_1 = this.getAsDouble("tradeDiscount1");
		double trade_discount_2 = this.getAsDouble("tradeDiscount2");
		double trade_discount_3 = this.getAsDouble("tradeDiscount3");
		value = round(value);
		double trade_amount_1 = round(3, value * (trade_discount_1 / oneHundred));
		double trade_amount_2 = round(3, (value - trade_amount_1) * (trade_discount_2 / oneHundred));
		double trade_amount_3 = round(3, (value - trade_amount_1 - trade_amount_2) * (trade_discount_3 / oneHundred));
		double trade_discount = round(3, trade_amount_1 + trade_amount_2 + trade_amount_3);

		return new Double(trade_discount);
	}

	/**
	 * Rate scaled to 4 places and the value to 2, both half-up, then the product rounded half-up
	 * to 2. Example: 123.45 at 8.25% gives 123.45 × 0.0825 = 10.184625, so 10.18. Division by 100
	 * always terminates, so no rounding context is needed.
	 */
	public Double calculateTax(Double value) throws GenericEntityException {
		BigDecimal rate_mult = new BigDecimal(getTaxRate().doubleValue()).setScale(4, BigDecimal.ROUND_HALF_UP).divide(new BigDecimal(100));
		BigDecimal bd_val = new BigDecimal(value.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal tax_amount = bd_val.multiply(rate_mult).setScale(2, BigDecimal.ROUND_HALF_UP);
		Double tax_double = new Double(tax_amount.doubleValue());
		return tax_double;
	}

	/**
	 * A null affectInventory counts as yes, as does Y; any other value means no.
	 */
	public boolean getDoAffectInventory() {
		String affect_inventory = this.getString("affectInventory");
		return (affect_inventory == null) || affect_inventory.equals("Y");
	}

	public String getDefaultRateType() {
		// logically used shipment first, then warehouse data
		String default_rate_type = "";
		// Each shipment overwrites the value, so the last current shipment's rate type wins, even
		// when it is blank.
		for (final ShipmentTrackingValue shipment : getShipments()) {
			default_rate_type = shipment.getStringBlankIfNull("rateTypeCode");
		}
		// Falls back to the warehouse carrier, then the ship-via or default carrier. An entity
		// error stops the fallbacks and returns what was found so far.
		try {
			if (default_rate_type.isEmpty() && getWarehouseCarrier() != null) {
				default_rate_type = getWarehouseCarrier().getStringBlankIfNull("rateTypeCode");
			}
			if (default_rate_type.isEmpty() && getCarrier() != null) {
				default_rate_type = getCarrier().getStringBlankIfNull("rateTypeCode");
			}
		} catch (final GenericEntityException e) {
		}
		return default_rate_type;
	}

	public String getDefaultTaxFlag() {
		// a tax flag on the header takes precedence over the customer's default
		String header_tax_flag = this.getString("taxFlag");
		// Any non-null header flag wins, Z reads as N, and an empty string is returned as it is
		// without consulting the customer.
		if (header_tax_flag != null) {
			// a 'Z' flag means non taxable
			if (header_tax_flag.equals("Z")) {
				return "N";
			}
			else {
				return header_tax_flag;
			}
		}
		// With no header flag a customer is required. A forced non-taxable customer gives N;
		// otherwise the customer's defaultTaxableFlag is returned.
		CustomerValue customer = getCustomer();
		if(customer == null) {
			throw new IllegalStateException("customer is null in salesorder or invoice header " + this.get("divisionCode") + " - " + this.get("orderCode")); 
		}
		if(customer.getForceNonTaxable()) {
			return "N";
		}
		else {
			return customer.getString("defaultTaxableFlag");
		}
	}

	/**
	 * Copies customer defaults without overwriting a salesman that can be found, and sets both
	 * discount and commission.
	 */
	public void copyFromCustomer() throws GenericEntityException {
		this.copyFromCustomer(false);
	}

	public void copyFromCustomer(boolean copySalesman) throws GenericEntityException {
		this.copyFromCustomer(copySalesman, true, true);
	}

	/**
	 * Copies the customer's tax, shipping, terms, routing and pricing defaults onto the header. It
	 * returns quietly when there is no customer, and stores nothing itself.
	 */
	public void copyFromCustomer(boolean copySalesman, boolean setDiscount, boolean setCommission)
			throws GenericEntityException {

		CustomerValue customer = getCustomer();
		if(customer == null) {
			return;
		}
		this.set("countyTaxCode", customer.get("countyTaxCode"));
		this.set("cityTaxCode", customer.get("cityTaxCode"));
		this.set("stateTaxCode", customer.get("stateTaxCode"));
		this.set("shipViaCode", customer.get("shipViaCode"));
		this.set("fobCode", customer.get("fobCode"));
		this.set("termsCode", customer.get("termsCode"));
		this.set("routeCode", customer.get("routeCode"));
		// The customer's sequenceCode goes into the header's sequence field.
		this.set("sequence", customer.get("sequenceCode"));
		this.set("pricePickFlag", customer.get("pricePickFlag"));

		// Trade discounts default to 0.00 when the customer's values are null.
		this.set("tradeDiscount1", customer.getDouble("tradeDiscount1", 0.00));
		this.set("tradeDiscount2", customer.getDouble("tradeDiscount2", 0.00));
		this.set("tradeDiscount3", customer.getDouble("tradeDiscount3", 0.00));
		if(setDiscount == true) {
			this.set("headerDiscRate", customer.getDouble("lineDiscountRate", 0.00));
		}

		double commission_d = customer.getAsDouble("commissionRate");
		// The salesman is copied when asked, or when the current one cannot be found. Copying a
		// blank salesman1 over a non-blank salesman triggers the alert mail in set.
		if (copySalesman || this.getSalesman() == null) {
			this.set("salesmanCode", customer.get("salesman1"));
		}

		// The salesman is set first, so a zero customer rate falls back to the newly copied
		// salesman's commission.
		if(commission_d == 0.0) {
			SalesmanValue salesman = this.getSalesman();
			if(salesman != null) {
				commission_d = salesman.getAsDouble("commission");
			}
		}
		if(setCommission == true) {
			this.set("headerCommisRate", new Double(commission_d));
		}

	}

	/**
	 * Maps order type codes to printable names; any other code gives an empty string.
	 */
	public String getDetailedOrderType() {
		final String type = this.getString("orderType");
		String detailed_type = "";

		if (type.equals("O")) {
			detailed_type = "SALES ORDER";
		}
		else if (type.equals("B")) {
			detailed_type = "BILLING";
		}
		else if (type.equals("C")) {
			detailed_type = "CREDIT MEMO";
		}
		else if (type.equals("D")) {
			detailed_type = "DEBIT MEMO";
		}
		else if (type.equals("K")) {
			detailed_type = "BACK ORDER";
		}
		else if (type.equals("$")) {
			detailed_type = "CASH SALES";
		}
		else if (type.equals("Q")) {
			detailed_type = "QUOTATION";
		}
		return detailed_type;
	}

	public void clearShipToAddress() {
		this.clearShipToAddress(false);
	}

	/**
	 * Only drops the cached ship-to address.
	 */
	public void clearShipToAddress(boolean taxCodesToo) {
		shipToAddress = null;
	}

	/**
	 * Copies the three tax codes from the ShipTo relation, with blanks for nulls. Nothing changes
	 * when there is no ship-to.
	 */
	public void copyTaxAuthority() throws GenericEntityException {

		ShipToValue shipTo = (ShipToValue)this.getRelatedOne("ShipTo");
		if (shipTo != null) {
			this.set("cityTaxCode", shipTo.getStringBlankIfNull("cityTaxCode"));
			this.set("countyTaxCode", shipTo.getStringBlankIfNull("countyTaxCode"));
			this.set("stateTaxCode", shipTo.getStringBlankIfNull("stateTaxCode"));
		}
	}

	public boolean getHasValidTaxAuthority() throws GenericEntityException {
		// check that there is a real sales tax authority by checking for
		// a TaxValue object
		return getTax() != null;
	}

	/**
	 * A blank bill-to code falls back to SM**, which getAddress resolves to the customer's own
	 * address.
	 */
	public Address getBillToAddress() throws GenericEntityException {
		String bill_to_code = this.getStringBlankIfNull("billToCode");
		if(bill_to_code.isEmpty()) {
			bill_to_code = "SM**"; // default to same as bill to flag
		}
		return getAddress(bill_to_code);
	}

	public Address getShipToAddress() throws GenericEntityException {
		return getAddress(this.getString("shipToCode"));
	}

	/**
	 * Every branch rebuilds shipToAddress, even for bill-to lookups, so the field holds whichever
	 * address was asked for last.
	 */
	public Address getAddress(String code) throws GenericEntityException {

		if(code == null || code.equalsIgnoreCase("SM**")) {
			// user wants the customer address
			CustomerValue customer = getCustomer();
			shipToAddress = new Address(customer);
			return shipToAddress;
		}
		else if(code != null && code.equals("MN**")) {
			// user wants the manually entered address which is in a child object
			shipToAddress = new Address(getManualShipTo());
			return shipToAddress;
		}
		else { // user wants a specific address
			ShipToValue shipTo = (ShipToValue) this.getRelatedOneCache("ShipTo");
			if(shipTo != null) {
				shipToAddress = new Address(shipTo);
				return shipToAddress;
			}
			else {
				// no ship-to record: fall back to the customer address
				shipToAddress = new Address(getCustomer());
				return shipToAddress;

			}
		}
	}

	public boolean getIsCustomerShipTo() {

		// True only for a non-null code that is neither SM** nor MN**.
		String ship_to_code = this.getString("shipToCode");
		return (ship_to_code != null) && !ship_to_code.equals("SM**") && !ship_to_code.equals("MN**");
	}

	public boolean getIsSameShipTo() {
		String ship_to_code = this.getString("shipToCode");
		return (ship_to_code != null) && ship_to_code.equals("SM**");
	}

	public boolean getIsOrderManualShipTo() {
		String ship_to_code = this.getString("shipToCode");
		return (ship_to_code != null) && ship_to_code.equals("MN**");
	}

	public JobValue getJob() throws GenericEntityException {

		return (JobValue)this.getRelatedOneCache("Job");
	}

	/**
	 * Fills the manual ship-to from the related job and points the header at it. With no job the
	 * manual ship-to is returned as it is, though getManualShipTo may have just created it.
	 */
	public SalesOrderShipToValue setJobShipTo() throws GenericEntityException {

		SalesOrderShipToValue ship_to = getManualShipTo();
		JobValue job = (JobValue)this.getRelatedOneCache("Job");
		if(job != null) {
			ship_to.set("address1", job.getString("name"));
			ship_to.set("address2", job.getString("address1"));
			ship_to.set("address3", job.getString("address2"));
			ship_to.set("city", job.getString("city"));
			ship_to.set("state", job.getString("state"));
			ship_to.set("zip", job.getString("zip"));
			ship_to.set("phone", job.getString("phone"));
			ship_to.set("fax", job.getString("fax"));
			ship_to.set("cityTaxCode", job.getString("cityTaxCode"));
			ship_to.set("countyTaxCode", job.getString("countyTaxCode"));
			ship_to.set("stateTaxCode", job.getString("stateTaxCode"));
			// The child row is stored first; then the header switches to MN**, takes the job's tax
			// codes, and is stored too.
			ship_to.store();
			this.set("shipToCode", "MN**");
			this.set("cityTaxCode", ship_to.get("cityTaxCode"));
			this.set("countyTaxCode", ship_to.get("countyTaxCode"));
			this.set("stateTaxCode", ship_to.get("stateTaxCode"));
			this.store();
		}
		return ship_to;
	}

	public SalesOrderShipToValue getManualShipTo() {

		try {
			if(manualShipTo == null) {
				manualShipTo = (SalesOrderShipToValue)this.getRelatedOne("SalesOrderShipTo");
				if(manualShipTo == null) {
					Map m = new HashMap();
					m.put("divisionCode", this.get("divisionCode"));
					m.put("orderCode", this.get("orderCode"));
					// delegator.create inserts a new row keyed by division and order, so asking
					// for the manual ship-to creates one when none exists.
					manualShipTo = (SalesOrderShipToValue)this.getDelegator().create("SalesOrderShipTo", m);
				}

			}
		} catch (Exception e) {
			// Errors are printed, the field may stay null, and null is then returned.
			e.printStackTrace();
		}

		return manualShipTo;

	}

	public void setManualShipTo(SalesOrderShipToValue manualShipTo) {

		this.manualShipTo = manualShipTo;

	}

	/**
	 * Name getters in this group return an empty string on an entity error or a missing record.
	 */
	public String getDivisionName() {

		DivisionValue division = null;
		try {
			division = (DivisionValue) this.getRelatedOneCache("Division");
		} catch (GenericEntityException e) {
		}
		if (division != null) {
			return division.getString("name");
		}
		else {
			return "";
		}

	}

	public String getCustomerName() {

		CustomerValue custom = null;
		try {
			custom = (CustomerValue) this.getRelatedOneCache("Customer");
		} catch (GenericEntityException e) {
		}
		if (custom != null) {
			return custom.getString("name1");
		}
		else {
			return "";
		}

	}

	public String getWarehouseName() {

		WarehouseValue warehousename = null;
		try {
			warehousename = (WarehouseValue) this.getRelatedOneCache("Warehouse");
		} catch (GenericEntityException e) {
		}
		if (warehousename != null) {
			return warehousename.getString("name");
		}
		else {
			return "";
		}

	}

	public String getTermsDescription() {

		TermsValue termsdes = null;
		try {
			termsdes = (TermsValue) this.getRelatedOneCache("Terms");
		} catch (GenericEntityException e) {
		}
		if (termsdes != null) {
			return termsdes.getString("description");
		}
		else {
			return "";
		}

	}

	/**
	 * The terms discount is taken on invoice merchandise net. It needs a Terms relation, or
	 * NullPointerException follows.
	 */
	public Double getTermsDiscountAmount() throws GenericEntityException {
		return getTerms().getDiscountAmount(getInvMerchandiseNet());
	}

	/**
	 * Invoice total less the terms discount amount.
	 */
	public Double getTermsDiscountedNetAmount() throws GenericEntityException {
		return new Double(this.getInvTotal().doubleValue() - this.getTermsDiscountAmount().doubleValue());
	}

	/**
	 * Due date and discount date both come from the terms and the header's invoiceDate.
	 */
	public Date getTermsDueDate() throws GenericEntityException {
		return getTerms().getDueDate(getDate("invoiceDate"));
	}

	public Date getTermsDiscountDate() throws GenericEntityException {
		return getTerms().getDiscountDate(getDate("invoiceDate"));
	}

	public String getFobDescription() {

		FobValue fobpointer = null;
		try {
			fobpointer = (FobValue) this.getRelatedOneCache("Fob");
		} catch (GenericEntityException e) {
		}
		if (fobpointer != null) {
			// Shown as code-description.
			return fobpointer.getString("fobCode") + "-" + fobpointer.getString("description");
		}
		else {
			return "";
		}

	}

	public String getSpecialInstructions() throws GenericEntityException {

		return null;
	}

	/**
	 * Codes are joined as they are, without trimming; getFormatedOrderCode trims them.
	 */
	public String getFullInvoiceCode() {

		String divisionCode = this.getString("divisionCode");
		String invoiceCode = this.getString("invoiceCode");

		return divisionCode + "-" + invoiceCode;
	}

	public String getFullOrderCode() {

		String divisionCode = this.getString("divisionCode");
		String invoiceCode = this.getString("orderCode");

		return divisionCode + "-" + invoiceCode;
	}

	/**
	 * Open credit memos return the freight negated. History credit memos and every other header
	 * return the stored value, which may be null.
	 */
	public Double getCalculatedFreightAmount() {
		try {
			if(getIsCreditMemo() && !isHistory()) {
				return new Double(this.getAsDouble("freightAmount") * -1.0);
			}
		} catch (Exception e) {
			System.out.println("Error: " + this.get("divisionCode") + "  " + this.get("orderCode") + "  frt: " + this.get("freightAmount") + "  " + e.toString());
			e.printStackTrace();
		}
		return getDouble("freightAmount");
	}

	public int getCreditMemoMultiplyer() throws GenericEntityException {
		if(getIsCreditMemo()) {
			return -1;
		}
		else {
			return 1;
		}
	}

	/**
	 * Merchandise net plus other charges plus freight plus sales tax rounded to 2, less trade
	 * discount, rounded to 2. Example: 100 + 10 + 5 + 8.25 − 5 = 118.25.
	 */
	public Double getInvTotal() throws GenericEntityException {
		Double total = addDoubles(getInvMerchandiseNet(), getInvOtherCharges());
		total = addDoubles(total, getInvFreight());
		total = addDoubles(total, round(2, getInvSalesTax()));
		return round(2, subDoubles(total, getInvTradeDiscount()));
	}


	/**
	 * Invoice total less the deposit, rounded to 2.
	 */
	public Double getInvTotalDue() throws GenericEntityException {
		return round(2,subDoubles(getInvTotal(), getInvDeposit()));
	}

	public Double getInvDeposit() throws GenericEntityException {
		return getAsDouble("deposit");
	}

	/* Calculates Freight Amount on an Order Level (Header) */
	public Double getOrdFreight() throws GenericEntityException {
		double freight = getAsDouble("freightAmount");
		freight *= getCreditMemoMultiplyer();
		return new Double(freight);
	}

	/* Calculates Freight Amount on an Invoice Level (Header) */
	public Double getInvFreight() throws GenericEntityException {
		double freight = getAsDouble("freightAmount");
		freight *= getCreditMemoMultiplyer();
		return new Double(freight);
	}

	/**
	 * Invoice and order weights come from the weight split that calculateFigures fills for each
	 * line.
	 */
	public Double getInvWeight() throws GenericEntityException {
		if (totals == null || totals.get("invWeight") == null) {
			calculateFigures();
		}
		return (Double) totals.get("invWeight");
	}

	public Double getOrdWeight() throws GenericEntityException {
		if (totals == null || totals.get("ordWeight") == null) {
			calculateFigures();
		}
		return (Double) totals.get("ordWeight");
	}

	/**
	 * Invoice net sales less total invoice cost.
	 */
	public Double getInvProfit() throws GenericEntityException {
		
		Double netSales = getInvSalesNet();
	
		return subDoubles(netSales, getInvCostTotal());
		
	}
	
	/**
	 * Merchandise net plus other charges, less trade discount.
	 */
	public Double getInvSalesNet() throws GenericEntityException
	{
		Double sales =  addDoubles(getInvMerchandiseNet(), getInvOtherCharges());
		return subDoubles(sales, getInvTradeDiscount());
	}

	public Double getInvProfitPercent() throws GenericEntityException {

		return doProfitPercent(getInvProfit(), getInvSalesNet());
	}


	/**
	 * The trade discount is taken on the summed taxable merchandise at read time, not stored. The
	 * non-taxable and ord variants below work the same way.
	 */
	public Double getInvTaxableMerchandise() throws GenericEntityException {

		if (totals == null || totals.get("invTaxableMerchandise") == null) {
			calculateFigures();
		}
		Double tmpTotal = (Double)totals.get("invTaxableMerchandise");
		return subDoubles(tmpTotal,calculateTradeDiscount(tmpTotal));
	}


	public Double getInvTaxableOtherCharges() throws GenericEntityException {

		if (totals == null || totals.get("invTaxableOtherCharges") == null) {
			calculateFigures();
		}
		return (Double) totals.get("invTaxableOtherCharges");
	}


	public Double getInvNonTaxableMerchandise() throws GenericEntityException {

		if (totals == null || totals.get("invNonTaxableMerchandise") == null) {
			calculateFigures();
		}
		Double tmpTotal = (Double)totals.get("invNonTaxableMerchandise");
		return subDoubles(tmpTotal,calculateTradeDiscount(tmpTotal));
	}


	public Double getInvNonTaxableOtherCharges() throws GenericEntityException {

		if (totals == null || totals.get("invNonTaxableOtherCharges") == null) {
			calculateFigures();
		}
		return (Double) totals.get("invNonTaxableOtherCharges");
	}

	public Double getOrdTaxableMerchandise() throws GenericEntityException {

		if (totals == null || totals.get("ordTaxableMerchandise") == null) {
			calculateFigures();
		}
		Double tmpTotal = (Double)totals.get("ordTaxableMerchandise");
		return subDoubles(tmpTotal,calculateTradeDiscount(tmpTotal));
	}


	public Double getOrdTaxableOtherCharges() throws GenericEntityException {

		if (totals == null || totals.get("ordTaxableOtherCharges") == null) {
			calculateFigures();
		}
		return (Double) totals.get("ordTaxableOtherCharges");
	}


	public Double getOrdNonTaxableMerchandise() throws GenericEntityException {

		if (totals == null || totals.get("ordNonTaxableMerchandise") == null) {
			calculateFigures();
		}
		Double tmpTotal = (Double)totals.get("ordNonTaxableMerchandise");
		return subDoubles(tmpTotal,calculateTradeDiscount(tmpTotal));
	}


	public Double getOrdNonTaxableOtherCharges() throws GenericEntityException {

		if (totals == null || totals.get("ordNonTaxableOtherCharges") == null) {
			calculateFigures();
		}
		return (Double) totals.get("ordNonTaxableOtherCharges");
	}



	public Double getOrdMerchandiseGross() throws GenericEntityException {

		if (totals == null || totals.get("ordMerchandiseGross") == null) {
			calculateFigures();
		}
		return (Double) totals.get("ordMerchandiseGross");
	}



	public Double getInvMerchandiseGross() throws GenericEntityException {

		if (totals == null || totals.get("invMerchandiseGross") == null) {
			calculateFigures();
		}
		return (Double) totals.get("invMerchandiseGross");
	}


	public Double getOrdMerchandiseNet() throws GenericEntityException {

		if (totals == null || totals.get("ordMerchandiseNet") == null) {
			calculateFigures();
		}
		return (Double) totals.get("ordMerchandiseNet");
	}


	public Double getInvMerchandiseNet() throws GenericEntityException {

		if (totals == null || totals.get("invMerchandiseNet") == null) {
			calculateFigures();
		}
		return (Double) totals.get("invMerchandiseNet");
	}

	public Double getInvSalesTax() throws GenericEntityException {

		return calculateTax(getInvTaxable());
	}

	public Double getOrdCommission() throws GenericEntityException {

		if (totals == null || totals.get("ordCommission") == null) {
			calculateFigures();
		}
		return (Double) totals.get("ordCommission");
	}

	public Double getInvCommission() throws GenericEntityException {

		if (totals == null || totals.get("invCommission") == null) {
			calculateFigures();
		}
		return (Double) totals.get("invCommission");
	}


	public boolean getIsCustomerCarrier() throws GenericEntityException {
		return getIsCustomerCarrier(false);
	}
	
	/**
	 * With verification, only an account number on the first current shipment counts. Without it,
	 * any matching CustomerCarrier record counts.
	 */
	public boolean getIsCustomerCarrier(boolean verifyCustomerAccount) 
	throws GenericEntityException
	{
		if(verifyCustomerAccount)
			return usingCustomerCarrierAccount();
		else
			return getCustomerCarrier() != null;
	}
	
	
	/**
	 * Reads only the first current shipment's customer account number; no shipments means false.
	 */
	public boolean usingCustomerCarrierAccount() throws GenericEntityException
	{
		if( getShipments().size() == 0)
			return false;
		BaseValue shipment = (BaseValue) getShipments().get(0);
		String customerAccount = shipment.getStringBlankIfNull("customerAccountNumber");
		return !customerAccount.isEmpty();
	}

	/**
	 * The ship-via's carrier when it has one, otherwise the default carrier from
	 * ShippingServiceFactory.
	 */
	public CarrierValue getCarrier() throws GenericEntityException
	{

		Map m = new HashMap();
		ShipViaValue via = (ShipViaValue) getRelatedOneCache("ShipVia");

		if(via !=null && via.getRelatedOneCache("Carrier")!=null)
			return  (CarrierValue) via.getRelatedOneCache("Carrier");

		return  ShippingServiceFactory.getDefaultCarrier(getDelegator());
	}

	public String getCarrierCode() throws GenericEntityException{
		CarrierValue cv = getCarrier();
		if(cv!=null)
			return cv.getString("carrierCode");
		else
			return "";
	}

	/**
	 * First CustomerCarrier row for this customer and the ship-via's carrier, read through the
	 * cache.
	 */
	public CustomerCarrierValue getCustomerCarrier() throws GenericEntityException {

		Map m = new HashMap();
		ShipViaValue via = (ShipViaValue) getRelatedOneCache("ShipVia");
		m.put("customerCode", getString("customerCode"));
		m.put("carrierCode", via.getString("carrierCode"));

		List l = getDelegator().findByAndCache("CustomerCarrier", m);
		if(l.size() > 0)
			return (CustomerCarrierValue)l.get(0);
		return null;
	}

	/**
	 * Primary-key lookup of the warehouse and the ship-via's carrier.
	 */
	public WarehouseCarrierValue getWarehouseCarrier() throws GenericEntityException{
		Map m = new HashMap();
		ShipViaValue via = (ShipViaValue) getRelatedOneCache("ShipVia");
		// an order with no ship via (a web cart before its shipping is chosen) has no carrier
		if (via == null)
			return null;

		m.put("warehouseCode", getString("warehouseCode"));
		m.put("carrierCode", via.getString("carrierCode"));

		return (WarehouseCarrierValue)getDelegator().findByPrimaryKey("WarehouseCarrier", m);
	}
	
	/**
	 * Markup applies only when the order does not ship on the customer's own account. Any failure
	 * or a missing value gives 0.
	 */
	public Double getShippingMarkupPercentage()
	{
		Double freightMarkupPercentage = new Double(0);
		try{
			if(!getIsCustomerCarrier(true))
				freightMarkupPercentage = getWarehouseCarrier().getDouble("freightMarkupPercentage");
		
		}catch(Exception e){
		}
		if(freightMarkupPercentage == null)
			freightMarkupPercentage = new Double(0);
		return freightMarkupPercentage;
	}
	
	/**
	 * The package count defaults to the number of current shipments.
	 */
	public Double getInternalShippingCharges()
	{
		return getInternalShippingCharges(getShipments().size(), false);
	}
	
	public Double getInternalShippingCharges(int numOfPackages)
	{
		return getInternalShippingCharges(numOfPackages, false);
	}
	
	/**
	 * A customer carrier gives its extraCharge. Otherwise the warehouse carrier's insurance
	 * constant plus its per-package fee times the count: 2.50 + 1.25 × 3 = 6.25. Failures are
	 * printed, and a null result becomes 0.
	 */
	public Double getInternalShippingCharges(int numOfPackages, boolean verifyCustomerAccount)
	{
		Double charges = new Double("0"); 
		double packageFee = 0.0;
		
		try{
			
			WarehouseCarrierValue whCarrier = getWarehouseCarrier();
			
			if(getIsCustomerCarrier(verifyCustomerAccount))
			{	
				charges = getCustomerCarrier().getDouble("extraCharge");
				System.out.println("this is a customer carrier 1. verify: " +verifyCustomerAccount +" charge: " + charges);
			}
			else if(whCarrier != null)
			{
				charges = whCarrier.getDouble("insuranceConstant");
				packageFee = whCarrier.getAsDouble("perPackageFee");
				
				if(packageFee > 0.0)
				{
					Double pFee = new Double((double)packageFee * numOfPackages);	
					charges = addDoubles(charges, pFee);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(charges == null)
			charges = new Double("0");
		
		System.out.println("\tnumber of pkgs: " + numOfPackages  + " charges: " + charges);
		
		return charges;
	}
	
	/**
	 * Customer carrier extraCharge, else the warehouse carrier's insurance constant. Any failure
	 * prints a notice and gives 0.
	 */
	public Double getShippingInsurance() throws GenericEntityException{
		try{
			if(getIsCustomerCarrier())
				return getCustomerCarrier().getDouble("extraCharge");
			else
				return getWarehouseCarrier().getDouble("insuranceConstant");
		
		}catch(Exception e){
			System.out.println("CANNOT FIND A WAREHOUSE CARRIER OR CUSTOMER CARRIER ASSOCIATED WITH THIS SALES ORDER");
			return new Double("0");
		}
	}

	public boolean getHasPayments() {
		return getDepositPayments().size() > 0;
	}
	/**
	 * All CreditTransaction rows for the division and order, newest payment first. An entity error
	 * becomes IllegalStateException.
	 */
	public List getDepositPayments(){
		List l = null;
		List orderBy = new ArrayList();
		Map m = new HashMap();
		m.put("divisionCode", get("divisionCode"));
		m.put("orderCode", get("orderCode"));
		orderBy.add("paymentDate DESC");
		try{
			l = getDelegator().findByAnd("CreditTransaction", m,orderBy);
		}catch(GenericEntityException e){
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		return l;
	}

	/**
	 * Two branches joined by OR: card payments (not CA, CK or PP) on this invoice, and PayPal
	 * payments on this order under any invoice. Errors give an empty list.
	 */
	public List getCreditCardDepositPaymentsForInvoiceAndPayPal()
	{
		List payments;
		try{
			List creditCardConditions = new LinkedList();
			List orderBy = new ArrayList();
			
			orderBy.add("paymentDate DESC");
			   
			List tmp = new LinkedList();
			tmp.add("CA");
			tmp.add("CK");
			tmp.add("PP");
			creditCardConditions.add(new EntityExpr("creditCompanyCode", EntityComparisonOperator.NOT_IN, tmp ));
			creditCardConditions.add(new EntityExpr("orderCode", EntityComparisonOperator.EQUALS, getString("orderCode")));
			creditCardConditions.add(new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, getString("divisionCode")));
			creditCardConditions.add(new EntityExpr("invoiceCode", EntityComparisonOperator.EQUALS, getString("invoiceCode")));
			
			List paypalConditions = new LinkedList();
			paypalConditions.add(new EntityExpr("creditCompanyCode", EntityComparisonOperator.EQUALS, "PP"));
			paypalConditions.add(new EntityExpr("orderCode", EntityComparisonOperator.EQUALS, getString("orderCode")));
			paypalConditions.add(new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, getString("divisionCode")));
			
			List orList = new LinkedList();
			orList.add(new EntityConditionList(creditCardConditions, EntityJoinOperator.AND));
			orList.add(new EntityConditionList(paypalConditions, EntityJoinOperator.AND));
			
			EntityConditionList finalConditions = new EntityConditionList(orList, EntityJoinOperator.OR); 
		   
			payments = getDelegator().findByCondition("CreditTransaction", finalConditions, null, orderBy);
		   
			return payments;
		
		}catch(GenericEntityException ex){
			ex.printStackTrace();
		}
		return new LinkedList();
	}


	/**
	 * Conditions are built as strings through the database utility, then queried newest first.
	 * Errors are printed and leave an empty list.
	 */
	public List getCreditCardDepositPayments() {
		List l = new ArrayList();
		try{
			List orderBy = new ArrayList();
			orderBy.add("paymentDate DESC");

			List conditions = new LinkedList();

			getDatabaseUtil().addToConditionString("CreditTransaction",
					"creditCompanyCode",
					"!=CA",
					conditions,
					false, true);
			getDatabaseUtil().addToConditionString("CreditTransaction",
					"creditCompanyCode",
					"!=CK",
					conditions,
					false, true);
			getDatabaseUtil().addToConditionString("CreditTransaction",
					"orderCode",
					getString("orderCode"),
					conditions,
					false, true);
			getDatabaseUtil().addToConditionString("CreditTransaction",
					"divisionCode",
					getString("divisionCode"),
					conditions,
					false, true);

			l = getDelegator().findByAnd("CreditTransaction", conditions, orderBy);
		}catch(GenericEntityException ex){
			ex.printStackTrace();
		}
		return l;
	}

	/**
	 * CA, CK and PP get printable names; any other code is shown as stored.
	 */
	public String getCreditCompanyCodeWithStatus(){
		String creditComapnyCode = getStringBlankIfNull("creditCompanyCode");
		CreditCompanyValue creditCompany = null;
		try{
			creditCompany = getCreditCompany();
		}catch(GenericEntityException ex){
			ex.printStackTrace();
		}
		String creditCompanyName = creditComapnyCode;
		if(creditComapnyCode.equals("CA")){
			creditCompanyName = "CASH";
		}else if(creditComapnyCode.equals("CK")){
			creditCompanyName = "CHECK";
		}else if(creditComapnyCode.equals("PP")){
			creditCompanyName = "PAYPAL";
		}
		// A status suffix is added only when a CreditCompany row with the same code exists, and it
		// comes from the newest deposit payment. Example: PP with latest status C reads PAYPAL
		// (Captured).
		if(creditCompany !=null &&
				creditCompany.getStringBlankIfNull("creditCompanyCode").equals(creditComapnyCode)){
			CreditTransactionValue transaction = getLastDepositPayment();
			String statusFull = "";
			if(transaction != null){
				String status = transaction.getStringBlankIfNull("status");
				if(status.equals("A")){
					statusFull = "Authorized";
				}else if(status.equals("E")){
					statusFull = "Entry";
				}else if(status.equals("C")){
					statusFull = "Captured";
				}else if(status.equals("S")){
					statusFull = "Settled";
				}else if(status.equals("V")){
					statusFull = "Voided";
				}
				if(!statusFull.isEmpty()){
					statusFull = " (" +statusFull + ")";
				}
			}
			creditCompanyName += statusFull;
		}
		return creditCompanyName;
	}

	public List getSuggestedAddresses(){
		return suggestedAddresses;
	}

	/**
	 * Null when there is no list or the index is beyond its end.
	 */
	public Address getSuggestedAddress(int index){
		if(
				suggestedAddresses != null &&
				(suggestedAddresses.size() -1) >= index){
			return (Address)suggestedAddresses.get(index);
		}
		return null;
	}

	public void setSuggestedAddresses(List suggestedAddresses){
		this.suggestedAddresses = suggestedAddresses;
	}
	
	/**
	 * Asks the shipping service to validate the ship-to address. A failure keeps the previous
	 * list, which may be null.
	 */
	public List getValidatedAddresses() throws GenericEntityException
	{
		try{
			suggestedAddresses = ShippingServiceFactory.getShippingService(this).getValidatedAddresses(getShipToAddress());
		}catch(Exception e)
		{
		}
		
		return suggestedAddresses;
	}

	public boolean hasSuggestedAddresses() throws GenericEntityException
	{
		return hasSuggestedAddresses(false);
	}
	
	/**
	 * Without callService, only the last stored result is checked.
	 */
	public boolean hasSuggestedAddresses(boolean callService) throws GenericEntityException
	{
		if(callService)
			getValidatedAddresses();
		
		return suggestedAddresses != null && suggestedAddresses.size()> 0;
	}
	
	/**
	 * First ShipmentTracking row with the tracking number, or null on no match or error.
	 */
	public ShipmentTrackingValue getShipmentByTrackingNumber(String trackingNumber)
	{
		ShipmentTrackingValue shipped = null;
		try{
			shipped = (ShipmentTrackingValue) getRelatedByAnd("ShipmentTracking", MapMaker.get("airTrackingNumber", trackingNumber)).get(0);
		}catch (Exception e) {
		}
		return shipped;
	}
	
	public boolean getHasShipments()
	{
		return getHasShipments(false);
	}
	
	public boolean getHasShipments(boolean includeHistorical)
	{
		return getShipments(includeHistorical).size() > 0 ;
	}

	/**
	 * False when there are no current shipments; otherwise true only if every one is processed.
	 */
	public boolean getAllShipmentsProcessed()
	{
		int count=0;
		for(ShipmentTrackingValue track:getShipments()) {
			count++;
			if( !track.getIsProcessed() )
				return false;
		}
		return count > 0 ;

	}

	public List getProcessedShipments()
	{
		return getShipments("S", true);
	}

	public List getUnProcessedShipments()
	{
		return getShipments("S", false);
	}
	
	public List getUnProcessedPackages() {
		return getShipments("", false);
	}

	public List getProcessedCallTags()
	{
		return getShipments("C", true);
	}

	public List getUnProcessedCallTags()
	{
		return getShipments("C", false);
	}

	public List getProcessedReturnLabels()
	{
		return getShipments("R", true);
	}

	public List getUnProcessedReturnLabels()
	{
		return getShipments("R", false);
	}

	/**
	 * Tracking rows carrying this header's invoice code, from the cache. Errors are printed and
	 * give an empty list.
	 */
	public List getInvoiceShipments()
	{
		List returnShipments = new ArrayList();
		try {
			returnShipments = getRelatedByAndCache("ShipmentTracking",
					MapMaker.get("invoiceCode", getStringBlankIfNull("invoiceCode")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnShipments;
	}
	
	/**
	 * Tracking rows with no invoice code yet, historical ones included.
	 */
	public List<ShipmentTrackingValue> getPreInvoicedShipments() {
		List returnShipments = new ArrayList();
		try {
			for(ShipmentTrackingValue track : getAllShipments()){
				if(track.getStringBlankIfNull("invoiceCode").isEmpty())
					returnShipments.add(track);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnShipments;
	}

	/**
	 * Cached ShipmentTracking relation, with historical rows dropped unless includeHistorical is
	 * true. Errors give an empty list.
	 */
	public List<ShipmentTrackingValue> getShipments(boolean includeHistorical) {
		List returnShipments = new ArrayList();
		try {
			List<ShipmentTrackingValue> l = getRelatedCache("ShipmentTracking");
			for(ShipmentTrackingValue track : l){
				if(track.getIsHistorical() && !includeHistorical)
					continue;
				returnShipments.add(track);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnShipments;
	}

	public List<ShipmentTrackingValue> getShipments(String type, boolean processed)
	{
		List shipments = new ArrayList();
		for(ShipmentTrackingValue track:getShipments()){
			//record type 'S' for regular shipments, 'R' for return labels and 'C' for call tags; empty type matches all.

			if((type.isEmpty() || track.getRecordType().equals(type)) &&
					track.getIsProcessed() == processed)
				shipments.add(track);
		}
		return shipments;
	}

	/**
	 * Only the historical rows out of all shipments.
	 */
	public List<ShipmentTrackingValue> getHistoricalShipments() {
		List shipments = new ArrayList();
		for(ShipmentTrackingValue track:getAllShipments()){
			if(track.getIsHistorical()){
				shipments.add(track);
			}
		}
		return shipments;
	}

	/**
	 * Current shipments only, meaning not historical.
	 */
	public List<ShipmentTrackingValue> getShipments()
	{
		List shipments = new ArrayList();
		for(ShipmentTrackingValue track:getShipments(false)){
			if(!track.getIsHistorical()){
				shipments.add(track);
			}
		}
		return shipments;
	}
	
	public List<ShipmentTrackingValue> getAllShipments()
	{
		return getShipments(true);
	}

	
	/**
	 * Warehouse carrier's shipper number, or empty when there is none or any error occurs.
	 */
	public String getShipperNumber(){
		System.out.println("\n\n getShipperNumber()..............................................\n\n");
		String shipperNumber = "";
		WarehouseCarrierValue warehouseCarrier = null;
		try{
			warehouseCarrier = getWarehouseCarrier();
			if(warehouseCarrier!=null){
				shipperNumber = warehouseCarrier.getString("shipperNumber");
			}
		}catch(Exception e){

		}
		return shipperNumber;
	}

	
	/**
	 * Prints the documents of every current shipment through printShipmentLabel. Any error prints
	 * a notice.
	 */
	public boolean printShipmentLabels(String labelPrinterCode)
	{
		System.out.println("\n\nprintShipmentLabels()..............................................\n\n");
		boolean printed = false;
		try{
			for(ShipmentTrackingValue shipment : getShipments()){
				System.out.println("Tracking rec: "+shipment.getLong("sequenceNumber"));
				printShipmentLabel(labelPrinterCode,
						shipment.getLong("sequenceNumber"));
			}
		}catch(Exception e){
			System.out.println("ERROR OCCURED IN SHIPPING LABEL PRINT.");
		}
		return printed;
	}

	
	/**
	 * Only an empty warehouse-carrier printer code triggers the carrier fallback; a null code is
	 * returned as null.
	 */
	public String getLabelPrinterCode() throws GenericEntityException{
		String printerCode = "";
		BaseValue bv = getWarehouseCarrier();
		if(bv != null)
			printerCode = bv.getString("printerCode");

		if(printerCode!=null && printerCode.isEmpty()){
			//look for printerCode on carrier master
			bv = getCarrier();
			printerCode = bv.getString("printerCode");
		}
		return printerCode;
	}
	



	/**
	 * Prints every document of one tracking record to the given printer. A missing record or any
	 * error is printed and gives false.
	 */
	public boolean printShipmentLabel(String labelPrinterCode,Long sequenceNumber) {
		System.out.println("\n\nprintShipmentLabel()...seq: "+sequenceNumber+"....prt: "+labelPrinterCode+".......................\n\n");
		DocumentStore ds = DocumentStore.getDocumentStore(getDelegator());
		boolean printed = false;
  		try {

			ShipmentTrackingValue shipment = getTrackingRecord(sequenceNumber);

			// The record is marked printed and stored after each document, so a failure partway
			// keeps the marks already made.
			for (DocumentValue doc : shipment.getAllMyDocuments()) {
				System.out.println("Printing doc: "+doc.get("identifier"));
				ds.print(doc, labelPrinterCode);
				printed = true;
				shipment.set("addressLabelPrinted","Y");
				shipment.store();
			}

		} catch (Exception e) {
  			System.out.println("ERROR OCCURED IN SHIPPING LABEL PRINT: "+e.getMessage());
			e.printStackTrace();
		}

		return printed;
	}

	/**
	 * Requires exactly one cached match on division, order code as reference, invoice code and
	 * sequence; anything else gives null.
	 */
	public ShipmentTrackingValue getTrackingRecord(Long sequenceNumber) {
		ShipmentTrackingValue tracking = null;
		try {
			List existing = new ArrayList();
			Map m = new HashMap();
			m.put("divisionCode", getString("divisionCode"));
			m.put("reference", getString("orderCode"));
			m.put("invoiceCode", getString("invoiceCode"));
			m.put("sequenceNumber", sequenceNumber);
			existing = getDelegator().findByAndCache("ShipmentTracking",m);
			if (existing.size() == 1) {
				tracking = (ShipmentTrackingValue)existing.get(0);
			} else {
				System.out.println("Failed to find tracking record, seq: "+sequenceNumber);
			}
		} catch (Exception e) {
			System.out.println("\tError: "+e.getMessage());
			e.printStackTrace();
		}
		return tracking;
	}

	/**
	 * Newest deposit payment, since getDepositPayments orders by payment date descending.
	 */
	public CreditTransactionValue getLastDepositPayment() {
		List l = getDepositPayments();
		if (l.size()>0)
			return (CreditTransactionValue) l.get(0);
		else
			return null;
	}

	/**
	 * Customer rate, falling back to the salesman's commission when it is null or zero, and 0 when
	 * neither exists.
	 */
	public Double getCommissionRate() throws GenericEntityException {
		Double commRate = getCustomer().getDouble("commissionRate");
		if (commRate == null || commRate.doubleValue() == 0) {
			SalesmanValue salesman = getSalesman();
			if (salesman != null) commRate = salesman.getDouble("commission");
		}
		return commRate == null ? new Double("0") : commRate;
	}

	/**
	 * Stock lines in the given warehouse whose item has a core equal to coreType. A null argument
	 * gives null rather than an empty list.
	 */
	public List <SalesOrderDetailValue>getCoreItemLines(CoreTypeValue coreType,String warehouseCode) throws GenericEntityException {
		if (coreType == null || warehouseCode == null)
			return null;

		List <SalesOrderDetailValue> l1 = getDetail(true);
		List <SalesOrderDetailValue>l2 = new ArrayList<SalesOrderDetailValue>();

		for (SalesOrderDetailValue dtl : l1 ) {
			String lineType = dtl.getStringBlankIfNull("lineType");
			if (dtl.getItem() != null && lineType.equals("S") && (dtl.getItem().getHasCore()) &&
					 (dtl.getItem().getCore().equals(coreType)) && (dtl.getString("warehouseCode").equals(warehouseCode)))
				l2.add(dtl);
		}

		return l2;
	}

	/**
	 * The line for the core item in this warehouse, identified by the description CORE. More than
	 * one match is logged, and the first is returned.
	 */
	public SalesOrderDetailValue getCoreLine(CoreTypeValue coreType,String warehouseCode) throws GenericEntityException {
		if (coreType == null) return null;
		String coreItemCode = coreType.getString("itemCode");

		Map m = new HashMap();
		m.put("itemCode", coreItemCode);
		m.put("warehouseCode", warehouseCode);
		m.put("itemDescription", "CORE");

		List tmpList = getRelatedByAnd("SalesOrderDetail", m);

		if (tmpList.size() > 1) {
			System.out.println("getCoreLine() ERROR: Should be unique per item,wh,descrip. type: " + coreType.toString()
					 + "  wh: " + warehouseCode + "  size: " + tmpList.size());
		}

		if (tmpList.size() > 0) {
			return (SalesOrderDetailValue) tmpList.get(0);
		} else
			return null;
	}

	/**
	 * Header commission rate, falling back to the salesman's commission.
	 */
	public Double getLoadedCommissionRate() throws GenericEntityException {
		Double commRate = getDouble("headerCommisRate");
		if (commRate == null || commRate.doubleValue() == 0) {
			SalesmanValue salesman = getSalesman();
			if (salesman != null) commRate = salesman.getDouble("commission");
		}
		return commRate == null ? new Double("0") : commRate;
	}

	/**
	 * Example: loaded profit 200 at a 5% rate gives 10.
	 */
	public Double getLoadedCommissionAmount() throws GenericEntityException {
		return getLoadedProfit()*getLoadedCommissionRate()/100;
	}  

	/**
	 * Sum of the weights of current shipments.
	 */
	public Double getTotalPackagedWeight() throws GenericEntityException {
		double totalWeight = 0;
		for (ShipmentTrackingValue shipment : getShipments()) {
			totalWeight = totalWeight + shipment.getAsDouble("weight");
		}

		System.out.print("Total Packaged Weight : "+totalWeight+"\n");

		return totalWeight;
	}

	public Double getTotalShippingWeight() throws GenericEntityException {
		return getTotalShippingWeight(this.getDetail());
	}

	/**
	 * Each element must be a SalesOrderDetailValue. The weight comes from getWeightForFreight, not
	 * from the shipping weight field that is printed.
	 */
	public Double getTotalShippingWeight(List details) throws GenericEntityException {
		double totalWeight = 0;
		for (Iterator i = details.iterator();i.hasNext();) {
			SalesOrderDetailValue detail = (SalesOrderDetailValue) i.next();

			System.out.println("In Detail Shipping Weight : "+detail.getAsDouble("shippingWeight"));
			totalWeight = totalWeight + detail.getWeightForFreight();
		}

		System.out.print("Total Order Weight : "+totalWeight+"\n");

		return totalWeight;
	}

	/**
	 * Groups lines by display order into JSON objects, each with seven comment slots. When every
	 * line has display order 0, it first renumbers the lines and writes them back.
	 */
	public Map getDetailForSop() throws JSONException, GenericEntityException  {
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());

		boolean allZero = true;
		companyInfo.getHasCoreItems();

		List l = getDetailByDisplayOrder();
		for (int i = 0; i < l.size(); i++) {
			OrderOrInvoiceDetailValue dd = (OrderOrInvoiceDetailValue) l.get(i);
			if (dd.getAsLong("displayOrder") != 0) allZero = false;
			System.out.println("LINE " + i + " " + dd.get("lineNumber") + " [" + dd.get("displayOrder") + "] "
					 + dd.getString("lineType") + " " + dd.getString("itemCode"));
		}
		// Renumbering writes to the database: each line gets a new display order and line number.
		if (allZero) {
			System.out.println("NEED TO FIX");
			int displayOrder = 1;
			int lineNumber = 100;
			// Base number: the first multiple of 100 not below the line count, capped at 1100.
			// Example: 3 lines give 100, and 250 lines give 300.
			while (lineNumber < l.size()) {
				lineNumber = lineNumber + 100;
				if (lineNumber > 1000) break;
			}
			if (l.size() > 0) {
				OrderOrInvoiceDetailValue dd = (OrderOrInvoiceDetailValue) l.get(0);
				// When the first line is an item, the base drops by 100 and display order starts
				// at 0, so that item becomes display order 1 at the base.
				if (dd.getString("lineType").matches("[NDSdM]")) {
					displayOrder = 0; // first detail line becomes display order 1
					lineNumber = lineNumber-100;
				} else {
					displayOrder = 1;
				}
			}
			int lastBaseLineNumber = lineNumber;
			// Each item line starts a new display group at the next hundred above the previous
			// one; the lines after it take the following consecutive numbers. Example from base
			// 100 with item, comment, item: line numbers 100, 101, 200 with display orders 1, 1,
			// 2.
			for (int i = 0; i < l.size(); i++) {
				OrderOrInvoiceDetailValue dd = (OrderOrInvoiceDetailValue) l.get(i);
				if (dd.getString("lineType").matches("[NDSdM]")) {
					displayOrder++;
					lineNumber = lastBaseLineNumber+100;
					lastBaseLineNumber = lineNumber;
				}
				System.out.println("FIXING " + dd.get("lineNumber") + " " + dd.get("displayOrder"));
				dd.set("displayOrder", new Long(displayOrder));
				// The row is removed under its old line number and created again under the new
				// one, rather than stored in place.
				dd.remove();
				dd.set("lineNumber", new Long(lineNumber++));
				dd.create();
			}
			for (int i = 0; i < l.size(); i++) {
				OrderOrInvoiceDetailValue dd = (OrderOrInvoiceDetailValue) l.get(i);
				System.out.println("FIXED? " + i + " " + dd.get("lineNumber") + " [" + dd.get("displayOrder") + "] "
						 + dd.getString("lineType") + " " + dd.getString("itemCode"));
			}

		}

		JSONArray json = new JSONArray();
		JSONArray jsonCoreTypeItems = new JSONArray();
		JSONObject lineObject = null;
		long currentDisplayOrder = 0;

		// A new JSON object starts whenever the display order changes. Item lines that share the
		// current display order with an earlier line add nothing.
		for (int i = 0; i < l.size(); i++) {
			BaseValue bv = (BaseValue) l.get(i);
			long displayOrder = bv.getAsLong("displayOrder");
			if (displayOrder != currentDisplayOrder) {
				currentDisplayOrder = displayOrder;

				JSONArray comments = new JSONArray();
				// Seven comment slots per group, one for each comment type 1 to 7, so each type
				// can be found by index.
				for (int ct = 1; ct <= 7; ct++) {
					JSONObject j = new JSONObject();
					j.put("comments", new JSONArray());
					j.put("hasComments", Boolean.FALSE);
					j.put("commentType", new Long(ct));
					comments.put(j);
				}

				// A group led by an item becomes that item's JSON; a group led by comments gets a
				// Header Comments placeholder.
				if (bv.getString("lineType").matches("[NDSdM]")) {
					lineObject = bv.getJSONObject();
					String description = bv.getString("itemDescription");
					if (description != null)
						description = description.replaceAll("\u0097", "\u2014");
					lineObject.put("itemDescription",description);
				} else {
					lineObject = new JSONObject();
					lineObject.put("commentSet", Boolean.TRUE);
					lineObject.put("displayOrder", bv.getLong("displayOrder"));
					lineObject.put("itemDescription", "Header Comments");
					lineObject.put("itemCode", "Comments");
					lineObject.put("lineNumber", bv.getLong("lineNumber"));
				}

				lineObject.put("comments", comments);

				// Stock lines flagged autoCoreLine go to the separate core array, and everything
				// else to the main array.
				if(lineObject.has("lineType") && lineObject.getString("lineType").matches("[S]") && lineObject.getBoolean("autoCoreLine"))
					jsonCoreTypeItems.put(lineObject);
				else
					json.put(lineObject);
			}

			if (!bv.getString("lineType").matches("[NDSdM]")) {
				JSONArray comments = lineObject.getJSONArray("comments");
				String lineType = bv.getString("lineType");
				if(lineType.equals("B")) lineType = "6"; else if (lineType.equals("O")) lineType = "4";else if (lineType.equals("I")) lineType = "2";
				JSONObject commentsOfType = comments.getJSONObject(Integer.parseInt(lineType) - 1);
				commentsOfType.put("hasComments", Boolean.TRUE);
				JSONArray commentLines = (JSONArray) commentsOfType.get("comments");
				commentLines.put(bv.getJSONObject());
			}
		}

		Map returnMap = new HashMap();
		returnMap.put("coreTypeItems", jsonCoreTypeItems);
		returnMap.put("nonCoreTypeItems", json);

		return returnMap;
	}


	/**
	 * Builds a flat array of groups from lines in line-number order, with a leading Header
	 * Comments group. Lines all at display order 0 are renumbered first.
	 */
	public JSONArray getDetailForSopV2() throws JSONException, GenericEntityException  {
		List l = getDetail();
		boolean allZero = true;
		for (int i = 0; i < l.size(); i++) {
			OrderOrInvoiceDetailValue dd = (OrderOrInvoiceDetailValue) l.get(i);
			if (dd.getAsLong("displayOrder") != 0) allZero = false;
			System.out.println("LINE " + i + " " + dd.get("lineNumber") + " [" + dd.get("displayOrder") + "] "
					 + dd.getString("lineType") + " " + dd.getString("itemCode"));
		}
		if (allZero) {
			System.out.println("NEED TO FIX");
			// Display order 1 is left for the Header Comments group, so item lines are numbered
			// from 2 and stored.
			int displayOrder = 2;
			for (int i = 0; i < l.size(); i++) {
				OrderOrInvoiceDetailValue dd = (OrderOrInvoiceDetailValue) l.get(i);
				if (dd.getString("lineType").matches("[NDSdM]")) {
					dd.set("displayOrder", new Long(displayOrder++));
					dd.store();
					System.out.println("FIXING " + dd.get("lineNumber") + " " + dd.get("displayOrder"));
				}
			}
			for (int i = 0; i < l.size(); i++) {
				OrderOrInvoiceDetailValue dd = (OrderOrInvoiceDetailValue) l.get(i);
				System.out.println("FIXED? " + i + " " + dd.get("lineNumber") + " [" + dd.get("displayOrder") + "] "
						 + dd.getString("lineType") + " " + dd.getString("itemCode"));
			}

		}

		JSONArray json = new JSONArray();
		String lineType = null;
		JSONObject lineObject = new JSONObject();

		lineObject.put("commentSet", Boolean.TRUE);
		lineObject.put("displayOrder", new Long(1));
		lineObject.put("itemDescription", "Header Comments");
		lineObject.put("itemCode", "Comments");

		Map commentLists = new HashMap();
		List<JSONObject> ccListA = new LinkedList<JSONObject>();
		List<JSONObject> ccListB = new LinkedList<JSONObject>();
		List<JSONObject> ccListI = new LinkedList<JSONObject>();
		List emptyList = new LinkedList();

		// Comments collect by type until the next item line, which closes the current group.
		// Comments after an item therefore attach to that item, and comments before the first item
		// attach to Header Comments.
		for (int i = 0; i < l.size(); i++) {
			BaseValue bv = (BaseValue) l.get(i);
			lineType = bv.getString("lineType");
			if (lineType.matches("[NDSdM]")) {
				JSONArray comments = new JSONArray();
				lineObject.put("comments", comments);
				// process comments
				for (int ct = 1; ct <= 7; ct++) {
					// A type with no comments gets the shared empty list, so hasComments is false.
					List commentList = (List) commentLists.get(new Long(ct));
					if (commentList == null)
						commentList = emptyList;
					System.out.println("COMMENT LIST: " + ct + " " + commentList.size());
					JSONObject j = new JSONObject();
					j.put("comments", JSONUtil.getJSONArray(commentList));
					j.put("hasComments", new Boolean(commentList.size() > 0));
					j.put("commentType", new Long(ct));
					comments.put(j);
				}
				// put lineObject in array
				json.put(lineObject);
				// get new lineObject
				lineObject = bv.getJSONObject();
				// The new item's group is marked as not being a comment set.
				lineObject.put("commentSet", Boolean.FALSE);
				// clear map/s
				commentLists.clear();
			} else {
				System.out.println("Before LINE TYPE: " + lineType);
				if(lineType.equals("B")) lineType = "6"; else if (lineType.equals("O")) lineType = "4";else if (lineType.equals("I")) lineType = "2";
				System.out.println("After LINE TYPE: " + lineType);
				Long longLineType = new Long(lineType);
				List tmpList = (List) commentLists.get(longLineType);
				if (tmpList == null) {
					tmpList = new LinkedList();
					commentLists.put(longLineType, tmpList);
				}
				tmpList.add(bv);
				System.out.println("LISTS: " + commentLists.size());
			}
		}

		// pick up last group
		JSONArray comments = new JSONArray();
		// After the loop, the last group with any trailing comments is closed the same way.
		lineObject.put("comments", comments);
		// process comments
		for (int ct = 1; ct <= 7; ct++) {
			List commentList = (List) commentLists.get(new Long(ct));
			if (commentList == null)
				commentList = emptyList;
			JSONObject j = new JSONObject();
			j.put("comments", JSONUtil.getJSONArray(commentList));
			j.put("hasComments", new Boolean(commentList.size() > 0));
			j.put("commentType", ct);
			comments.put(j);
		}
		// put lineObject in array
		json.put(lineObject);

		return json;
	}

	/**
	 * Flat list: item lines as they are, and each run of consecutive comment lines of one type
	 * folded into a single object, the first comment's JSON with the run under commentList.
	 */
	public JSONArray getDetailForSopNOTUSED() throws JSONException, GenericEntityException {
		List l = getDetail();
		JSONArray json = new JSONArray();
		String currentCommentType = "X";
		List commentList = null;
		JSONObject commentObject = null;
		String lineType = null;
		for (int i = 0; i < l.size(); i++) {
			BaseValue bv = (BaseValue) l.get(i);
			lineType = bv.getString("lineType");
			if (lineType.matches("[NDSd]")) {
				if (!currentCommentType.equals("X")) {
					commentObject.put("commentList", JSONUtil.getJSONArray(commentList));
					json.put(commentObject);
					commentList = new LinkedList();
					commentObject = null;
					currentCommentType = "X";
				}
				json.put(bv.getJSONObject());
			} else {
				// it is a comment line
				// a new comment sequence?
				if (!lineType.equals(currentCommentType)) {
					// the old comment set
					if (!currentCommentType.equals("X")) {
						commentObject.put("commentList", JSONUtil.getJSONArray(commentList));
						json.put(commentObject);
					}
					commentList = new LinkedList();
					commentObject = null;
					currentCommentType = lineType;
				}
				if (commentObject == null) {
					commentObject = bv.getJSONObject();
				}
				commentList.add(bv);
			}
		}

		// take care of the last comment set
		if (!currentCommentType.equals("X")) {
			commentObject.put("commentList", JSONUtil.getJSONArray(commentList));
			json.put(commentObject);
		}
		return json;
	}


	/**
	 * Fixed list of six key and label maps for a sort order menu.
	 */
	public static List getSortOrderOptionMenu() throws GenericEntityException {
		// make the dynamic menu list of sort order
		List l = new ArrayList(5);
		HashMap m = new HashMap(2);
		m.put("key", "1");
		m.put("optionString", "Cus#, Order date (descend), invoice date (descend)");
		l.add(m);
		m = new HashMap(2);
		m.put("key", "2");
		m.put("optionString", "Div,Order # (descend)");
		l.add(m);
		m = new HashMap(2);
		m.put("key", "3");
		m.put("optionString", "Whs,Order # (descend)");
		l.add(m);
		m = new HashMap(2);
		m.put("key", "4");
		m.put("optionString", "Whs,Item #");
		l.add(m);
		m = new HashMap(2);
		m.put("key", "5");
		m.put("optionString", "Order Date (descend),Div,Order # (descend)");
		l.add(m);
		m = new HashMap(2);
		m.put("key", "6");
		m.put("optionString", "Customer,Div,Order # (descend)");
		l.add(m);
		return l;
	}

	public String getTaxableFlag() {
		return getString("taxFlag");
	}

	/**
	 * Requires this header to be a SalesOrderHeaderValue, since the cast fails otherwise. No
	 * shipping service gives false.
	 */
	public boolean getIsConfiguredToShip() {
		ShippingService shippingService = ShippingServiceFactory.getShippingService(this);
		if (shippingService != null) {
			return shippingService.setCredentials((SalesOrderHeaderValue) this);
		} else {
			return false;
		}
	}

	public boolean getCanValidateAddress() {
		return getIsConfiguredToShip();
	}

	/**
	 * Adds names that match getters in this class, so these computed values join the inherited
	 * element list.
	 */
	@Override
	public List getJSONElementList() throws GenericEntityException {
		List l = super.getJSONElementList();
		l.add("taxableFlag");
		l.add("specialInstructions");
		l.add("orderOpenAmount");
		l.add("isConfiguredToShip");
		l.add("hasShipments");
		l.add("canValidateAddress");
		return l;
	}

	/**
	 * Compares trimmed division and order codes; a null header or any null code gives false.
	 */
	public boolean sameOrder(OrderOrInvoiceHeaderValue header) {
		if (header == null)
			return false;
		if (header.getString("divisionCode") == null)
			return false;
		if (header.getString("orderCode") == null)
			return false;
		if (this.getString("divisionCode") == null)
			return false;
		if (this.getString("orderCode") == null)
			return false;
		if (header.getString("divisionCode").trim().equals(this.getString("divisionCode").trim()) && header.getString("orderCode").trim().equals(this.getString("orderCode").trim()) ) {
			return true;			
		}
		return false;
	}

	/**
	 * Any non-zero isCartOrder value marks a cart order.
	 */
	public boolean getIsCartOrder() {
		Long isCartOrder = getLong("isCartOrder");
		return isCartOrder != null && isCartOrder.longValue() != 0;
	}

	/**
	 * Reads the same isCartOrder field that getIsCartOrder tests for non-zero.
	 */
	public Long getWebsiteId() {
		return getLong("isCartOrder");
	}

	public WebsiteValue getWebsite() throws GenericEntityException {
		if (this.getIsCartOrder()) 
			return (WebsiteValue)this.getRelatedOne("Website");
		else 
			return null;
	}

	public Double getDropShipMerchandiseGross() throws GenericEntityException {
		if (totals == null || totals.get("dropShipMerchandiseGross") == null)
			calculateFigures();
		return (Double) totals.get("dropShipMerchandiseGross");
	}

	public CreditCompanyValue getCreditCompany() throws GenericEntityException {
		try {
			return (CreditCompanyValue) getDelegator().findByPrimaryKey("CreditCompany",MapMaker.get("creditCompanyCode",getStringBlankIfNull("creditCompanyCode")));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Only cash sales with a credit company code get a description. Any error leaves the text
	 * built so far.
	 */
	public String getDocumentPaymentDescription() {
		String descrip = "";
		try {
			String creditCompanyCode = getStringBlankIfNull("creditCompanyCode");
			String creditCardNumber = getStringBlankIfNull("creditCardNumber");
			if (this.getIsCashSale() && !(creditCompanyCode.isEmpty())) {

				descrip = "PAID BY ";

				if (creditCompanyCode.equals("CA")){
					descrip = descrip + "CASH";
				} else if (creditCompanyCode.equals("CK")){
					descrip = descrip + "CHECK, #" + creditCardNumber.trim();						
				} else {
					descrip = descrip + getCreditCompany().getStringBlankIfNull("name");					
				}

			}
		} catch (Exception e) {

		}

		return descrip;
	}

	/**
	 * Invoice date plus 10 days when the ship-to state is CA, otherwise plus 14. The calendar
	 * rolls over month ends, so January 25 plus 10 gives February 4.
	 */
	public String getInvDateForDiscount1(){
	    Date invoiceDate = getDate("invoiceDate");
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(invoiceDate);
	    try {
			String shipToState = this.getShipToAddress().getState();
			if(shipToState!= null && shipToState.equalsIgnoreCase("CA")){
				cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 10);
			}else{
				cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 14);	
			}
		} catch (GenericEntityException ex) {
			ex.printStackTrace();
		}
	    return JspFunctions.fmtDate8CharsD((cal.getTime()), getDelegator());
	}
	
	/**
	 * Invoice date plus the terms' days allowed. An entity error leaves the invoice date itself.
	 */
	public String getInvDateForDiscount2(){
	    Date invoiceDate = getDate("invoiceDate");
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(invoiceDate);
	    try {
	    	// get days allowed from terms
			long daysAllowed = getTerms().getAsLong("daysAllowed");
			cal.set(Calendar.DATE, cal.get(Calendar.DATE) + new Long(daysAllowed).intValue());	
		} catch (GenericEntityException ex) {
			ex.printStackTrace();
		}
	    return JspFunctions.fmtDate8CharsD((cal.getTime()), getDelegator());		
	}

    /**
     * Sums lineShippedValue of S, D, N and d lines. Type D keeps merchandise classes matching 03*,
     * type B those matching 09*, type M drops classes starting 03 or 09, and any other type keeps
     * all lines.
     */
    public Double getOrderSubTotalsByMerchandiseClass(String type) {
        double totals = 0;
        try {
            List conditions = new LinkedList();
            getDatabaseUtil().addToConditionString("SalesOrderDetail", "orderCode", getString("orderCode"), conditions, false, true);
            getDatabaseUtil().addToConditionString("SalesOrderDetail", "divisionCode", getString("divisionCode"), conditions, false, true);

            if (type.equalsIgnoreCase("D"))// We want delivery only
            {
                getDatabaseUtil().addToConditionString("SalesOrderDetail", "merchandiseClassCode", "03*", conditions, true, true);
            } else if (type.equalsIgnoreCase("B")) {
                getDatabaseUtil().addToConditionString("SalesOrderDetail", "merchandiseClassCode", "09*", conditions, true, true);
            }

            GenericDelegator delegator = getDelegator();
            List details = delegator.findByAnd("SalesOrderDetail", conditions);

            if (details != null && details.size() > 0) {
                for (int i = 0; i < details.size(); i++) {
                    SalesOrderDetailValue detail = (SalesOrderDetailValue) details.get(i);

                    String merch;
                    if (type.equalsIgnoreCase("M") && (merch = detail.getString("merchandiseClassCode")) != null && (merch.trim().startsWith("03") || merch.trim().startsWith("09"))) {
                        continue;
                    }
                    if (detail.getString("lineType").matches("[SDNd]")) {
                        totals += detail.getAsDouble("lineShippedValue");
                    }
                }
            }
        } catch (GenericEntityException ex) {
            ex.printStackTrace();
        }
        return totals;
    }

    public boolean getIsConfirmationPrinted() {
        return getStringBlankIfNull("printedConfirmation").equalsIgnoreCase("Y");
    }

    public List findItemSortDetail() throws GenericEntityException {
        List sortFields = new ArrayList();
        MapComparator comparator = new MapComparator();
        List conditions = new ArrayList();
        EntityExpr expr = null;
        List orderBy = new ArrayList();
        List types = new ArrayList();

        expr = new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, getString("divisionCode"));
        conditions.add(expr);
        expr = new EntityExpr(keyName, EntityComparisonOperator.EQUALS, getString(keyName));
        conditions.add(expr);
        expr = new EntityExpr("lineNumber", EntityComparisonOperator.LESS_THAN, new Integer(SPECIAL_INSTRUCTIONS_LINE));
        conditions.add(expr);

        types.add("O");
        types.add("I");
        types.add("B");
        expr = new EntityExpr("lineType", false, EntityOperator.IN, types, false);
        conditions.add(expr);

        orderBy = new ArrayList();
        orderBy.add("divisionCode");
        orderBy.add(keyName);
        orderBy.add("lineNumber");
        EntityCondition entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND);
        List<BaseValue> comments = getDelegator().findByCondition("SalesOrderDetail", entityCondition, null, orderBy);

        conditions = new ArrayList();
        types = new ArrayList();
        types.add("S");
        types.add("N");
        types.add("D");
        types.add("d");
        types.add("M");

        expr = new EntityExpr("lineType", false, EntityOperator.IN, types, false);
        conditions.add(expr);
        expr = new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, getString("divisionCode"));
        conditions.add(expr);
        expr = new EntityExpr(keyName, EntityComparisonOperator.EQUALS, getString(keyName));
        conditions.add(expr);
        expr = new EntityExpr("lineNumber", EntityComparisonOperator.NOT_EQUAL, new Integer(SPECIAL_INSTRUCTIONS_LINE));
        conditions.add(expr);

        entityCondition = new EntityConditionList(conditions, EntityJoinOperator.AND);
        List<BaseValue> nonComments = getDelegator().findByCondition("SalesOrderDetail", entityCondition, null, orderBy);
        List<Long> nonCommLineNumbers = getLineNumberList(nonComments);


        sortFields.add(new SortField("itemCode", (short) 1));
        comparator.setFieldList(sortFields);
        Collections.sort(nonComments, comparator);

        boolean first = true;
        List details = new ArrayList();

        if (comments.size() == 0 && nonComments.size() == 0) {
            return details;
        }
        if (comments.size() == 0) {
            details.addAll(nonComments);
        } else if (nonComments.size() != 0) {
            long thisNonCommLineNumber = 0;
            long thisCommLineNumber = 0;
            long nextNonCommLineNumber = nonCommLineNumbers.get(0).longValue();
            long lastCommLineNumber = comments.get(comments.size() - 1).getAsLong("lineNumber");

            // Comments before the first item line go at the head of the list
            for (BaseValue comm : comments) {
                if (comm.getAsLong("lineNumber") >= nextNonCommLineNumber) {
                    break;
                }
                details.add(comm);
            }

            // Now add the items, each followed by the comments between it and the next item line
            for (BaseValue nonComment : nonComments) {
                // Example: comments at 1, 15, 25 and items at 10 and 20, sorted so that 20 comes
                // first: 1, 20, 25, 10, 15.
                thisNonCommLineNumber = nonComment.getAsLong("lineNumber");
                nextNonCommLineNumber = getNextLine(thisNonCommLineNumber, nonCommLineNumbers);
                if (nextNonCommLineNumber == thisNonCommLineNumber) { // if no next line in nonComments use last comment.
                    nextNonCommLineNumber = lastCommLineNumber;
                }
                details.add(nonComment);
                Iterator<BaseValue> iterComm = comments.iterator();
                while (iterComm.hasNext()) {
                    BaseValue comm = iterComm.next();
                    thisCommLineNumber = comm.getAsLong("lineNumber");
                    if (thisCommLineNumber > thisNonCommLineNumber && thisCommLineNumber <= nextNonCommLineNumber) {
                        details.add(comm);
                        iterComm.remove();
                    } else if (thisCommLineNumber > nextNonCommLineNumber) {
                        break;
                    }
                }
            }
        } else {
            details.addAll(comments);
        }
        return details;
    }

    /**
     * InvoiceHeader rows for this division and order, in invoice code order.
     */
    public List<InvoiceHeaderValue> getHistoricalInvoices() throws GenericEntityException {
        List conditions = new LinkedList();
        conditions.add(new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, this.getString("divisionCode")));
        conditions.add(new EntityExpr("orderCode", EntityComparisonOperator.EQUALS, this.getString("orderCode")));

        List orderBy = new LinkedList();
        orderBy.add("invoiceCode");

        Map getListMap = new HashMap();
        getListMap.put("entityName", "InvoiceHeader");
        getListMap.put("conditions", conditions);
        getListMap.put("orderBy", orderBy);

        List<InvoiceHeaderValue> invoices = this.getDatabaseUtil().getList(getListMap);
        return invoices;
    }

    /**
     * Sum of open A/R balances whose reference is one of this order's invoice codes. No invoices,
     * or no balance, gives 0.
     */
    public Double getOrderOpenAmount() throws GenericEntityException {
        List<InvoiceHeaderValue> invoices = getHistoricalInvoices();
        if (invoices.size() == 0) {
            return new Double(0);
        }

        Iterator<InvoiceHeaderValue> it = invoices.iterator();
        List<String> invoiceCodes = new LinkedList<String>();
        while (it.hasNext()) {
            InvoiceHeaderValue invoice = it.next();
            invoiceCodes.add(invoice.getString("invoiceCode"));
        }

        DynamicViewEntity dve = new DynamicViewEntity();
        dve.setEntityName("ArOpenItemView");
        dve.addMemberEntity("ARO", "ArOpenItem");
        dve.addAlias("ARO", "reference", "reference", "reference", false, false, null);
        dve.addAlias("ARO", "divisionCode", "divisionCode", "divisionCode", false, false, null);
        // Summing balance while selecting only that field gives one total row for all the matched
        // open items.
        dve.addAlias("ARO", "balance", "balance", "balance", Boolean.FALSE, Boolean.FALSE, "sum");

        List conditions = new LinkedList();
        conditions.add(new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, this.getString("divisionCode")));
        conditions.add(new EntityExpr("reference", EntityComparisonOperator.IN, invoiceCodes));

        List fieldsToSelect = new LinkedList();
        fieldsToSelect.add("balance");

        Map getListMap = new HashMap();
        getListMap.put("dve", dve);
        getListMap.put("conditions", conditions);
        getListMap.put("fieldsToSelect", fieldsToSelect);

        List balances = this.getDatabaseUtil().getList(getListMap);

        Double openAmount = new Double(0.0);
        if (balances.size() > 0) {
            BaseValue bv = (BaseValue) balances.get(0);
            System.out.println(" OPEN: " + bv.getDouble("balance"));
            openAmount = bv.getDouble("balance");
            if (openAmount == null) {
                openAmount = new Double(0.0);
            }
        }

        return openAmount;
    }

    public boolean getHasPayPalPayments() throws GenericEntityException {
        Map m = new HashMap();
        m.put("creditCompanyCode", "PP");
        List transactions = this.getRelated("CreditTransaction", m, (List) null);
        return transactions.size() > 0;
    }

    /**
     * Invoice total plus open A/R for the order less the deposit. Example: 118.25 + 50 − 20 =
     * 148.25.
     */
    public Double getInvRetailDue() throws GenericEntityException {
        double deposit = this.getAsDouble("deposit");
        Double orderOpenAmount = this.getOrderOpenAmount();
        if (orderOpenAmount == null) {
            orderOpenAmount = new Double(0);
        }
        Double invTotal = this.getInvTotal();

        Double returnTotal = invTotal + orderOpenAmount - deposit;
        return returnTotal;
    }

    /**
     * One map per historical invoice with code, total, dates and open balance. A missing balance
     * row leaves 0.
     */
    public List<Map> getInvoiceARForOrder() throws GenericEntityException {
        List<Map> returnList = new LinkedList<Map>();
        DynamicViewEntity dve = new DynamicViewEntity();
        dve.setEntityName("ArOpenItemView");
        dve.addMemberEntity("ARO", "ArOpenItem");
        dve.addAlias("ARO", "reference", "reference", "reference", false, false, null);
        dve.addAlias("ARO", "divisionCode", "divisionCode", "divisionCode", false, false, null);
        dve.addAlias("ARO", "balance", "balance", "balance", Boolean.FALSE, Boolean.FALSE, "sum");

        List conditions = new LinkedList();
        List fieldsToSelect = new LinkedList();
        fieldsToSelect.add("balance");

        Map getListMap = new HashMap();
        getListMap.put("dve", dve);
        getListMap.put("conditions", conditions);
        getListMap.put("fieldsToSelect", fieldsToSelect);

        List<InvoiceHeaderValue> invoices = getHistoricalInvoices();

        Iterator<InvoiceHeaderValue> it = invoices.iterator();
        List<String> invoiceCodes = new LinkedList<String>();
        while (it.hasNext()) {
            InvoiceHeaderValue invoice = it.next();

            Map m = new HashMap();
            m.put("invoiceCode", invoice.getString("invoiceCode"));
            m.put("invTotal", invoice.getInvTotal());

            m.put("invoiceDate", invoice.get("invoiceDate"));
            m.put("jsonInvoiceDate", invoice.get("JSONDateinvoiceDate"));

            // The shared condition list is cleared and refilled for each invoice, and the query
            // map is reused.
            conditions.clear();
            conditions.add(new EntityExpr("divisionCode", EntityComparisonOperator.EQUALS, invoice.getString("divisionCode")));
            conditions.add(new EntityExpr("reference", EntityComparisonOperator.EQUALS, invoice.getString("invoiceCode")));
            getListMap.put("conditions", conditions);
            List balances = this.getDatabaseUtil().getList(getListMap);

            Double openAmount = new Double(0.0);
            if (balances.size() > 0) {
                BaseValue bv = (BaseValue) balances.get(0);
                System.out.println(" OPEN: " + bv.getDouble("balance"));
                openAmount = bv.getDouble("balance");
            }
            m.put("balance", openAmount);
            returnList.add(m);

        }

        return returnList;
    }

    /**
     * A cart order's website setting wins over the company setting.
     */
    public String getQuantityForFreightOption() throws GenericEntityException {
        WebsiteValue website = getWebsite();
        if (website != null) {
            return website.getQuantityForFreight();
        }
        return CompanyInfo.getCompanyInfo(getDelegator()).getQuantityForFreight();
    }

    /**
     * Only S, N and d lines; D lines are left out.
     */
    public List getShippingDetail() throws GenericEntityException {
        List companyOrderDetails = new LinkedList();
        List<OrderOrInvoiceDetailValue> orderDetails = (List<OrderOrInvoiceDetailValue>) getDetail();
        for (OrderOrInvoiceDetailValue detail : orderDetails) {
            if (detail.getString("lineType").matches("[SNd]")) {
                companyOrderDetails.add(detail);
            }
        }
        return companyOrderDetails;
    }

    /**
     * First linked contact, else the customer's first contact. An empty customer contact list
     * throws.
     */
    public String getShippingConfSendTo() throws GenericEntityException {
        ContactValue contact = null;
        List contacts = getLinkedRecords("Contact");
        if (!contacts.isEmpty()) {
            contact = (ContactValue) contacts.get(0);
        }
        if (contact == null) {
            contact = (ContactValue) getCustomer().getContacts().get(0);
        }
        return contact.getString("emailAddress");
    }

    public String getShippingConfSendFrom() throws GenericEntityException {
        return getAttributeValue("Company", "webmasterEmail");
    }

    /**
     * Two lookups: the attribute type by name and entity, then its value by type id. A missing
     * type or value gives an empty string.
     */
    public String getAttributeValue(String entityName, String attName) throws GenericEntityException {
        String value = "";
        Map m = new HashMap();
        m.put("attributeTypeCode", attName);
        m.put("entityName", entityName);

        AttributeTypeValue attributeTypeValue = (AttributeTypeValue) getDatabaseUtil().getJustOneNullIfAbsent("AttributeType", m);
        if (attributeTypeValue == null) {
            return value;
        }
        m.clear();
        m.put("attributeTypeId", attributeTypeValue.getLong("attributeTypeId"));

        BaseValue attributeValue = (BaseValue) getDatabaseUtil().getJustOneNullIfAbsent("AttributeValue", m);
        if (attributeValue != null) {
            value = attributeValue.getString("attributeValue");
        }
        return value;
    }

    public String getShippingConfSendBcc() throws GenericEntityException {

        return getAttributeValue("Company", "webBccEmail");
    }

    public String getShippingConfSendCc() throws GenericEntityException {
        return getCustomer().getStringBlankIfNull("cartEmailAcknowledge");

    }

    public List getShippingConfSendBccList() throws GenericEntityException {
        return getAddressList(getShippingConfSendBcc());
    }

    public List getShippingConfSendCcList() throws GenericEntityException {
        return getAddressList(getShippingConfSendCc());
    }

    /**
     * Splits on commas without trimming: a value with two comma-separated entries yields two
     * strings. Null gives an empty list.
     */
    public List getAddressList(String emails) throws GenericEntityException {
        List<String> adds = new ArrayList<String>();
        if (emails != null) {
            if (emails.contains(",")) {
                String[] arr = emails.split(",");
                for (Object add : arr) {
                    adds.add(add.toString());
                }
            } else {
                adds.add(emails);
            }
        }
        return adds;
    }

    //  generates the text to be sent as confirmation
    public String getShippingConfirmationBody() throws HttpClientException, GenericEntityException {
        // Only cart orders have a confirmation body; others give null.
        WebsiteValue website = this.getWebsite();
        if (website == null) {
            return null;
        }

        CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
        // Both codes are encrypted through company info before they are posted to the website's
        // confirmation URL. The response text is the body.
        String orderCode = companyInfo.encrypt(this.getString("orderCode"));
        String divisionCode = companyInfo.encrypt(this.getString("divisionCode"));
        String url = website.makeFullUrl("shippingConfirmationEmail", false);

        HttpClient httpClient = new HttpClient(url);
        httpClient.setParameter("orderCode", orderCode);
        httpClient.setParameter("divisionCode", divisionCode);
        String body = httpClient.post();
        return body;

    }

    /**
     * Trims both codes. A null code appears as the text null in the result.
     */
    public String getFormatedOrderCode() {
        String divisionCode = this.getString("divisionCode");
        String orderCode = this.getString("orderCode");
        if (divisionCode != null) {
            divisionCode = divisionCode.trim();
        }
        if (orderCode != null) {
            orderCode = orderCode.trim();
        }
        return divisionCode + "-" + orderCode;
    }
}
