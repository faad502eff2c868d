/*
 * Holds the inputs and state of a multi-step accounts-receivable screen for cash receipts and
 * adjustments, and writes the records that result. The mode field picks which screen is active and
 * which branch insertCashReceipt takes. getOpenItemList gathers the current customer's ArOpenItem
 * rows by account type. The insert methods create CashReceipt, ArTransaction and on-account
 * ArOpenItem rows, while updateCustomerRecord and discountCustomerRecord change the stored
 * customer balance and reload it. setCustomer must run before the list, insert and customer-update
 * methods, because they all read the customer field.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.Page;
import com.fenvovex.rules.ArOpenItemValue;
import com.fenvovex.rules.ArTransactionValue;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CashReceiptValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.CreditTransactionValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SimpleChecks;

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
import org.ofbiz.entity.model.DynamicViewEntity;

/**
 * Extends Page, whose delegator, database utility, company info and current list this class relies
 * on throughout.
 */
public class CashReceiptsAdjustmentsPage extends Page {
	/**
	 * Only one mode is active at a time, held in the mode field. Each getXxxMode helper compares
	 * it with one of these constants; MISC_CASH plays the same role despite its name.
	 */
	public static final int
		INITIAL_PAGE = 1,
		RESULTS_MODE = 2,
		ONACCOUNT_MODE = 3,
		CREDITMEMO_MODE = 4,
		VIEWITEM_MODE = 5,
		ADJUSTMENT_MODE = 6,
		PAYMENT_MODE = 7,
		NEGATIVE_PAYMENT_MODE = 8,
		MISC_CASH = 9;

	/**
	 * Values for reportOption; getOpenItemList also takes one of them as its order argument and
	 * only checks whether it equals SUMMARY_TYPE.
	 */
	public final static int
		DETAIL_TYPE = 0, SUMMARY_TYPE = 1;
	/**
	 * Starts on the initial page. insertCashReceipt writes mode-specific columns only for the
	 * adjustment, on-account, credit memo and payment modes; in any other mode it writes only the
	 * shared columns.
	 */
	private int mode = INITIAL_PAGE;

	/**
	 * Used as a stack of earlier queries: addQueryMap pushes, getLastQueryMap peeks and
	 * removeLastQueryMap pops from the end.
	 */
	public List queryMapList = new ArrayList();
	public String summaryField = "",summaryTable="";
	/**
	 * Stays null until clearTotals or setTotals replaces it with an empty map.
	 */
	public Map totals = null;
	private int reportOption = SUMMARY_TYPE;
	public LinkedList orderByList = new LinkedList();


	//Inputs from first page
	private Date receiptDate = null;
	private String bankCode = "";

	/**
	 * Default payment option; setPaymentOption keeps the current value when given null or an empty
	 * string.
	 */
	private String paymentOption = "P";

	/**
	 * Default payment type "K". It is copied into payment-mode cash receipts and every
	 * ArTransaction, and it selects the message in checkPaymentDetails.
	 */
	private String paymentType = "K";
	/**
	 * When a sub-account code is given and its master exists, this holds the master account and
	 * subAccount holds the code that was entered.
	 */
	private CustomerValue customer = null;
	private int customerCount = 0;
	private CustomerValue subAccount = null;

	private String creditCardNumber = null;
	private String checkNumber = null;
	private String reference = null;
	/**
	 * Replaced by the company's default division each time a delegator is set.
	 */
	private String divisionCode = "";
	private double paymentAmount = 0;
	private boolean paymentApplied = false;
	private boolean placedOnAccount = false;
	private boolean amountRemaining = false;
	/**
	 * Written as checkAmount on cash receipts in the payment and negative payment modes.
	 */
	private double amountPaid = 0;

	private boolean isbankCodeOk = false;
	private boolean isReceiptDateOk = false;

	private boolean discountPastDate = false;

	private double distributedAmount = 0;
	/**
	 * Running balance that deleteFromMiscCashList increases when an entry is taken off the misc
	 * cash list.
	 */
	private double balanceAmount = 0;
	private double onAccountAmount = 0;

	/**
	 * Credit transaction that cancelTransaction removes if one has been set.
	 */
	private CreditTransactionValue transaction = null;
	private boolean continueMishCash = false;
	/**
	 * Holds maps with a "distributionGlAmount" entry, which deleteFromMiscCashList reads.
	 */
	private List miscCashList = new LinkedList();

	private String transactionDescription = null;
	private String transactionType = null;


	/**
	 * Any division chosen before this call is overwritten with the company default.
	 */
	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);
		CompanyInfo companyInfo = getCompanyInfo();
		this.divisionCode = companyInfo.getDefaultDivision();
	}

	//inputs from first page
	public Date getReceiptDate() {
		return receiptDate;
	}
	/**
	 * If getAsDate returns null, the earlier receipt date is kept rather than cleared.
	 */
	public void setReceiptDate(String value) {
		Date tempDate = getDatabaseUtil().getAsDate(value);
		if (tempDate != null) {
			receiptDate = tempDate;
		}
	}

	public void setIsReceiptDateOk(boolean value){
		isReceiptDateOk = value;
	}

	public boolean getIsReceiptDateOk(){
		return isReceiptDateOk;
	}

	/**
	 * Any non-null value, even an empty string, counts as checked.
	 */
	public void setDiscountPastDate(String value){
		//if the checkbox is checked, the value is 'on'
		//if it is not checked, the value is null
		if(value == null){
			discountPastDate = false;
		}else{
			discountPastDate = true;
		}
	}

	public void setDiscountPastDate(Boolean value){
		discountPastDate = value.booleanValue();
	}

	public boolean getDiscountPastDate(){
		return discountPastDate;
	}

	public String getBankCode() {
		return bankCode;
	}
	public void setBankCode(String value) {
		// Stored in upper case, so "ab1" is kept as "AB1".
		bankCode = value.toUpperCase();
	}
	public void setIsBankCodeOk(boolean value){
		isbankCodeOk = value;
	}
	public boolean getIsBankCodeOk(){
		return isbankCodeOk;
	}

	public String getDivisionCode() {
		return divisionCode;
	}

	public CustomerValue getSubAccount(){
		return subAccount;
	}

	/**
	 * A null value is ignored and keeps the current division.
	 */
	public void setDivisionCode(String value) {
		if (value != null) {
			divisionCode = value;
		}
	}

	public String getPaymentOption() {
		return paymentOption;
	}
	public void setPaymentOption(String value) {
		if (value != null && value.length() > 0) {
			paymentOption = value;
		}
	}

	public String getPaymentType() {
		return paymentType;
	}
	public void setPaymentType(String value) {
		if (value != null && value.length() > 0) {
			paymentType = value;
		}
	}

	public String getTransactionType() {
		return this.transactionType;
	}

	public void setTransactionType(String value) {
		transactionType = value;
	}

	public String getCreditCardNumber() {
		return creditCardNumber;
	}

	public void setCreditCardNumber(String value) {
		creditCardNumber = value;
	}

	public String getReference() {
		return reference;
	}
	public void setReference(String value) {
		reference = value;
	}

	public String getCheckNumber() {
		return checkNumber;
	}

	public void setCheckNumber(String value) {
		checkNumber = value;
	}

	public double getPaymentAmount() {
		return paymentAmount;
	}

	/**
	 * An empty or null value leaves the amount unchanged; non-numeric text makes
	 * Double.parseDouble throw NumberFormatException.
	 */
	public void setPaymentAmount(String value) {
		if (value != null && value.length() > 0) {
			paymentAmount = Double.parseDouble(value);
		}
	}
	public void setPaymentAmount(double value) {
		paymentAmount = value;
	}

	public void setBalanceAmount(double value) {
		balanceAmount = value;
	}

	public void setOnAccountAmount(double value) {
		onAccountAmount = value;
	}
	public void setDistributedAmount(double value) {
		distributedAmount = value;
	}

	public Double getBalanceAmount() {
		return new Double(balanceAmount);
	}
	public Double getDistributedAmount() {
		return new Double(distributedAmount);
	}
	public Double getOnAccountAmount() {
		return new Double(onAccountAmount);
	}

	public void setAmountPaid(double value){
		amountPaid = value;
	}

	public Double getAmountPaid(){
		return new Double(amountPaid);
	}

	public CustomerValue getCustomer() {
		return customer;
	}
	/**
	 * The code is upper-cased and looked up as a Customer. If that customer has account type flag
	 * "S" (any case), its master is loaded through masterAccountCode and the two are swapped. If
	 * no master exists, the sub-account stays in customer and subAccount stays null. An unknown
	 * code leaves customer null. Entity errors are printed and rethrown.
	 */
	public void setCustomer(String value) throws Exception {

		if (value != null) { value = value.toUpperCase(); }

		// Cleared first so a sub-account from an earlier customer never survives the change.
		subAccount = null;

		try {
			customer = (CustomerValue)getDelegator().findByPrimaryKey(
					"Customer", MapMaker.get(
							"customerCode", value));

			if (customer != null && customer.getString("accountTypeFlag") != null &&
			customer.getString("accountTypeFlag").equalsIgnoreCase("S")) {
				//sub account, so get the actual customer
				CustomerValue masterAccount = (CustomerValue)getDelegator().findByPrimaryKey(
						"Customer", MapMaker.get(
								"customerCode", customer.getString("masterAccountCode")));

				// Example: if sub-account S1 points to master M1, customer becomes M1 and
				// subAccount becomes S1.
				if (masterAccount != null) {
					subAccount = customer;
					customer = masterAccount;
				}
			}

		}catch(GenericEntityException e){
			System.out.println("Error getting customer details");
			e.printStackTrace();
			throw e;
		}
	}

	public int getCustomerCount() {
		return customerCount;
	}
	public void setCustomerCount(int value) {
		customerCount = value;
	}

	public boolean getPaymentApplied() {
		return paymentApplied;
	}
	public void setPaymentApplied(boolean value) {
		paymentApplied = value;
	}

	public boolean getAmountRemaining() {
		return amountRemaining;
	}
	public void setAmountRemaining(boolean value) {
		amountRemaining = value;
	}

	public boolean getPlacedOnAccount() {
		return placedOnAccount;
	}
	public void setPlacedOnAccount(boolean value) {
		placedOnAccount = value;
	}

	/**
	 * Asks getOpenItemList for on-account rows only, limited to the current division. The order
	 * argument has no effect here because credit memos are not requested. Returns true when at
	 * least one row comes back.
	 */
	public boolean getOnAccountExists() throws Exception {
		List itemList = getOpenItemList(true, true, false, false, SUMMARY_TYPE);

		if (itemList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a dynamic view over Bank with a "min" aggregate alias on bankCode. Returns the lowest
	 * bank code, or null when there are no rows or the query fails; errors are printed, not
	 * thrown.
	 */
	private String getMinBankCode () {

		DynamicViewEntity dve = getDatabaseUtil().getStarterDve(
				"BankView", "Bank", "B");
		dve.addAlias("B", "minBankCode", "bankCode",
				"minBankCode", Boolean.FALSE, Boolean.FALSE, "min");

		LinkedList fieldsToSelectList = new LinkedList();
		fieldsToSelectList.add("minBankCode");

		Map getListMap = new HashMap();

		getListMap.put("dve", dve);
		getListMap.put("fieldsToSelect", fieldsToSelectList);

		String temp = null;

		try {

			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(
					getDelegator());

			List list = dbUtil.getList(getListMap);

			if (list.size() > 0) {

				BaseValue value = (BaseValue)list.get(0);

				temp = value.getString("minBankCode");

			}

		} catch (GenericEntityException e) {
			System.out.println("Error getting minimum bank code");
			e.printStackTrace();
		}

		return temp;
	}
	
	/**
	 * Looks for an earlier CashReceipt with receipt type "1", transaction type "P" and the same
	 * customer and reference. If one exists, it adds an approval-number error for payment type "C"
	 * or a check-number error for "K". Other payment types add nothing. Entity errors are printed
	 * and feedBack is returned as it was.
	 */
	public FeedBack checkPaymentDetails(String customerCode, String reference, FeedBack feedBack) {
		Map condition = new HashMap();
		condition.put("receiptType", "1");
		condition.put("customerCode", customerCode);
		condition.put("reference", reference);
		condition.put("transactionType", "P");
		try {
			List l = this.getDelegator().findByAnd("CashReceipt", condition);
			if (l.size() > 0) {
				if (this.paymentType.equals("C")) {
					feedBack.addHeaderMessage(new FeedBackMessage("generic.error.approvedNumberUsedBefore", FeedBackMessage.ERROR));
				} else if (this.paymentType.equals("K")) {
					feedBack.addHeaderMessage(new FeedBackMessage("generic.error.checkNumberUsedBefore", FeedBackMessage.ERROR));
				}
			}
		} catch (GenericEntityException e) {
			e.printStackTrace();
		}
		return feedBack;
	}

	/**
	 * Expects the expiry date as MM/YYYY and compares it with the receipt date, so receiptDate
	 * must already be set. If the receipt falls in month 6 of year Y, "05/Y" is reported as
	 * expired, while "06/Y" and anything later pass.
	 */
	public FeedBack checkExpiryDate(String fieldName,String date,FeedBack feedBack){
		// The pattern needs exactly two digits, a slash and four digits, so "5/2030" is rejected
		// here as invalid.
		if(! date.matches("([0-9][0-9]/[0-9][0-9][0-9][0-9])")){
			feedBack.addKeyedMessage(fieldName,new FeedBackMessage("generic.error.invaiid.expirydate",FeedBackMessage.ERROR));
		}else{
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(receiptDate);
			int businessYear = calendar.get(Calendar.YEAR);
			// Calendar months count from zero, so one is added to line up with the MM digits.
			int businessMonth = calendar.get(Calendar.MONTH)+1; //0  - JANUARY
				
			int month = Integer.parseInt(date.substring(0,2));
			int year  = Integer.parseInt(date.substring(3,7));
			// Text such as "13/2030" matches the pattern but is rejected here as an invalid month.
			if (month < 1 || month > 12){
				feedBack.addKeyedMessage(fieldName,new FeedBackMessage("generic.error.invaiid.expirydate",FeedBackMessage.ERROR));				
			}else if (year < businessYear ){
				feedBack.addKeyedMessage(fieldName,new FeedBackMessage("generic.error.expired.expirydate",FeedBackMessage.ERROR));	
			}else if(year == businessYear && month < businessMonth){
				feedBack.addKeyedMessage(fieldName,new FeedBackMessage("generic.error.expired.expirydate",FeedBackMessage.ERROR));
			}
		}
		return feedBack;
	}
	
	public Map getTotals(){
		return totals;
	}
	public void clearTotals(){
		totals = new HashMap();
	}

	public boolean getHaveHistory(){
		if(queryMapList.size() >= 1)
			return true;
		else
			return false;
	}

	public String getSummaryTable() {
		return summaryTable;
	}
	public void setSummaryTable(String summaryTable) {
		this.summaryTable = summaryTable;
	}
	public String getSummaryField(){
		return summaryField;
	}
	public void setSummaryField(String summaryField){
		this.summaryField = summaryField;
	}
	public void addQueryMap(Map queryMap){
		queryMapList.add(queryMap);
	}
	/**
	 * On an empty list, remove(-1) throws IndexOutOfBoundsException, so callers need
	 * getHaveHistory to be true first.
	 */
	public Map removeLastQueryMap(){
		return (Map)queryMapList.remove(queryMapList.size()-1);
	}
	/**
	 * Unlike removeLastQueryMap, this returns null when there is no history.
	 */
	public Map getLastQueryMap(){
		if(queryMapList.size()>0)
			return (Map)queryMapList.get(queryMapList.size()-1);
		return null;
	}

	public boolean getInitialPageMode () {
		if (this.mode == INITIAL_PAGE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getResultsMode () {
		if (getMode() == RESULTS_MODE) {
			return true;
		} else {
			return false;
		}
	}
	public boolean getOnAccountMode () {
		if (getMode() == ONACCOUNT_MODE) {
			return true;
		} else {
			return false;
		}
	}
	public boolean getCreditMemoMode () {
		if (getMode() == CREDITMEMO_MODE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getAdjustmentMode () {
		if (getMode() == ADJUSTMENT_MODE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getViewItemMode () {
		if (getMode() == VIEWITEM_MODE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getPaymentMode () {
		if (getMode() == PAYMENT_MODE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getNegativePaymentMode () {
		if (getMode() == NEGATIVE_PAYMENT_MODE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getMiscCashMode () {
		if (getMode() == MISC_CASH) {
			return true;
		} else {
			return false;
		}
	}

	public int getMode () {
		return this.mode;
	}

	public void setMode (int mode) {
		this.mode = mode;
	}


	/**
	 * A null or empty value keeps the current option; non-numeric text makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public void setReportOption(String value){
		if(value != null && value.length()>0 ){
			reportOption = Integer.parseInt(value);
		}
	}
	public int getReportOption(){
		return reportOption;
	}

	/**
	 * Each time a list is set, the report parameters get the company info and a timestamp. The
	 * "hh" pattern uses a 12-hour clock with no AM/PM marker.
	 */
	public void setCurrentList(List l){
		super.setCurrentList(l);
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
		addParameter("companyInfo",getCompanyInfo());
		addParameter("dateAndTime",dateformat.format(new Date()));
	}
	public void setReportFile(){

	}

	/**
	 * Calls getCurrentList, ignores its result, and then resets totals to an empty map.
	 */
	public void setTotals() {
		getCurrentList();
		clearTotals();
	}

	public List getOpenItemList(boolean checkDivision,
	boolean onAccount, boolean creditMemo,
	boolean others, int order) throws Exception {

		List list = new LinkedList();
		try
		{

			List tempList = new LinkedList();


			// The on-account query reuses whatever orderBy holds when it runs: either this
			// default, or the transactionDate ordering left behind by the detail credit-memo
			// branch.
			List orderBy = new LinkedList();
			orderBy.add("accountType");
			orderBy.add("divisionCode");
			orderBy.add("reference");
			List conditions = new LinkedList();

			if (order != SUMMARY_TYPE && creditMemo) {

				//This section is for credit memos that have yet to be allocated.
				conditions = new LinkedList();


				getDatabaseUtil().addToConditionString("ArOpenItem",
						"customerCode",
						this.customer.getString("customerCode"),
						conditions, false, true);

				getDatabaseUtil().addToConditionString("ArOpenItem",
						"accountType", "C",
						conditions, false, true);

				if (checkDivision) {
					getDatabaseUtil().addToConditionString("ArOpenItem",
							"divisionCode", this.divisionCode,
							conditions, false, true);
				}

				// A negative balance on a C row marks a credit memo that has not yet been
				// allocated.
				conditions.add(new EntityExpr("balance",
						EntityOperator.LESS_THAN, new Double(0)));


				orderBy = new LinkedList();
				orderBy.add("accountType");
				orderBy.add("divisionCode");
				orderBy.add("reference");
				tempList = getDelegator().findByAnd(
						"ArOpenItem", conditions, orderBy);

				if (tempList.size() > 0) {
					list.addAll(tempList);
				}


				//This section is for invoices with a total balance that is
				//less than zero
				conditions = new LinkedList();

				getDatabaseUtil().addToConditionString("ArOpenItem",
						"customerCode",
						this.customer.getString("customerCode"),
						conditions, false, true);

				getDatabaseUtil().addToConditionString("ArOpenItem",
						"accountType", "I",
						conditions, false, true);

				if (checkDivision) {
					getDatabaseUtil().addToConditionString("ArOpenItem",
							"divisionCode", this.divisionCode,
							conditions, false, true);
				}

				// Invoice rows are included here only when their balance has dropped below zero.
				conditions.add(new EntityExpr("balance",
						EntityOperator.LESS_THAN, new Double(0)));


				orderBy = new LinkedList();
				orderBy.add("transactionDate");
				orderBy.add("divisionCode");
				orderBy.add("reference");
				tempList = getDelegator().findByAnd(
						"ArOpenItem", conditions, orderBy);

				if (tempList.size() > 0) {
					list.addAll(tempList);
				}


			}

			if (onAccount) {
				conditions = new LinkedList();


				getDatabaseUtil().addToConditionString("ArOpenItem",
						"customerCode",
						this.customer.getString("customerCode"),
						conditions, false, true);

				getDatabaseUtil().addToConditionString("ArOpenItem",
						"accountType", "O",
						conditions, false, true);

				if (checkDivision) {
					getDatabaseUtil().addToConditionString("ArOpenItem",
							"divisionCode", this.divisionCode,
							conditions, false, true);
				}


				tempList = getDelegator().findByAnd(
						"ArOpenItem", conditions, orderBy);

				if (tempList.size() > 0) {
					list.addAll(tempList);
				}
			}

			// The summary view lists every credit memo, with no balance filter.
			if (order == SUMMARY_TYPE && creditMemo) {


				//This section is for credit memos that have yet to be allocated.
				conditions = new LinkedList();

				getDatabaseUtil().addToConditionString("ArOpenItem",
						"customerCode",
						this.customer.getString("customerCode"),
						conditions, false, true);

				getDatabaseUtil().addToConditionString("ArOpenItem",
						"accountType", "C",
						conditions, false, true);

				if (checkDivision) {
					getDatabaseUtil().addToConditionString("ArOpenItem",
							"divisionCode", this.divisionCode,
							conditions, false, true);
				}



				orderBy = new LinkedList();
				orderBy.add("accountType");
				orderBy.add("divisionCode");
				orderBy.add("reference");
				tempList = getDelegator().findByAnd(
						"ArOpenItem", conditions, orderBy);

				if (tempList.size() > 0) {
					list.addAll(tempList);
				}
			}


			if (others) {
				// In credit memo mode, C rows with a zero or positive balance are added ahead of
				// the other types.
				if (this.mode == CREDITMEMO_MODE) {

					conditions = new LinkedList();

					getDatabaseUtil().addToConditionString("ArOpenItem",
							"customerCode",
							this.customer.getString("customerCode"),
							conditions, false, true);

					getDatabaseUtil().addToConditionString("ArOpenItem",
							"accountType", "C",
							conditions, false, true);

					if (checkDivision) {
						getDatabaseUtil().addToConditionString("ArOpenItem",
								"divisionCode", this.divisionCode,
								conditions, false, true);
					}

					conditions.add(new EntityExpr("balance",
							EntityOperator.GREATER_THAN_EQUAL_TO, new Double(0)));

					orderBy = new LinkedList();
					orderBy.add("accountType");
					orderBy.add("divisionCode");
					orderBy.add("reference");
					tempList = getDelegator().findByAnd(
							"ArOpenItem", conditions, orderBy);

					if (tempList.size() > 0) {
						list.addAll(tempList);
					}

				}

				conditions = new LinkedList();

				getDatabaseUtil().addToConditionString("ArOpenItem",
						"customerCode",
						this.customer.getString("customerCode"),
						conditions, false, true);

				// The account types are passed to addToConditionString as a single pipe-separated
				// string.
				getDatabaseUtil().addToConditionString("ArOpenItem",
						"accountType", "F|B|I|D",
						conditions, false, true);

				if (checkDivision) {
					getDatabaseUtil().addToConditionString("ArOpenItem",
							"divisionCode", this.divisionCode,
							conditions, false, true);
				}


				// The balance filter applies only in credit memo mode; in other modes these types
				// are returned whatever their balance.
				if (this.mode == CREDITMEMO_MODE) {
					conditions.add(new EntityExpr("balance",
							EntityOperator.GREATER_THAN_EQUAL_TO, new Double(0)));

				}

				orderBy = new LinkedList();
				orderBy.add("transactionDate");
				orderBy.add("divisionCode");
				orderBy.add("reference");
				tempList = getDelegator().findByAnd(
						"ArOpenItem", conditions, orderBy);

				if (tempList.size() > 0) {
					list.addAll(tempList);
				}
			}

			return list;

		}catch(GenericEntityException e){
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Writes nothing when both amounts are zero. Otherwise it fills the shared columns from the
	 * open item and the page fields, then chooses the type and amounts by mode. For example, in
	 * payment mode an adjustment of 90 with a discount of 10 stores arAmount 100, type "P" and
	 * checkAmount equal to amountPaid. A discount-only entry stores a null transaction type.
	 */
	public void insertCashReceipt (ArOpenItemValue value,
			String cashReference, String glCode, String type2,
			double adjustmentAmount, double discountAmount,
			double previousBalance) throws Exception {

		if (adjustmentAmount != 0 || discountAmount != 0) {

			Map cookedValues = new HashMap();

			cookedValues.put(
					"receiptType", "1");

			cookedValues.put(
					"customerCode", getCustomer().getString("customerCode"));

			cookedValues.put(
					"reference", getDatabaseUtil().getString(cashReference));

			cookedValues.put(
					"transactionDate", this.receiptDate);

			cookedValues.put("bankCode", this.bankCode);

			cookedValues.put("divisionCode", value.getString("divisionCode"));
			cookedValues.put("invoiceCode", value.getString("reference"));
			cookedValues.put("openItemType", value.getString("accountType"));

			cookedValues.put("poNumber", "");

			cookedValues.put("transactionType2", type2);

			cookedValues.put("discountAmount",
					new Double(discountAmount));

			cookedValues.put("balance", previousBalance);

			if (getAdjustmentMode()) {

				// In adjustment mode arAmount is the negated adjustment alone, so an adjustment of
				// 50 stores -50. The discount is recorded only in discountAmount.
				cookedValues.put("transactionType", "A");

				cookedValues.put("paymentType", null);
				cookedValues.put("checkAmount", new Double(0));

				cookedValues.put("arAmount",
						new Double(-1 * adjustmentAmount));

				cookedValues.put("glCode", glCode);

			} else if (getOnAccountMode()) {

				// The on-account type comes from setTransactionType and is only used when there is
				// an adjustment amount.
				if (adjustmentAmount == 0) {
					cookedValues.put("transactionType", null);
				} else {
					cookedValues.put("transactionType", this.transactionType);
				}

				cookedValues.put("paymentType", null);
				cookedValues.put("checkAmount", new Double(0));

				cookedValues.put("arAmount", new Double(adjustmentAmount + discountAmount));

			} else if (getCreditMemoMode()) {

				if (adjustmentAmount == 0) {
					cookedValues.put("transactionType", null);
				} else {
					cookedValues.put("transactionType", "P");
				}

				cookedValues.put("paymentType", null);
				cookedValues.put("checkAmount", new Double(0));

				cookedValues.put("arAmount", new Double(adjustmentAmount + discountAmount));

			} else if (getPaymentMode() || getNegativePaymentMode()) {
				if (adjustmentAmount == 0) {
					cookedValues.put("transactionType", null);
				} else {
					cookedValues.put("transactionType", "P");
				}
				// Payment modes alone record the payment type and the amount actually paid.
				cookedValues.put("paymentType", paymentType);
				cookedValues.put("checkAmount", new Double(amountPaid));

				cookedValues.put("arAmount", new Double(adjustmentAmount + discountAmount));
			}

			CashReceiptValue receipt =
				(CashReceiptValue)getDelegator().create(
						"CashReceipt",
						cookedValues);
		}

	}

	/**
	 * Passes a null GL code, so the record gets no glCode column.
	 */
	public void insertArTransaction (ArOpenItemValue value,
			String cashReference, String transactionType,
			double adjustmentAmount, double discountAmount)
	throws Exception {

		insertArTransaction(value, cashReference, null, transactionType,
				adjustmentAmount, discountAmount);
	}

	/**
	 * Writes nothing when both amounts are zero. The stored amount is the negated sum: an
	 * adjustment of 90 with a discount of 10 gives -100, with discountAllowed 10. The reference
	 * comes from the open item and the cash reference goes into transactionReferenceNumber.
	 */
	public void insertArTransaction (ArOpenItemValue value,
			String cashReference, String glCode, String transactionType,
			double adjustmentAmount, double discountAmount)
	throws Exception {

		if (adjustmentAmount != 0 || discountAmount != 0) {

			Map cookedValues = new HashMap();

			cookedValues.put(
					"customerCode", getCustomer().getString("customerCode"));

			cookedValues.put(
					"transactionType", transactionType);

			cookedValues.put("paymentType", paymentType);

			cookedValues.put(
					"transactionDate", this.receiptDate);

			cookedValues.put("bankCode", this.bankCode);

			cookedValues.put("divisionCode", value.getString("divisionCode"));

			cookedValues.put("reference", getDatabaseUtil().getString(
					value.getString("reference")));

			cookedValues.put(
					"amount",
					new Double((adjustmentAmount + discountAmount)*-1));

			cookedValues.put("transactionReferenceNumber",
					getDatabaseUtil().getString(cashReference));

			//The gl code is optional and only stored when one is given.
			if (glCode != null && glCode.length() > 0) {
				cookedValues.put("glCode", getDatabaseUtil().getString(glCode));
			}

			cookedValues.put("discountAllowed", new Double(discountAmount));

			ArTransactionValue transaction =
				(ArTransactionValue)getDelegator().create(
						"ArTransaction",
						cookedValues);
		}

	}

	/**
	 * Creates an on-account open item with reference and type "O", one transaction, a zero invoice
	 * amount and the given amount as its balance. It uses the page's division and receipt date,
	 * and returns the created row.
	 */
	public ArOpenItemValue insertOnAccountRecord (double amount) throws Exception {

		Map cookedValues = new HashMap();

		cookedValues.put("customerCode", getCustomer().getString("customerCode"));
		cookedValues.put("divisionCode", this.divisionCode);
		cookedValues.put("reference", "O");
		cookedValues.put("accountType", "O");
		cookedValues.put("transactionDate", this.receiptDate);
		cookedValues.put("numberOfTransactions", new Long(1l));
		cookedValues.put("invoiceAmount", new Double(0));

		cookedValues.put("balance", new Double(amount));

		cookedValues.put("arMethodCode", "O");

		ArOpenItemValue openItem =
			(ArOpenItemValue)getDelegator().create(
					"ArOpenItem",
					cookedValues);

		return openItem;
	}

	/**
	 * Adds amount to the stored balance, so a balance of 500 with an amount of -120 becomes 380.
	 * It also sets the last payment date, saves, and reloads the customer by code so the field
	 * matches the stored row.
	 */
	public void updateCustomerRecord (double amount) throws Exception {

		customer.addTo("balance", amount);
		customer.set("lastPaymentDate", this.receiptDate);
		customer.store();

		String customerCode = customer.getString("customerCode");

		customer = (CustomerValue)getDelegator().findByPrimaryKey(
				"Customer", MapMaker.get(
						"customerCode", customerCode));

	}

	/**
	 * Same flow as updateCustomerRecord but subtracts: a discount of 20 takes a balance of 500
	 * down to 480.
	 */
	public void discountCustomerRecord (double amount) throws Exception {

		customer.addTo("balance", -amount);
		customer.set("lastPaymentDate", this.receiptDate);
		customer.store();

		String customerCode = customer.getString("customerCode");

		customer = (CustomerValue)getDelegator().findByPrimaryKey(
				"Customer", MapMaker.get(
						"customerCode", customerCode));

	}

	/**
	 * Adds a keyed error under fieldName when no GeneralLedger row has this glCode; otherwise
	 * feedBack is returned unchanged.
	 */
	public FeedBack checkGlCode(String glCode,FeedBack feedBack,String fieldName)throws Exception{
		List l = this.getDelegator().findByAnd("GeneralLedger",MapMaker.get("glCode",glCode));
		if (l.size() ==0 )
			feedBack.addKeyedMessage(fieldName,
					new FeedBackMessage("generic.error.glCodedonotexist",
							FeedBackMessage.ERROR));
		return feedBack;
	}

	public void doRefreshList(){
		//Reset each item and put it back in its place in the list.

		List itemList = getCurrentList();

		for (int count = 0; count < itemList.size(); count++) {

			ArOpenItemValue value = (ArOpenItemValue)itemList.get(count);

			// doReset is called on each item in the list returned by getCurrentList. Putting it
			// back at the same index keeps the list's size and order unchanged.
			value.doReset();

			itemList.remove(count);
			itemList.add(count, value);

		}
	}

	public void setTransaction(CreditTransactionValue value) {
		this.transaction = value;
	}

	/**
	 * Deletes the stored credit transaction if one was set; the field itself still refers to the
	 * removed value afterwards.
	 */
	public void cancelTransaction() throws Exception {
		if (this.transaction != null) {
			this.transaction.remove();
		}
	}

	public double round(String value) throws Exception {
		// The text goes through makeParseable before parsing, and the result is rounded by the
		// company's rounding rule.
		return round(Double.parseDouble(SimpleChecks.makeParseable(value)));
	}

	public double round(double value) throws Exception {

		return getCompanyInfo().round(value);

	}

	public String getTransactionDescription() {
		return this.transactionDescription;
	}

	public void setTransactionDescription(String value) {
		this.transactionDescription = value;
	}

	public void setContinueMiscCash(boolean value) {
		this.continueMishCash = value;
	}

	public boolean getContinueMiscCash() {
		return this.continueMishCash;
	}

	public void setMiscCashList(List l) {
		this.miscCashList = l;
	}

	public List getMiscCashList() {
		return this.miscCashList;
	}

	public int getMiscCashListSize() {
		return this.miscCashList.size();
	}

	public void addToMiscCashList(Map value) throws Exception {
		this.miscCashList.add(value);
	}

	/**
	 * The entry's amount goes back into balanceAmount before the entry is removed: a balance of 40
	 * with an entry of 60 becomes 100. An index outside the list throws from get.
	 */
	public void deleteFromMiscCashList(int count) throws Exception {
		Map value = (HashMap)miscCashList.get(count);
		this.balanceAmount += (Double)value.get("distributionGlAmount");
		miscCashList.remove(count);
	}

}
