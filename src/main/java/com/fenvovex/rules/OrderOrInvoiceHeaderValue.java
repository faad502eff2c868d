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

/**
 * Header-level logic shared by orders and invoices: detail line retrieval and ordering,
 * address and party lookups, and salesman and operator helpers.
 */
public abstract class OrderOrInvoiceHeaderValue extends BaseValue {
	private static int ROUNDING_MODE = java.math.BigDecimal.ROUND_HALF_UP;
    private static int SPECIAL_INSTRUCTIONS_LINE = 9999;
	public static final String module = OrderOrInvoiceHeaderValue.class.getName();
    public boolean obeyDropShipFlag = false;
	Address shipToAddress, soldToAddress;
    Double totalInvoiceAmount = null;
    private String  specialInstructionOnDisk = null;
    private String specialInstructionText = null;
	private String keyName = "orderCode";
    boolean instructionsChanged = false;
	SalesOrderShipToValue manualShipTo;
	Map totals = new HashMap();
	private WebsiteValue website;
	private List suggestedAddresses = null;

 

      /**
       * Any attempt to blank a non-blank salesmanCode is logged and emailed with a stack trace
       * before the value is stored; the set itself still goes ahead.
       */
      public synchronized Object set(String name, Object value, boolean setIfNull){
       if(name != null && name.equals("salesmanCode") && this.getCompanyInfo() != null)
       {
           String tmpSalesman = this.getString("salesmanCode");
           if((value == null || value.toString().trim().length() == 0) && tmpSalesman != null && tmpSalesman.trim().length() > 0)
           {
               System.out.println("\n\n\n\n-------------------------------");
               System.out.println("UPDATING SALESMAN TO BLANK: OOIV" + value);
               System.out.println("-------------------------------\n\n\n\n");

               try {
                   String errorTypeText = "SALESMAN BEING SET TO BLANK: OOIV";

                   // The exception is thrown and caught at once only to capture the current call
                   // stack for the email body.
                   throw new Exception(errorTypeText);
               } catch (Exception e) {

                    try {
                       StackTraceElement[] stackTrace = e.getStackTrace();

                        StringBuffer body = new StringBuffer();

                       body.append("SALESMAN: " + this.get("salesmanCode") + "\n");
                       body.append("DIVISION: " + this.get("divisionCode") + "\n");
                       body.append("ORDER NUMBER: " + this.get("orderCode") + "\n");
                       body.append("ORDER: " + this.getAllFields() + "\n");

                        for (int i = 0; i < stackTrace.length; i++) {

                            body.append("STACK: " + stackTrace[i].toString()+ "\n");
                        }

                       String subject = "SETTING SALESMAN TO BLANK " + this.get("divisionCode") + " " + this.get("orderCode") + " " + CompanyInfo.getCompanyInfo(getDelegator()).getCompanyName() + " Order: " + this.getString("orderCode");


                       // Email failure is printed and swallowed so that it never blocks the
                       // salesman update.
                       try{
                           String sendTo = EmailUtil.getBetaSupportSendToEmailAddress(CompanyInfo.getCompanyInfo(getDelegator()).getBetaEmailAddress());
                           String sendCC = EmailUtil.getBetaSupportSendCCEmailAddress(CompanyInfo.getCompanyInfo(getDelegator()).getBetaEmailAddress());
                           SendEmailPage.sendEmail(this.getCompanyInfo().getEmailContact(), sendTo, sendCC, null, subject, body.toString(), null, null,this.getCompanyInfo());
                       }catch(Exception e1){
                           System.out.println("Cant send the email: " + e1.getMessage());
                       }

                   }catch(Exception ee){
                      System.out.println("Cant send the email2: " + ee.getMessage());
                      ee.printStackTrace();
                   }
               }
           }
       }

        return super.set(name, value, setIfNull);
    }

    public String getDetailTableName(){
		if (this.isHistory()){
			return "InvoiceDetail";
	   }
	   else{
			return "SalesOrderDetail";
       }
    }

    /**
     * idx must parse as a number; a non-numeric string throws NumberFormatException before the
     * lookup.
     */
    public Object getDetailLine(String idx){
		return this.getDetailLine(new Long(idx).intValue());
    }

	public void setObeyDropShipFlag(boolean val){
		this.obeyDropShipFlag = val;
    }

	public boolean getObeyDropShipFlag(){
		return this.obeyDropShipFlag;
    }


    /**
     * Invoice headers read InvoiceDetail and all other headers read SalesOrderDetail, as
     * getDetailTableName shows.
     */
    public boolean isHistory(){
		return (this  instanceof InvoiceHeaderValue);
    }

	/**
	 * Returns null when no row or more than one row matches, and also on any lookup error.
	 */
	public Object getDetailLine(int idx){
		try{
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
	public boolean getIsQuote(){
     	String orderType = this.getString("orderType");
		if (orderType != null && orderType.equalsIgnoreCase("Q")){
			return true;
        }
		return false;
    }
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
     * The sold-to address is cached; pass getNew true to reload it after the customer changes.
     */
    public Address getSoldToAddress(boolean getNew){
		if (getNew) soldToAddress = null;
       if (soldToAddress == null){
			CustomerValue cust = this.getCustomer();
           // The master account address is overwritten on the next line, so the customer's own
           // address is always the one returned.
           if (cust.getIsSubAccount()){
				soldToAddress = cust.getMasterAccount().getAddress();
            }
           soldToAddress = cust.getAddress();
        }
		return soldToAddress;
    }

    public CustomerValue getCustomer() {
        try {
            // Falls back to an uncached lookup when the cache has no related Customer.
            CustomerValue customer = (CustomerValue)this.getRelatedOneCache("Customer");
            if (customer == null) customer = this.getCustomerForUpdate();
 			return customer;
        } catch (GenericEntityException e) {
   			Debug.logError(e, "Error getting customer", module);
			return null;
        }
    }

    public CustomerValue getCustomerForUpdate(){
        try {
            return (CustomerValue)this.getRelatedOne("Customer");
        } catch (GenericEntityException e) {
   			Debug.logError(e, "Error getting customer", module);
			return null;
        }
    }
 	public boolean getHasDetail(){
        if (this == null) return false;
		if (getDetail().size() > 0) {
			return true;
		}
		else{
			return false;
		}
    }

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

    		// Only lines numbered below the company's core starting line are returned; the result
    		// is null if the query fails.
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
 	 * useCache is not consulted; the related rows are always read the same way.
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
     * With no vendor, drop-ship and comment lines are left out; with a vendor, only that vendor's
     * drop-ship lines are returned, and any error yields an empty list.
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
		
			  // Vendor codes are compared ignoring case; an item without a vendor throws, which
			  // getShippingDetail turns into an empty list.
			  if(vendor.getString("vendorCode").equalsIgnoreCase(shipFromVendor.getString("vendorCode")))
			  {
				details.add(detail);
			  }
		}

		return details;
    }
	public DivisionValue getDivision(){
        try {
		    return (DivisionValue)this.getRelatedOneCache("Division");
        } catch (GenericEntityException e) {
   			Debug.logError(e, "Error getting division", module);
			return null;
        }
    }


    public List findShipperDetail()throws GenericEntityException{

        return this.findDetail("S");
    }

    /**
     * The company setting for this document type picks bin-location order over display order.
     */
    public List findDetail(String docType)throws GenericEntityException{
    	if (this.getCompanyInfo().getDoBinLocationSort(docType)){
			return this.findBinSortDetail();
    	}
    	else{
			return this.findDisplayDetail(docType);
        }         
    }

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
    	
    	// Line 9999 holds the special instructions and is kept out of both queries; the first uses
    	// LESS_THAN, the second NOT_EQUAL.
    	expr = new EntityExpr( "lineNumber", EntityComparisonOperator.LESS_THAN, new Integer(SPECIAL_INSTRUCTIONS_LINE) );
    	conditions.add( expr );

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
        // Line numbers are collected here, before the bin sort below, so they stay in ascending
        // line order for getNextLine.
        List<Long> nonCommLineNumbers = this.getLineNumberList(nonComments);

    	sortFields.add(new SortField("binLocation", (short)1));
		comparator.setFieldList(sortFields);
		Collections.sort(nonComments, comparator );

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
					long nextNonCommLineNumber = nonCommLineNumbers.get(0).longValue();
					long lastCommLineNumber = ((BaseValue)comments.get(comments.size() - 1)).getAsLong("lineNumber");
					for (BaseValue comm : (List<BaseValue>)comments){
						// Comments numbered before the lowest stocked line come first, ahead of
						// every bin-sorted line.
						if (comm.getAsLong("lineNumber") >= nextNonCommLineNumber) break;
						l.add(comm);
					}
					for (BaseValue nonComm : (List<BaseValue>)nonComments){
						thisNonCommLineNumber = nonComm.getAsLong("lineNumber");
						// getNextLine returns the first number above the current one, or the last
						// number in the list when none is higher; equality with the current number
						// means this is the highest stocked line.
						nextNonCommLineNumber = this.getNextLine(thisNonCommLineNumber, nonCommLineNumbers);
						// no later non-comment line: take the comments up to the last one
						if (nextNonCommLineNumber == thisNonCommLineNumber)nextNonCommLineNumber = lastCommLineNumber;
						l.add(nonComm);
						for (Iterator<BaseValue> commIter = ((List<BaseValue>)comments).iterator(); commIter.hasNext(); ){
							BaseValue comm = commIter.next();
							thisCommLineNumber = comm.getAsLong("lineNumber");
							if (thisCommLineNumber > thisNonCommLineNumber && thisCommLineNumber <= nextNonCommLineNumber){
								l.add(comm);
								// Each comment is removed once placed so it is attached to one
								// stocked line only and later passes do not add it again.
								commIter.remove();
							}
							else if (thisCommLineNumber > nextNonCommLineNumber){
								break;
							}
						}
					}
				}
			}

    	// For this customer code, consecutive lines sharing a displayOrder keep it only on the
    	// first line; the rest are blanked so a number prints once per group.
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
     * The customer's carrier account is preferred, with the header carrier as fallback; an empty
     * string is returned when neither exists or lookup fails.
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
	 * Assumes l is in ascending order; returns the first entry greater than currentLineNumber,
	 * else the last entry, and null when l is empty.
	 */
	public Long getNextLine(long currentLineNumber, List<Long> l){
		Long returnLong = null;
		for (Long lineNumber : l){
			returnLong = lineNumber;
			if (lineNumber > currentLineNumber) break;
		}
		return returnLong;
    }

	public List<Long> getLineNumberList(List<BaseValue> l){
		List<Long> lines = new ArrayList();
		for (BaseValue dtl : l){
			lines.add(dtl.getLong("lineNumber"));
		}
		return lines;
    }

    public List findDisplayDetail()throws GenericEntityException{
    			
		return this.findDisplayDetail("S");
    }
    public List getDisplayDetailList()throws GenericEntityException{
    			
		return this.findDisplayDetail("S");
    }

    public List findDisplayDetail(String docType)throws GenericEntityException{
    	return this.findDisplayDetail(docType, false);
    }

     public List findDisplayDetail(String docType, boolean processDisplayOrder)throws GenericEntityException{
    		    		
         List 		returnList = null;
         EntityCondition	entityCondition = null;
    	 List		orderBy = new ArrayList();
		    	 
	     // Quotes read only the listed line types and are ordered by displayOrder, then line
	     // number; other documents read every line below 9999.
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
    			// For S and I, line types outside the listed set blank a repeated displayOrder but
    			// never advance the tracked value, so they cannot start a new group.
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

	public List findStockedDetail()throws GenericEntityException{

		List					conditions = new ArrayList();

    	EntityExpr 				expr = new EntityExpr( "divisionCode", EntityComparisonOperator.EQUALS, this.getString("divisionCode") );
       	conditions.add( expr );

		expr = new EntityExpr( keyName, EntityComparisonOperator.EQUALS, this.getString(this.keyName) );
       	conditions.add( expr );

		// Only line types S and D are treated as stocked here.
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

    public String getEntryOperatorName() throws GenericEntityException{
        String ret = "";

        // Any failure, including a missing operator, yields an empty name rather than an
        // exception.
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
    public String getReleaseOperatorName() throws GenericEntityException{
		return (this.getReleaseOperator().getString("loginName"));
   }

    public OperatorValue getReleaseOperator() throws GenericEntityException{
        return (OperatorValue)this.getRelatedOneCache("ReleaseOperator");
    }

    /**
     * Returns 0 when the divisor is null or zero; otherwise both values are rounded first, e.g. 25
     * over 100 gives 25.0.
     */
    public Double doProfitPercent(Double d1, Double d2){
		if (d2 == null || d2 == null || d2.doubleValue() == 0){
			return new Double(0);
        }
        return round(round(d1).doubleValue()*100/round(d2).doubleValue());
    }

}
