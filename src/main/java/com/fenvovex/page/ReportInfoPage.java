/*
 * Backs a report-browsing page: it lists report records and report batches for the logged-in
 * operator, steps into nested batches, changes how long reports are kept, deletes them, and builds
 * print links or prints whole batches. A stack of batch codes records the path into nested
 * batches, and getReports lists the reports in the batch on top of that stack together with the
 * batches to show beside them. The conditions set through setConditions are combined with that
 * batch and, unless the operator may view all reports, with the operator's login name. Print
 * helpers read the current record from the page attribute "reportInfo" and choose between printing
 * straight to a default printer and opening a printer dialog. Pending fax report codes are cached
 * and dropped whenever getReports runs.
 */
package com.fenvovex.page;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.FaxQueueValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.ReportBatchValue;
import com.fenvovex.rules.ReportInfoValue;
import com.fenvovex.rules.ReportTypeValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SessionInfo;
import com.fenvovex.util.SimpleChecks;
import com.fenvovex.util.SortField;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import net.sf.jasperreports.engine.JRException;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.util.EntityFindOptions;
import org.ofbiz.entity.util.EntityListIterator;
import org.ofbiz.service.GenericDispatcher;

public class ReportInfoPage extends Page {


	/**
	 * mode holds QUERY or RESULTS and show holds one of REPORT, BATCH, CHILDBATCH or PRINTBATCH;
	 * the getIn...Mode getters compare against these values, so changing a value changes what
	 * those getters report.
	 */
	public static final int	QUERY						= 1;
	public static final int	RESULTS						= 2;
        public static final int REPORT                                          = 2;
	public static final int	BATCH 						= 4;
	public static final int CHILDBATCH 					= 7;
    public static final int PRINTBATCH                                      = 8;

    /**
     * Plain flag exposed through getPrintBatch and setPrintBatch; no other method in this class
     * reads it.
     */
    private boolean printbatch=false;

	private int 			show 			= REPORT;
	private int 			mode 			= QUERY;

	private List 			conditionList 	= new ArrayList();
	
	/**
	 * Path of batch codes: setDelegator pushes the base code 0, setBatchCode pushes, popOneBatch
	 * pops and getReports reads the top. Callers must not pop the base entry, since peek on an
	 * empty Stack throws EmptyStackException.
	 */
	private Stack<Long>		batches			= new Stack<Long>();
	/**
	 * Last code given to setBatchCode; popOneBatch does not change it, so it can differ from
	 * getPeekBatch afterwards.
	 */
	public Long				batchCode		= new Long("0");

	/**
	 * Lazy cache of report codes with a pending fax; null means not yet loaded, and getReports
	 * resets it to null so the next read queries again.
	 */
	private List 			queuedPendingFaxIds;

	/**
	 * Set inside getReports when a condition's string form names batch code 0, and cleared again
	 * in the same call once the batch list has been built from the grouped query.
	 */
	public boolean newQuery = false;
        
	public boolean isNewQuery() {
		return newQuery;
	}

	public void setNewQuery(boolean newQuery) {
		this.newQuery = newQuery;
	}

	/**
	 * Each call pushes another base entry, so calling this twice leaves two 0 codes on the stack.
	 */
	public void setDelegator(GenericDelegator delegator)
	{
		super.setDelegator(delegator);
		
		System.out.println("New ReportInfoPage");
		// initialize with base batch
		batches.push(new Long(0));
	}

	public void setConditions(List val) { conditionList = val; }
	public List getConditions() { return conditionList; }


	public void setMode(int val) { mode = val; }
	public void setMode(String val) { setMode(Integer.parseInt(val)); }
	public int 	 getMode() { return mode; }


	public void setShow(int val) { show = val; }	
	public int  getShow() { return show; }	
        
        public boolean getPrintBatch() { return printbatch; }
        public void setPrintBatch(boolean value) { printbatch = value; }
        

	public boolean getInQueryMode() { return (mode == QUERY); }
	public boolean getInResultsMode() { return (mode == RESULTS); }
	public boolean getInBatchMode() { return (show == BATCH); }
	public boolean getInChildBatchMode() { return (show == CHILDBATCH); }
        public boolean getInPrintBatchMode() {return (show == PRINTBATCH);}


	public void 	 popOneBatch() { batches.pop(); }
	public Long 	 getPeekBatch() { 		
		return batches.peek();
	}

	/**
	 * A value that does not parse as a long only logs the exception, leaving batchCode and the
	 * stack unchanged. For "42", batchCode becomes 42 and 42 is pushed on top of the stack.
	 */
	public void setBatchCode(String val) {
             try {
             batchCode = Long.parseLong(val);
             batches.push(batchCode);
             }
          catch(NumberFormatException e)
          {
           System.out.println(e.getMessage());
           e.printStackTrace();
          }
	    }
	
	public void setBatchCode(long val) { 
		batchCode = val; 
		batches.push(batchCode);
	}
	
	public long getBatchCode() {
		return batchCode;
	}

	public void setDeleteBatch(String batchCode) throws GenericEntityException
	{
		deleteBatch(batchCode);
	}

	public void setViewBatch(String batchCode) throws GenericEntityException
	{
		deleteBatch(batchCode);
	}
	
	/**
	 * Sets the permanent flag to "Y" or "N" and the expiry time, either on one report or on a
	 * batch and each report related to it. Permanent records get the company's permanent date;
	 * otherwise expiry is createTime plus 7*24*60*60*1000 = 604,800,000 ms, so a report created at
	 * noon on a Monday expires at noon the next Monday. That product fits in an int. An unknown
	 * code only logs a message; a non-numeric code throws NumberFormatException from new Long.
	 */
	public void setMakePermanent(String code, Boolean isBatch, Boolean permanent) throws GenericEntityException
	{
		GenericDelegator delegator = getDelegator();
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
		String status = "Y";
		
		if (!permanent)
			status = "N";
		
		if (isBatch) 
		{
			ReportBatchValue reportBatch = (ReportBatchValue)delegator.findByPrimaryKey("ReportBatch", 
							MapMaker.get("batchCode", new Long(code)));
	
			if (reportBatch != null)
			{

				// Each related report is updated and stored before the batch row itself is
				// changed.
				List<ReportInfoValue> reportList = (List<ReportInfoValue>) reportBatch.getRelatedCache("ReportInfo");
				
				for (ReportInfoValue r: reportList)
				{
					r.set("permanent", status);

					if (permanent)
						r.set("expireTime", companyInfo.getPermanentDate());
					else
						r.set("expireTime", new Timestamp(r.getTimestamp("createTime").getTime() + (7 * 24 * 60 * 60 * 1000)));

					r.store();
				}

				// mark parent now
				reportBatch.set("permanent", status);

				if (permanent)
					reportBatch.set("expireTime", companyInfo.getPermanentDate());
				else
					reportBatch.set("expireTime", new Timestamp(reportBatch.getTimestamp("createTime").getTime() + (7 * 24 * 60 * 60 * 1000)));

				reportBatch.store();
			}
			else
			{
				System.out.println("ReportInfoPage.makePermanent() ERROR: Invalid batchCode: " + code);
			}
		}
		else
		{
			ReportInfoValue reportInfo = (ReportInfoValue)delegator.findByPrimaryKey("ReportInfo", 
					MapMaker.get("reportInfoCode", new Long(code)));
			
			if (reportInfo != null)
			{
				if (permanent)
					reportInfo.set("expireTime", companyInfo.getPermanentDate());
				else
					reportInfo.set("expireTime", new Timestamp(reportInfo.getTimestamp("createTime").getTime() + (7 * 24 * 60 * 60 * 1000)));

				reportInfo.set("permanent", status);
				reportInfo.store();
			
			}
			else
			{
				System.out.println("ReportInfoPage.makePermanent() ERROR: Invalid reportInfoCode: " + code);
			}
		}
	}
	
	/**
	 * Shortcut that always makes the record permanent.
	 */
	public void setMakePermanent(String code, Boolean isBatch) throws GenericEntityException
	{
		setMakePermanent(code, isBatch, true);
	}

	/**
	 * Empty input returns at once and an unknown code is ignored; removing the batch and what it
	 * covers is left to ReportBatchValue.deleteBatch. A non-numeric code throws
	 * NumberFormatException.
	 */
	public void deleteBatch(String batchCode) throws GenericEntityException
	{
		if (SimpleChecks.isZeroLength(batchCode)) return;

		Map keyMap = new HashMap();
		keyMap.put("batchCode", new Long(batchCode));

		GenericDelegator delegator = getDelegator();
	
		ReportBatchValue reportBatch = (ReportBatchValue)delegator.findByPrimaryKey("ReportBatch", keyMap);

		if (reportBatch == null)
			return;
	
		reportBatch.deleteBatch();
	}

	/**
	 * Runs the "removeReport" service synchronously with the code passed as a string; any failure
	 * is logged and swallowed, so the caller gets no signal.
	 */
	public void setDeleteReport(String reportInfoCode) {

		try {
			GenericDelegator delegator = getDelegator();
			
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
	
			GenericDispatcher dispatcher = dbUtil.getDispatcher();
			
			dispatcher.getDispatchContext();
			
			dispatcher.runSync("removeReport", MapMaker.get("reportInfoCode", reportInfoCode));
		
		}
		catch (Exception e)
		{
			Debug.logError(e, "Error deleting report for reportInfo: " + reportInfoCode, module);
		}

	}

	/**
	 * Runs the full getReports query only to count its results.
	 */
	public int getReportsListSize() throws GenericEntityException
	{
		return getReports().size();
	}

	/**
	 * Builds the listing for the batch on top of the stack. Reports are those whose batchCode
	 * equals that batch, plus the page conditions and, for restricted operators, the login name.
	 * For a new query the batches are the top-level batches holding matching reports; otherwise
	 * they are the direct children of the current batch. The returned list holds report values
	 * first and batch values after them.
	 */
	public List getReports() throws GenericEntityException {
		// Destroy
		setQueuedPendingFaxIds(null);
		
		// Clearing the fax cache above makes getCurrentPendingFax reload pending faxes for this
		// fresh listing.
		GenericDelegator delegator = getDelegator();

		OperatorValue op = getSessionInfo().getOperator();

		// Expression list for ReportInfo query
		List reportExpList = new ArrayList();
		
		// Expression list for ReportBatch query
		List batchExpList = new ArrayList();
		
		reportExpList.addAll(getConditions());

		// initial query is created here, then add additional restrictions
		String opCode = null;
		if (op != null){
			opCode = op.getString("loginName");
		}
		List infos = new ArrayList();
		List batches = new ArrayList();

		// if this is a new query, batches should be fetched based on all of the reports that are brought back.
		// Get top-level query
		Long batch = (Long) this.batches.peek();
		
		// The top of the stack decides which batch's reports are listed; at the start this is the
		// base code 0.
		reportExpList.add(new EntityExpr("batchCode", false, EntityOperator.EQUALS, batch, false));
		
		if (!op.getCanViewAllReports()) {
			reportExpList.add(new EntityExpr("operatorCode", false, EntityOperator.EQUALS, opCode, false));
		}		
		
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator); 
		infos = dbUtil.getList("ReportInfo", reportExpList);
		
		// Initially we show the batches
		boolean showBatches = true;
		boolean isQueryOnRefColumn = false; 

    	System.out.println("INFOS size: " + infos.size());
		
		// Sorts the conditions by their string form: one containing batchCode = '0' marks a new
		// query and is dropped, other batchCode conditions are kept out of the batch query, and
		// any mentioning reference marks a search on the batch name, which stops the parent climb
		// below.
		for(Object o : reportExpList) {
			if (o != null) {
				String exp = o.toString();
				
				// If new query the top-level batch code is set to 0
				if(exp.indexOf("batchCode = '0'") >= 0) {
					setNewQuery(true);
					continue;
				}

				
				// If batchCode is set remove from list
				if (exp.indexOf("batchCode") < 0) {
					batchExpList.add(o);
				}
				
				if(exp.indexOf("reference") >= 0) {
					
					isQueryOnRefColumn = true;
					
				}
			}
		}
		
		
		// Ran when a new query is made
		if (isNewQuery()) {
						
			// Reset new query flag
			setNewQuery(false);

			// Add batchCode != batch
			batchExpList.add(new EntityExpr("batchCode", false, EntityOperator.NOT_EQUAL, batch, false));
			
			// Groups ReportInfo by batchCode with only that column selected, so each batch holding
			// a matching report comes back once; reports directly in the current batch are
			// excluded by the not-equal condition above.
			List groupByList = new LinkedList();
			groupByList.add("batchCode");
			
			List selectList = new LinkedList();
			selectList.add("batchCode");
			
			DynamicViewEntity dve = dbUtil.getStarterDve("ReportInfo", "ReportInfo", "RI", groupByList);
			dve.addAlias("RI", "batchCode", null, null, Boolean.valueOf(false), Boolean.valueOf(false), null);
			
			EntityConditionList entityConditions = null;
			
			// With no conditions left the condition stays null, so the grouped query covers every
			// report outside the current batch.
			if (batchExpList.size() > 0) {
				entityConditions = new EntityConditionList(batchExpList, EntityJoinOperator.AND);
			}
		
			// The iterator holds a scroll-insensitive, read-only result set and is closed once the
			// loop ends.
			EntityListIterator listIterator = delegator.findListIteratorByCondition(dve, entityConditions, null,
									selectList, groupByList, new EntityFindOptions(true, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, true));
			
	        // Iterate
			BaseValue val = null;
			
			while((val = (BaseValue) listIterator.next()) != null) {

				Long batchCode = val.getLong("batchCode");
				
				// A report without a batch code is treated as batch 0, which is then looked up
				// like any other code.
				if (batchCode == null) { 
					batchCode = new Long("0");			
				}
				
				List batchCondition = new LinkedList();
				
				batchCondition.add(new EntityExpr("batchCode", false, EntityOperator.EQUALS, new Long(batchCode.longValue()), false));
				
				BaseValue batchValue = (BaseValue) dbUtil.getJustOne("ReportBatch", batchCondition);

				// Check in this batch has a parent
				
				// Dont perform this operation if the query was on the batch name (reference)
				BaseValue tempBatch = isQueryOnRefColumn ? null : batchValue;
				
				// Climbs parent links until a batch has a null or 0 parent or the parent row is
				// missing, leaving batchValue at the highest batch found. Reports in batch 30,
				// whose parent is 20, whose parent is 0, are listed under batch 20. When the
				// search was on reference, the matched batch itself is kept.
				while (tempBatch != null && tempBatch.getLong("parentBatchCode") != null && tempBatch.getLong("parentBatchCode").longValue() != 0) {

					// get parent
					Long parentBatchCode = batchValue.getLong("parentBatchCode");
					
					batchCondition = new LinkedList();						
					batchCondition.add(new EntityExpr("batchCode", false, EntityOperator.EQUALS, new Long(parentBatchCode.longValue()), false));
					
					tempBatch = (BaseValue) dbUtil.getJustOne("ReportBatch", batchCondition);
				
					
					// Does the parent exist?
					if (tempBatch != null) {						
						batchValue = tempBatch;
					}
				
				}

				if (batchValue != null) {
					// contains relies on the values' equals, so a top batch reached from several
					// child batches is added once.
					if (!batches.contains(batchValue)) {
						batches.add(batchValue);
					}
				}
			}
			
			listIterator.close();
			
		} else {
			
			// Without a new query, the batches listed are the direct children of the current batch
			// that also meet the remaining conditions.
			batchExpList.add(new EntityExpr("parentBatchCode", false, EntityOperator.EQUALS, batch, false));
			batches = dbUtil.getList("ReportBatch", batchExpList);
		}
		
		List combinedList = new ArrayList();
		if(infos.size() >0)
		{
			combinedList.addAll(infos);
		}
		if(batches.size()>0)
		{
			combinedList.addAll(batches);
		}
		
		return combinedList;
		
	}
        
       // This is for print batch.
         public String getPrintUrlBatchPrinterCode()
                    throws GenericEntityException {
                    // Finds the session's printer for the batch's report group: reportTypeCode is
                    // mapped through the cached ReportType row to its reportGroup, stays the raw
                    // type code when no row exists, and becomes "1" when null. Any failure,
                    // including a missing "reportInfo" attribute, is printed and null is returned.
                    String printerCode;
            		SessionInfo sessionInfo = getSessionInfo();
            		ReportBatchValue reportInfo
            			= (ReportBatchValue) get("reportInfo");
                            printerCode = null;
                try{
                    Object rptType = reportInfo.get("reportTypeCode");
                   
                    ReportTypeValue reportTypeValue  = (ReportTypeValue) getDelegator().findByPrimaryKeyCache("ReportType",
                                                 MapMaker.get("reportTypeCode", rptType));
                    
                    if (reportTypeValue != null) {
                        rptType = reportTypeValue.getString("reportGroup");
                    }
                    if( rptType == null ) rptType = "1";
                   printerCode = sessionInfo.getPrinterCode(rptType.toString());
                } catch(Exception ex)
                {
                  System.out.println("ERROR...!!!!" + ex.getMessage());
                }
                    
            return printerCode;
}
	       
                /**
                 * A null printer code, including one from a failed lookup, still offers the
                 * dialog; only a code that trims to "?" hides it.
                 */
                public boolean getIncludePrintBatchDialogOption()
               {
                   String printerCode = null;
                   
                  try{
                    printerCode = getPrintUrlBatchPrinterCode();
                  }
                  catch(GenericEntityException ex)
                  {
                     ex.printStackTrace();
                  }
                   if (printerCode != null) 
            		{
            			if (printerCode.trim().equals("?")) {
            				return false;
            			}
            		}
                   
                   return true; 
                   
               }

    /**
     * Chooses the printer from the group the report value computes for itself.
     */
    public String getDefaultPrinterCode(ReportInfoValue reportInfo)
            throws GenericEntityException {
     	SessionInfo sessionInfo = getSessionInfo();
	return sessionInfo.getPrinterCode(reportInfo.getReportGroupCalc());
    }

	/**
	 * Get the printer to default to for printing.
	 * @return String
	 */
	public String getPrintUrlPrinterCode()
	throws GenericEntityException {
		SessionInfo sessionInfo = getSessionInfo();
		ReportInfoValue reportInfo
			= (ReportInfoValue) get("reportInfo");

		return sessionInfo.getPrinterCode(reportInfo.getReportGroupCalc());
	}
	
	/**
	 * Without a current report the option is shown; otherwise it is hidden only when the default
	 * printer trims to "?".
	 */
	public boolean getIncludePrintDialogOption()
	throws GenericEntityException {
	
		ReportInfoValue reportInfo
			= (ReportInfoValue) get("reportInfo");
		
		String url = "ERROR";
	
		if (reportInfo == null) {
			return true;	
		}
		String printerCode = getDefaultPrinterCode(reportInfo);

		if (printerCode != null) 
		{
			if (printerCode.trim().equals("?")) {
				return false;
			}
		}

		return true;	
	}
	
	/**
	 * A missing record throws IllegalStateException instead of returning "ERROR", and true is
	 * passed as a second argument to the dialog script.
	 */
	public String getPrintBatchDialogUrl()
        throws GenericEntityException {
	ReportBatchValue reportInfo
		= (ReportBatchValue) get("reportInfo");
	
		String url = "ERROR";
		
		if (reportInfo != null) 
		{
                url = "javascript:openPrinterDialogPopup('"
				+ reportInfo.get("reportInfoCode") 
				+ "',true)";
				return url;
		} 
		else
		{
			throw new IllegalStateException("ReportInfo Not set");
		}
}

	/**
	 * Get the reportInfo print url.
	 * @return String
	 */
	public String getPrintUrl() 
	throws GenericEntityException {
		
		// Without a current report the result stays "ERROR". A default printer of "?" gives the
		// dialog link; any other code, null included, gives a direct hardcopy link, so a report
		// with code 15 and printer LP1 yields javascript:hardcopy('15', 'LP1').
		ReportInfoValue reportInfo
			= (ReportInfoValue) get("reportInfo");
		
		String url = "ERROR";
		
		if (reportInfo != null) 
		{
			String printerCode = getDefaultPrinterCode(reportInfo);
		
			if (printerCode != null && printerCode.trim().equals("?")) {
				// Printer is "?", must ask for printer.
				url = "javascript:openPrinterDialogPopup('"
					+ reportInfo.get("reportInfoCode") 
					+ "')";
			} else {
				// Print directly to the default printer.
				url 
					= "javascript:hardcopy('" 
					+ reportInfo.get("reportInfoCode") 
					+ "', '"
					+ printerCode
					+ "')";
			}
		
		} 
		return url;
	}

	/**
	 * Get the reportInfo print dialog url.
	 * @return String
	 */
	public String getPrintDialogUrl() 
	throws GenericEntityException {
		
		// Same dialog link as getPrintBatchDialogUrl but without the second argument; a missing
		// report throws IllegalStateException.
		ReportInfoValue reportInfo
			= (ReportInfoValue) get("reportInfo");
		
		String url = "ERROR";
		
		if (reportInfo != null) 
		{
                url = "javascript:openPrinterDialogPopup('"
				+ reportInfo.get("reportInfoCode") 
				+ "')";
		} 
		else
		{
			throw new IllegalStateException("ReportInfo Not set");
		}
		
		return url;
	}

	/**
	 * Prints every report of a batch to one printer. Reports of the direct child batches are
	 * gathered first, and only when there are none are the batch's own reports used. The list is
	 * sorted on referenceOne, referenceTwo and referenceThree in that order. An entry whose
	 * getIsBatch is true is printed by calling this method again with its batchCode. An entity
	 * error is printed and skips the rest of the run.
	 */
	public void printAllBatchReports(Long batchCode, String printerCode)
	{
		GenericDelegator delegator = getDelegator();
		
		List resultList = new LinkedList();

		try
		{
			// If there are no child batches, print the batch's own reports
			
			resultList = getChildBatchReports(batchCode);
			
	        
			if (resultList.size() == 0) {
				 	resultList = getBatchReports(batchCode);
			 }
			 
			System.out.println("Batch Code : " + batchCode + "\t Printer : " + printerCode);
				
			// Sort on references one to three
			Comparator comparator = new MapComparator();
			
			List sortFields = new LinkedList();
			sortFields.add(new SortField("referenceOne", (short) 1));
			sortFields.add(new SortField("referenceTwo", (short) 1));
			sortFields.add(new SortField("referenceThree", (short) 1));
			
			
			((MapComparator)comparator).setFieldList(sortFields);
				
		    Collections.sort(resultList,comparator);
				
		    
		    
		    if(resultList.size()>0)
		    {
		    	

				ReportInfoValue value;
					// For this customer invoices are sorted on the customer code first
				if (getCompanyInfo().getInternalCustomerCode().equals("B406")) {
					
					
					// For the one internal customer code tested above, invoice print and reprint
					// reports get their customer code copied into referenceOne and the list is
					// sorted again, so those invoices are ordered by customer first.
					for (int listCount = 0; listCount < resultList.size(); listCount++) {

			    		value = (ReportInfoValue) (ReportInfoValue) resultList.get(listCount);

			    		// See if the report is invoicePrint
			    		ReportTypeValue reportTypeValue = (ReportTypeValue) value.getRelatedOneCache("ReportType");
			    		
			    		String reportType = "";
			    		
			    		// A report without a ReportType row keeps the empty type and is not
			    		// treated as an invoice.
			    		if (reportTypeValue != null) {
				    		reportType = reportTypeValue.getString("reportType");
			    		}

			    		if (reportType.equalsIgnoreCase("invoicePrint") || reportType.equalsIgnoreCase("invoiceReprint"))
			    		{
				    		System.out.println("CUSTOMER CODE: " + value.getCustomerCode());

				    		// Copy customerCode into referenceOne
				    		value.set("referenceOne", value.getCustomerCode());

			    		}

					}
					
					// Apply sort again

					// Sort on references one to three
					comparator = new MapComparator();
					
					sortFields = new LinkedList();
					sortFields.add(new SortField("referenceOne", (short) 1));
					sortFields.add(new SortField("referenceTwo", (short) 1));
					sortFields.add(new SortField("referenceThree", (short) 1));
					
					
					((MapComparator)comparator).setFieldList(sortFields);
						
				    Collections.sort(resultList,comparator);				    
				    
				}
		    									

				for (int listCount = 0; listCount < resultList.size(); listCount++) {

		    		value = (ReportInfoValue) (ReportInfoValue) resultList.get(listCount);

					if( value.getIsBatch() )
					{
						printAllBatchReports(value.getLong("batchCode"), printerCode);
					}
					else
					{
						// Each report gets its own Report bound to this page's delegator and
						// session; a JasperReports failure for one report is printed and the loop
						// goes on to the next.
						Report r = new Report();

						r.setDelegator(delegator);
					
						SessionInfo sessionInfo = getSessionInfo();
					
						r.setSessionInfo(sessionInfo);
					
						r.setGfxReportFileName("fileName");

						r.setTxtReportFileName("fileName");

						r.setReportInfo((short) 1, value);
						r.setReportInfo((short) 2, value);
						r.setLandscape(value.getString("pageOrientation"));

						try {
							r.sendToPrinter(printerCode);
						} catch (JRException ex) {
							ex.printStackTrace();
						}
						
						
					}
				}
		        
		    }
		}
		catch (GenericEntityException ex)
		{
				ex.printStackTrace();
		}
	}


	/**
	 * True only when a ReportBatch row with this code has parent code 0; a lookup error is printed
	 * and counts as false.
	 */
	public boolean isParentBatch(Long batchCode)
	{
		LinkedList batchExpList = new LinkedList();
		
		batchExpList.add( new EntityExpr("parentBatchCode", false, EntityOperator.EQUALS, new Long(0), false));
		batchExpList.add(new EntityExpr("batchCode", false, EntityOperator.EQUALS, batchCode, false));

		List list = new LinkedList();
		
		try {
			list = getDelegator().findByAnd("ReportBatch", batchExpList);
		} catch (GenericEntityException ex) {
			ex.printStackTrace();
		}
		
		if (list.size() > 0) 
		{
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Goes one level down: reports of direct child batches only, not of their children. A failure
	 * finding the children is printed and gives an empty list, while a failure reading a child's
	 * reports propagates.
	 */
	private List getChildBatchReports(Long parentBatchCode) throws GenericEntityException
	{
		LinkedList resultList = new LinkedList();
			 LinkedList batchExpList = new LinkedList();
			 List list = new LinkedList();

		 
		 batchExpList.add( new EntityExpr("parentBatchCode", false, EntityOperator.EQUALS, parentBatchCode, false));
		 
         try {
			list = getDelegator().findByAnd("ReportBatch", batchExpList);
		} catch (GenericEntityException ex) {
			ex.printStackTrace();
		}
		 
		 if (list.size() > 0) 
		 {
				for (int i = 0; i < list.size(); i++) {

	             	ReportBatchValue value = (ReportBatchValue) list.get(i);
	             	Long batchCode = value.getAsLong("batchCode");
	             	resultList.addAll(getBatchReports(batchCode));
				}
		 }

		 return resultList; 			

	}
	
	/**
	 * Returns reports whose batchCode equals the given code; errors propagate to the caller.
	 */
	private List getBatchReports(Long batchCode) throws GenericEntityException
	{

             LinkedList printConditions = new LinkedList();

             printConditions.add( new EntityExpr("batchCode", false, EntityOperator.EQUALS, batchCode, false));
             
             List result = getDelegator().findByAnd("ReportInfo", printConditions);

             return result;
	}

	/**
	 * On first use, loads the trimmed report codes of fax queue rows with status "P" and reuses
	 * them until getReports or setQueuedPendingFaxIds resets the cache. A lookup error logs a
	 * message and leaves the list empty but cached.
	 */
	public List getQueuedPendingFaxIds() {
		if (queuedPendingFaxIds == null) {
			queuedPendingFaxIds = new ArrayList();
			Map conditions = new HashMap();
			conditions.put("status", "P");
			try {
				List<FaxQueueValue> faxList = getDelegator().findByAnd("FaxQueue", conditions);
				for(FaxQueueValue fax : faxList) {
					queuedPendingFaxIds.add(fax.getString("reportInfoCode").trim());
				}
			} catch (GenericEntityException ex) {
				System.out.println(getClass().getName() + ": ERROR GETTING FAXES");
			}
		}
		return queuedPendingFaxIds;
	}

	public void setQueuedPendingFaxIds(List queuedPendingFaxIds) {
		this.queuedPendingFaxIds = queuedPendingFaxIds;
	}
	
	/**
	 * True when the current report's trimmed code is in the pending fax list; with no current
	 * report a message is printed and false is returned.
	 */
	public boolean getCurrentPendingFax() throws GenericEntityException {
		ReportInfoValue reportInfo
			= (ReportInfoValue) get("reportInfo");
		 
		if(reportInfo != null) {
			return getQueuedPendingFaxIds().contains(reportInfo.getString("reportInfoCode").trim());
		} 
		else
		{
			System.out.println("NO REPORT SET");
		}
		
		return false;
	}
	
}
