/*
 * Purges zero-balance accounts-receivable open items for a list of customers, copies them and
 * their transactions into history tables, and builds the rows, group breaks and totals for a
 * report of what was deleted. purgeCustomerList drives the work: for each customer it reads
 * zero-balance open items, skips any with a transaction after purgeDate, deletes the item and its
 * transactions, and writes history rows that dupCheckOk first checks for duplicates. setDelegator
 * must run before setPurgeDate, because it resets purgeDate to the company's business date. Report
 * rows go to the page's current list, while groupList and totals hold per-customer breaks and
 * grand counts rebuilt on each run.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.Page;
import com.fenvovex.page.util.SendEmailPage;
import com.fenvovex.rules.ArHistoryValue;
import com.fenvovex.rules.ArOpenItemValue;
import com.fenvovex.rules.ArTransactionHistoryValue;
import com.fenvovex.rules.ArTransactionValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.EmailUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.ofbiz.entity.model.ModelKeyMap;

/**
 * The A/R open item update and purge page and report.
 */

public class OpenItemUpdatePurge extends Page{

	public static final int DETAIL_MODE = 1;
	/**
	 * Page modes returned by getMode; getDetailMode and getResultsMode compare against these.
	 */
	public static final int RESULTS_MODE = 2;

	public static final int DETAIL_TYPE = 0;
	public static final int SUMMARY_TYPE = 1;

	ModelKeyMap modelKeyMap = null;
	private int mode = DETAIL_MODE;
	/**
	 * Stack of query maps: addQueryMap pushes onto the end, and getLastQueryMap and
	 * removeLastQueryMap work from the end.
	 */
	public List queryMapList=new ArrayList();
	public String summaryField = "";
	public String summaryTable = "";
	/**
	 * Values are Double or Long when filled by addToTotal, but purgeCustomerList stores Integer
	 * counts here, so a key must keep one numeric type or the casts in addToTotal fail.
	 */
	public Map totals = new HashMap();

	/**
	 * Per-customer group breaks built by purgeCustomerList; cleared at the start of each run.
	 */
	private ArrayList groupList = new ArrayList();
	/**
	 * Cutoff date: an open item is purged only if none of its transactions is dated after this.
	 */
	private Date purgeDate = new Date();
	
	/**
	 * Set the delegator.
	 * @param delegator The delegator to run under.
	 */

public void setDelegator(GenericDelegator delegator){
		super.setDelegator(delegator);
		// Overwrites any purge date set earlier, so setPurgeDate must be called after this method.
		purgeDate = getCompanyInfo().getBusinessDate();
        reportType = "openItemUpdatePurge";
        outputType = "B";
        faxOk = "Y";

	} /* end of setDelegator */

	/**
	 * Get the totals map.
	 * @return The totals map.
	 */
	public Map getTotals() {
		return totals;
	}

	/** 
	 * Clear the totals map of any saved totals.
	 */
	public void clearTotals() {
		totals = new HashMap();
	}

	/**
	 * Add this value to the total specified by field.
	 * @param field Name of the field to accumulate with.
	 * @param amount Value to add to the total; ignored when null.
	 */
	public void addToTotal(String field, Double amount) {
		if (amount != null) addToTotal(field, amount.doubleValue());
	}

	/**
	 * Add this value to the total specified by field.
	 * @param field Name of the field to accumulate with.
	 * @param amount Value to add to the total.
	 */
	public void addToTotal(String field, double amount) {
		// A field must always be fed Doubles here; a Long stored under the same key by the long
		// overload makes this cast throw ClassCastException.
		Double d = (Double)totals.get(field);
		if (d == null) {
			d = new Double(amount);
		} else {
			d = new Double(amount + d.doubleValue());
		}
		totals.put(field, d);
	}

	/**
	 * Add this value to the total specified by field.
	 * @param field Name of the field to accumulate with.
	 * @param amount Value to add to the total; ignored when null.
	 */
	public void addToTotal(String field, Long amount) {
		if (amount != null) addToTotal(field, amount.longValue());
	}

	/**
	 * Add this value to the total specified by field.
	 * @param field Name of the field to accumulate with.
	 * @param amount Value to add to the total.
	 */
	public void addToTotal(String field, long amount) {
		// Same rule as the double overload: mixing Double and Long under one key throws
		// ClassCastException.
		Long d = (Long)totals.get(field);
		if (d == null) {
			d = new Long(amount);
		} else {
			d = new Long(amount + d.longValue());
		}
		totals.put(field, d);
	}


	public boolean getHaveHistory(){

		// True once at least one query map has been pushed.
		if(queryMapList.size()>=1){
			return true;
		}
		return false;
	}

	public String getSummaryTable() {
		return summaryTable;
	}
	
	public void setSummaryTable(String summaryTable){
		this.summaryTable = summaryTable;
	}
	/**
	 * Get the name of the current group field to use for totals.
	 * @return summaryField name.
	 */
	public String getSummaryField() {
		return summaryField;
	}

	/** 
	 * Set the name of the group field to use for totals.
	 * @param summaryField name.
	 */
	public void setSummaryField(String summaryField) {
		this.summaryField = summaryField;
	}


	/**
	 * Add the given queryMap to the queryMapList.
	 * @param queryMap Map of selection criteria used to query the data.
	 */
	public void addQueryMap(Map queryMap){ 
		
		queryMapList.add(queryMap);

	} /* end of addQueryMap */

	/**
	 * Remove the last queryMap in the list.
	 * @return last queryMap.
	 */
	public Map removeLastQueryMap(){

		// On an empty list this calls remove(-1) and throws IndexOutOfBoundsException, unlike
		// getLastQueryMap, which returns null.
		return (Map)queryMapList.remove(queryMapList.size()-1);

	} /* end of removeLastQueryMap */


	/**
	 * Get the last entry in the queryMapList.
	 * @return last queryMap.
	 */
	public Map getLastQueryMap(){
	
		if(queryMapList.size() > 0){

		   return (Map)queryMapList.get(queryMapList.size()-1);
		}

		return null;

	} /* end of getLastQueryMap */


	/**
	 * Return true if currently on DETAIL mode.
	 * @return True if Mode is DETAIL.
	 */
	public boolean getDetailMode() {
		if (getMode() == DETAIL_MODE) return true;
		return false;
	}

	/**
	 * Return true if currently on RESULT mode.
	 * @return True if Mode is RESULT.
	 */
	public boolean getResultsMode() {
		if (getMode() == RESULTS_MODE) return true;
		return false;
	}

	/**
	 * Get the current page mode.
	 * @return Mode either DETAIL_MODE or RESULTS_MODE.
	 */
	public int getMode() {

		return this.mode;

	} /* end of getMode */

	/**
	 * Set the current page mode.
	 * @param mode Mode either DETAIL_MODE or RESULTS_MODE.
	 */
	public void setMode(int mode) {

		this.mode = mode;

	} /* end of setMode */
    
	/**
	 * setCurrentList
	 * Add any report specific parameters to the parameter Map.
	 */
	public void setCurrentList(List list){

		super.setCurrentList(list);
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
		// These parameters are re-added on every call, so the report's timestamp is the time the
		// list was last set, not when the page was built.
		addParameter("companyInfo",getCompanyInfo());
		addParameter("dateAndTime",dateformat.format(new Date()));

	} /* end of setCurrentList */


	/**
	 * Set the report file name.
	 */
	public void setReportFile(){

		setReportFileName("openItemUpdatePurge.jasper");

	} /* end of setReportFile */

	/**
	 * Set the purge date.
	 * @param value The date to be set in String format.
	 */
	public void setPurgeDate(String value){
		// Null or empty input leaves the current purge date, which defaults to the business date,
		// unchanged.
		if((value!=null)&&(value.length()>0)){
			purgeDate = DatabaseUtil.getAsDate(value);
		}
	} /* end of setPurgeDate */

  /**
   * Get the purge date.
   * @return The purge date.
   */
  public Date getPurgeDate(){

     return purgeDate;

  } /* end of getPurgeDate */

	public List getGroupList(){

		return groupList;

	} /* end of getGroupList */

	/**
	 * Returns true only when no row in table matches every field of cookedValue; on a duplicate or
	 * a lookup error it emails a support report with a stack trace and returns false, so the
	 * caller skips the insert.
	 */
	public boolean dupCheckOk(String table,Map cookedValue,GenericDelegator delegator){
		String errorText = "";

		// Converts the values to the table's column types before the lookup; the reassignment is
		// local, so the caller still holds its own map reference.
		cookedValue = getDatabaseUtil().convertConditionValues(table, cookedValue);
		try{

			List matchingRecords = delegator.findByAnd(table,cookedValue);
			if(matchingRecords.isEmpty()){
				return true;
			}
			errorText = "DUP CHECK on table: " + table + "\n" + cookedValue;

		}catch(GenericEntityException e){
			errorText = "DUP CHECK on table: " + table + "\n" + cookedValue + "\nException: " + e.getMessage();
		}

		if(!errorText.isEmpty()){

			try{
				// The exception is thrown and caught at once only to capture the current call
				// stack for the email body.
				throw new Exception("SALESMAN BEING SET TO BLANK: OOIV");

			}catch (Exception e) {

				try{

					CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
					String subject = "DCS3 AR UPDATE AND PURGE: " + companyInfo.getCompanyName();
					StackTraceElement[] stackTrace = e.getStackTrace();
					StringBuffer body = new StringBuffer();		
					body.append("DCS3 AR dup insert attempt: " + errorText + "\n");
					for(int i = 0; i < stackTrace.length; i++){
						body.append("STACK: " + stackTrace[i].toString() + "\n");
					}

					// Recipients come from the company's beta email address through EmailUtil.
					String sendTo = EmailUtil.getBetaSupportSendToEmailAddress(companyInfo.getBetaEmailAddress());
					String sendCC = EmailUtil.getBetaSupportSendCCEmailAddress(companyInfo.getBetaEmailAddress());

					SendEmailPage.sendEmail(companyInfo.getEmailContact(),sendTo,sendCC,"",subject,body.toString(),null,"",companyInfo);
				}
				catch(GenericEntityException e2){
					// A failure to send is only printed; the method still falls through and
					// returns false.
					System.out.println("Error: " + e2.getMessage());
					e2.printStackTrace();
				}

			}
		
		}
		// Reached both for a real duplicate and for a failed lookup, so either case blocks the
		// insert.
		return false;

	} /* end of dupCheckOk */

	/**
	 * Returns the number of report rows built; each deleted open item adds one row, and each of
	 * its transactions adds one more.
	 */
	public int purgeCustomerList(List customerList){

		List newList = new LinkedList();
		// Both collections are cleared in place, so a map obtained earlier from getTotals sees the
		// new values.
		groupList.clear();
		totals.clear();
		int totalOpenItems = 0;
		int totalTransactions = 0;
		double totalOpenItemsAmount = 0;
		double totalTransactionsAmount = 0;
		double totalBalance = 0;
		double totalBalanceAmount = 0;

		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		GenericDelegator delegator = getDelegator();
		Map node = new HashMap();
		Map groupNode = new HashMap();;

		Map cookedValue = new HashMap();

		Map getListMap = new HashMap();

		System.out.println("CUSTOMER LIST SIZE IS " + customerList.size());

		for(int count1 = 0; count1 < customerList.size(); count1++){
			double workBalance = 0;
			boolean openItemFlag = true;

			CustomerValue customer = (CustomerValue)customerList.get(count1);
			String customerCode = customer.getString("customerCode");
			String customerName = customer.getString("name1");
			String arCode = customer.getString("arCode");
			System.out.println("FOR CUSTOMER " + customerCode);
	
			List openItemList = new LinkedList();
			try{
				Map conditions = new HashMap();
				conditions.put("customerCode",customerCode);
				// Only open items with a zero balance are purge candidates.
				conditions.put("balance",new Integer(0));
		
				openItemList = delegator.findByAnd("ArOpenItem",conditions);

			}catch(GenericEntityException e){
				System.out.println("ERROR IN GETTING AR OPEN ITEM LIST" + e.getMessage());
			}

			System.out.println("OPEN ITEM LIST SIZE IS " + openItemList.size());
	
			List customerItemList = new LinkedList();
			for(int count2 = 0; count2 < openItemList.size(); count2++){

				ArOpenItemValue openItem = (ArOpenItemValue)openItemList.get(count2);
				String accountType = openItem.getString("accountType");

				openItemFlag = false;
				// If a lookup below throws, listCount stays 0, so the item is handled as one with
				// no transactions.
				int listCount = 0;
				List transactionList = new LinkedList();
				
				try{
					List condition = new LinkedList();
					condition.add(new EntityExpr("customerCode",EntityOperator.EQUALS,openItem.getString("customerCode")));
					condition.add(new EntityExpr("divisionCode",EntityOperator.EQUALS,openItem.getString("divisionCode")));
					condition.add(new EntityExpr("reference",EntityOperator.EQUALS,openItem.getString("reference")));
					// Strictly greater than, so a transaction dated exactly on the purge date does
					// not block the purge.
					condition.add(new EntityExpr("transactionDate",EntityOperator.GREATER_THAN,purgeDate));
					getListMap = new HashMap();
					getListMap.put("entityName","ArTransaction");
					getListMap.put("conditions",condition);
					getListMap.put("page",this);
					List list = dbUtil.getList(getListMap);
					// Skip items that still have transactions after the purge date.
					if(list.size() != 0){
						System.out.println("RETURNED BECAUSE LIST FOR DATE GREATER THAN PURGE DATE HAS SIZE ZERO");
						continue;
					}

					condition = new LinkedList();
					condition.add(new EntityExpr("customerCode",EntityOperator.EQUALS,openItem.getString("customerCode")));
					condition.add(new EntityExpr("divisionCode",EntityOperator.EQUALS,openItem.getString("divisionCode")));
					condition.add(new EntityExpr("reference",EntityOperator.EQUALS,openItem.getString("reference")));
					getListMap = new HashMap();
					getListMap.put("entityName","ArTransaction");
					getListMap.put("conditions",condition);
					getListMap.put("page",this);
					// Fetches every transaction for this invoice; these are copied to history and
					// deleted further down.
					transactionList = dbUtil.getList(getListMap);
					listCount = transactionList.size();

				}catch(GenericEntityException e){
					System.out.println("ERROR IN GETTING AR OPEN ITEM LIST" + e.getMessage());
				} 
				
				if(arCode.equals("B") && !accountType.equals("B")&&!accountType.equals("O")&&!accountType.equals("T")&&!accountType.equals("F")){
					workBalance += openItem.getAsDouble("balance");
				}

				// Counted once per open item that passed the date check, whatever its account
				// type.
				totalOpenItems++;
				totalOpenItemsAmount += openItem.getAsDouble("invoiceAmount");


				String invoiceNumber = "";
				// Example: an empty division and reference 1234 give "1234"; division 02 gives
				// "02-1234".
				if(openItem.getString("divisionCode").length() == 0){
					invoiceNumber = openItem.getString("reference");
				}else{
					invoiceNumber = openItem.getString("divisionCode") + "-" + openItem.getString("reference");
				}
						
				node = new HashMap();
				node.put("customerCode",customerCode);
				node.put("customerName",customerName);
				node.put("arCode",arCode);
				node.put("invoiceNumber",invoiceNumber);
				node.put("transactionDate",getLocalizationUtils().doDateFormat(openItem.getDate("transactionDate")));
				node.put("type1","");
				node.put("originalAmount",getLocalizationUtils().doTotalCurrencyFormat(openItem.getAsDouble("invoiceAmount")));
				node.put("balance",getLocalizationUtils().doTotalCurrencyFormat(openItem.getAsDouble("balance")));
				node.put("updateType1","Deleted");
				node.put("number","");
				node.put("type2","");
				node.put("amount","");
				node.put("discountAllowed","");
				node.put("referenceNumber","");
				node.put("updateType2","");
				// Both arguments are the same date, so the year gap is 0 and the date column stays
				// blank unless the date is null.
				if(isValidDates(openItem.getDate("transactionDate"),openItem.getDate("transactionDate"))){
					node.put("date","");
				}else{
					node.put("date","Invalid Date Found");
				}
				customerItemList.add(node);

				try{
					Map condition = new HashMap();
					condition.put("customerCode",openItem.getString("customerCode"));
					condition.put("divisionCode",openItem.getString("divisionCode"));
					condition.put("reference",openItem.getString("reference"));
					// Deletes every open-item row with this customer, division and reference,
					// before any history row for the item is written.
					List deleteList = delegator.findByAnd("ArOpenItem",condition);
					for(int i = 0; i < deleteList.size(); i++){
						ArOpenItemValue value = (ArOpenItemValue)deleteList.get(i);
						value.remove();
					}

				}catch(GenericEntityException e){
					System.out.println("ERROR IN DELETING AR OPEN ITEM " + e.getMessage());
					e.printStackTrace();
				}

				if(listCount == 0){

					// History rows are written only when the customer's arCode is not B and the
					// item's account type is not O.
					if(!arCode.equals("B") && !accountType.equals("O")){
						cookedValue = new HashMap();
						cookedValue.put("customerCode",openItem.getString("customerCode"));
						cookedValue.put("divisionCode",openItem.getString("divisionCode"));
						cookedValue.put("invoiceCode",openItem.getString("reference"));
						cookedValue.put("invoiceDate",openItem.getDate("transactionDate"));
						cookedValue.put("dueDate",openItem.getDate("dueDate"));
						cookedValue.put("jobCode",openItem.getString("jobCode"));
						cookedValue.put("paymentDate",openItem.getDate("transactionDate"));
						cookedValue.put("shipViaCode",openItem.getString("shipViaCode"));
						cookedValue.put("fobCode",openItem.getString("fobCode"));
						// Both arguments are the invoice date, so daysOutstanding is 0 for an item
						// with no transactions.
						cookedValue.put("daysOutstanding",getDaysFromDate(openItem.getDate("transactionDate"),openItem.getDate("transactionDate"),false));
						if(accountType.equals("I") || accountType.equals("D") || accountType.equals("F")){
							// For account types I, D and F the stored amount is invoice minus
							// balance; with the zero balance selected above, an invoice of 500
							// stores 500.
							cookedValue.put("invoiceAmount",new Double(openItem.getAsDouble("invoiceAmount") - openItem.getAsDouble("balance")));
						}else{
							cookedValue.put("invoiceAmount",openItem.getAsDouble("invoiceAmount"));
						}
						if(accountType.equals("C")){
							// Credit items (type C) also record invoice minus balance as the
							// credit amount.
							cookedValue.put("creditAmount",new Double(openItem.getAsDouble("invoiceAmount") - openItem.getAsDouble("balance")));
						}

						try{
							if(dupCheckOk("ArHistory",cookedValue,delegator)){
								ArHistoryValue value =(ArHistoryValue)delegator.create("ArHistory",cookedValue);
							}
						}catch(GenericEntityException e){
							System.out.println("ERROR IN INSERTING AR HISTORY ITEM " + e.getMessage());
						}
					}

				}else{

					Date paymentDate = null;
					double creditAmount = 0;
					double adjustmentAmount = 0;
					for(int count3 = 0; count3 < transactionList.size(); count3++){

						ArTransactionValue transaction = (ArTransactionValue)transactionList.get(count3);
						Date transactionDate = transaction.getDate("transactionDate");
						String transactionType = transaction.getString("transactionType");

						node = new HashMap();
						node.put("customerCode",customerCode);
						node.put("customerName",customerName);
						node.put("arCode",arCode);
						node.put("invoiceNumber","");
						node.put("transactionDate","");

						node.put("type1","");
						node.put("originalAmount","");
						node.put("balance","");
						node.put("updateType1","");
						node.put("number","");
						node.put("type2",transactionType);
						node.put("amount",getLocalizationUtils().doTotalCurrencyFormat(transaction.getAsDouble("amount")));
						node.put("discountAllowed",getLocalizationUtils().doTotalCurrencyFormat(transaction.getAsDouble("discountAllowed")));
						node.put("referenceNumber",transaction.getString("transactionReferenceNumber"));
						node.put("updateType2","Deleted");
						if(isValidDates(transactionDate,openItem.getDate("dueDate")) && isValidDates(transactionDate,openItem.getDate("transactionDate"))){
							node.put("date",getLocalizationUtils().doDateFormat(transactionDate));
						}else{
							node.put("date","Invalid Date Found");
						}
						customerItemList.add(node);

						if(!arCode.equals("B") && !accountType.equals("O")){
							// Keeps the latest transaction date; with transactions on days 10, 30
							// and 20, paymentDate ends as day 30.
							if(paymentDate == null || transactionDate.after(paymentDate)){
								paymentDate = transactionDate;
							}
							// Null-safe so a transaction without a type is not counted as an
							// adjustment.
							if(transactionType != null && transactionType.equals("A")){
								adjustmentAmount += transaction.getAsDouble("amount");
							}
						}
						totalTransactions++;
						totalTransactionsAmount += openItem.getAsDouble("invoiceAmount");
	
						cookedValue = new HashMap();
						cookedValue.put("customerCode",transaction.getString("customerCode"));
						cookedValue.put("divisionCode",transaction.getString("divisionCode"));
						cookedValue.put("invoiceCode",transaction.getString("reference"));
						cookedValue.put("reference",transaction.getString("transactionReferenceNumber"));
						cookedValue.put("transactionType",transactionType);
						cookedValue.put("transactionDate",transactionDate);
						cookedValue.put("amount",transaction.getAsDouble("amount"));
						cookedValue.put("discount",transaction.getAsDouble("discountAllowed"));
						cookedValue.put("bankCode",transaction.getString("bankCode"));
						cookedValue.put("registerNumber",transaction.getString("registerNumber"));
						cookedValue.put("glCode",transaction.getString("glCode"));
						// dateOrder true gives transaction date minus due date: paid 10 days after
						// due gives 10, and 5 days early gives -5.
						cookedValue.put("daysFromDue",getDaysFromDate(transaction.getDate("transactionDate"),openItem.getDate("dueDate"),true));
						cookedValue.put("daysFromInvoice",getDaysFromDate(transaction.getDate("transactionDate"),openItem.getDate("transactionDate"),true));

						try{
							if(dupCheckOk("ArTransactionHistory",cookedValue,delegator)){
								ArTransactionHistoryValue value =(ArTransactionHistoryValue)delegator.create("ArTransactionHistory",cookedValue);
							}
						}catch(GenericEntityException e){
							System.out.println("ERROR IN INSERTING AR TRANSACTION HISTORY ITEM " + e.getMessage());
						}
					}

					try{
						Map condition = new HashMap();
						condition.put("customerCode",openItem.getString("customerCode"));
						condition.put("divisionCode",openItem.getString("divisionCode"));
						condition.put("reference",openItem.getString("reference"));
						// Runs after every transaction has been copied to history, so the loop
						// above still sees the rows it archives.
						List deleteList = delegator.findByAnd("ArTransaction",condition);
						for(int i = 0; i < deleteList.size(); i++){
							ArTransactionValue value = (ArTransactionValue)deleteList.get(i);
							value.remove();
						}

					}catch(GenericEntityException e){
						System.out.println("ERROR IN DELETING ENTRIES FROM AR TRANSACTION TABLE " + e.getMessage());
						e.printStackTrace();
					}

					if(!arCode.equals("B") && !accountType.equals("O")){
						cookedValue = new HashMap();
						cookedValue.put("customerCode",openItem.getString("customerCode"));
						cookedValue.put("divisionCode",openItem.getString("divisionCode"));
						cookedValue.put("invoiceCode",openItem.getString("reference"));
						cookedValue.put("invoiceDate",openItem.getDate("transactionDate"));
						cookedValue.put("dueDate",openItem.getDate("dueDate"));
						cookedValue.put("jobCode",openItem.getString("jobCode"));
						cookedValue.put("shipViaCode",openItem.getString("shipViaCode"));
						cookedValue.put("fobCode",openItem.getString("fobCode"));
						cookedValue.put("paymentDate",paymentDate);
						cookedValue.put("creditAmount",new Double(creditAmount));
						cookedValue.put("adjustmentAmount",new Double(adjustmentAmount));
						cookedValue.put("invoiceAmount",openItem.getAsDouble("invoiceAmount"));
						// dateOrder false gives paymentDate minus invoice date: invoiced on day 0
						// and last paid on day 45 gives 45.
						cookedValue.put("daysOutstanding",getDaysFromDate(openItem.getDate("transactionDate"),paymentDate,false));

						try{
							if(dupCheckOk("ArHistory",cookedValue,delegator)){
								ArHistoryValue value =(ArHistoryValue)delegator.create("ArHistory",cookedValue);
							}
						}catch(GenericEntityException e){
							System.out.println("ERROR IN INSERTING AR HISTORY ITEM " + e.getMessage());
						}

					}

					if(openItem.getAsDouble("balance") != 0){
						try{
							Map condition = new HashMap();

							condition.put("customerCode",openItem.getString("customerCode"));
							condition.put("divisionCode",openItem.getString("divisionCode"));
							condition.put("reference",openItem.getString("reference"));
							List updateList = delegator.findByAnd("AropenItem",condition);
							for(int i = 0; i < updateList.size(); i++){
								ArOpenItemValue value = (ArOpenItemValue)updateList.get(i);
								value.set("invoiceAmount",new Double(openItem.getAsDouble("balance")));
								value.store();
							}

					}catch(GenericEntityException e){
						System.out.println("ERROR IN DELETING ENTRIES FROM AR TRANSACTION TABLE " + e.getMessage());
					}
				}
				}
			}

		

			System.out.println("CUSTOMER ITEM LIST SIZE IS " + customerItemList.size());

			// Customers with no purged items get no group entry and no report rows.
			if(customerItemList.size() > 0){
				newList.addAll(customerItemList);
				groupNode = new HashMap();
				groupNode.put("groupField",customerCode);
				// listIndex is the list size after this customer's rows are added: 3 rows then 2
				// rows give listIndex 3 and 5, with groupCount 3 and 2.
				groupNode.put("listIndex",new Integer(newList.size()));
				groupNode.put("groupCount",new Integer(customerItemList.size()));
				groupNode.put("customerName",customerName);
				groupNode.put("arCode",arCode);
				groupList.add(groupNode);
			}
		} 

		// Replaces the page's list and also re-adds the company info and timestamp parameters.
		setCurrentList(newList);

		totals.put("openItems",new Integer(totalOpenItems));
		totals.put("openItemsAmount",new Double(totalOpenItemsAmount));
		totals.put("transactions",new Integer(totalTransactions));
		totals.put("transactionsAmount",new Double(totalTransactionsAmount));
		totals.put("balance",new Double(totalBalance));
		totals.put("balanceAmount",new Double(totalBalanceAmount));

		// The show flags are added only when the matching total is positive.
		if(totalOpenItems > 0){
			addParameter("showTotalOpenItems",new Boolean(true));
		}
		if(totalTransactions > 0){
			addParameter("showTotalTransactions",new Boolean(true));
		}
		if(totalBalance > 0){
			addParameter("showTotalBalance",new Boolean(true));
		}

		addParameter("totalOpenItems",new Integer(totalOpenItems));
		addParameter("totalTransactions",new Integer(totalTransactions));
		addParameter("totalBalance",new Double(totalBalance));
		addParameter("totalBalanceAmount",new Double(totalBalanceAmount));

		return newList.size();

	} /* end of purgeCustomerList */

	/**
	 * Returns whole days between the dates, truncated toward zero by integer division, so 36 hours
	 * gives 1 and -36 hours gives -1; null on either side returns 0.
	 */
	public Long getDaysFromDate(Date date1, Date date2, boolean dateOrder){
			long days = 0;
		if(date1 != null && date2 != null){
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date1);
			int year1 = calendar.get(Calendar.YEAR);
			long time1 = calendar.getTimeInMillis();
			calendar.setTime(date2);
			int year2 = calendar.get(Calendar.YEAR);
			long time2 = calendar.getTimeInMillis();

			// Dates more than 50 calendar years apart return 30000 instead of a computed
			// difference.
			if((year1 - year2) > 50 || (year1 - year2) < -50){
				days = 30000;
			}else{
				
                        if(dateOrder){    
				days = (time1 - time2) / (1000 * 60 * 60 * 24);
                        }else{
                                days = (time2 - time1) / (1000 * 60 * 60 * 24);
                        }
			}

			return new Long(days);

		}else{
			return days;
		}

	} /* end of getDaysFromDate */


	/**
	 * Returns false only when both dates are present and their years differ by more than 50; a
	 * null date counts as valid.
	 */
	public boolean isValidDates(Date date1, Date date2){
		if(date1 != null && date2 != null){

			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date1);
			int year1 = calendar.get(Calendar.YEAR);
			calendar.setTime(date2);
			int year2 = calendar.get(Calendar.YEAR);

			if((year1 - year2) > 50 || (year1 - year2) < -50){
				return false;
			}else{
				return true;
			}

		}else{
			return true;
		}

	} /* end of isValidDates */

} /* end of OpenItemUpdatePurge */
