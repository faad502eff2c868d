/*
 * Posts invoiced sales orders into invoice history and builds a totals report for the run.
 * doInvoiceUpdate selects SalesOrderHeader rows within the page's division, order and invoice date
 * ranges, then runs them one by one through updateOneOrder, each in its own UserTransaction.
 * updateOneOrder checks the order, adds to the report totals, processes its detail lines and calls
 * endOrderRoutine for the A/R, customer, register and invoice header writes. Per-order figures
 * gather in totals and join finalTotals only after a commit, and setReportFile then feeds them to
 * the report. setUpdateOption must run before the range setters, which branch on it.
 */
package com.fenvovex.page.sp;

import com.fenvovex.page.Page;
import com.fenvovex.rules.ArOpenItemValue;
import com.fenvovex.rules.ArTransactionValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.ContractPriceValue;
import com.fenvovex.rules.CustomerValue;
import com.fenvovex.rules.DailyInvoiceRegisterValue;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.HistoryShipToValue;
import com.fenvovex.rules.InvoiceDetailValue;
import com.fenvovex.rules.InvoiceHeaderValue;
import com.fenvovex.rules.JobValue;
import com.fenvovex.rules.MerchandiseClassValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.SalesOrderSerialNumberValue;
import com.fenvovex.rules.SalesOrderShipToValue;
import com.fenvovex.rules.SerialNumberHistoryValue;
import com.fenvovex.rules.ShipToValue;
import com.fenvovex.rules.SopSpecialInstructionsValue;
import com.fenvovex.rules.TermsValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.rules.WarehouseSerialNumberValue;
import com.fenvovex.util.Address;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBack;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SessionInfo;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.transaction.TransactionFactory;
import org.ofbiz.service.GenericDispatcher;

/**
 * Page for the invoice update run. Its fields hold one session's selection ranges, totals and log.
 * doInvoiceUpdate locks on the class object, so runs from different page instances take turns.
 */
public class InvoiceUpdatePage extends Page {

	/**
	 * Values of mode, read through getDetailMode and getResultsMode. The range setters compare
	 * updateOption against the same numbers: 1 takes the entered bounds and 2 resets them.
	 */
	public static final int DETAIL_MODE = 1;
	public static final int RESULTS_MODE = 2;
	
	public static final int DETAIL_TYPE = 0;
	public static final int SUMMARY_TYPE = 1;
	
	/**
	 * Process hook name passed to runProcessHooks each time endOrderRoutine creates an invoice
	 * header row.
	 */
	public static final String INVOICECREATE = "INVOICECREATE";

	/**
	 * Starts in detail mode; setMode switches it and the two boolean getters report it.
	 */
	private int mode = DETAIL_MODE;

	/**
	 * Working totals for the order being updated, keyed by report field name. Counts are Long and
	 * amounts Double. A key must keep one type, because the add methods cast the stored value.
	 * doInvoiceUpdate empties it after each order and finally points it at finalTotals.
	 */
	public Map totals = new HashMap();
	/**
	 * Sums of the totals of committed orders only. copyTotalsToFinal adds into it after each
	 * commit, and doInvoiceUpdate replaces it with a new map at the start of a run.
	 */
	public Map finalTotals = new HashMap();

	/**
	 * The default of 1 keeps entered range values; setUpdateOption("2") makes the range setters
	 * restore the wide defaults instead.
	 */
	private int updateOption = DETAIL_MODE;

	/**
	 * Defaults wide enough that the invoice date filter keeps every order until setStartDate or
	 * setEndDate narrows it. setSessionInfo sets them again from the same strings.
	 */
	private Date startDate = null;
	private Date endDate = null;

	/**
	 * Default order code bounds, used both in the header query and in updateOneOrder's collator
	 * check. With updateOption other than 1, setStartOrder sets an empty string instead of this
	 * value.
	 */
	private String startOrder = "      ";
	private String endOrder = "ZZZZZZ";

	/**
	 * Division bounds. setSessionInfo narrows both to the operator's division when the operator
	 * may not change divisions, and the setters upper-case any entered value.
	 */
	private String startDivision = "";
	private String endDivision = "ZZ";
	
	/**
	 * Orders that ran updateOneOrder to its end in the current run. It is reset to 0 before the
	 * order loop, so skipped or failed orders are not counted.
	 */
	private int processedOrders = 0;
	/**
	 * Number of headers the last run selected, set before any order is processed.
	 */
	private int headerListSize = 0;	
	/**
	 * Messages about skipped or failed orders, collected over the page's life; setCurrentList
	 * turns them into report rows.
	 */
	private List logMsgList = new LinkedList();

    /**
     * Sets the wide date defaults. When the operator's changeDivisionFlag is "N", it fixes both
     * division bounds to the operator's division code; for example divisionCode "ab" gives start
     * and end "AB". The option 2 branches of the division setters repeat this check, so the
     * session must be set first.
     */
    public void setSessionInfo(SessionInfo sessionInfo) {
		super.setSessionInfo(sessionInfo);

		startDate = getDatabaseUtil().getAsDate("01/01/1970");
		endDate = getDatabaseUtil().getAsDate("12/31/2099");

		String divisionFlag = getSessionInfo().getOperator().getString("changeDivisionFlag");
		String divisionCode = getSessionInfo().getOperator().getString("divisionCode");
		// A null flag or any value other than "N" leaves the "" to "ZZ" default range.
		if (divisionFlag != null && divisionFlag.equals("N")) {
			startDivision = divisionCode.toUpperCase();
			endDivision = divisionCode.toUpperCase();
		}
		
		setReportType("invoiceUpdate");

	}

	public Map getTotals() {
		return totals;
	}

	public List getLogMsgList() {
		return logMsgList;
	}

	/**
	 * Replaces the map rather than clearing it. A map already handed off, such as finalTotals
	 * after the run or the report parameter, keeps its contents.
	 */
	public void clearTotals() {
		totals = new HashMap();
	}

	/**
	 * Adds every Long and Double entry of totals into finalTotals under the same key, keeping its
	 * type; entries of other types are skipped. With totals invoices=1 and tax=2.5 against final
	 * invoices=3 and tax=10.0, the result is invoices=4 and tax=12.5.
	 */
	public void copyTotalsToFinal(){
		// Copies the keys into a list so the loop can index them.
		List<String> keys = new LinkedList<String>(totals.keySet());
		for(int i=0; i<keys.size();i++){
			if(totals.get(keys.get(i))instanceof Long)
				addToFinalTotal(keys.get(i), ((Long)totals.get(keys.get(i))).longValue());
			else if(totals.get(keys.get(i))instanceof Double)
				addToFinalTotal(keys.get(i), ((Double)totals.get(keys.get(i))).doubleValue());
		}
		System.out.println("copied/added "+totals.toString()+"to new Map "+finalTotals.toString());
	}
	
	/**
	 * A null amount is ignored, so a field that was never added stays absent and getTotalAsDouble
	 * reports 0.0 for it.
	 */
	public void addToTotal(String field, Double amount) {
		if (amount != null) {
			addToTotal(field, amount.doubleValue());
		}
	}

	/**
	 * Starts the field at amount when it is absent, otherwise stores the sum as a new Double; tax
	 * 1.5 plus 2.0 stores 3.5. The cast throws ClassCastException if the field already holds a
	 * Long.
	 */
	public void addToTotal(String field, double amount) {
		Double d = (Double)totals.get(field);
		if (d == null) {
			d = new Double(amount);
		}
		else {
			d = new Double(amount + d.doubleValue());
		}
		totals.put(field, d);
	}
	
	/**
	 * Same summing as addToTotal but into finalTotals; copyTotalsToFinal uses it after a commit.
	 */
	public void addToFinalTotal(String field, double amount) {
		Double d = (Double)finalTotals.get(field);
		if (d == null) {
			d = new Double(amount);
		}
		else {
			d = new Double(amount + d.doubleValue());
		}
		finalTotals.put(field, d);
	}


	/**
	 * Null-safe wrapper for Long amounts; a null leaves the field untouched.
	 */
	public void addToTotal(String field, Long amount) {
		if (amount != null) {
			addToTotal(field, amount.longValue());
		}
	}

	/**
	 * Long counterpart of the double adder, used for counts such as invoices and updated. Adding 1
	 * to a stored 4 stores 5; a stored Double makes the cast fail.
	 */
	public void addToTotal(String field, long amount) {
		Long d = (Long)totals.get(field);
		if (d == null) {
			d = new Long(amount);
		}
		else {
			d = new Long(amount + d.longValue());
		}
		totals.put(field, d);
	}
	
	/**
	 * Long counterpart of addToFinalTotal.
	 */
	public void addToFinalTotal(String field, long amount) {
		Long d = (Long)finalTotals.get(field);
		if (d == null) {
			d = new Long(amount);
		}
		else {
			d = new Long(amount + d.longValue());
		}
		finalTotals.put(field, d);
	}

	/**
	 * Returns 0.0 for a missing field, which is how the derived figures in doInvoiceUpdate treat
	 * amounts no committed order touched. The field must hold a Double.
	 */
	public double getTotalAsDouble(String field) {
		Double d = (Double)totals.get(field);
		if (d == null)
			return 0.0;
		else
			return d.doubleValue();
	}

	public boolean getDetailMode() {
		if (getMode() == DETAIL_MODE)
			return true;
		else
			return false;
	}

	public boolean getResultsMode() {
		if (getMode() == RESULTS_MODE)
			return true;
		else
			return false;
	}
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Parses the option as an integer and ignores null or empty input; text that is not a number
	 * throws NumberFormatException. Call it before the date, order and division setters, whose
	 * behaviour depends on it.
	 */
	public void setUpdateOption(String value) {
		if (value != null && value.length() > 0 )
			updateOption = Integer.parseInt(value);
	}

	public int getUpdateOption() {
		return updateOption;
	}

	/**
	 * With option 1, a non-empty value replaces the start date and an empty one keeps it. Option 2
	 * restores the wide default. Any other option leaves the date as it is.
	 */
	public void setStartDate(String value) {
		if (updateOption == 1) {
			if (value != null && value.length() > 0) {
				startDate = getDatabaseUtil().getAsDate(value);
			}
		}
		else if (updateOption == 2) {
			startDate = getDatabaseUtil().getAsDate("01/01/1970");
		}
	}

	public Date getStartDate() {
		return startDate;
	}

	public String getStartDateAsString() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		return dateFormat.format(startDate);
	}

	/**
	 * With option 1, a non-empty value replaces the end date. Unlike setStartDate, every other
	 * option, not only 2, restores the wide default.
	 */
	public void setEndDate(String value) {
		if (updateOption == 1) {
			if (value != null && value.length() > 0) {
				endDate = getDatabaseUtil().getAsDate(value);
			}
		}
		else {
			endDate = getDatabaseUtil().getAsDate("12/31/2099");
		}
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getEndDateAsString() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		return dateFormat.format(endDate);
	}

	/**
	 * Option 1 takes a non-empty value. Other options set an empty lower bound, which the query's
	 * greater-or-equal test accepts for any order code.
	 */
	public void setStartOrder(String value) {
		if (updateOption == 1) {
			if (value != null && value.length() > 0) {
				startOrder = value;
			}
		}
		else {
			startOrder = "";
		}
	}

	public String getStartOrder() {
		return startOrder;
	}

	/**
	 * Option 1 takes a non-empty value; other options restore "ZZZZZZ".
	 */
	public void setEndOrder(String value) {
		if (updateOption == 1) {
			if (value != null && value.length() > 0) {
				endOrder = value;
			}
		}
		else {
			endOrder = "ZZZZZZ";
		}
	}

	public String getEndOrder() {
		return endOrder;
	}

	/**
	 * Option 1 takes a non-empty value, upper-cased. Option 2 re-applies the operator's division
	 * lock or clears the lower bound. Other options leave it unchanged.
	 */
	public void setStartDivision(String value) {
		if (updateOption == 1) {
			if (value != null && value.length() > 0) {
				startDivision = value.toUpperCase();
			}
		}
		else if (updateOption == 2) {
			String divisionFlag = getSessionInfo().getOperator().getString("changeDivisionFlag");
			String divisionCode = getSessionInfo().getOperator().getString("divisionCode");
			if (divisionFlag != null && divisionFlag.equals("N")) {
				startDivision = divisionCode.toUpperCase();
			}
			else {
				startDivision = "";
			}
		}
	}

	public String getStartDivision() {
		return startDivision;
	}

	/**
	 * Mirror of setStartDivision for the upper bound, falling back to "ZZ" when the operator may
	 * change divisions.
	 */
	public void setEndDivision(String value) {
		if (updateOption == 1) {
			if (value != null && value.length() > 0) {
				endDivision = value.toUpperCase();
			}
		}
		else if (updateOption == 2) {
			String divisionFlag = getSessionInfo().getOperator().getString("changeDivisionFlag");
			String divisionCode = getSessionInfo().getOperator().getString("divisionCode");
			if (divisionFlag != null && divisionFlag.equals("N")) {
				endDivision = divisionCode.toUpperCase();
			}
			else {
				endDivision = "ZZ";
			}
		}
	}

	public String getEndDivision() {
		return endDivision;
	}

	public int getProcessedOrders() {
		return processedOrders;
	}

	public void setProcessedOrders(int value) {
		processedOrders = value;
	}


	/**
	 * Builds the report parameters besides the row list: company info, a timestamp, the division
	 * range and the log rows. The timestamp takes the company business date and overlays the
	 * current clock's 12-hour hour, minute and AM/PM. A run at 2:07 PM therefore prints the
	 * business day with "02.07 PM" in the MM/dd/yyyy hh.mm a pattern.
	 */
	public void setCurrentList(List l) {
		super.setCurrentList(l);
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy hh.mm a");
		Date businessDate = getCompanyInfo().getBusinessDate();
		Calendar cal = Calendar.getInstance();
		Calendar businessCal = Calendar.getInstance();
				
		businessCal.setTime(businessDate);
		// Calendar.HOUR is the 12-hour field, which is why AM_PM is copied as well.
		businessCal.set(Calendar.HOUR,cal.get(Calendar.HOUR)); 
        businessCal.set(Calendar.MINUTE,cal.get(Calendar.MINUTE)); 
        businessCal.set(Calendar.AM_PM,cal.get(Calendar.AM_PM)); 
        businessDate = businessCal.getTime();
        
		addParameter("companyInfo", getCompanyInfo());
		addParameter("dateAndTime", dateformat.format(businessDate));
		addParameter("startingDivision",startDivision);
		addParameter("endingDivision",endDivision);
		// Adds a placeholder so the report always has a log row. It goes into logMsgList itself,
		// so it stays there for later calls.
		if(logMsgList.size()==0) logMsgList.add("No Errors were found");
		System.out.println("Error Messages are - "+logMsgList.toString());
		List logs = new LinkedList();
		
		// Wraps each message in a map under "logMessage", giving one row per message for the
		// report's log section.
		for(int i=0;i<logMsgList.size();i++) {
			Map m = new HashMap();
			m.put("logMessage",logMsgList.get(i));
			logs.add(m);
		}
		addParameter("logMessages", logs);
	}

	/**
	 * The report's data is a single row: the totals map. Call it after doInvoiceUpdate so the row
	 * holds finalTotals and the derived figures; it also refreshes the parameters through
	 * setCurrentList.
	 */
	public void setReportFile() {
		setReportFileName("invoiceUpdateReport.jasper");
		List l = new LinkedList();
		l.add(totals);
		setCurrentList(l);
	}
	
	/**
	 * Adds an error when the start date is after the end date; equal dates pass. It returns the
	 * same FeedBack so checks can be chained.
	 */
	public FeedBack checkDates(FeedBack feedBack) {
		if (startDate.after(endDate)) {
			feedBack.addHeaderMessage(new FeedBackMessage("generic.error.endDatelessThanstartDate", FeedBackMessage.ERROR));
		}
		return feedBack;
	}

	/**
	 * Compares with a primary-strength Collator, which ignores case and accents, so "ab" and "AB"
	 * are equal. Start "B" with end "A" compares greater than zero and adds the error.
	 */
	public FeedBack checkDivisions(FeedBack feedBack) {
		Collator collator = Collator.getInstance();
		collator.setStrength(Collator.PRIMARY);
		if (collator.compare(startDivision, endDivision) > 0) {
			feedBack.addHeaderMessage(new FeedBackMessage("generic.error.endDivisionlessThanstartDivision", FeedBackMessage.ERROR));
		}
		return feedBack;
	}

	/**
	 * Same collator test on the order code bounds; start "500" with end "100" adds the error.
	 */
	public FeedBack checkOrders(FeedBack feedBack) {
		Collator collator = Collator.getInstance();
		collator.setStrength(Collator.PRIMARY);
		if (collator.compare(startOrder, endOrder) > 0) {
			feedBack.addHeaderMessage(new FeedBackMessage("generic.error.endOrderlessThanstartOrder", FeedBackMessage.ERROR));
		}
		return feedBack;
	}




	/**
	 * Runs the whole update. It seeds totals, selects the headers and processes each in its own
	 * transaction. It then computes the derived report figures from the committed totals and
	 * publishes them as the "totals" parameter. The synchronized block uses the Class object, so
	 * runs from any InvoiceUpdatePage instance in the JVM take turns.
	 */
	public void doInvoiceUpdate() throws Exception {

		boolean updateFlag;

		synchronized (getClass()) {

			// Both maps start empty so figures from an earlier run on this page do not carry over.
			clearTotals();
			finalTotals = new HashMap();

			// Seeds counts as Long and amounts as Double so each key has the type later additions
			// expect. These seeds only reach the first order, because clearTotals empties the map
			// after every order.
			totals.put("invoices", new Long(0));
			totals.put("creditMemos", new Long(0));
			totals.put("debitMemos", new Long(0));
			totals.put("cashSales", new Long(0));
			totals.put("updated", new Long(0));
			totals.put("tax", new Double(0.0));
			totals.put("taxable", new Double(0.0));
			totals.put("nonTaxable", new Double(0.0));
			totals.put("merchandiseAmount", new Double(0.0));
			totals.put("discountAmount", new Double(0.0));
			totals.put("lineDiscountAmount", new Double(0.0));
			totals.put("tradeDiscAmount", new Double(0.0));
			totals.put("otherCharges", new Double(0.0));
			totals.put("freightAmount", new Double(0.0));
			totals.put("deposit", new Double(0.0));
			totals.put("unitCost", new Double(0.0));
			totals.put("shortOver", new Double(0.0));
			totals.put("cost", new Double(0.0));
			totals.put("lostSales", new Double(0.0));
			totals.put("backOrderedValue", new Double(0.0));
			totals.put("quantityValue", new Double(0.0));
			totals.put("assumedQuantity", new Double(0.0));
			totals.put("commissionAmount", new Double(0.0));

			List headerList = new LinkedList();

			try {
				List condition = new LinkedList();
				condition.add(new EntityExpr("divisionCode", EntityOperator.GREATER_THAN_EQUAL_TO, startDivision));
				condition.add(new EntityExpr("divisionCode", EntityOperator.LESS_THAN_EQUAL_TO, endDivision));
				condition.add(new EntityExpr("orderCode", EntityOperator.GREATER_THAN_EQUAL_TO, getStartOrder()));
				condition.add(new EntityExpr("orderCode", EntityOperator.LESS_THAN_EQUAL_TO, getEndOrder()));
				condition.add(new EntityExpr("invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, getStartDate()));
				condition.add(new EntityExpr("invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, getEndDate()));
				condition.add(new EntityExpr("orderType", EntityOperator.NOT_EQUAL, "Q"));
				List status = new LinkedList();
				status.add("I");
				status.add("D");
				condition.add(new EntityExpr("status", EntityOperator.IN, status));
				List orderBy = new LinkedList();
				orderBy.add("divisionCode");
				orderBy.add("orderCode");
				Map getListMap = new HashMap();
				getListMap.put("entityName","SalesOrderHeader");
				getListMap.put("conditions",condition);
				// getList takes the entity name and the condition list together in one map.
				headerList = getDatabaseUtil().getList(getListMap);
				// Recorded before processing so the size is available while orders are being
				// updated.
				setHeaderListSize(headerList.size());
			}
			catch (GenericEntityException e) {
				// A failed selection is rethrown before any transaction starts, leaving the seeded
				// totals and no report figures.
				System.out.println("ERROR IN SALES ORDER HEADER LIST"+e.getMessage());
				e.printStackTrace();
				throw e;
			}

			System.out.println("***************Header list size is "+headerList.size());
			// One UserTransaction object is reused, with begin and then commit or rollback once
			// per order. The 300-second timeout applies to each transaction begun afterwards.
			UserTransaction transaction = TransactionFactory.getUserTransaction();
			transaction.setTransactionTimeout(300);
			// Reset before the loop; updateOneOrder increments it when it finishes an order.
			processedOrders=0;
			try {
				updateFlag=false;
				for (int t = 0; t < headerList.size(); t++) {
					// Each order gets its own transaction, so a failure rolls back only that
					// order's writes.
					transaction.begin();
					SalesOrderHeaderValue h = (SalesOrderHeaderValue) headerList.get(t);
					try {
						// Set before the call so an order that updateOneOrder skips with an early
						// return is still committed. This matters for status D orders, whose
						// register row and header removal are written before returning.
						updateFlag = true;
						updateOneOrder(h);
						
					}
					catch (Exception e) {
						// On any exception, the order's writes are rolled back and a log line
						// names the division, order and message; processing continues with the
						// next header.
						System.out.println("ERROR IN UPDATING ORDER.." + h.getString("orderCode") + " ROLLING BACK "+e.getMessage());
						logMsgList.add("Order "+h.getString("divisionCode")+"-"+h.getString("orderCode")+" not updated. : "+e.getMessage());
						// Totals added by the failed order are not kept: copyTotalsToFinal runs
						// only after a commit, and clearTotals follows either way.
						transaction.rollback();
						updateFlag=false;
						e.printStackTrace();
					}
					if (updateFlag){
						// A commit failure raises RollbackException to the outer handler, which
						// ends the loop.
						transaction.commit();
						// Only committed orders reach finalTotals; the clearTotals call that
						// follows then empties totals for the next order.
						copyTotalsToFinal();
					}
					//clear totals to handle errors in subsequent transactions
					clearTotals();
				}

			}
			catch (RollbackException rbe) {
				// A commit failure ends the whole loop, so later headers are not processed in this
				// run. The derived figures are still computed from the orders committed before it.
				System.out.println("ERROR IN COMMITTING the transaction " + rbe.getMessage());
				rbe.printStackTrace();
				try {
					transaction.rollback();
				}
				catch (Exception e){
					System.out.println("ERROR IN ROLLING BACK the transaction " + e.getMessage());
					e.printStackTrace();
				}
			}
			catch (NotSupportedException nse) {
				// begin throws this when the thread already has a transaction; it is rethrown and
				// no report figures are computed.
				System.out.println("ERROR in STARTING the transaction " + nse.getMessage());
				nse.printStackTrace();
				throw nse;
			}
			catch (SystemException se) {
				// A SystemException from the transaction manager is rethrown, skipping the report
				// figures.
				System.out.println("ERROR in ROLLING BACK the transaction " + se.getMessage());
				se.printStackTrace();
				throw se;
			}

			// From here, totals refers to the committed sums, and the derived keys below are added
			// to that map.
			totals = finalTotals;
			
			// Worked example: merchandise 1000, line discount 50 and trade discount 20 give net
			// sales 950 and net merchandise 930. Other charges 40 and freight 10 make net charges
			// 980. A cost of 600 gives gross profit 330.
			double netSalesAmount = getTotalAsDouble("merchandiseAmount") - getTotalAsDouble("lineDiscountAmount");
			double netMerchAmount = netSalesAmount - getTotalAsDouble("tradeDiscAmount");
			double netCharges = netMerchAmount + getTotalAsDouble("otherCharges") + getTotalAsDouble("freightAmount");
			double grossProfit = netMerchAmount - getTotalAsDouble("cost");

			double grossProfitPercent = 0.0;
			// Percentages stay at 0.0 when their base is zero instead of dividing. With the
			// figures above, the gross profit percent is 330 / 930 * 100, about 35.48.
			if (netMerchAmount != 0.0){
				grossProfitPercent = (grossProfit / netMerchAmount) * 100.0;
			}

			// Commission of 30 turns the 330 gross profit into 300, about 32.26 percent of 930.
			double netMechandiseProfit = grossProfit - getTotalAsDouble("commissionAmount");

			double netMechandiseProfitPercent = 0.0;
			if (netMerchAmount != 0.0){
				netMechandiseProfitPercent = (netMechandiseProfit / netMerchAmount) * 100.0;
			}

			// Misc profit compares other charges with the unitCost total gathered from M lines;
			// other charges 40 and unit cost 25 give 15, or 37.5 percent.
			double netMiscProfit = getTotalAsDouble("otherCharges") - getTotalAsDouble("unitCost");

			double netMiscProfitPercent = 0.0;
			if (getTotalAsDouble("otherCharges") != 0.0){
				netMiscProfitPercent = (netMiscProfit / getTotalAsDouble("otherCharges")) * 100.0;
			}

			// Net profit adds both profits, 300 + 15 = 315. It is measured against net merchandise
			// plus other charges, 930 + 40 = 970, for about 32.47 percent.
			double netProfit = netMechandiseProfit + netMiscProfit;

			double netProfitPercent = 0.0;
			if ((netMerchAmount + getTotalAsDouble("otherCharges")) != 0.0){
				netProfitPercent = (netProfit / (netMerchAmount + getTotalAsDouble("otherCharges"))) * 100.0;
			}

			// The A/R amount is net merchandise plus other charges, freight and tax, less
			// deposits: 930 + 40 + 10 + 70 - 100 = 950.
			double arAmount = netMerchAmount + getTotalAsDouble("otherCharges") + getTotalAsDouble("freightAmount") + getTotalAsDouble("tax") - getTotalAsDouble("deposit");

			totals.put("netSalesAmount", new Double(netSalesAmount));
			totals.put("netMerchAmount", new Double(netMerchAmount));
			totals.put("netCharges", new Double(netCharges));
			totals.put("grossProfit", new Double(grossProfit));
			totals.put("grossProfitPercent", new Double(grossProfitPercent));
			totals.put("netMechandiseProfit", new Double(netMechandiseProfit));
			totals.put("netMechandiseProfitPercent", new Double(netMechandiseProfitPercent));
			totals.put("netMiscProfit", new Double(netMiscProfit));
			totals.put("netMiscProfitPercent", new Double(netMiscProfitPercent));
			totals.put("netProfit", new Double(netProfit));
			totals.put("netProfitPercent", new Double(netProfitPercent));
			totals.put("netArAmount", new Double(arAmount));

			// Total charges adds tax to net charges: 980 + 70 = 1050.
			totals.put("totalCharges", new Double(netCharges + getTotalAsDouble("tax")));

			addParameter("totals", totals);
			// The short/over section is flagged off exactly when the committed shortOver total is
			// zero.
			if (getTotalAsDouble("shortOver") == 0.0) {
				addParameter("showShortOver", new Boolean(false));
			}
			else {
				addParameter("showShortOver", new Boolean(true));
			}
		}
	}

	/**
	 * Updates one sales order inside the caller's transaction; any exception it throws makes
	 * doInvoiceUpdate roll the order back. It first runs the header checks and may return early.
	 * It then adds the order's counts and amounts to totals. Next it walks the detail lines in
	 * display order, updating costs, warehouse items, contract prices, serial history and invoice
	 * detail rows while recording each line's status. Finally it hands the gathered costs and
	 * statuses to endOrderRoutine.
	 */
	private void updateOneOrder(SalesOrderHeaderValue header) throws Exception {
		List detailList = new LinkedList();
		Map vals = new HashMap();
		Map cookedValues = new HashMap();
		// Primary strength makes the order and division range checks ignore case.
		Collator collator = Collator.getInstance();
		collator.setStrength(Collator.PRIMARY);

		// Runs before the header's figures are read below.
		header.calculateFigures();
		Date businessDate = getCompanyInfo().getBusinessDate();
		String unitFlag = getCompanyInfo().getUseStandardUnitOfMeasureTable();
		String lifoFlag = getCompanyInfo().getLifoFifoFlag();
		String primaryCostingMethod = getCompanyInfo().getPrimaryCostingMethod();
		String postSalesWord = getCompanyInfo().getArPostSalesWorD();
		// Empty defaults stand in when the company lookups below fail. An empty bookingFlag turns
		// the booking check off, and an empty commonCostMethod selects the standard cost column.
		String commonCostMethod = "";
		String bookingFlag = "";
		String commissionMethod = "";
		try {
 			commonCostMethod = getCompanyInfo().getCommonCostMethod();
			bookingFlag = getCompanyInfo().getDailyBookingReportRequired();
			commissionMethod = getCompanyInfo().getCommissionMethod();
 		}
 		catch(GenericEntityException e) {
			// A failure in these lookups is only logged, unlike the division and detail lookups,
			// which rethrow.
			System.out.println("Error getting company info "+e.getMessage());
			e.printStackTrace();
		}



 		Date invoiceDate = header.getDate("invoiceDate");
 		String orderCode = header.getString("orderCode");
 		String divisionCode = header.getString("divisionCode");
 		String invoiceCode = header.getString("invoiceCode");
 		String orderStatus = header.getString("status");
 		String orderType = header.getString("orderType");
 		// Freight and deposit come from the header's getInv methods rather than its raw fields.
 		double freightAmount = header.getInvFreight();
 		double deposit = header.getInvDeposit();
 		double commissionAmount = header.getAsDouble("commissionAmount");
 		
 		// Status of each processed detail line, indexed by its position in the order
 		char detailRecordStatus[] = new char[999];
 		// commentLineA is the position of the current line, commentLineB counts lines kept with
 		// association 999, and commentLineC is a look-back distance.
 		int commentLineA = 0;
 		int commentLineB = 0;
 		int commentLineC = 0;
 		
 		// **************************************************************************************//
 		// *** Start processing the header information										  ***//
 		// **************************************************************************************//

		// 1) Anything other than a credit, debit or cash sale is treated as an invoice
		String invoiceType = header.getString("orderType");
 		if (orderType == null || !orderType.matches("[CD$]")) {
 			invoiceType = "I";
 		}

		// 2) Skip the invoice if the date field is null
		if (invoiceDate == null) {
			// Orders without an invoice date are skipped without a log message; the caller still
			// commits, with nothing written.
			return;
		}

		// 3) Skip the invoice if the invoice code is null or empty
		if (invoiceCode == null || invoiceCode.length() == 0) {
			// A missing invoice code is logged and the order skipped.
			System.out.println("***************RETURNED BECAUSE OF INVOICE CODE");
			logMsgList.add("Order "+divisionCode+"-"+header.getString("orderCode")+" not updated - did not have an invoice number!");
			return;
		}

		// 4) Skip the invoice if the invoice date is outside the requested date range
		if (startDate.after(invoiceDate) || endDate.before(invoiceDate)) {
			// Repeats the query's date test in memory. An invoice dated exactly on a bound passes,
			// since neither after nor before is true.
			System.out.println("***************RETURNED BECAUSE OF INVOICE DATE");
			logMsgList.add("Order "+divisionCode+"-"+header.getString("orderCode")+" not updated - did not have an invoice date!");
			return;
		}

		// 5) Skip the invoice if the orderCode is earlier than 
		//	  startingOrderCode or later than the endingOrderCode
		if (collator.compare(startOrder, orderCode) > 0 || collator.compare(endOrder, orderCode) < 0) {
			// Checks the order code against the bounds under the primary collator. For start "100"
			// and order "099" the first compare is positive, and the order is skipped without a
			// log line.
			System.out.println("***************RETURNED BECAUSE OF ORDER CODE");
			return;
		}

		// 6) Skip the invoice if the divisionCode is earlier than 
		//	  startingDivisionCode or later than the endingDivisionCode
		if (collator.compare(startDivision, divisionCode) > 0 || collator.compare(endDivision, divisionCode) < 0) {
			// Same check for the division: with a range of "A" to "B", division "C" returns here.
			System.out.println("***************RETURNED BECAUSE OF DIVISION CODE");
			return;
		}

		// 7) Skip the invoice if it is already in the invoice history
		try {
			// Keyed by division and invoice code; an existing history row is logged and the order
			// skipped. A lookup failure is only logged, so processing carries on as if no history
			// row existed.
			InvoiceHeaderValue invoiceHeader = (InvoiceHeaderValue)getDelegator().findByPrimaryKey("InvoiceHeader", MapMaker.get("divisionCode",divisionCode,"invoiceCode",invoiceCode));
			if (invoiceHeader != null) {
				System.out.println("***************RETURNED BECAUSE OF INVOICE HISTORY");
				logMsgList.add("Order "+divisionCode+"-"+header.getString("orderCode")+" was not updated.  Invoice "+invoiceCode+" already exists in history!");
				return;
			}
		}
		catch(GenericEntityException e) {
			System.out.println("Error getting the invoice header details"+e.getMessage());
			e.printStackTrace();
		}

		// 8) Look up the rep division flag of the division, defaulting to "N"
 		String repDivision = null;
		// Unlike the history check, a failure here is rethrown and rolls the order back.
		try {
			DivisionValue division = (DivisionValue)getDelegator().findByPrimaryKey("Division", MapMaker.get("divisionCode",divisionCode));
			if (division != null) {
				repDivision = division.getString("repDivisionFlag");
			}
			// Defaulting to "N" lets later code call repDivision.equals without a null check.
			if (repDivision == null || repDivision.length()==0)
				repDivision = "N";
		}
		catch(GenericEntityException e) {
			System.out.println("Error getting the division details"+e.getMessage());
			e.printStackTrace();
			throw e;
		}


		// 9) DELETED ORDERS
		//	  Skip the invoice if it has DELETED status and add it to dailyInvoiceRegister
		if (orderStatus.equals("D")) {
			// Status D orders write one zero-amount register row and delete the header, then
			// return before any totals or detail lines are touched. customerPo becomes "VOID"
			// followed by the deposit, so a deposit of 25.0 gives "VOID25.0".
			cookedValues = new HashMap();
			cookedValues.put("customerCode",header.getString("customerCode"));
			cookedValues.put("divisionCode",divisionCode);
			cookedValues.put("documentType",header.getString("orderType"));
			cookedValues.put("invoiceCode",invoiceCode);
			cookedValues.put("invoiceDate",invoiceDate);
			cookedValues.put("customerPo","VOID"+String.valueOf(header.getAsDouble("deposit")));
			// Fixed discount date constant, the same one the normal register row uses.
			cookedValues.put("discountDate",getDatabaseUtil().getAsDate("12/31/1899"));
			cookedValues.put("discountRate",new Double(0.0));
			cookedValues.put("salesmanCode",header.getString("salesmanCode"));
			cookedValues.put("merchandiseAmount",new Double(0.0));
			cookedValues.put("freightAmount",new Double(0.0));
			cookedValues.put("otherChanges",new Double(0.0));
			cookedValues.put("depositAmount",new Double(0.0));
			cookedValues.put("taxAmount",new Double(0.0));
			cookedValues.put("taxableAmount",new Double(0.0));
			cookedValues.put("nonTaxableAmount",new Double(0.0));
			cookedValues.put("costAmount",new Double(0.0));
			cookedValues.put("commissionAmount",new Double(0.0));
			cookedValues.put("entrySource", "I");
			cookedValues.put("subAccountCode",new Double(0.0));
			cookedValues.put("updateCode","0");
			cookedValues.put("depositType","");
			cookedValues.put("stateTaxCode", header.getString("stateTaxCode"));
			cookedValues.put("countyTaxCode", header.getString("countyTaxCode"));
			cookedValues.put("cityTaxCode", header.getString("cityTaxCode"));
			cookedValues = DatabaseUtil.fixDoubles(cookedValues);
			try {
				DailyInvoiceRegisterValue register = (DailyInvoiceRegisterValue)getDelegator().create("DailyInvoiceRegister",cookedValues);
			}
			catch (GenericEntityException e) {
				System.out.println("Error inserting value to daily invoice Register "+e.getMessage());
				e.printStackTrace();
				throw e;
			}
			try {
				// The header is removed in the same transaction as the register insert, so a
				// failure undoes both.
				header.remove();
			}
			catch(GenericEntityException e) {
				System.out.println("Error deleting header value from sales order header "+e.getMessage());
				e.printStackTrace();
				throw e;
			}
			return;
		}


		// 10) Skip the order if a booking report is required but has not been printed
		if (bookingFlag.equals("Y") && (header.getString("printedBooking") == null || !header.getString("printedBooking").equals("Y")) && !header.getString("orderType").equals("$")) {
			// When the company's booking report flag is "Y", any order except type $ needs
			// printedBooking "Y". A null printedBooking counts as not printed, and the order is
			// skipped with a log line.
			System.out.println("***************RETURNED BECAUSE BOOKING REPORT REQUIRED");
			logMsgList.add("Booking report for "+divisionCode+"-"+header.getString("orderCode")+" has not been printed -- Not Updated!");
			return;
		}

		// An existing zero-value invoice open item marks this update as a duplicate
		boolean duplicateRecordFlag = false;
		ArOpenItemValue openItem = null;
		try {
			openItem = (ArOpenItemValue)getDelegator().findByPrimaryKey("ArOpenItem", MapMaker.get("customerCode",header.getString("customerCode"),"divisionCode",divisionCode,"reference",invoiceCode));
		}
		catch(GenericEntityException e) {
			System.out.println("Error getting the invoice header details"+e.getMessage());
			e.printStackTrace();
			throw e;
		}
		if (openItem != null && !header.getString("orderType").matches("[CD$]") && openItem.getString("accountType").equals("I") && openItem.getAsDouble("invoiceAmount") == 0.0) {
			duplicateRecordFlag = true;
		}

		// **************************************************************************************//
		// *** Accumulate the report totals for this order									  ***//
		// **************************************************************************************//

		if (!orderType.matches("[CD$]"))
			addToTotal("invoices", 1L);
		else if (orderType.equals("C"))
			addToTotal("creditMemos", 1L);
		else if (orderType.equals("D"))
			addToTotal("debitMemos", 1L);
		else if (orderType.equals("$"))
			addToTotal("cashSales", 1L);
		
		// Each order past the checks counts once under its type (invoices for anything but C, D or
		// $) and once under updated.
		addToTotal("updated", 1L);
		// C and D orders with affectInventory "T" contribute only tax, and move an amount between
		// the two tax columns. A C order with taxableAmount 100 adds 100 to taxable and -100 to
		// nonTaxable; a D order does the same with nonTaxableAmount. Merchandise, charges and
		// freight are not added for them.
		if (orderType.matches("[CD]") && header.getString("affectInventory").equals("T")) {
			addToTotal("tax", header.getAsDouble("salesTax"));
			if (orderType.equals("C")) {
				addToTotal("taxable", header.getAsDouble("taxableAmount"));
				addToTotal("nonTaxable", -1.0 * header.getAsDouble("taxableAmount"));
			}
			else if (orderType.equals("D")) {
				addToTotal("taxable", header.getAsDouble("nonTaxableAmount"));
				addToTotal("nonTaxable", -1.0 * header.getAsDouble("nonTaxableAmount"));
			}
		}
		else {
			// The C branch is empty, so other C orders skip the short/over figure but still fall
			// through to the general sums below.
			if (orderType.equals("C"))
				;
			else if (orderType.equals("$")){
				// Short/over for $ orders is merchandise less line and trade discounts, plus tax,
				// other charges and freight, less the deposit. For example, 100 - 5 - 0 + 8 + 2 +
				// 0 - 105 gives 0 and adds nothing.
				double shortOverValue = (header.getAsDouble("totalMerchandiseAmount") - header.getAsDouble("discountAmount") - header.getAsDouble("tradeDiscAmount") + header.getAsDouble("salesTax") + header.getAsDouble("otherCharges") + freightAmount - deposit);
								
				addToTotal("shortOver", shortOverValue);
				
			}

			// General header sums for every order not caught by the C/D "T" case above.
			addToTotal("merchandiseAmount", header.getAsDouble("totalMerchandiseAmount"));
			addToTotal("lineDiscountAmount", header.getAsDouble("discountAmount"));
			addToTotal("tradeDiscAmount", header.getAsDouble("tradeDiscAmount"));
			addToTotal("otherCharges", header.getAsDouble("otherCharges"));
			addToTotal("freightAmount", freightAmount);
			addToTotal("deposit", header.getInvDeposit());
			addToTotal("tax", header.getAsDouble("salesTax"));
			addToTotal("taxable", header.getAsDouble("taxableAmount"));
			addToTotal("nonTaxable", header.getAsDouble("nonTaxableAmount"));
		}

		// add the totals from the individual line items needed for the
		// gross margin calculations.
		double unitCost = 0.0;
		// These per-line figures are declared outside the line loop, so a line whose branch does
		// not assign one keeps the previous line's value. merchandiseCostValue and
		// totalStandardCost are running sums passed to endOrderRoutine.
		double workCost = 0.0;
		double miscCost = 0.0;
		double lineValue = 0.0;
		double quantityShipped = 0.0;
		double assumedQuantity = 0.0;
		double quantityValue = 0.0;
		double totalStandardCost = 0.0;
		double merchandiseCostValue = 0.0;

		// Read the detail lines ordered by display order and line number
		detailList = new LinkedList();
		// Lines are read in divisionCode, orderCode, displayOrder, lineNumber order; the status
		// positions and comment-line look-back below depend on that order.
		try {
			Map condition = new HashMap();
			condition.put("divisionCode", divisionCode);
			condition.put("orderCode", orderCode);
			List orderBy = new LinkedList();
			orderBy.add("divisionCode");
			orderBy.add("orderCode");
			orderBy.add("displayOrder");
			orderBy.add("lineNumber");
			detailList = getDelegator().findByAnd("SalesOrderDetail", condition, orderBy);
		}
		catch(GenericEntityException e) {
			System.out.println("Error getting the sales order details"+e.getMessage());
			e.printStackTrace();
			throw e;
		}

		System.out.println("***************Detail list size is "+detailList.size());

		// An order with no lines is logged but still goes through endOrderRoutine.
		if (detailList.size() == 0) {
			logMsgList.add("No line items found for order "+divisionCode+"-"+header.getString("orderCode"));
		}
		
		// Declared outside the loop so its final value, the number of lines, can be passed to
		// endOrderRoutine.
		int detailCount = 0;
		for (detailCount=0; detailCount < detailList.size();detailCount++) {
			
			SalesOrderDetailValue d = (SalesOrderDetailValue) detailList.get(detailCount);
			String lineType = d.getString("lineType");
			double sellingConversion = d.getAsDouble("sellingConversion");
			double unitCostValue = d.getAsDouble("unitCost");
			double workQuantity = d.getAsDouble("quantityShipped");
			int associatedCommentLine = 0;
			// A null association is treated as 0.
			Long tempCommentLine = d.getLong("associatedCommentLine");
			
			if (tempCommentLine != null){
				associatedCommentLine = tempCommentLine.intValue();
			}
			

			// Starts as the shipped quantity; credits negate it before it goes to the layer reduce
			// service.
			double updateQuantity = workQuantity;
			double useCost = 0.0;
			double standardCost = 0.0;

			// Line types O, I, B and 1 to 7 get no cost, sales or tax figures; the association
			// logic further down decides what happens to them.
			if (lineType.matches("[OIB1234567]")) {
				;
			}
			else {
				// M lines take their cost and value from the line itself, negated on credits. A
				// C-order M line with unitCost 5 and lineValue 20 adds -5 to the unitCost total
				// and uses -20 as its value.
				if (orderType.equals("C") && lineType.equals("M")) {
					unitCost = d.getAsDouble("unitCost") * -1.0;
					miscCost = miscCost - d.getAsDouble("unitCost");
					lineValue = d.getAsDouble("lineValue") * -1.0;
					addToTotal("unitCost", unitCost);
				}
				else if (lineType.equals("M")) {
					unitCost = d.getAsDouble("unitCost");
					miscCost = miscCost + d.getAsDouble("unitCost");
					lineValue = d.getAsDouble("lineValue");
					addToTotal("unitCost", unitCost);
				}

				// Quantities are negated on credits except for M lines, so shipping 3 on a C order
				// gives -3.
				if (orderType.equals("C") && !lineType.equals("M")) {
					quantityShipped = d.getAsDouble("quantityShipped") * -1.0;
					assumedQuantity = d.getAsDouble("quantityShipped") * -1.0;
				}
				else {
					quantityShipped = d.getAsDouble("quantityShipped");
					assumedQuantity = d.getAsDouble("quantityShipped");
				}

				// For M lines with affectInventory "T", the signed cost is added to the unitCost
				// total on top of the addition above.
				if (lineType.equals("M")) {
					if (header.getString("affectInventory").equals("T")) {
						addToTotal("unitCost", unitCost);
					}
				}
				else {
					double invoiceCost = 0.0;
					
					// S lines take their unit cost from the warehouse item's getCost for the
					// shipped quantity; the flag is true when the primary costing method is F or
					// G. When the item is missing, the line's own unitCost stays.
					if (lineType.equals("S")) {
						try {
							WarehouseItemValue warehouseItem = (WarehouseItemValue)getDelegator().findByPrimaryKey("WarehouseItem", MapMaker.get("itemCode",d.getString("itemCode"),"warehouseCode",d.getString("warehouseCode")));
							if (warehouseItem != null) {
								unitCostValue = warehouseItem.getCost(workQuantity, 0.0, (primaryCostingMethod.matches("[FG]")));
							}
						}
						catch (GenericEntityException e) {
								System.out.println("Error getting the warehouse item details"+e.getMessage());
								e.printStackTrace();
								throw e;
						}
						// With LIFO/FIFO flag F or G, the shipment reduces the cost layers.
						// workQuantity is scaled by the selling conversion when the standard unit
						// table is in use and the conversion is non-zero.
						if (lifoFlag != null && lifoFlag.matches("[GF]")) {
							if(unitFlag.equals("Y") && sellingConversion != 0.0){
								workQuantity = workQuantity * sellingConversion;
							}
							// Credits negate the quantity. useCost takes the line's unitCost only
							// when no warehouse item exists; otherwise it stays 0.0.
							if (orderType.equals("C")) {
								updateQuantity = updateQuantity * -1.0;
								WarehouseItemValue warehouseItem = null;
								try {
									warehouseItem = (WarehouseItemValue)getDelegator().findByPrimaryKey("WarehouseItem", MapMaker.get("itemCode",d.getString("itemCode"),"warehouseCode",d.getString("warehouseCode")));
								
								}
								catch (GenericEntityException e) {
									System.out.println("Error getting the warehouse item details"+e.getMessage());
									e.printStackTrace();
									throw e;
								}

								if (warehouseItem == null) {
								useCost = d.getAsDouble("unitCost");
								}
							}
							else {
								useCost = d.getAsDouble("unitCost");
							}
							if (header.getString("affectInventory").equals("N")) {
								invoiceCost = 0.0;
							}
							else {
								WarehouseItemValue warehouseItem = (WarehouseItemValue)getDelegator().findByPrimaryKey("WarehouseItem", MapMaker.get("itemCode",d.getString("itemCode"),"warehouseCode",d.getString("warehouseCode")));
								
								Map fifoMap = new HashMap();
								fifoMap.put("delegator",getDelegator());
								fifoMap.put("warehouseItem",warehouseItem);
								fifoMap.put("warehouseCode",d.getString("warehouseCode"));
								fifoMap.put("quantity",updateQuantity);
								fifoMap.put("unitCost",useCost);
								fifoMap.put("reference",header.getString("divisionCode")+"-"+header.getString("orderCode")+"-"+JspFunctions.zeroFill(d.getString("lineNumber"),4));
								fifoMap.put("transactiondate",header.getDate("orderDate"));
								GenericDispatcher disp1 = getDatabaseUtil().getDispatcher();	
								
								Map returnMap = null;						
								returnMap = disp1.runSync("lifoFifoLayerReduce",fifoMap);
								// changeInInventoryValue is read from the service's result map.
								invoiceCost =(Double) returnMap.get("changeInInventoryValue");
							}
						}
					}

					// quantityValue is cost times shipped quantity: cost 4 with 3 shipped gives
					// 12, negated to -12 on credits together with workCost.
					workCost = unitCostValue;
					quantityValue= (unitCostValue * d.getAsDouble("quantityShipped"));

					if (orderType.equals("C")) {
						workCost = workCost * -1.0;
						quantityValue= quantityValue * -1.0;
					}

					// Rep divisions add header merchandise less the header commission rate to the
					// cost total for every such line; 500 at 10 percent adds 450 per line.
					// affectInventory "N" adds nothing.
					if (repDivision.equals("Y")) {
						if (header.getString("affectInventory").equals("N")){
							merchandiseCostValue = 0.0;
						}
						else {
							double tempCost = header.getAsDouble("totalMerchandiseAmount") * (1.0 - (header.getAsDouble("headerCommisRate") / 100.0));
							addToTotal("cost", tempCost);
						}
					}
					else {
						// Other divisions add shipped × signed cost × selling conversion to both
						// the cost total and merchandiseCostValue: 3 × 4 × 1 = 12, or -12 on a
						// credit.
						if (header.getString("affectInventory").equals("N")){
							merchandiseCostValue = 0.0;
						}
						else {
							merchandiseCostValue = merchandiseCostValue + (d.getAsDouble("quantityShipped") * workCost * sellingConversion);

							double tempCost = (d.getAsDouble("quantityShipped") * workCost * sellingConversion);
							addToTotal("cost", tempCost);
						}
					}

					// With the standard unit table and a non-zero conversion, assumedQuantity is
					// scaled and quantityValue is recomputed from the line's own unitCost.
					// Shipping 3 at conversion 12 gives 36, and a unitCost of 0.5 then gives 18.
					if (unitFlag.equals("Y") && sellingConversion != 0.0){
						assumedQuantity = assumedQuantity * sellingConversion;
						quantityValue= d.getAsDouble("unitCost") * assumedQuantity;
					}
				}

				// Update the merchandise sales information
				double mersalTax = 0.0;
				// Merchandise sales figures for the line, computed below only when the company's
				// merchandise sales and class flags allow it.
				double mersalTaxable = 0.0;
				double mersalNonTaxable = 0.0;
				double mersalCost = 0.0;
				String merchandiseRecordType = null;
				String workingWarehouseCode = null;
				String compMerchSales = null;
				String compMerchClass = null;

				// A failed company lookup here is rethrown, rolling back the order.
				try {
					compMerchSales = getCompanyInfo().getMerchandiseSales();
					compMerchClass = getCompanyInfo().getMerchandiseClass();
				}
				catch (GenericEntityException e) {
					System.out.println("Error getting the company info " +e.getMessage());
					e.printStackTrace();
					throw e;
				}



				// Missing flags count as "Y", so the block runs unless either flag is "N".
				if (compMerchSales == null || compMerchSales.length() == 0) {
					compMerchSales = "Y";
				}

				if (compMerchClass == null || compMerchClass.length() == 0) {
					compMerchClass = "Y";
				}
				
	
				
				if (!compMerchSales.equals("N") && !compMerchClass.equals("N")) {
					// If the merchandise class code is invalid, then throw an error

					
					if (d.getString("lineType").matches("[MSNDdHX]") && d.getMerchandiseClass() == null) {
						// A line of type M, S, N, D, d, H or X whose merchandise class does not
						// resolve stops the order with IllegalStateException; doInvoiceUpdate logs
						// the message and rolls the order back.
						throw new IllegalStateException("Invalid Merchandise Class Code: "+d.get("merchandiseClassCode")+" for order "+d.getString("orderCode")+"  line "+d.get("lineNumber"));
					}

					// For C orders with affectInventory "T", taxable lines (neither the header nor
					// the line tax flag is "N") move their amount from the nontaxable figure to
					// the taxable one.
					if (orderType.equals("C") && header.getString("affectInventory").equals("T")) {
						// *** Credit Memos and missing tax to invoice
						// check the taxability of the items
						// If they are taxable then:

						if (d.getString("lineType").matches("[MSNDdHX]") && (!header.getString("taxFlag").equals("N") && !d.getString("detailTaxFlag").equals("N"))) {
							// The class is looked up by division, or by warehouse when the
							// company's post-sales setting is "W".
							String searchCode = d.getString("divisionCode");
							if (postSalesWord.equals("W"))
								searchCode = d.getString("warehouseCode");
							MerchandiseClassValue merchandiseClass = searchMerchandiseClass(d.getString("merchandiseClassCode"), searchCode, lineType);

							// M lines move their signed line value; other lines move quantity ×
							// unit price × pricing conversion, using the signed shipped quantity.
							if (merchandiseClass != null && merchandiseClass.getString("merchandiseClassCode") != null) {
								if (lineType.equals("M")) {
									merchandiseRecordType = "2";
									workingWarehouseCode = "";
									mersalTax = 0;
									mersalTaxable = mersalTaxable + lineValue;
									mersalNonTaxable = mersalNonTaxable - lineValue;
								}
								else {
									merchandiseRecordType = "1";
									workingWarehouseCode = merchandiseClass.getString("warehouseCode");
									mersalTax = 0;
									mersalTaxable = mersalTaxable + (quantityShipped * d.getAsDouble("unitPrice") * d.getAsDouble("pricingConversion"));
									mersalNonTaxable = mersalNonTaxable - (quantityShipped * d.getAsDouble("unitPrice") * d.getAsDouble("pricingConversion"));
								}
							}       
						} 
					}       
					else if (orderType.equals("D") && header.getString("affectInventory").equals("T"))
					{
						// For D orders with affectInventory "T", amounts shift for lines not
						// flagged "Y" on both header and line and whose line flag is not "F".
						if (d.getString("lineType").matches("[MSNDdHX]") && ((!header.getString("taxFlag").equals("Y") || !d.getString("detailTaxFlag").equals("Y")) && !d.getString("detailTaxFlag").equals("F"))) {
							String searchCode = d.getString("divisionCode");
							if (postSalesWord.equals("W"))
								searchCode = d.getString("warehouseCode");
						MerchandiseClassValue merchandiseClass = searchMerchandiseClass(d.getString("merchandiseClassCode"), searchCode, lineType);
						if (merchandiseClass != null && merchandiseClass.getString("merchandiseClassCode") != null) {
							if (lineType.equals("M")) {
								merchandiseRecordType = "2";
								workingWarehouseCode = "";
								mersalTax = 0;
								mersalTaxable = mersalTaxable + lineValue;
								mersalNonTaxable = mersalNonTaxable - lineValue;
							}
							else {
								merchandiseRecordType = "1";
								workingWarehouseCode = merchandiseClass.getString("warehouseCode");
								mersalTax = 0;
								mersalTaxable = mersalTaxable + (quantityShipped * d.getAsDouble("unitPrice") * d.getAsDouble("pricingConversion"));
								mersalNonTaxable = mersalNonTaxable - (quantityShipped * d.getAsDouble("unitPrice") * d.getAsDouble("pricingConversion"));
							}
						}
					}
					}
					else if (d.getString("lineType").matches("[MSNDdHX]")) {
						// For all other orders, the line's net amount goes wholly to taxable or
						// wholly to nontaxable.
						String searchCode = d.getString("divisionCode");
						if (postSalesWord.equals("W"))
							searchCode = d.getString("warehouseCode");
						MerchandiseClassValue merchandiseClass = searchMerchandiseClass(d.getString("merchandiseClassCode"), searchCode, lineType);
						if (merchandiseClass != null && merchandiseClass.getString("merchandiseClassCode") != null) {
							if (lineType.equals("M")) {
								merchandiseRecordType = "2";
								workingWarehouseCode = "";
								// A line is taxable when both the header and line flags are "Y" or
								// the line flag is "F". An M line's value otherwise counts as
								// nontaxable, and its signed unit cost becomes the cost.
								if ((header.getString("taxFlag").equals("Y") && d.getString("detailTaxFlag").equals("Y")) || d.getString("detailTaxFlag").equals("F")) {
									mersalTax = 0.0;
									mersalTaxable = lineValue;
									mersalNonTaxable = 0.0;
								}
								else {
									mersalTax = 0.0;
									mersalTaxable = 0.0;
									mersalNonTaxable = lineValue;
								}
								mersalCost = unitCost;
							}
							else {
								merchandiseRecordType = "1";
								workingWarehouseCode = d.getString("warehouseCode");
								// Net price less trade discounts: 3 × 10 × 1 = 30; trade discounts
								// of 10 and 5 percent take 3 and 1.35, leaving 25.65.
								double netPrice = quantityShipped * d.getAsDouble("unitPrice") * d.getAsDouble("pricingConversion");
								double tradeValue = calculateTradeDiscount(netPrice, header);
								if ((header.getString("taxFlag").equals("Y") && d.getString("detailTaxFlag").equals("Y")) || d.getString("detailTaxFlag").equals("F")) {
									mersalTax = 0.0;
									mersalTaxable = (netPrice - tradeValue);
									mersalNonTaxable = 0.0;
								}
								else {
									mersalTax = 0.0;
									mersalTaxable = 0.0;
									mersalNonTaxable = (netPrice - tradeValue);
								}

								mersalCost = quantityValue;
							}
						}      
					} 
				}
			}

			// *** Update the inventory totals
			if (lineType.matches("[SHX]")) {
				// Records lost sales for O, B and K orders on their first invoice when ordered and
				// shipped quantities differ. Ordered 10 and shipped 7, at price 5 and conversion
				// 1, adds 15.
				if ( orderType.matches("[OBK]") && header.getAsDouble("timesInvoiced") == 0.0 && d.getAsDouble("quantityOrdered") != d.getAsDouble("quantityShipped")) {
					double lostSales = (d.getAsDouble("quantityOrdered") - d.getAsDouble("quantityShipped")) * d.getAsDouble("unitPrice") * d.getAsDouble("pricingConversion");
					addToTotal("lostSales", lostSales);
				}
				
				// Warehouse counters change only when affectInventory is neither "N" nor "T". A
				// lookup failure is logged with the item and warehouse and rethrown.
				if (!header.getString("affectInventory").matches("[NT]")) {
					WarehouseItemValue warehouseItem = null;
					try {
						warehouseItem = (WarehouseItemValue)getDelegator().findByPrimaryKey("WarehouseItem", MapMaker.get("itemCode",d.getString("itemCode"),"warehouseCode",d.getString("warehouseCode"))); 
					}
					catch (GenericEntityException e) {
						System.out.println("Error getting the warehouse item details"+e.getMessage());
						logMsgList.add("WHSITM was not updated for order # "+divisionCode+"-"+header.getString("orderCode")+" ,item # "+d.getString("itemCode")+" ,W/H # "+d.getString("warehouseCode"));
						e.printStackTrace();
						throw e;
					}

					// A missing warehouse item is skipped without a log line.
					if (warehouseItem != null) {
						double monthToDateSalesUnits = 0.0;
						double monthToDateGrossSales = 0.0;
						double monthToDateCost = 0.0;
						double yearToDateGrossSales = 0.0;
						double yearToDateCost = 0.0;
						double monthBackOrdered = 0.0;
						double yearBackOrdered = 0.0;
						double quantityAllocated = 0.0;
						double quantityBackOrdered = 0.0;
						double monthToDateSales = 0.0;
						double monthToDateReturns = 0.0;
						double quantity = 0.0;

						// X lines leave the warehouse counters untouched.
						if (! lineType.equals("X")) {
							// The company's common cost method picks the warehouse cost column:
							// "A" average, "L" last, anything else standard. Credits subtract the
							// line's standard cost from totalStandardCost.
							if(commonCostMethod.equals("A")) {
								standardCost = standardCost + (warehouseItem.getAsDouble("averageCost") * d.getAsDouble("quantityShipped")) * sellingConversion;
							}
							else if(commonCostMethod.equals("L")){
								standardCost = standardCost + (warehouseItem.getAsDouble("lastCost") * d.getAsDouble("quantityShipped")) * sellingConversion;
							}
							else{
								standardCost = standardCost + (warehouseItem.getAsDouble("standardCost") * d.getAsDouble("quantityShipped")) * sellingConversion;
								}
							if (orderType.equals("C"))
								totalStandardCost = totalStandardCost - standardCost;
							else
								totalStandardCost = totalStandardCost + standardCost;

							// Back-ordered quantity is scaled like assumedQuantity. O and B orders
							// add it to quantityBackOrdered. K orders add it on their first
							// invoice and afterwards subtract the shipped quantity instead.
							double detailQuantityBackOrdered = d.getAsDouble("quantityBackOrdered");
							if (unitFlag.equals("Y") && sellingConversion != 0.0) {
								detailQuantityBackOrdered *= sellingConversion;
							}

							// Update the number of units sold column
							monthToDateSales = monthToDateSales + assumedQuantity;
							// quantity is stored negated, so shipping 3 lowers on-hand by 3 and a
							// credit of -3 raises it; negative quantities also go to
							// monthToDateReturns. Orders of type O, K, B, $, C and D subtract the
							// assumed quantity from quantityAllocated.
							quantity = quantity + assumedQuantity;
							if(assumedQuantity < 0.0)
								monthToDateReturns = assumedQuantity;

							// Update the quantity allocated information
							if (orderType.matches("[OKB$CD]"))
								quantityAllocated = quantityAllocated - assumedQuantity;

							// Update quantity back ordered based on the order type
							if (orderType.matches("[OB]") && detailQuantityBackOrdered != 0.0)
								quantityBackOrdered = quantityBackOrdered + detailQuantityBackOrdered;

							// Orders with an order type of K need handling
							if (orderType.equals("K")) {
								// New orders keep both their QuantityDue and QuantityBackOrdered
								if (header.getAsDouble("timesInvoiced") == 0.0)
									quantityBackOrdered = quantityBackOrdered + detailQuantityBackOrdered;
								else
									quantityBackOrdered = quantityBackOrdered - assumedQuantity;
							}
							// Units and gross sales are added to both the month and year fields.
							// Gross sales are net of trade discounts, as in the tax figures.
							monthToDateSalesUnits = monthToDateSalesUnits + assumedQuantity;
							double netPrice = quantityShipped * d.getAsDouble("unitPrice") * d.getAsDouble("pricingConversion"); 
							double tradeValue = calculateTradeDiscount(netPrice, header);
							monthToDateGrossSales = monthToDateGrossSales + (netPrice - tradeValue);
							yearToDateGrossSales  = yearToDateGrossSales + (netPrice - tradeValue);
							if(lineType.equals("X")){
								monthToDateCost 	  = monthToDateCost + 0.0;
								yearToDateCost 	  = yearToDateCost + 0.0;
							}
							else{
								monthToDateCost 	  = monthToDateCost + quantityValue;
								yearToDateCost 	  = yearToDateCost + quantityValue;
							}
							// The month and year back-ordered figures use the line's timesInvoiced
							// rather than the header's; ordered 10 with 7 assumed adds 3.
							if (orderType.matches("[OBK]")&& d.getAsDouble("timesInvoiced") == 0.0 && d.getAsDouble("quantityOrdered") != assumedQuantity){
								monthBackOrdered = monthBackOrdered + (d.getAsDouble("quantityOrdered") - assumedQuantity);
								yearBackOrdered = yearBackOrdered + (d.getAsDouble("quantityOrdered") - assumedQuantity);
							}


							// Every figure is added as a delta with addTo and stored once,
							// together with the business date as last activity.
							warehouseItem.addTo("quantityAllocated", quantityAllocated);
							warehouseItem.addTo("quantityBackOrdered", quantityBackOrdered);
							warehouseItem.addTo("monthToDateSales", monthToDateSales);
							warehouseItem.addTo("monthToDateReturns", monthToDateReturns);
							warehouseItem.addTo("quantity", quantity * -1.0);
							warehouseItem.addTo("monthToDateSalesUnits", monthToDateSalesUnits);
							warehouseItem.addTo("yearToDateSalesUnits", monthToDateSalesUnits);
							warehouseItem.addTo("monthToDateGrossSales", monthToDateGrossSales);
							warehouseItem.addTo("yearToDateGrossSales", yearToDateGrossSales);
							warehouseItem.addTo("monthToDateCost", monthToDateCost);
							warehouseItem.addTo("yearToDateCost", yearToDateCost);
							warehouseItem.addTo("monthBackOrdered", monthBackOrdered);
							warehouseItem.addTo("yearBackOrdered", yearBackOrdered);

							// Set last activity date
							warehouseItem.set("lastActivityDate", businessDate);
							try {
								warehouseItem.store();
							}
							catch(GenericEntityException e) {
								System.out.println("Error updating warehouseitem details"+e.getMessage());
								e.printStackTrace();
								throw e;

 							}
						}
					}
				}

				// *** If the line is a contract price line,  and inventory is not being affected,
				// 	   then update the customer contract price record accordingly

				if (d.getString("contractPriceFlag") != null && d.getString("contractPriceFlag").equals("Y") && !header.getString("affectInventory").equals("T") && !lineType.equals("H")) {
					// Contract price lines, on orders whose affectInventory is not "T" and of line
					// type other than H, add the assumed quantity to the customer's contract
					// record for the item. A missing record is skipped.
					ContractPriceValue contractPrice = null;

					try {
						contractPrice = (ContractPriceValue)getDelegator().findByPrimaryKey("ContractPrice", MapMaker.get("itemCode",d.getString("itemCode"),"customerCode",header.getString("customerCode")));
					}
					catch (GenericEntityException e) {
						System.out.println("Error getting the contract price details"+e.getMessage());
						e.printStackTrace();
						throw e;
					}
					if (contractPrice != null) {
						contractPrice.addTo("quantitySoldToDate", assumedQuantity);
						try {
							contractPrice.store();
						}
						catch(GenericEntityException e) {
							System.out.println("Error updating contract Price details"+e.getMessage());
							e.printStackTrace();
							throw e;
 						}
					}
				}
			}	// end if (line type is one of S, H, or X)

			else if (lineType.equals("N")) {
				// N lines record lost sales as stock lines do, and take standard cost from their
				// own unit cost × shipped × selling conversion, subtracted on credits.
				if (orderType.matches("[OBK]") && header.getAsDouble("timesInvoiced") == 0.0 && d.getAsDouble("quantityOrdered") != d.getAsDouble("quantityShipped")) {
					double lostSales = (d.getAsDouble("quantityOrdered") - d.getAsDouble("quantityShipped")) * d.getAsDouble("unitPrice") * d.getAsDouble("pricingConversion");
					addToTotal("lostSales", lostSales);
				}

				standardCost = (d.getAsDouble("unitCost") * d.getAsDouble("quantityShipped") ) * sellingConversion;
				if (orderType.equals("C"))
					totalStandardCost = totalStandardCost - standardCost;
				else
					totalStandardCost = totalStandardCost + standardCost;
			}
			else if (lineType.matches("[Dd]")) {
				// D and d lines use the same lost sales and standard cost rules as N lines.
				if ( orderType.matches("[OBK]") && header.getAsDouble("timesInvoiced") == 0.0 && d.getAsDouble("quantityOrdered") != d.getAsDouble("quantityShipped")) {
					double lostSales = (d.getAsDouble("quantityOrdered") - d.getAsDouble("quantityShipped")) * d.getAsDouble("unitPrice") * d.getAsDouble("pricingConversion");
					addToTotal("lostSales", lostSales);
				}

				standardCost = (d.getAsDouble("unitCost") * d.getAsDouble("quantityShipped")) * sellingConversion;
				if (orderType.equals("C"))
					totalStandardCost = totalStandardCost - standardCost;
				else
					totalStandardCost = totalStandardCost + standardCost;
			}

			// *** END CONDITIONAL FOR Stock / Service Items ***
			
			commentLineA = (commentLineA + 1);

			// ***Data processing																  ***
			// Starting at the top of the line items, apply any transactions below depending on values.

			// ***Rules
			// * If we're invoicing orders and processing one of O, K, B, S, H, N, or D:
			boolean deletedDetailFlag = false;
			// commentLineA has just been advanced, so the first line is position 1. On O, K and B
			// orders, lines of type S, H, X, N, D or d with nothing back ordered are removed from
			// the order and marked '*'.
			if (orderType.matches("[OKB]") && lineType.matches("[SHXNDd]") && d.getAsDouble("quantityBackOrdered") == 0.0) {
				deleteDetailValue(header, d);
				detailRecordStatus[commentLineA] = '*';
				deletedDetailFlag=true;
			}
			
			if (!deletedDetailFlag){
				// C, D and $ orders remove each of their lines.
				if (orderType.matches("[CD$]")) {
					deleteDetailValue(header, d);
					detailRecordStatus[commentLineA] = '*';
 				}
				else {
					// Otherwise M lines are removed, and other lines outside the comment types
					// stay as 'O'.
					if (lineType.equals("M")) {
						deleteDetailValue(header, d);
						detailRecordStatus[commentLineA] = '*';
					}
					else if (!lineType.matches("[OIB1234567]")) {
						detailRecordStatus[commentLineA] = 'O';
					}
					else if (lineType.matches("[OIB1234567]")) {
						// A comment-type line with no association, or one in the first position,
						// is removed.
						if (associatedCommentLine == 0 || commentLineA == 1) {
							deleteDetailValue(header, d);
							detailRecordStatus[commentLineA] = '*';
						}
						else if (associatedCommentLine == 999) {
							// Association 999 keeps the line as 'P' and counts it, so
							// endOrderRoutine removes the order's remaining lines when the header
							// goes.
							commentLineB = commentLineB + 1;
							detailRecordStatus[commentLineA] = 'P';
							
						}
						else {
							// Otherwise the association counts the lines just above this one, and
							// the look-back drops one for each of those positions already marked
							// '*'. When commentLineC is below 1, meaning the association reaches
							// past position 1, only the previous position is checked.
							int saveCommentLine = associatedCommentLine;
							commentLineC = commentLineA - associatedCommentLine;
							if (commentLineC < 1) {
								saveCommentLine = 1;
							}
							// Example: a line at position 5 with association 2 checks positions 3
							// and 4; if 4 is '*' and 3 is 'O', the association becomes 1.
							for(int i = commentLineA - saveCommentLine; i<commentLineA;i++){ 
								if(detailRecordStatus[i]=='*'){
									associatedCommentLine -- ; 
								}	
							}
							// When every associated line was removed, this line goes too.
							// Otherwise it is kept as 'C', with its unit cost and the reduced
							// association stored.
							if(associatedCommentLine == 0) {
								deleteDetailValue(header, d);
								detailRecordStatus[commentLineA] = '*';
							}
							else { 
								detailRecordStatus[commentLineA] = 'C';
								System.out.println("Array detailRecordStatus ["+commentLineA+"] is set as C");
								d.set("unitCost", new Double(unitCostValue));
								d.set("associatedCommentLine",new Long(associatedCommentLine));
								try {
									d.store();
								}
								catch(GenericEntityException e) {

									System.out.println("Error updating salesorder detail "+e.getMessage());
									e.printStackTrace();
									throw e;
								}
							}
						}
					}
				}
			}

			// ***Move the order line into the invoice detail table
				
			double extendedCost = 0.0;
			// Every line, removed or kept, gets an invoice detail row built from the values read
			// before any removal.
			double quantityCalculated = 0.0;
			cookedValues = new HashMap();
			cookedValues.put("divisionCode", header.getString("divisionCode"));
			cookedValues.put("invoiceCode", header.getString("invoiceCode"));
			cookedValues.put("lineNumber", d.getLong("lineNumber"));
			cookedValues.put("lineType", d.getString("lineType"));
			cookedValues.put("itemDescription", d.getString("itemDescription"));
			cookedValues.put("invoiceDate", header.getDate("invoiceDate"));
			cookedValues.put("salesmanCode", header.getString("salesmanCode"));
			cookedValues.put("customerCode", header.getString("customerCode"));
			cookedValues.put("priceChangedFlag", d.getString("priceChangedFlag"));
			cookedValues.put("lotTrackingFlag", d.getString("serialLotFlag"));
			cookedValues.put("displayOrder", d.getString("displayOrder"));

			// Comment-type lines record their association, including any reduction set above.
			if (lineType.matches("[OIB1234567]"))
				cookedValues.put("linesAssociated", d.getLong("associatedCommentLine"));
			else if (lineType.equals("M")) {
				// M lines record their signed line value, and their cost negated on credits.
				cookedValues.put("merchandiseClassCode", d.getString("merchandiseClassCode"));
				cookedValues.put("detailTaxFlag", d.getString("detailTaxFlag"));
				cookedValues.put("miscChargeAmount", new Double(lineValue));
				cookedValues.put("miscChargeCost", new Double(unitCostValue));
				if (orderType.equals("C"))
					cookedValues.put("miscChargeCost", new Double(unitCostValue * -1.0));
			}
			else {
				// Serial- or lot-tracked lines (flag S, L or Y) move their serial numbers into
				// history first. On these rows the misc charge columns hold the selling and
				// pricing conversions.
				if (d.getString("serialLotFlag") != null && d.getString("serialLotFlag").matches("[SLY]"))
					serialHistoryUpdate(header, d);
				cookedValues.put("miscChargeAmount", d.getDouble("sellingConversion"));
				cookedValues.put("miscChargeCost", d.getDouble("pricingConversion"));
				cookedValues.put("vendorCode", d.getString("vendorCode"));
				cookedValues.put("manufactureCode", d.getString("manufacturerCode"));
				cookedValues.put("itemCode", d.getString("itemCode"));
				cookedValues.put("sellingUomCode", d.getString("sellingUomCode"));
				// Credits store the ordered, shipped and back-ordered quantities negated.
				if (orderType.equals("C")) {
					cookedValues.put("quantityOrdered", new Double(d.getAsDouble("quantityOrdered") * -1.0));
					cookedValues.put("quantityShipped", new Double(d.getAsDouble("quantityShipped") * -1.0));
					cookedValues.put("quantityBackOrdered", new Double(d.getAsDouble("quantityBackOrdered") * -1.0));
					quantityCalculated = d.getAsDouble("quantityShipped") * -1.0;
				}
				else {
					cookedValues.put("quantityOrdered", d.getDouble("quantityOrdered"));
					cookedValues.put("quantityShipped", d.getDouble("quantityShipped"));
					cookedValues.put("quantityBackOrdered", d.getDouble("quantityBackOrdered"));
					quantityCalculated = d.getAsDouble("quantityShipped");
				}

				double netPrice = quantityCalculated * d.getAsDouble("unitPrice") * d.getAsDouble("pricingConversion"); 
				double tradeValue = calculateTradeDiscount(netPrice, header);
				// With nothing shipped, the misc charge amount holds unit price × pricing
				// conversion instead of the selling conversion.
				if (quantityCalculated == 0.0) {
					cookedValues.put("miscChargeAmount", new Double(d.getAsDouble("unitPrice") * d.getAsDouble("pricingConversion")));
				}
				// The extended price is the net price less trade discounts, rounded to two places.
				cookedValues.put("extendedPrice", d.round(2, new Double(netPrice - tradeValue)));
				cookedValues.put("commissionPercent", d.getDouble("commissionPercent"));
				cookedValues.put("discountPercent", d.getDouble("discountPercent"));
				cookedValues.put("pricingUomCode", d.getString("pricingUomCode"));
				cookedValues.put("merchandiseClassCode", d.getString("merchandiseClassCode"));
				cookedValues.put("detailTaxFlag", d.getString("detailTaxFlag"));
				cookedValues.put("warehouseCode", d.getString("warehouseCode"));

				// The extended cost is quantity × unit cost × selling conversion. Rep divisions
				// use quantity × (1 - commission rate / 100), so 3 at 10 percent gives 2.7.
				extendedCost = quantityCalculated * unitCostValue * sellingConversion;
				if (repDivision.equals("Y"))
					extendedCost = quantityCalculated * (1.0 - (header.getAsDouble("headerCommisRate") / 100.0));
					
				// On credits, a cost whose sign differs from the quantity's is flipped, so
				// quantity -3 with cost 12 becomes -12.
				if (orderType.equals("C") && ((quantityCalculated > 0 && extendedCost < 0) || (quantityCalculated < 0 && extendedCost > 0))) {
					extendedCost = extendedCost  *  -1.0;
				}
				// affectInventory "N" zeroes the cost.
				if (header.getString("affectInventory").equals("N")) {
					extendedCost = 0.0;
				}
				cookedValues.put("extendedCost", new Double(extendedCost));

				cookedValues.put("substituteLine", d.getLong("substituteLine"));
				cookedValues.put("shippingWeight", d.getDouble("shippingWeight"));
			}

			// Comment-type lines carry no standard cost; rep division and N lines use the extended
			// cost.
			if (lineType.matches("[BOI1234567]"))
				standardCost = 0.0;	
			if (repDivision.equals("Y"))
				standardCost = extendedCost;
			if (lineType.equals("N"))
				standardCost = extendedCost;
			cookedValues.put("extendedStandardUnitCost", standardCost);
			// *** Add the entry to the invoice detail table
			InvoiceDetailValue invoiceDetail = null;
			cookedValues = DatabaseUtil.fixDoubles(cookedValues);
			try {
				// The id comes from the delegator's InvoiceDetail sequence and is added after
				// fixDoubles. The new row is then passed to the order line's fullLinkCopy.
				cookedValues.put("invoiceDetailId", Long.parseLong(getDelegator().getNextSeqId("InvoiceDetail")));
				invoiceDetail = (InvoiceDetailValue)getDelegator().create("InvoiceDetail", cookedValues);
				d.fullLinkCopy(invoiceDetail);
			}
			catch(GenericEntityException e) {

				System.out.println("Error inserting values to invoice detail "+e.getMessage());
				e.printStackTrace();
				throw e;
 			}

			// commissionAmount takes getLineCommission(1) of each S, D, N or d line in turn, so
			// the last such line's value reaches endOrderRoutine.
			if (lineType.matches("[SDNd]") && invoiceDetail != null) {
				
				commissionAmount = d.getLineCommission(1);
				
			}

			// * If the entered/ordered quantity is different than the quantity shipped, apply records
			if (d.getAsDouble("quantityBackOrdered") != 0.0) {
				// Lines with a back-ordered quantity stay on the order. Shipped goes to 0,
				// quantityDue takes the back-ordered quantity, timesInvoiced rises by one and the
				// status becomes 'B', which keeps the header in endOrderRoutine.
				double detailQuantityShipped = 0.0;
				double detailQuantityDue = d.getAsDouble("quantityBackOrdered");
				double netPrice = (d.getAsDouble("quantityBackOrdered") * d.getAsDouble("unitPrice") * d.getAsDouble("pricingConversion"));
				// The back-ordered value is quantity × price × pricing conversion, so 4 × 5 × 1
				// adds 20. endOrderRoutine later uses this total as the kept order's value.
				addToTotal("backOrderedValue", netPrice);

				d.addTo("timesInvoiced", 1L);
				d.set("quantityShipped", new Double(detailQuantityShipped));
				d.set("quantityDue", new Double(detailQuantityDue));
				d.set("unitCost",new Double(unitCostValue));
				d.set("associatedCommentLine",new Long(associatedCommentLine));
				try {
					d.store();
				}
				catch(GenericEntityException e) {
					System.out.println("Error updating salesorder detail "+e.getMessage());
					e.printStackTrace();
					throw e;
				}
				detailRecordStatus[commentLineA] = 'B';
			}
		// Added once per line, including lines that carry these figures over from an earlier line.
		addToTotal("assumedQuantity", assumedQuantity);
		addToTotal("quantityValue", quantityValue);
		}

		// Runs only when the line loop finished without an exception; the order is counted
		// afterwards.
		endOrderRoutine(header, repDivision, duplicateRecordFlag, detailCount, detailRecordStatus, commentLineB, totalStandardCost, commissionAmount, merchandiseCostValue);
		processedOrders++;
	}

	/**
	 * Finds a merchandise class row by code and the given search code, then by code with an empty
	 * warehouse. When neither exists, it repeats both lookups with a company default code: the
	 * non-stock default for N, D and d lines, the misc charges default otherwise. It returns null
	 * when nothing is found. A lookup failure is logged and rethrown.
	 */
	private MerchandiseClassValue searchMerchandiseClass(String merchandiseClassCode, String warehouseCode, String lineType) throws Exception {

		MerchandiseClassValue merchandiseClass = null;
		try {
			merchandiseClass = (MerchandiseClassValue)getDelegator().findByPrimaryKey("MerchandiseClass", MapMaker.get("merchandiseClassCode",merchandiseClassCode,"warehouseCode",warehouseCode));
			if (merchandiseClass == null) {
				merchandiseClass = (MerchandiseClassValue)getDelegator().findByPrimaryKey("MerchandiseClass", MapMaker.get("merchandiseClassCode",merchandiseClassCode,"warehouseCode",""));
				if (merchandiseClass == null && lineType.matches("[NDd]"))
					merchandiseClass = (MerchandiseClassValue)getDelegator().findByPrimaryKey("MerchandiseClass", MapMaker.get("merchandiseClassCode",merchandiseClassCode,"warehouseCode",""));
			}
			if (merchandiseClass == null) {
				if (lineType.matches("[NDd]"))
					merchandiseClassCode = getCompanyInfo().getDefaultMerchandiseClassNonStockItems();

				else
					merchandiseClassCode = getCompanyInfo().getDefaultMerchandiseClassMiscCharges();

				merchandiseClass = (MerchandiseClassValue)getDelegator().findByPrimaryKey("MerchandiseClass", MapMaker.get("merchandiseClassCode",merchandiseClassCode,"warehouseCode",warehouseCode));
				if (merchandiseClass == null)
					merchandiseClass = (MerchandiseClassValue)getDelegator().findByPrimaryKey("MerchandiseClass", MapMaker.get("merchandiseClassCode",merchandiseClassCode,"warehouseCode",""));
				}
				return merchandiseClass;
		}
		catch (GenericEntityException e) {

			System.out.println("Error getting the merchandiseClass "+e.getMessage());
			logMsgList.add("Merchandise Class "+merchandiseClassCode+"wasn't found while updating MERSAL");
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Applies up to three trade discount percentages in cascade, each on what the previous left.
	 * 100 with 10, 5 and 2 percent gives 10, 4.5 and 1.71, a discount of 16.21.
	 */
	private double calculateTradeDiscount(double amount, SalesOrderHeaderValue header) throws Exception {
		double tradeAmount1 = (amount * header.getAsDouble("tradeDiscount1") / 100.0);
		double tradeAmount2 = ((amount - tradeAmount1) * header.getAsDouble("tradeDiscount2") / 100.0);
		double tradeAmount3 = ((amount - tradeAmount1 - tradeAmount2) * header.getAsDouble("tradeDiscount3") / 100.0);
		double tradeValue = (tradeAmount1 + tradeAmount2 + tradeAmount3);
		return tradeValue;
	}

	/**
	 * Removes one order line. For S and D lines on a header with an invoice date, it first moves
	 * the warehouse item's last sales date forward to the invoice date when that date is later or
	 * the field is unset.
	 */
	private void deleteDetailValue(SalesOrderHeaderValue header, SalesOrderDetailValue detail) throws Exception {
		if (detail.getString("lineType").matches("[SD]") && header.getDate("invoiceDate") != null) {
			WarehouseItemValue warehouseItem = null;
			try {
				warehouseItem = (WarehouseItemValue)getDelegator().findByPrimaryKey("WarehouseItem", MapMaker.get("itemCode",detail.getString("itemCode"),"warehouseCode",detail.getString("warehouseCode")));
			}
			catch(GenericEntityException e) {
				System.out.println("Error getting the warehouse item details"+e.getMessage());
				e.printStackTrace();
				throw e;
			}
			if (warehouseItem != null) {
				Date lastSalesDate = warehouseItem.getDate("lastSalesDate");
				if (lastSalesDate == null || lastSalesDate.before(header.getDate("invoiceDate"))) {
					warehouseItem.set("lastSalesDate",header.getDate("invoiceDate"));
					try {
						warehouseItem.store();
					}
					catch(GenericEntityException e) {
						System.out.println("Error updating warehouseitem details"+e.getMessage());
						e.printStackTrace();
						throw e;
 					}
				}
			}
		}
		try {
			// The removal is part of the order's transaction, so a later failure in the order
			// restores the line.
			detail.remove();
		}
		catch(GenericEntityException e) {

			System.out.println("Error deleting the sales order detail value"+e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Moves the line's order serial numbers into serial number history, one row each with the
	 * quantity negated on credits, and deletes the order rows. With serial/lot support "B",
	 * affectInventory "Y" and an S line, each serial also adjusts the warehouse serial record. Any
	 * shipped quantity the serials do not cover is then posted to a fixed adjusting serial number.
	 */
	private void serialHistoryUpdate(SalesOrderHeaderValue header, SalesOrderDetailValue detail) throws Exception {
		double quantity = 0.0;
		String serialNumber = null;
		double currentBalance = 0.0;
		String orderType = header.getString("orderType");
		double runBalance = 0.0;
		Date businessDate = getCompanyInfo().getBusinessDate();
		String serialLotNumber = "";
		try {
			serialLotNumber = getCompanyInfo().getSerialLotNumberSupport();
		}
		catch (GenericEntityException e) {
			System.out.println("Error getting company info "+e.getMessage());
			e.printStackTrace();
			throw e;
		}

		List serialList = new LinkedList();
		try {
			serialList = getDelegator().findByAnd("SalesOrderSerialNumber", MapMaker.get("divisionCode",detail.getString("divisionCode"),"orderCode",header.getString("orderCode"), "lineNumber", detail.getLong("lineNumber")));

		}
		catch (GenericEntityException e) {
			System.out.println("Error getting the Sales Order Serial Number details" + e.getMessage());
			e.printStackTrace();
			throw e;
		}
		for (int s = 0; s < serialList.size(); s++) {
			SalesOrderSerialNumberValue orderSerialNumber = (SalesOrderSerialNumberValue)serialList.get(s);
			quantity = orderSerialNumber.getAsDouble("quantity");
			serialNumber = orderSerialNumber.getString("serialNumber");
			String orderCode = orderSerialNumber.getString("orderCode");
			// runBalance sums the quantities before credit negation, for the uncovered-quantity
			// check at the end.
			runBalance = runBalance + quantity;

			if (orderType.equals("C"))
				quantity *= -1.0;

			//Add record to SerialNumberHistoryTable
			String reference2 = "";
			// reference2 copies the warehouse serial's reference when that record exists, and
			// otherwise stays empty.
			try {
				WarehouseSerialNumberValue warehouseSerialNumber = (WarehouseSerialNumberValue)getDelegator().findByPrimaryKey("WarehouseSerialNumber", MapMaker.get("itemCode",detail.getString("itemCode"),"warehouseCode",detail.getString("warehouseCode"),"serialNumber",serialNumber));
				if (warehouseSerialNumber != null) {
						reference2 = warehouseSerialNumber.getString("reference");
				}
			}
			catch (GenericEntityException e) {
				System.out.println("Error getting the warehouse  Serial Number details" + e.getMessage());
				e.printStackTrace();
				throw e;
			}

			Map cookedValues = new HashMap();
			cookedValues.put("divisionCode",detail.getString("divisionCode"));
			cookedValues.put("reference",header.getString("invoiceCode"));
			cookedValues.put("itemCode", detail.getString("itemCode"));
			cookedValues.put("serialNumber",serialNumber);
			cookedValues.put("quantity", new Double(quantity));
			cookedValues.put("serialLotFlag", detail.getString("serialLotFlag"));
			cookedValues.put("invoicedDate",header.getDate("invoiceDate"));
			cookedValues.put("lineNumber", detail.getLong("lineNumber"));
			cookedValues.put("reference2",reference2);

			try {
				SerialNumberHistoryValue serialHistory = (SerialNumberHistoryValue)getDelegator().create("SerialNumberHistory", cookedValues);
			}
			catch (GenericEntityException e) {
				System.out.println("Error inserting values to SerialNumberHistory " + e.getMessage());
				e.printStackTrace();
				throw e;
			}

			//Delete the Row from the SalesOrderSerialNumberTable
			try {
				orderSerialNumber.remove();
			}
			catch(GenericEntityException e) {
				System.out.println("Error deleting values from SalesOrderSerialNumber "+e.getMessage());
				e.printStackTrace();
				throw e;
			}

			// With serial/lot number support set to 'B', adjust the warehouse serial number record

			if (serialLotNumber.equals("B") && header.getString("affectInventory").equals("Y") && detail.getString("lineType").equals("S")) {
				// This adjustment runs only for affectInventory "Y".
				WarehouseSerialNumberValue warehouseSerialNumber = null;

				try {
					warehouseSerialNumber = (WarehouseSerialNumberValue)getDelegator().findByPrimaryKey("WarehouseSerialNumber", MapMaker.get("itemCode",detail.getString("itemCode"),"warehouseCode",detail.getString("warehouseCode"),"serialNumber",serialNumber));
				}
				catch(GenericEntityException e) {
					System.out.println("Error getting the warehouse  Serial Number details" + e.getMessage());
					e.printStackTrace();
					throw e;
 			}
				// A missing warehouse serial is created with the negated quantity as both received
				// and on-hand, type "R", dated the business date; selling 2 creates a record at
				// -2.
				if (warehouseSerialNumber == null) {
					// add item to warehouse serial number
					quantity = quantity * -1.0;
					String reference = detail.getString("divisionCode")+"-"+header.getString("orderCode")+"-"+detail.getLong("lineNumber");

					cookedValues = new HashMap();
					cookedValues.put("itemCode", detail.getString("itemCode"));
					cookedValues.put("warehouseCode", detail.getString("warehouseCode"));
					cookedValues.put("serialNumber", serialNumber);
					cookedValues.put("receivedQuantity", new Double(quantity));
					cookedValues.put("onHandQuantity", new Double(quantity));
					cookedValues.put("receivedDate", businessDate);
					cookedValues.put("type", "R");
					cookedValues.put("reference", reference);
					cookedValues.put("location", "");
					cookedValues.put("expireDate", getDatabaseUtil().getAsDate("12/31/2099"));
					try {
						warehouseSerialNumber = (WarehouseSerialNumberValue)getDelegator().create("WarehouseSerialNumber", cookedValues);
					}
					catch (GenericEntityException e) {
						System.out.println("Error inserting values to Warehouse Serial Number " + e.getMessage());
						e.printStackTrace();
						throw e;
					}
				}
				else {
					// An on-hand balance equal to the invoiced quantity removes the record;
					// otherwise the quantity is subtracted, so 5 on hand less 2 invoiced leaves 3.
					currentBalance = warehouseSerialNumber.getAsDouble("onHandQuantity");
					if (currentBalance - quantity == 0.0){
						try {
							warehouseSerialNumber.remove();
						}
						catch(GenericEntityException e) {
							System.out.println("Error deleting values from Warehouse Serial Number "+e.getMessage());
							e.printStackTrace();
							throw e;
						}
					}
					else {	// not invoicing the amount on hand
						warehouseSerialNumber.addTo("onHandQuantity", new Double(quantity * -1.0).doubleValue());

						try {
							warehouseSerialNumber.store();
						}
						catch(GenericEntityException e) {
							System.out.println("Error updating values from Warehouse Serial Number "+e.getMessage());
							e.printStackTrace();
							throw e;
						}
					}
				}
			}
		}
		// With serial/lot number support set to 'B', post any quantity not covered by
		// serial numbers against the adjusting serial number

		if (serialLotNumber.equals("B") && header.getString("affectInventory").equals("Y") && detail.getString("lineType").matches("[SL]") && runBalance != (detail.getAsDouble("quantityShipped") * detail.getAsDouble("sellingConversion"))) {
			// Runs for S or L lines when the serial rows do not add up to shipped × selling
			// conversion. The difference posts against a fixed adjusting serial number made of Z
			// characters.
			serialNumber = "ZZZZZZZZZZZZZZZ";

			 // The posted difference is shipped less runBalance, so shipping 5 with serials
			 // totalling 3 posts 2.
			 double quantity1 = detail.getAsDouble("quantityShipped") - runBalance; 
			 WarehouseSerialNumberValue warehouseSerialNumber = null;

			try {
				warehouseSerialNumber = (WarehouseSerialNumberValue)getDelegator().findByPrimaryKey("WarehouseSerialNumber", MapMaker.get("itemCode",detail.getString("itemCode"),"warehouseCode",detail.getString("warehouseCode"),"serialNumber",serialNumber));
			}
			catch(GenericEntityException e) {
				System.out.println("Error getting the warehouse  Serial Number details" + e.getMessage());
				e.printStackTrace();
				throw e;
 			}

			// If the record is found (meaning the serial number being used as an adjusting value) at the
			// time of the invoice, update the value or delete the serial number from inventory
			if (warehouseSerialNumber == null) {
				// add item to warehouse serial number
				quantity1 = quantity1 * -1.0;
				// A missing adjusting record is created the same way as above, with the negated
				// difference.
				String reference = detail.getString("divisionCode")+"-"+header.getString("orderCode")+"-"+detail.getLong("lineNumber");

				Map cookedValues = new HashMap();
				cookedValues.put("itemCode", detail.getString("itemCode"));
				cookedValues.put("warehouseCode", detail.getString("warehouseCode"));
				cookedValues.put("serialNumber", serialNumber);
				cookedValues.put("receivedQuantity", new Double(quantity1));
				cookedValues.put("onHandQuantity", new Double(quantity1));
				cookedValues.put("receivedDate", businessDate);
				cookedValues.put("type", "R");
				cookedValues.put("reference", reference);
				cookedValues.put("location", "");
				cookedValues.put("expireDate", getDatabaseUtil().getAsDate("12/31/2099"));
				try {
					warehouseSerialNumber = (WarehouseSerialNumberValue)getDelegator().create("WarehouseSerialNumber", cookedValues);
				}
				catch (GenericEntityException e) {
					System.out.println("Error inserting values to Warehouse Serial Number " + e.getMessage());
					e.printStackTrace();
					throw e;
				}
			}
			else {
				currentBalance = warehouseSerialNumber.getAsDouble("onHandQuantity");
				// Same remove-or-subtract rule as for individual serials.
				if (currentBalance - quantity1 == 0.0){
					try {
						warehouseSerialNumber.remove();
					}
					catch(GenericEntityException e) {
						System.out.println("Error deleting values from Warehouse Serial Number "+e.getMessage());
						e.printStackTrace();
						throw e;
					}
				}
				else {	// not invoicing the amount on hand
					warehouseSerialNumber.addTo("onHandQuantity", new Double(quantity1 * -1.0).doubleValue());

					try {
						warehouseSerialNumber.store();
					}
					catch(GenericEntityException e) {
						System.out.println("Error updating values from Warehouse Serial Number "+e.getMessage());
						e.printStackTrace();
						throw e;
					}
				}
			}
		}
	}

	/**
	 * Finishes one order after its lines. It works out the terms dates and resolves which customer
	 * account the A/R posts to. It then writes or updates the A/R open item, its transactions and
	 * any deposit, updates the customer and master account totals, writes the daily register row
	 * and creates the invoice header. With no 'B' line it moves ship-to and instructions to
	 * history and deletes the order. Otherwise it keeps the order as a K order with zeroed
	 * amounts.
	 */
	private void endOrderRoutine(SalesOrderHeaderValue header, String repDivision, boolean duplicateRecordFlag, int detailCount, char[] detailRecordStatus, int commentLineB, double totalStandardCost, double commissionAmount, double merchandiseCostValue) throws Exception {
		Map cookedValues;
		InvoiceHeaderValue invoiceHeader;
		String orderType = header.getString("orderType");

		// Every type other than C, D or $ is posted as "I" in the A/R and register records.
		if (!orderType.matches("[CD$]"))
			orderType = "I";

		String invoiceCode = null;
		String invoiceCode2 = null;
		// For C and D orders, invoiceCode is the document's own code and invoiceCode2 the prior
		// invoice, falling back to invoiceCode when blank. For other orders invoiceCode is null
		// and invoiceCode2 holds the header's code, which is the key the open item lookup uses.
		if (header.getString("orderType").matches("[CD]")){
			invoiceCode =  header.getString("invoiceCode");
			invoiceCode2 =  header.getString("invoiceCode2");
			if(invoiceCode2 == null || invoiceCode2.trim().length()==0){
				invoiceCode2 = invoiceCode; 
			}
		} 
		else{
			invoiceCode = null;
			invoiceCode2 = header.getString("invoiceCode");
		}
		
		
		double freightAmount = header.getInvFreight();
		double deposit = header.getInvDeposit();
		double merchandiseAmount =  (header.getAsDouble("totalMerchandiseAmount") - header.getAsDouble("discountAmount") - header.getAsDouble("tradeDiscAmount"));
		double taxableAmount = header.getAsDouble("taxableAmount");
		double nonTaxableAmount = header.getAsDouble("nonTaxableAmount");
		double salesTax = header.getAsDouble("salesTax");
		double merchandiseCost = header.getInvCostMerchandise();
			
		// Work out the discount and due dates from the terms code

		double itemDiscount = 0.0;
		// The discount and due dates stay null, and the discount 0, when no terms row exists.
		Date itemDiscountDate = null;
		Date itemDueDate = null;
		TermsValue terms = null;

		// A failing terms lookup is logged and rethrown.
		try {
			terms = (TermsValue)getDelegator().findByPrimaryKey("Terms", MapMaker.get("termsCode",header.getString("termsCode")));
		}
		catch (GenericEntityException e) {
			logMsgList.add("Term code " + header.getString("termsCode") + " not found");
			System.out.println("Error getting the terms details"+e.getMessage());
			e.printStackTrace();
			throw e;
		}


		if (terms != null) {
			itemDiscount = terms.getAsDouble("rate");
			// Stores the terms discount on the amount due as this order's discountAmount total,
			// replacing rather than adding; 200 due at rate 2 gives 4.0.
			totals.put("discountAmount", (header.getInvTotalDue()*itemDiscount)/100.0);
			// C and D documents carry no discount, and their discount date equals the invoice
			// date.
			if (header.getString("orderType").matches("[CD]")) {
				itemDiscount = 0.0;
				itemDiscountDate = header.getDate("invoiceDate");
			}
			else {
				// Terms methods N and $ count days from the invoice date in 24-hour steps, so
				// daysAllowed 10 gives the invoice time plus 240 hours.
				if (terms.getString("method").matches("[N$]")) {
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(header.getDate("invoiceDate"));
					long milliTime = calendar.getTimeInMillis();
					long daysAllowed = 1000L * 60L * 60L * 24L * terms.getLong("daysAllowed").intValue();
					calendar.setTimeInMillis(milliTime + daysAllowed);
					itemDiscountDate = calendar.getTime();
				}
				else {
					// Other methods move a month ahead when the invoice day is past daysAllowed,
					// add discountMonth and wrap past 12 into the next year. The day is set to
					// daysFromInvoice, capped at the length of the invoice's month. An invoice on
					// the 20th with daysAllowed 15, discountMonth 0 and daysFromInvoice 10 gets
					// the 10th of the next month.
					int daysAllowed = terms.getLong("daysAllowed").intValue();
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(header.getDate("invoiceDate"));
					int year = calendar.get(calendar.YEAR);
					int month = calendar.get(calendar.MONTH) + 1;
					int day = calendar.get(calendar.DAY_OF_MONTH);
					if (day > daysAllowed)
						month = month + 1;
					month = month + terms.getLong("discountMonth").intValue();
					if (month > 12) {
						month = month - 12;
						year = year + 1;
					}
					day = terms.getLong("daysFromInvoice").intValue();
					if (day > calendar.getActualMaximum(calendar.DAY_OF_MONTH))
						day = calendar.getActualMaximum(calendar.DAY_OF_MONTH);
					// month is 1-based here, Calendar months are 0-based
					calendar.set(year, month - 1, day);
					itemDiscountDate = calendar.getTime();
				}
			}

			// Due dates follow the same two rules, using daysFromInvoice, or dueMonth and dueDay.
			if (header.getString("orderType").matches("[CD]")) {
				itemDueDate = header.getDate("invoiceDate");
			}
			else {
				if (terms.getString("method").matches("[N$]")) {
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(header.getDate("invoiceDate"));
					long milliTime = calendar.getTimeInMillis();
					long daysFromInvoice = 1000L * 60L * 60L * 24L * terms.getLong("daysFromInvoice").intValue();
					calendar.setTimeInMillis(milliTime + daysFromInvoice);
					itemDueDate = calendar.getTime();
				}
				else {
					int daysAllowed = terms.getLong("daysAllowed").intValue();
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(header.getDate("invoiceDate"));
					int year = calendar.get(calendar.YEAR);
					int month = calendar.get(calendar.MONTH) + 1;
					int day = calendar.get(calendar.DAY_OF_MONTH);
					if (day > daysAllowed)
						month = month + 1;
					month = month + terms.getLong("dueMonth").intValue();
					if (month > 12) {
						month = month - 12;
						year = year + 1;
					}
					day = terms.getLong("dueDay").intValue();
					if (day > calendar.getActualMaximum(calendar.DAY_OF_MONTH))
						day = calendar.getActualMaximum(calendar.DAY_OF_MONTH);
					// month is 1-based here, Calendar months are 0-based
					calendar.set(year, month - 1, day);
					itemDueDate = calendar.getTime();	
				}
			}
		}

		// Get the state, county, and city tax code
		String stateTaxCode = null;
		String countyTaxCode = null;
		String cityTaxCode = null;
		// Tax codes come from the customer when the ship-to code is null or "SM**", from the
		// order's own ship-to for "MN**", and from the customer's ship-to record otherwise. A
		// missing record gives single spaces.
		if (header.getString("shipToCode") == null || header.getString("shipToCode").equals("SM**")) {

			CustomerValue customer1 = null;
			try {
				customer1 = (CustomerValue)getDelegator().findByPrimaryKey("Customer", MapMaker.get("customerCode",header.getString("customerCode")));
			}
			catch (GenericEntityException e) {
				System.out.println("Error getting the customer details"+e.getMessage());
				e.printStackTrace();
				throw e;
			}
			if (customer1 == null) {
				stateTaxCode = " ";
				countyTaxCode = " ";
				cityTaxCode = " ";
			}
			else {
				stateTaxCode  = customer1.getString("stateTaxCode");
				countyTaxCode = customer1.getString("countyTaxCode");
				cityTaxCode   = customer1.getString("cityTaxCode");
			}
		}
		else if (header.getString("shipToCode").equals("MN**")) {
			SalesOrderShipToValue shipTo = null;

			try {
				shipTo = (SalesOrderShipToValue)getDelegator().findByPrimaryKey("SalesOrderShipTo", MapMaker.get("divisionCode",header.getString("divisionCode"),"orderCode",header.getString("orderCode")));
			}
			catch (GenericEntityException e) {
				logMsgList.add("Shipping information for order # "+header.getString("divisionCode")+"-"+header.getString("orderCode")+"not found");
				System.out.println("Error getting the sales order shipTo details"+e.getMessage());
				e.printStackTrace();
				throw e;
			}
			if (shipTo == null) {
				stateTaxCode = " ";
				countyTaxCode = " ";
				cityTaxCode = " ";
			}
			else {
				stateTaxCode = shipTo.getString("stateTaxCode");
				countyTaxCode = shipTo.getString("countyTaxCode");
				cityTaxCode = shipTo.getString("cityTaxCode");
			}
		}
		else {
			ShipToValue shipTo = null;

			try {
				shipTo = (ShipToValue)getDelegator().findByPrimaryKey("ShipTo", MapMaker.get("customerCode", header.getString("customerCode"), "shipToCode", header.getString("shipToCode")));
			}
			catch (GenericEntityException e) {
				logMsgList.add("Customer shipping information for customer #"+header.getString("customerCode")+" for order # "+header.getString("divisionCode")+"-"+header.getString("orderCode")+"not found");
				System.out.println("Error getting the shipTo details"+e.getMessage());
				e.printStackTrace();
				throw e;
			}
			if (shipTo == null) {
				stateTaxCode = " ";
				countyTaxCode = " ";
				cityTaxCode = " ";
			}
			else {

				stateTaxCode = shipTo.getString("stateTaxCode");
				countyTaxCode = shipTo.getString("countyTaxCode");
				cityTaxCode = shipTo.getString("cityTaxCode");
			}
		}

		// An order without a tax authority is logged and fails with GenericEntityException,
		// rolling back the whole order.
		if (header.getTaxAuthority() == null) {
			logMsgList.add("Tax information for customer #" + header.getString("customerCode") + " for order # " + header.getString("divisionCode") + "-" + header.getString("orderCode") + " not found");
			throw new GenericEntityException(" No tax code found ");
		}

		// Resolve the customer account the A/R entries post to; sub-accounts and
		// rep divisions post to the master account (or vendor)
		
		String customerCode = null;
		String accountTypeFlag = null;
		String masterAccountCode = null;
		CustomerValue customer1 = null;
		//check if this customer code exsits
		try {
			// Resolves the account the A/R posts to. That is the order's customer when it is a
			// master account ("M") in a non-rep division. Otherwise it is the customer's master
			// account code, or the header's vendor code for rep divisions. A customer or master
			// that cannot be found falls back to the header's customer code, treated as "M".
			customer1 = (CustomerValue)getDelegator().findByPrimaryKey("Customer", MapMaker.get("customerCode",header.getString("customerCode")));
		}
		catch (GenericEntityException e) {
			System.out.println("Error getting the customer details"+e.getMessage());
			e.printStackTrace();
			throw e;
		}
		if (customer1 == null) {
			customerCode = header.getString("customerCode");
			accountTypeFlag = "M";
		}
		else {
			customerCode = customer1.getString("customerCode");
			accountTypeFlag = customer1.getString("accountTypeFlag");
		}


		if (accountTypeFlag.equals("M") && repDivision.equals("N")) {
			;
		}
		else {
			if (customer1 != null)
				masterAccountCode = customer1.getString("masterAccountCode");

			if (repDivision.equals("Y")) {
				masterAccountCode =  header.getString("vendorCode"); 
			}
			//continue the check with masterAccount
			try {
				customer1 = (CustomerValue)getDelegator().findByPrimaryKey("Customer", MapMaker.get("customerCode",masterAccountCode));
			}
			catch (GenericEntityException e) {
				System.out.println("Error getting the customer details"+e.getMessage());
				e.printStackTrace();
				throw e;
 			}
			if (customer1 == null) {
				customerCode = header.getString("customerCode");
				accountTypeFlag = "M";
			}
			else {
				customerCode = customer1.getString("customerCode");
				accountTypeFlag = customer1.getString("accountTypeFlag");
			}
		}


		// $ orders write no A/R records. Only an "M" account gets the open item creation or update
		// below; the deposit posting after it runs for any account.
		if (! header.getString("orderType").equals("$")) {
			
			boolean isNewOpenItem = false;
			if (accountTypeFlag.equals("M")) {
					
				ArOpenItemValue openItem = null;
				try {
					// The open item is keyed by the resolved customer, the division and
					// invoiceCode2.
					openItem = (ArOpenItemValue)getDelegator().findByPrimaryKey("ArOpenItem", MapMaker.get("customerCode",customerCode,"divisionCode", header.getString("divisionCode"),"reference",invoiceCode2));
				}
				catch(GenericEntityException e) {
					System.out.println("Error getting the ar open item details"+e.getMessage());
					e.printStackTrace();
					throw e;
 				}

				double balance = 0.0;
				double invoiceAmount = 0.0;
				// A new open item is keyed by the header's invoice code. C and D with
				// affectInventory "T" use gross merchandise as the invoice amount and sales tax as
				// the balance; other orders use the invoice total for both. Rep divisions use
				// merchandise × (1 - discount/100) × commission rate/100, so 1000 with 5 and 10
				// gives 95.
				if (openItem == null) {
					isNewOpenItem = true;
					cookedValues = new HashMap();
					cookedValues.put("reference", header.getString("invoiceCode"));
					cookedValues.put("customerCode",customerCode);
					cookedValues.put("divisionCode", header.getString("divisionCode"));
					cookedValues.put("daysOutstanding", null);
					cookedValues.put("fobCode", header.getString("fobCode"));
					cookedValues.put("shipViaCode", header.getString("shipToCode"));
					cookedValues.put("NOT_USED_1", getDatabaseUtil().getAsDate("12/31/1899"));
					cookedValues.put("numberOfTransactions",new Long(0));
					cookedValues.put("transactionDate",header.getDate("invoiceDate"));

					if (header.getString("orderType").matches("[CD]") && header.getString("affectInventory").equals("T")) {
						cookedValues.put("invoiceAmount",header.getInvMerchandiseGross());
						cookedValues.put("balance",header.getInvSalesTax());
					}
					else {
						cookedValues.put("invoiceAmount",header.getInvTotal());
						cookedValues.put("balance",header.getInvTotal());

					}

					if(repDivision.equals("Y")){
						double itemAmount = header.getAsDouble("totalMerchandiseAmount") * (1.0 - (header.getAsDouble("discountAmount") / 100.0)) * header.getAsDouble("headerCommisRate") / 100.0;
						cookedValues.put("invoiceAmount",new Double(itemAmount));
						cookedValues.put("balance",new Double(itemAmount));
					}
					
					// The account type follows the normalized order type: C, D or I.
					if (orderType.equals("C"))
						cookedValues.put("accountType", "C");
					else if (orderType.equals("D"))
						cookedValues.put("accountType", "D");
					else
						cookedValues.put("accountType", "I");

					// C and D documents record the prior invoice as PO reference when there is
					// one; other documents record the PO number.
					if (header.getString("orderType").matches("[CD]") && header.getString("invoiceCode2") != null)
						cookedValues.put("poReference", header.getString("invoiceCode2"));
					else
						cookedValues.put("poReference", header.getString("poNumber"));
					// These dates come from the terms object's own date methods, not from the
					// dates worked out above.
					cookedValues.put("discountDate", terms.getDiscountDate(header.getDate("invoiceDate")));
					cookedValues.put("discount", new Double(itemDiscount));
					cookedValues.put("dueDate", terms.getDueDate(header.getDate("invoiceDate")));
					// C and D with affectInventory "T" record no merchandise amount; other
					// documents record net merchandise less trade discount, rounded to two places.
					if(header.getString("orderType").matches("[CD]") && header.getString("affectInventory").equals("T"))
						cookedValues.put("merchandiseAmount",new Double(0));
					else
						cookedValues.put("merchandiseAmount", header.round(2, header.subDoubles(header.getInvMerchandiseNet(), header.getInvTradeDiscount())));


					String jobCode = header.getString("jobCode"); 
					// A blank job code is stored as null.
					if (jobCode != null && jobCode.trim().length() == 0){
						jobCode = null;
					}
					cookedValues.put("jobCode", jobCode);


					try {
						openItem = (ArOpenItemValue)getDelegator().create("ArOpenItem", cookedValues);
					}
					catch (GenericEntityException e) {
						System.out.println("Error inserting values to ArOpenItem " + e.getMessage());
						e.printStackTrace();
						throw e;
					}
				}
				else {
					// For an existing open item, numberOfTransactions numbers the next A/R
					// transaction.
					int numberOfTransactions = openItem.getLong("numberOfTransactions").intValue();
					if (orderType.equals("I")) {
						if (openItem.getString("accountType").equals("I")) {
							if (header.getString("orderType").matches("[CD]") && header.getString("affectInventory").equals("T")) {
								invoiceAmount = salesTax;
								balance = salesTax;
							}
							else {
								invoiceAmount = header.getInvTotal();
								balance = header.getInvTotal();
							}
								
							if (repDivision.equals("Y")) {
								double itemAmount = header.getAsDouble("totalMerchandiseAmount") * (1.0 - (header.getAsDouble("discountAmount") / 100.0)) * header.getAsDouble("headerCommisRate") / 100.0;
								invoiceAmount=itemAmount;
								balance=itemAmount;
							}
							if (!header.getString("orderType").matches("[CD]") || !header.getString("affectInventory").equals("T")) {
								openItem.addTo("merchandiseAmount", header.getInvMerchandiseNet().doubleValue());
							}
							openItem.addTo("invoiceAmount", invoiceAmount);
							openItem.addTo("balance", balance);
							openItem.set("discountDate", itemDiscountDate);
							openItem.set("discount", new Double(itemDiscount));
							openItem.set("dueDate", itemDueDate);
							try {
								openItem.store();
							}
							catch(GenericEntityException e) {
								System.out.println("Error updating ArOpenItem details"+e.getMessage());
								e.printStackTrace();
								throw e;
							}
						}
						else {
							cookedValues = new HashMap();
							cookedValues.put("customerCode",customerCode);
							cookedValues.put("divisionCode", header.getString("divisionCode"));
							cookedValues.put("reference",invoiceCode2);
							cookedValues.put("transcationNumber", new Long(numberOfTransactions + 1));
							cookedValues.put("transactionType", openItem.getString("accountType"));
							cookedValues.put("transactionDate", openItem.getDate("transactionDate"));
							cookedValues.put("amount", header.getInvTotal());

							// Payment info is the credit company code, a space, then the card
							// number. It becomes the transaction reference only when the order has
							// a deposit.
							String paymentInfo = "";
							String creditCompanyCode = header.getString("creditCompanyCode");
							String creditCardNumber = header.getString("creditCardNumber");
							if (creditCompanyCode != null && creditCompanyCode.length() > 0)
								paymentInfo = creditCompanyCode.trim() + " ";

							if (creditCardNumber != null && creditCardNumber.length() > 0)
								paymentInfo += creditCardNumber;

							if (header.getAsDouble("deposit") != 0.0 && paymentInfo != null && paymentInfo.length() > 0 )
								cookedValues.put("transactionReferenceNumber",paymentInfo);
							else
								cookedValues.put("transactionReferenceNumber", openItem.getString("poReference"));

							cookedValues.put("discountAllowed",new Double(0.0));
							cookedValues.put("orderType",header.getString("orderType"));
							try {
								ArTransactionValue transaction = (ArTransactionValue)getDelegator().create("ArTransaction", cookedValues);
							}
							catch (GenericEntityException e) {
								System.out.println("Error inserting values to ArTransaction"+e.getMessage());
								e.printStackTrace();
								throw e;
							}

							// The balance grows by sales tax when affectInventory is "T", and by
							// the invoice total otherwise.
							double balance1 = 0.0;
							if (header.getString("affectInventory").equals("T"))
								balance1 += salesTax;
							else
								balance1 += header.getInvTotal();

							openItem.addTo("balance", balance1);
							openItem.addTo("numberOfTransactions", 1L);
							try {
								openItem.store();
							}
							catch(GenericEntityException e) {
								System.out.println("Error updating ArOpenItem details"+e.getMessage());
								e.printStackTrace();
								throw e;
 							}
						}
					}
					else if (orderType.matches("[CD]") && openItem.getString("accountType").matches("[CDI]")) {
						cookedValues = new HashMap();
						cookedValues.put("customerCode", customerCode);
						cookedValues.put("divisionCode",  header.getString("divisionCode"));
						cookedValues.put("reference", invoiceCode2);
						cookedValues.put("transcationNumber", new Long(numberOfTransactions + 1));
						cookedValues.put("transactionType", orderType);
						cookedValues.put("transactionDate", header.getDate("invoiceDate"));
						

						String paymentInfo = "";
						String creditCompanyCode = header.getString("creditCompanyCode");
						String creditCardNumber = header.getString("creditCardNumber");
						if (creditCompanyCode != null && creditCompanyCode.length() > 0)
							paymentInfo = creditCompanyCode.trim() + " ";

						if (creditCardNumber != null && creditCardNumber.length() > 0)
							paymentInfo += creditCardNumber;

						// Payment info is used as the reference only when there is a deposit and
						// no invoiceCode; otherwise the document's invoiceCode is used.
						if (header.getAsDouble("deposit") != 0.0 && paymentInfo != null && paymentInfo.length() > 0 && (invoiceCode == null || invoiceCode.length() == 0))
							cookedValues.put("transactionReferenceNumber", paymentInfo);
						else
							cookedValues.put("transactionReferenceNumber", invoiceCode);


						cookedValues.put("discountAllowed",new Double(0.0));
						cookedValues.put("paymentType", null);
						cookedValues.put("orderType",header.getString("orderType"));

							if(header.getString("orderType").matches("[CD]") && header.getString("affectInventory").equals("T"))
						   		 cookedValues.put("amount",header.getDouble("salesTax"));
							else
								 cookedValues.put("amount", header.getInvTotal());

						try {
							ArTransactionValue transaction = (ArTransactionValue)getDelegator().create("ArTransaction", cookedValues);
						}
						catch (GenericEntityException e) {
							System.out.println("Error inserting values to ArTransaction" + e.getMessage());
							e.printStackTrace();
							throw e;
						}

						// The balance rises by the transaction's amount, while the open item's
						// invoice amount receives 0 for these C and D documents.
						double balance1 = 0.0;
						double invoiceAmount1 = 0;
						if(header.getString("orderType").matches("[CD]") && header.getString("affectInventory").equals("T"))
								balance1 += header.getAsDouble("salesTax");
						else {
							if (! orderType.matches("[CD]"))
								invoiceAmount1 = header.getInvTotal();
							balance1 += header.getInvTotal();
						}

						openItem.addTo("balance", balance1);
						openItem.addTo("invoiceAmount", invoiceAmount1);
						openItem.addTo("numberOfTransactions", 1L);

						try {
							openItem.store();
						}
						catch(GenericEntityException e) {
							System.out.println("Error updating ArOpenItem details"+e.getMessage());
							e.printStackTrace();
							throw e;
 						}
					}
				}
			}

			// Update the a/r openItem table showing that a deposit occurred
			// only if the update isn't a duplicate of a prior update.

			if (deposit != 0.0 && !duplicateRecordFlag)
			{
				// Deposits post only when the update is not a duplicate. They reduce the open
				// item's balance and add a "P" transaction of minus the deposit, so a 50 deposit
				// lowers the balance by 50 and writes -50.
				ArOpenItemValue openItem = null;
				try {
					String refValue = invoiceCode2;
					// C and D documents whose open item was just created look it up by invoiceCode
					// instead of invoiceCode2.
					if(header.getString("orderType").matches("[CD]") && isNewOpenItem) {
						refValue = invoiceCode; 
					}
					openItem = (ArOpenItemValue)getDelegator().findByPrimaryKey("ArOpenItem", MapMaker.get("customerCode",customerCode,"divisionCode", header.getString("divisionCode"),"reference",refValue));
				}
				catch(GenericEntityException e) {
					logMsgList.add("A/R for customer "+customerCode+"& division "+header.getString("divisionCode")+" was not found");
					System.out.println("Error getting the customer details"+e.getMessage());
					e.printStackTrace();
					throw e;
 				}
				// With no open item, no deposit is posted and nothing is logged.
				if (openItem != null) {
					int numberOfTransactions = openItem.getLong("numberOfTransactions").intValue();
					double tempDeposit = deposit * -1.0;
					openItem.addTo("balance", tempDeposit);
					openItem.addTo("numberOfTransactions", 1L);
					try {
						openItem.store();
					}
					catch(GenericEntityException e) {
						System.out.println("Error updating ArOpenItem details"+e.getMessage());
						e.printStackTrace();
						throw e;
 					}

					cookedValues = new HashMap();
					cookedValues.put("customerCode",customerCode);
					cookedValues.put("divisionCode", header.getString("divisionCode"));
					cookedValues.put("transcationNumber", new Long(numberOfTransactions + 1));
					if(header.getString("orderType").matches("[CD]") && isNewOpenItem)
						cookedValues.put("reference",invoiceCode);
					else
						cookedValues.put("reference",invoiceCode2);
					cookedValues.put("transactionType", "P");
					cookedValues.put("transactionDate", header.getDate("invoiceDate"));
					
					String paymentInfo = "";
					String creditCompanyCode = header.getString("creditCompanyCode");
					String creditCardNumber = header.getString("creditCardNumber");
					if (creditCompanyCode != null && creditCompanyCode.length() > 0)
						paymentInfo = creditCompanyCode.trim() + " ";

					if (creditCardNumber != null && creditCardNumber.length() > 0)
						paymentInfo += creditCardNumber;

					// C and D documents always use invoiceCode as the reference; other documents
					// use payment info when present.
					if (!header.getString("orderType").matches("[CD]") && header.getAsDouble("deposit") != 0.0 && paymentInfo != null && paymentInfo.length() > 0 )
						cookedValues.put("transactionReferenceNumber",paymentInfo);
					else
						cookedValues.put("transactionReferenceNumber",invoiceCode);


					cookedValues.put("discountAllowed", new Double(0.0));
					cookedValues.put("paymentType", null);
                    cookedValues.put("orderType",header.getString("orderType"));
						cookedValues.put("amount", new Double(deposit * -1.0));
					try {
						ArTransactionValue transaction = (ArTransactionValue)getDelegator().create("ArTransaction", cookedValues);
					}
					catch (GenericEntityException e) {
						System.out.println("Error inserting values to ArTransaction"+e.getMessage());
						e.printStackTrace();
						throw e;
 					}						
				}
			}
		}


		// **************************************************************************************//
		// *** Update the customer / sub-account and master account totals					  ***//
		// **************************************************************************************//

		boolean subAccountUpdated = false;

		// Reloads the order's own customer. If it no longer exists the routine returns here: no
		// register row or invoice header is written, and the sales order stays.
		try {
			customer1 = (CustomerValue)getDelegator().findByPrimaryKey("Customer", MapMaker.get("customerCode",header.getString("customerCode")));
		}
		catch(GenericEntityException e) {
			System.out.println("Error getting the customer details"+e.getMessage());
			e.printStackTrace();
			throw e;
 		}

		if (customer1 == null) {
				return;
		}
		customerCode = customer1.getString("customerCode");

		// Rep divisions use the vendor code as the customer code for the null check below.
		if (repDivision.equals("Y")) {
			customerCode = header.getString("vendorCode");
		}


		// ***Update the subcustomer's balance, etc.
		if (!customer1.getString("accountTypeFlag").equals("M") || !repDivision.equals("N")) {

			// For sub-accounts and rep divisions, unless affectInventory is "T", the
			// sub-customer's last order and invoice dates and its month and year sales, cost and
			// counts are updated. subAccountUpdated then stops the master account from counting
			// the same figures again.
			if (!header.getString("affectInventory").equals("T")) {
				// Update the customer's last order date, last invoice date,
				// month-to-date invoices, and year-to-date invoices fields.
				if (customer1.getDate("lastOrderDate") == null || customer1.getDate("lastOrderDate").before(header.getDate("orderDate")) ) {
					customer1.set("lastOrderDate", header.getDate("orderDate"));
				}
				if (customer1.getDate("lastInvoiceDate") == null || customer1.getDate("lastInvoiceDate").before(header.getDate("invoiceDate"))) {
					customer1.set("lastInvoiceDate", header.getDate("invoiceDate"));
				}

				customer1.addTo("monthToDateSales", header.getInvMerchandiseNet().doubleValue() + header.getInvOtherCharges().doubleValue()); 
				customer1.addTo("yearToDateSales", header.getInvMerchandiseNet().doubleValue() + header.getInvOtherCharges().doubleValue());
				customer1.addTo("monthToDateCost", header.getInvCostMerchandise().doubleValue());
				customer1.addTo("yearToDateCost",  header.getInvCostMerchandise().doubleValue());
				customer1.addTo("monthToDateTotal", 1L);
				customer1.addTo("yearToDateTotal", 1L);
				try {
					customer1.store();
					subAccountUpdated = true;
				}
				catch(GenericEntityException e) {
					System.out.println("Error updating Customer details "+e.getMessage());
					logMsgList.add("Customer # "+header.getString("customerCode")+" not found in customer master file ");
					e.printStackTrace();
					throw e;
 				}
				
			}

			// A null code, for example from a rep division header without a vendor code, ends the
			// routine here.
			if (customerCode == null) {
				return;
			}
		
		try {
			// The master account is then loaded from the sub-customer's masterAccountCode; a
			// missing master ends the routine before the register and invoice header.
			customer1 = (CustomerValue)getDelegator().findByPrimaryKey("Customer", MapMaker.get("customerCode",customer1.getString("masterAccountCode")));
		}
		catch(GenericEntityException e) {
			System.out.println("Error getting the customer master details" + e.getMessage());
			e.printStackTrace();
			throw e;
 		}
			if (customer1 == null) 
				return;
		}

		
		// **************************************************************************************//
		// ***Update the data summary records													  ***//
		// **************************************************************************************//
		
		//UPDATE MASTER ACCOUNT

		double customerBalance = customer1.getArBalance();
		// customer1 is now the master account, or the order's own customer when that is an "M"
		// account in a non-rep division. newBalance is the amount due, or only sales tax when
		// affectInventory is "T".
		double newBalance = 0.0;
		
		if (!header.getString("affectInventory").equals("T")) {
			newBalance = (newBalance + header.getInvTotalDue());
			if (!subAccountUpdated) {
				if (customer1.getDate("lastOrderDate") == null || customer1.getDate("lastOrderDate").before(header.getDate("orderDate"))) {
					customer1.set("lastOrderDate", header.getDate("orderDate"));
				}

				if (customer1.getDate("lastInvoiceDate") == null || customer1.getDate("lastInvoiceDate").before(header.getDate("invoiceDate"))) {
					customer1.set("lastInvoiceDate", header.getDate("invoiceDate"));
				}
			}
		}
		else {
			newBalance = newBalance + salesTax; 
		}

		// $ orders leave the balance untouched and only add sales figures not already counted on a
		// sub-account; store runs only in that case.
		if (header.getString("orderType").equals("$")) {
			//if a cashsale, sales not updated yet...
			if (! subAccountUpdated){

				customer1.addTo("monthToDateSales", header.getInvMerchandiseNet().doubleValue() + header.getInvOtherCharges().doubleValue());
				customer1.addTo("yearToDateSales",  header.getInvMerchandiseNet().doubleValue() + header.getInvOtherCharges().doubleValue());
				customer1.addTo("monthToDateCost",  header.getInvCostMerchandise().doubleValue());
				customer1.addTo("yearToDateCost",   header.getInvCostMerchandise().doubleValue());
				customer1.addTo("monthToDateTotal",1L);
				customer1.addTo("yearToDateTotal", 1L);
				try {
					customer1.store();
				}	
				catch(GenericEntityException e) {
					System.out.println("Error updating customer master details "+e.getMessage());
					e.printStackTrace();
					throw e;
				}
			}

		}
		else {
			
			// High credit is raised to the balance read before this order is added, so high credit
			// 800 with balance 1000 becomes 1000.
			if (customer1.getAsDouble("highCredit") < customerBalance){
				customer1.set("highCredit", new Double(customerBalance));
			}

			customer1.addTo("balance", newBalance);

			// Update the month and year to Date data fields
			if (!subAccountUpdated) {
				customer1.addTo("monthToDateSales", header.getInvMerchandiseNet().doubleValue() + header.getInvOtherCharges().doubleValue());
				customer1.addTo("yearToDateSales", header.getInvMerchandiseNet().doubleValue() + header.getInvOtherCharges().doubleValue());
				customer1.addTo("monthToDateCost", header.getInvCostMerchandise().doubleValue());
				customer1.addTo("yearToDateCost", header.getInvCostMerchandise().doubleValue());
				customer1.addTo("monthToDateTotal", 1L);
				customer1.addTo("yearToDateTotal", 1L);
			}
			try {
				customer1.store();	
			}
			catch(GenericEntityException e) {
				System.out.println("Error updating customer master details "+e.getMessage());
				e.printStackTrace();
				throw e;
			}
		}

		// ***Update the daily update register
		subAccountUpdated = false;

		// Daily register row for this document, typed by the normalized order type and keyed by
		// invoiceCode2 unless the order is C or D.
		cookedValues = new HashMap();
		cookedValues.put("divisionCode", header.getString("divisionCode"));
		cookedValues.put("documentType", orderType);
		cookedValues.put("invoiceCode", invoiceCode2);
		cookedValues.put("invoiceDate", header.getDate("invoiceDate"));
		cookedValues.put("customerCode", header.getString("customerCode"));
		cookedValues.put("salesmanCode", header.getString("salesmanCode"));
		cookedValues.put("customerPo",header.getString("poNumber"));
		cookedValues.put("stateTaxCode", header.getString("stateTaxCode"));
		cookedValues.put("countyTaxCode", header.getString("countyTaxCode"));
		cookedValues.put("cityTaxCode", header.getString("cityTaxCode"));

		// C and D rows use their own invoice code. The prior invoice, or the invoice code itself
		// when there is none, becomes the customer PO.
		if (orderType.matches("[CD]")) {
			cookedValues.put("invoiceCode", invoiceCode);
			if (invoiceCode2 == null || invoiceCode2.trim().length() == 0) {
				cookedValues.put("customerPo", invoiceCode);
			}
			else {
				cookedValues.put("customerPo", invoiceCode2);
			}
		}

		double depositAmount = 0.0;
	
		// C and D with affectInventory "T" register only tax, with zero merchandise, freight,
		// charges, deposit, discount, cost and commission.
		if (orderType.matches("[CD]") && header.getString("affectInventory").equals("T")){
			System.out.println("\n\nSetting DINREG tax amount to: " + header.getInvSalesTax(true));
			cookedValues.put("taxAmount", header.getInvSalesTax(true));
			
			cookedValues.put("merchandiseAmount", new Double(0.0));
			cookedValues.put("freightAmount", new Double(0.0));
			cookedValues.put("otherChanges", new Double(0.0));
			cookedValues.put("depositAmount", new Double(depositAmount * -1.0));
			cookedValues.put("discountRate", new Double(0.0));
			cookedValues.put("costAmount", new Double(0.0));
			cookedValues.put("commissionAmount", new Double(0.0));	
		}
		else {
			// Other documents register cost, commission, discount rate, net merchandise, freight,
			// other charges, tax and the negated deposit; a 50 deposit stores -50.
			depositAmount = deposit;
			cookedValues.put("costAmount", merchandiseCostValue);
			cookedValues.put("commissionAmount", header.getInvCommission());
			cookedValues.put("discountRate", header.getDouble("headerDiscRate"));
			// Net sales: merchandise net less trade discount
			cookedValues.put("merchandiseAmount", header.round(2, header.subDoubles(header.getInvMerchandiseNet(), header.getInvTradeDiscount())));
			System.out.println("Change in DINREG frt var is"+header.getDouble("freightAmount")+" type is "+orderType );
			cookedValues.put("freightAmount", header.getInvFreight());
			cookedValues.put("otherChanges", header.getInvOtherCharges());
			cookedValues.put("taxAmount", header.getInvSalesTax(true));
		cookedValues.put("depositAmount",new Double(depositAmount * -1.0));
		}
		cookedValues.put("entrySource", "I");
		// Taken from the master or posting customer loaded above.
		cookedValues.put("subAccountCode", customer1.getString("accountTypeFlag"));
		cookedValues.put("taxableAmount", header.getInvTaxable());
		cookedValues.put("nonTaxableAmount", header.getInvNonTaxable());
		cookedValues.put("discountDate", getDatabaseUtil().getAsDate("12/31/1899"));
		cookedValues.put("updateCode", "0");
		// The deposit type is the header's payment method only when a deposit was registered.
		if (depositAmount == 0.0) {
			cookedValues.put("depositType", "");
		}
		else {
			cookedValues.put("depositType", header.getString("paymentMethod"));
			
		}
		

		// Rep divisions register the commission-based amount as nontaxable merchandise under the
		// vendor code, with every other amount zero.
		if (repDivision.equals("Y")) {
			double tempAmount = header.getAsDouble("totalMerchandiseAmount") * (1.0 - (header.getAsDouble("discountAmount") / 100.0)) * header.getAsDouble("headerCommisRate") / 100.0;
			cookedValues.put("merchandiseAmount",new Double(tempAmount));
			cookedValues.put("customerCode",header.getString("vendorCode"));
			cookedValues.put("taxableAmount",new Double(0.0));
			cookedValues.put("nonTaxableAmount",new Double(tempAmount));
			cookedValues.put("taxAmount",new Double(0.0));
			cookedValues.put("discountRate",new Double(0.0));
			cookedValues.put("costAmount",new Double(0.0));
			cookedValues.put("commissionAmount",new Double(0.0));
			cookedValues.put("depositAmount",new Double(0.0));
			cookedValues.put("freightAmount",new Double(0.0));
			cookedValues.put("otherChanges",new Double(0.0));

		}
		cookedValues = DatabaseUtil.fixDoubles(cookedValues);

		try {
			DailyInvoiceRegisterValue register = (DailyInvoiceRegisterValue)getDelegator().create("DailyInvoiceRegister",cookedValues);
		}
		catch (GenericEntityException e) {
			System.out.println("Error inserting values to DailyInvoiceRegister "+e.getMessage());
			e.printStackTrace();
			throw e;
		}

		/// *** Move the header information into the invoice table
		// The sales order header is kept when any line is still back ordered
		boolean checkFlag = true;
		// Scans all 999 slots. Unset slots hold the default char value and never match, and a
		// single 'B' keeps the order.
		for (int k = 0; k < 999;k++) {
			if (detailRecordStatus[k] == 'B') {
				System.out.println("Character at "+k+" is "+detailRecordStatus[k]);
				checkFlag = false;
				break;
			}
		}
		
		// When the order is fully invoiced, ship-to and special instructions move to history,
		// leftover lines and the header are deleted, and the invoice header and job usage are
		// written.
		if (checkFlag) {
			HistoryShipToValue historyShipTo = null;
			System.out.println("REMOVE HEADER VALUE");
			// ***Move the shipping information to history shipto
			if (header.getString("shipToCode").equals("MN**")) {
				// Only "MN**" orders have their own ship-to record to move.
				SalesOrderShipToValue shipTo = null;
				try {
						shipTo = (SalesOrderShipToValue)getDelegator().findByPrimaryKey("SalesOrderShipTo", MapMaker.get("divisionCode",header.getString("divisionCode"),"orderCode",header.getString("orderCode")));
						} 
				catch (GenericEntityException e) {
					// In this branch a failed ship-to lookup is only logged.
					System.out.println("Error getting the sales order shipTo details" + e.getMessage());
					e.printStackTrace();
				}
				if (shipTo != null) {
					List countList = new LinkedList();
					try {
						// The history ship-to is written once per division and invoice code; the
						// order's ship-to is removed either way.
						countList = getDelegator().findByAnd("HistoryShipTo", MapMaker.get("divisionCode",header.getString("divisionCode"),"invoiceCode",header.getString("invoiceCode")));
					}
					catch (GenericEntityException e) {
						System.out.println("Error getting the sales order shipTo details" + e.getMessage());
						e.printStackTrace();
						throw e;
 					}
					if (countList.size() == 0) {
						cookedValues = new HashMap();
						cookedValues.put("divisionCode",header.getString("divisionCode"));
						cookedValues.put("invoiceCode",header.getString("invoiceCode"));
						cookedValues.put("address1",shipTo.getString("address1"));
						cookedValues.put("address2",shipTo.getString("address2"));
						cookedValues.put("address3",shipTo.getString("address3"));
						cookedValues.put("extraAddressLine",shipTo.getString("extraAddressLine"));
						cookedValues.put("city",shipTo.getString("city"));
						cookedValues.put("state",shipTo.getString("state"));
						cookedValues.put("zip",shipTo.getString("zip"));
						cookedValues.put("countryId",shipTo.getString("countryId"));
						cookedValues.put("stateTaxCode",shipTo.getString("stateTaxCode"));
						cookedValues.put("countyTaxCode",shipTo.getString("countyTaxCode"));
						cookedValues.put("cityTaxCode",shipTo.getString("cityTaxCode"));
						cookedValues.put("taxExemptNumber",shipTo.getString("taxExemptNumber"));
						
						try {
							historyShipTo = (HistoryShipToValue)getDelegator().create("HistoryShipTo", cookedValues);
						}
						catch (GenericEntityException e) {
							System.out.println("Error inserting values to HistoryShipTo  " + e.getMessage());
							e.printStackTrace();
							throw e;
						}
					}

					try {
						shipTo.remove();
					}
					catch(GenericEntityException e) {
						System.out.println("Error deleting shipTo record "+e.getMessage());
						e.printStackTrace();
						throw e;
 					}
				}
			}

			//***Move the special instructions to the line item table if specified
			if (header.getString("specialInstructionsFlag").equals("Y")) {
				// Special instructions become an invoice detail line numbered 9999 of type "B",
				// and the order's instruction record is removed.
				SopSpecialInstructionsValue instructions = null;
				try {
					instructions = (SopSpecialInstructionsValue)getDelegator().findByPrimaryKey("SopSpecialInstructions", MapMaker.get("divisionCode",header.getString("divisionCode"),"orderCode",header.getString("orderCode")));
				}
				catch (GenericEntityException e) {
					System.out.println("Error getting the sales order shipTo details" + e.getMessage());
					e.printStackTrace();
					throw e;
 				}

				if (instructions != null) {
					cookedValues = new HashMap();
					cookedValues.put("divisionCode",header.getString("divisionCode"));
					cookedValues.put("invoiceCode",header.getString("invoiceCode"));
					cookedValues.put("lineNumber",new Long(9999));
					cookedValues.put("lineType","B");
					cookedValues.put("itemDescription",instructions.getString("instructionText"));
					cookedValues.put("extendedStandardUnitCost",new Double(0.0));
					cookedValues = DatabaseUtil.fixDoubles(cookedValues);
					try {
						cookedValues.put("invoiceDetailId", Long.parseLong(getDelegator().getNextSeqId("InvoiceDetail")));
						InvoiceDetailValue detail = (InvoiceDetailValue)getDelegator().create("InvoiceDetail",cookedValues);
					}
					catch (GenericEntityException e) {
						System.out.println("Error inserting values to InvoiceDetail  " + e.getMessage());
						e.printStackTrace();
						throw e;
 					}
					try {
						instructions.remove();
					}
					catch(GenericEntityException e) {
						System.out.println("Error deleting SopSpecialInstruction record "+e.getMessage());
						e.printStackTrace();	
						throw e;
 					}
				}
			}

			// Remove the remaining sales order detail lines
			if (commentLineB != 0) {
				try {
					// Lines kept with association 999 are still on the order; when any exist,
					// every remaining line of the order is removed.
					List detailList = getDelegator().findByAnd("SalesOrderDetail", MapMaker.get("divisionCode", header.getString("divisionCode"),"orderCode",header.getString("orderCode")));
					for (int j = 0; j < detailList.size(); j++) {
						SalesOrderDetailValue detail = (SalesOrderDetailValue)detailList.get(j);
						detail.remove();
					}
				}
				catch (GenericEntityException e) {
					System.out.println("Error getting the sales order shipTo details" + e.getMessage());
					e.printStackTrace();
					throw e;
 				}
			}

			// Move the header information into the invoice header
			// Figure the merchandise cost and total standard unit cost
			double invoiceTotal = 0.0;
			// The invoice total is sales tax for C and D with affectInventory "T", the full
			// invoice total for $, and the amount due otherwise. The job's used amount also grows
			// by it.
			if(header.getString("orderType").matches("[CD]") && header.getString("affectInventory").equals("T"))
				invoiceTotal = header.getAsDouble("salesTax");
			else if(header.getString("orderType").equals("$")) 
				invoiceTotal = header.getInvTotal();
			else
				invoiceTotal = header.getInvTotalDue();

			// Rep divisions store merchandise less the commission rate as the standard cost.
			if (repDivision.equals("Y")) {
				totalStandardCost =	header.getAsDouble("totalMerchandiseAmount") * (1.0 - (header.getAsDouble("headerCommisRate") / 100.0));
				merchandiseCost = totalStandardCost;
			}

			// Each branch adds the header's commission to this order's totals at this point.
			this.addToTotal("commissionAmount",header.getInvCommission());


			cookedValues = new HashMap();
			cookedValues.put("divisionCode", header.getString("divisionCode"));
			cookedValues.put("invoiceCode",header.getString("invoiceCode"));
			cookedValues.put("customerCode",header.getString("customerCode"));
			cookedValues.put("poNumber",header.getString("poNumber"));
			cookedValues.put("orderType",header.getString("orderType"));
			cookedValues.put("dropShipStatus",header.getString("dropShipStatus"));
			cookedValues.put("affectInventory",header.getString("affectInventory"));
			cookedValues.put("warehouseCode",header.getString("warehouseCode"));
			cookedValues.put("orderDate",header.getDate("orderDate"));
			cookedValues.put("salesmanCode",header.getString("salesmanCode"));
			cookedValues.put("shipToCode",header.getString("shipToCode"));
			cookedValues.put("billToCode",header.getString("billToCode"));
			cookedValues.put("freightAmount",header.getInvFreight());
			cookedValues.put("carrierFreightAmount",header.getDouble("carrierFreightAmount"));
			cookedValues.put("internalCharges",header.getDouble("internalCharges"));
			cookedValues.put("orderCode",header.getString("orderCode"));
			cookedValues.put("priorInvoice",header.getString("invoiceCode2"));
			cookedValues.put("invoiceTime",header.getString("orderTime"));
			cookedValues.put("invoiceDate",header.getDate("invoiceDate"));
			cookedValues.put("numberTimes",header.getLong("timesInvoiced"));
			cookedValues.put("wantedDate",header.getDate("wantedDate"));
			cookedValues.put("entryDate",header.getDate("entryDate"));
			cookedValues.put("shippedDate",header.getDate("shippedDate"));
			cookedValues.put("termsCode",header.getString("termsCode"));
			cookedValues.put("shipViaCode",header.getString("shipViaCode"));
			cookedValues.put("fobCode",header.getString("fobCode"));
			cookedValues.put("tradeDiscount1",header.getDouble("tradeDiscount1"));
			cookedValues.put("tradeDiscount2",header.getDouble("tradeDiscount2"));
			cookedValues.put("tradeDiscount3",header.getDouble("tradeDiscount3"));
			cookedValues.put("deposit",header.getInvDeposit());
			cookedValues.put("specialInstructionsFlag",header.getString("specialInstructionsFlag"));
			cookedValues.put("headerCommisRate",header.getDouble("headerCommisRate"));
			cookedValues.put("headerDiscRate",header.getDouble("headerDiscRate"));
			cookedValues.put("invoiceTotal",invoiceTotal);
			cookedValues.put("subTotal",header.getInvMerchandiseGross());
			cookedValues.put("discountAmount",header.getDouble("discountAmount"));
			cookedValues.put("commissionAmount",header.getInvCommission());
			cookedValues.put("taxableAmount",header.getInvTaxable());
			cookedValues.put("nonTaxableAmount",header.getInvNonTaxable());
			cookedValues.put("salesTax",header.getInvSalesTax());
			cookedValues.put("merchandiseCost",merchandiseCostValue);
			cookedValues.put("standardCost",totalStandardCost);
			cookedValues.put("otherCharges",header.getInvOtherCharges());
			cookedValues.put("tradeDiscAmount",header.getTradeDiscountAmount());
			cookedValues.put("taxFlag",header.getString("taxFlag"));
			cookedValues.put("orderValue",header.getCalculatedOrderValue());
			cookedValues.put("stateTaxCode",header.getString("stateTaxCode"));
			cookedValues.put("countyTaxCode",header.getString("countyTaxCode"));
			cookedValues.put("cityTaxCode",header.getString("cityTaxCode"));
			cookedValues.put("routeCode",header.getString("routeCode"));
			cookedValues.put("sequence",header.getString("sequence"));
			cookedValues.put("loginName",header.getString("entryOperatorCode"));
			cookedValues.put("releaseOperator",header.getString("releaseOperatorCode"));
			cookedValues.put("shipWeight",header.getOrdWeight());
			cookedValues.put("shipValue",header.getDouble("shipValue"));
			cookedValues.put("upsZone",header.getString("upsZone"));
			cookedValues.put("jobCode",header.getString("jobCode"));
			cookedValues.put("reference1",header.getString("refCustom1"));
			cookedValues.put("int1",header.getLong("intField1"));
			cookedValues.put("reference2",header.getString("refCustom2"));
			cookedValues.put("int2",header.getLong("intField2"));
			cookedValues.put("rmt",header.getString("remoteOrderCode"));
			cookedValues.put("isCartOrder",header.getString("isCartOrder"));

			// Ship-to city, state and zip come from the history row just created, or else from the
			// header's ship-to address.
			if (historyShipTo != null) {
				cookedValues.put("shipToCity", historyShipTo.getString("city"));
				cookedValues.put("shipToState", historyShipTo.getString("state"));
				cookedValues.put("shipToZip", historyShipTo.getString("zip"));
			}
			else {
				Address shipTo = header.getShipToAddress();
				if (shipTo != null) {
					cookedValues.put("shipToCity", shipTo.getCity());
					cookedValues.put("shipToState", shipTo.getState());
					cookedValues.put("shipToZip", shipTo.getZip());
				}

			}

			cookedValues = DatabaseUtil.fixDoubles(cookedValues);
			try {
				// The header id comes from the InvoiceHeader sequence. The process hooks run after
				// the insert with the new invoice and the operator, and any exception from them
				// rolls the order back.
				cookedValues.put("invoiceHeaderId", Long.parseLong(getDelegator().getNextSeqId("InvoiceHeader")));
				invoiceHeader = ((InvoiceHeaderValue)getDelegator().create("InvoiceHeader",cookedValues));
				CompanyInfo.getCompanyInfo(getDelegator()).runProcessHooks(this.getClass().getSimpleName(), 
						INVOICECREATE,MapMaker.get("invoice",invoiceHeader,"operator",getSessionInfo().getOperator()));
				header.fullLinkCopy(invoiceHeader);
			}
			catch (GenericEntityException e) {
				System.out.println("Error inserting values to InvoiceHeader  " + e.getMessage());
				e.printStackTrace();
				throw e;
 			}

			// A job's first use sets its start date to the invoice date, and each invoice with a
			// job adds its total to usedAmount.
			if(header.getString("jobCode")!=null && header.getString("jobCode").length()>0){
				try{
					JobValue job = (JobValue)getDelegator().findByPrimaryKey("Job",MapMaker.get("customerCode",header.getString("customerCode"),"jobCode",header.getString("jobCode")));
					if(job!=null){
						if(job.getDate("startDate")==null && job.getAsDouble("usedAmount")==0.0){
							job.set("startDate",header.getDate("invoiceDate"));
						}	
						job.addTo("usedAmount",invoiceTotal);
						job.store();
					}
				}
				catch (GenericEntityException e) {
					System.out.println("Error updating job value" + e.getMessage());
					e.printStackTrace();
					throw e;
 				}
			}



			try {
					// Removing the header is the last write of a fully invoiced order.
					header.remove();
				}
			catch(GenericEntityException e) {
					System.out.println("Error deleting header value "+e.getMessage());
					e.printStackTrace();
					throw e;
 				}

		}
		
		else {

			// For a back-ordered order, the history ship-to and the instruction line are written,
			// but the order's own ship-to and instruction records are kept and the header becomes
			// an open K order.
			System.out.println("DONT REMOVE HEADER VALUE");
			
			
			// ***Move the shipping information to history shipto
			if (header.getString("shipToCode").equals("MN**")) {
				// Unlike the branch above, a failed ship-to lookup here is rethrown.
				SalesOrderShipToValue shipTo = null;
				try {
						shipTo = (SalesOrderShipToValue)getDelegator().findByPrimaryKey("SalesOrderShipTo", MapMaker.get("divisionCode",header.getString("divisionCode"),"orderCode",header.getString("orderCode")));
						} 
				catch (GenericEntityException e) {
					System.out.println("Error getting the sales order shipTo details" + e.getMessage());
					e.printStackTrace();
					throw e;
 				}
				if (shipTo != null) {
					List countList = new LinkedList();
					try {
						countList = getDelegator().findByAnd("HistoryShipTo", MapMaker.get("divisionCode",header.getString("divisionCode"),"invoiceCode",header.getString("invoiceCode")));
					}
					catch (GenericEntityException e) {
						System.out.println("Error getting the sales order shipTo details" + e.getMessage());
						e.printStackTrace();
						throw e;
 					}
					if (countList.size() == 0) {
						cookedValues = new HashMap();
						cookedValues.put("divisionCode",header.getString("divisionCode"));
						cookedValues.put("invoiceCode",header.getString("invoiceCode"));
						cookedValues.put("address1",shipTo.getString("address1"));
						cookedValues.put("address2",shipTo.getString("address2"));
						cookedValues.put("address3",shipTo.getString("address3"));
						cookedValues.put("extraAddressLine",shipTo.getString("extraAddressLine"));
						cookedValues.put("city",shipTo.getString("city"));
						cookedValues.put("state",shipTo.getString("state"));
						cookedValues.put("zip",shipTo.getString("zip"));
						cookedValues.put("countryId",shipTo.getString("countryId"));
						cookedValues.put("stateTaxCode",shipTo.getString("stateTaxCode"));
						cookedValues.put("countyTaxCode",shipTo.getString("countyTaxCode"));
						cookedValues.put("cityTaxCode",shipTo.getString("cityTaxCode"));
						cookedValues.put("taxExemptNumber",shipTo.getString("taxExemptNumber"));
						
						try {
							HistoryShipToValue historyShipTo = (HistoryShipToValue)getDelegator().create("HistoryShipTo", cookedValues);
						}
						catch (GenericEntityException e) {
							System.out.println("Error inserting values to HistoryShipTo  " + e.getMessage());
							e.printStackTrace();
							throw e;
 						}
					}
				}
			}

			//***Move the special instructions to the line item table if specified
			if (header.getString("specialInstructionsFlag").equals("Y")) {
				SopSpecialInstructionsValue instructions = null;
				try {
					instructions = (SopSpecialInstructionsValue)getDelegator().findByPrimaryKey("SopSpecialInstructions", MapMaker.get("divisionCode",header.getString("divisionCode"),"orderCode",header.getString("orderCode")));
				}
				catch (GenericEntityException e) {
					System.out.println("Error getting the sales order shipTo details" + e.getMessage());
					e.printStackTrace();
					throw e;
 				}

				if (instructions != null) {
					cookedValues = new HashMap();
					cookedValues.put("divisionCode",header.getString("divisionCode"));
					cookedValues.put("invoiceCode",header.getString("invoiceCode"));
					cookedValues.put("lineNumber",new Long(9999));
					cookedValues.put("lineType","B");
					cookedValues.put("itemDescription",instructions.getString("instructionText"));
					cookedValues.put("extendedStandardUnitCost",new Double(0.0));
					cookedValues = DatabaseUtil.fixDoubles(cookedValues);
					try {
						cookedValues.put("invoiceDetailId", Long.parseLong(getDelegator().getNextSeqId("InvoiceDetail")));
						InvoiceDetailValue detail = (InvoiceDetailValue)getDelegator().create("InvoiceDetail",cookedValues);
					}
					catch (GenericEntityException e) {
						System.out.println("Error inserting values to InvoiceDetail  " + e.getMessage());
						e.printStackTrace();
						throw e;
 					}
				}
			}
			

			// Move the header information into the invoice header
			// Figure the merchandise cost and total standard unit cost
			double invoiceTotal = 0.0;
			// Same invoice total rules as the fully invoiced branch.
			if(header.getString("orderType").matches("[CD]") && header.getString("affectInventory").equals("T"))
				invoiceTotal = header.getAsDouble("salesTax");
			else if(header.getString("orderType").equals("$")) 
				invoiceTotal = header.getInvTotal();
			else
				invoiceTotal = header.getInvTotalDue();

			if (repDivision.equals("Y")) {
				totalStandardCost =	header.getAsDouble("totalMerchandiseAmount") * (1.0 - (header.getAsDouble("headerCommisRate") / 100.0));
				merchandiseCost = totalStandardCost;
			}


			this.addToTotal("commissionAmount",header.getInvCommission());


			cookedValues = new HashMap();
			cookedValues.put("divisionCode", header.getString("divisionCode"));
			cookedValues.put("invoiceCode",header.getString("invoiceCode"));
			cookedValues.put("customerCode",header.getString("customerCode"));
			cookedValues.put("poNumber",header.getString("poNumber"));
			cookedValues.put("orderType",header.getString("orderType"));
			cookedValues.put("dropShipStatus",header.getString("dropShipStatus"));
			cookedValues.put("affectInventory",header.getString("affectInventory"));
			cookedValues.put("warehouseCode",header.getString("warehouseCode"));
			cookedValues.put("orderDate",header.getDate("orderDate"));
			cookedValues.put("salesmanCode",header.getString("salesmanCode"));
			cookedValues.put("shipToCode",header.getString("shipToCode"));
			cookedValues.put("billToCode",header.getString("billToCode"));
			cookedValues.put("freightAmount",header.getInvFreight());
			cookedValues.put("carrierFreightAmount",header.getDouble("carrierFreightAmount"));
			cookedValues.put("internalCharges",header.getDouble("internalCharges"));
			cookedValues.put("orderCode",header.getString("orderCode"));
			cookedValues.put("priorInvoice",header.getString("invoiceCode2"));
			cookedValues.put("invoiceTime",header.getString("orderTime"));
			cookedValues.put("invoiceDate",header.getDate("invoiceDate"));
			cookedValues.put("numberTimes",header.getLong("timesInvoiced"));
			cookedValues.put("wantedDate",header.getDate("wantedDate"));
			cookedValues.put("entryDate",header.getDate("entryDate"));
			cookedValues.put("shippedDate",header.getDate("shippedDate"));
			cookedValues.put("termsCode",header.getString("termsCode"));
			cookedValues.put("shipViaCode",header.getString("shipViaCode"));
			cookedValues.put("fobCode",header.getString("fobCode"));
			cookedValues.put("tradeDiscount1",header.getDouble("tradeDiscount1"));
			cookedValues.put("tradeDiscount2",header.getDouble("tradeDiscount2"));
			cookedValues.put("tradeDiscount3",header.getDouble("tradeDiscount3"));
			cookedValues.put("deposit",header.getInvDeposit());
			cookedValues.put("specialInstructionsFlag",header.getString("specialInstructionsFlag"));
			cookedValues.put("headerCommisRate",header.getDouble("headerCommisRate"));
			cookedValues.put("headerDiscRate",header.getDouble("headerDiscRate"));
			cookedValues.put("invoiceTotal",invoiceTotal);
			cookedValues.put("subTotal",header.getInvMerchandiseGross());
			cookedValues.put("discountAmount",header.getDouble("discountAmount"));
			cookedValues.put("commissionAmount",header.getInvCommission());
			cookedValues.put("taxableAmount",header.getInvTaxable());
			cookedValues.put("nonTaxableAmount",header.getInvNonTaxable());
			cookedValues.put("salesTax",header.getInvSalesTax());
			cookedValues.put("merchandiseCost",merchandiseCostValue);
			cookedValues.put("standardCost",totalStandardCost);
			cookedValues.put("otherCharges",header.getInvOtherCharges());
			cookedValues.put("tradeDiscAmount",header.getTradeDiscountAmount());
			cookedValues.put("taxFlag",header.getString("taxFlag"));
			cookedValues.put("orderValue",header.getCalculatedOrderValue());
			cookedValues.put("stateTaxCode",header.getString("stateTaxCode"));
			cookedValues.put("countyTaxCode",header.getString("countyTaxCode"));
			cookedValues.put("cityTaxCode",header.getString("cityTaxCode"));
			cookedValues.put("routeCode",header.getString("routeCode"));
			cookedValues.put("sequence",header.getString("sequence"));
			cookedValues.put("loginName",header.getString("entryOperatorCode"));
			cookedValues.put("releaseOperator",header.getString("releaseOperatorCode"));
			cookedValues.put("shipWeight",header.getOrdWeight());
			cookedValues.put("shipValue",header.getDouble("shipValue"));
			cookedValues.put("upsZone",header.getString("upsZone"));
			cookedValues.put("jobCode",header.getString("jobCode"));
			cookedValues.put("reference1",header.getString("refCustom1"));
			cookedValues.put("int1",header.getLong("intField1"));
			cookedValues.put("reference2",header.getString("refCustom2"));
			cookedValues.put("int2",header.getLong("intField2"));
			cookedValues.put("rmt",header.getString("remoteOrderCode"));
			cookedValues.put("isCartOrder",header.getString("isCartOrder"));
			// Ship-to city, state and zip always come from the header in this branch.
			Address shipTo = header.getShipToAddress();
			if (shipTo != null) {
				cookedValues.put("shipToCity", shipTo.getCity());
				cookedValues.put("shipToState", shipTo.getState());
				cookedValues.put("shipToZip", shipTo.getZip());
			}
				cookedValues = DatabaseUtil.fixDoubles(cookedValues);
			try {
				cookedValues.put("invoiceHeaderId", Long.parseLong(getDelegator().getNextSeqId("InvoiceHeader")));
				invoiceHeader = ((InvoiceHeaderValue)getDelegator().create("InvoiceHeader",cookedValues));
				CompanyInfo.getCompanyInfo(getDelegator()).runProcessHooks(this.getClass().getSimpleName(), 
						INVOICECREATE,MapMaker.get("invoice",invoiceHeader,"operator",getSessionInfo().getOperator()));
				header.fullLinkCopy(invoiceHeader);
			}
			catch (GenericEntityException e) {
				System.out.println("Error inserting values to InvoiceHeader  " + e.getMessage());
				e.printStackTrace();
				throw e;
 			}
			
			if(header.getString("jobCode")!=null && header.getString("jobCode").length()>0){
				try{
					JobValue job = (JobValue)getDelegator().findByPrimaryKey("Job",MapMaker.get("customerCode",header.getString("customerCode"),"jobCode",header.getString("jobCode")));
					if(job!=null){
						if(job.getDate("startDate")==null && job.getAsDouble("usedAmount")==0.0){
							job.set("startDate",header.getDate("invoiceDate"));
						}	
						job.addTo("usedAmount",invoiceTotal);
						job.store();
					}
				}
				catch (GenericEntityException e) {
					System.out.println("Error updating job value" + e.getMessage());
					e.printStackTrace();
					throw e;
 				}
			}

			// Reset the header so the back ordered remainder stays open as a K order
			header.set("freightAmount", new Double(0));
			// Money fields are zeroed so the kept order starts from nothing for its next invoice.
			header.set("deposit", new Double(0));
			header.set("totalMerchandiseAmount", new Double(0));
			header.set("discountAmount", new Double(0));
			header.set("commissionAmount", new Double(0));
			header.set("taxableAmount", new Double(0));
			header.set("nonTaxableAmount", new Double(0));
			header.set("salesTax", new Double(0));
			header.set("merchandiseCost", new Double(0));
			header.set("otherCharges", new Double(0));
			header.set("tradeDiscAmount", new Double(0));

			// orderValue takes this order's back-ordered value total, which exists because at
			// least one line was marked 'B'.
			header.set("orderValue",(Double) totals.get("backOrderedValue"));
			// The kept order becomes type K, which the back-order rules in the line loop treat
			// specially on later runs.
			header.set("orderType", "K");

			header.set("releaseForUpdate", " ");

			// The invoice code moves to invoiceCode2, so the next update of this order sees it as
			// the prior invoice.
			header.set("invoiceCode2", header.getString("invoiceCode"));
			header.set("invoiceCode", null);
			header.set("printedConfirmation", "N");
			// timesInvoiced rises, which changes the first-invoice rules for lost sales and
			// K-order back orders on later runs.
			header.addTo("timesInvoiced", 1L);

			String backOrderProcedure = null;
			try {
				backOrderProcedure = getCompanyInfo().getBackOrderProcedure();
			}
			catch (GenericEntityException e) {
				System.out.println("Error deleting header value "+e.getMessage());
				e.printStackTrace();
				throw e;
			}

			// Back order procedure "M" sets status "U" and "A" sets "W"; any other value keeps the
			// status.
			if (backOrderProcedure != null) {
				if (backOrderProcedure.equals("M"))
					header.set("status", "U");
				else if (backOrderProcedure.equals("A"))
					header.set("status", "W");
			}

			try {
				// Stored within the order's transaction.
				header.store();
			}
			catch(GenericEntityException e) {
				System.out.println("Error updating sales order header value "+e.getMessage());
				e.printStackTrace();
				throw e;
 			}
		}
	}

	/**
	 * Deletes sales orders with status "E" whose entry date is more than three 24-hour days before
	 * the business date, together with their lines. S lines on orders with affectInventory "Y"
	 * first give back their allocation. Unlike doInvoiceUpdate, it begins no UserTransaction and
	 * takes no lock.
	 */
	public void doPurgeInvoices() throws Exception {
		Date businessDate = getCompanyInfo().getBusinessDate();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(businessDate);
		// Three days in milliseconds.
		long days = 1000L*60L*60L*24L*3L;
		calendar.setTimeInMillis(calendar.getTimeInMillis()-days);
		Date checkDate = calendar.getTime();


		List headerList = new LinkedList();
		try {
			List condition = new LinkedList();
			condition.add(new EntityExpr("entryDate", EntityOperator.LESS_THAN, checkDate));
			condition.add(new EntityExpr("status", EntityOperator.EQUALS, "E"));
			Map getListMap = new HashMap();
			getListMap.put("entityName","SalesOrderHeader");
			getListMap.put("conditions",condition);


			headerList = getDatabaseUtil().getList(getListMap);
		}
		catch (GenericEntityException e) {
			System.out.println("ERROR IN SALES ORDER HEADER LIST"+e.getMessage());
			e.printStackTrace();
			throw e;
		}

		System.out.println("***************Header list size is "+headerList.size());

		for (int t = 0; t < headerList.size(); t++) {
			SalesOrderHeaderValue header = (SalesOrderHeaderValue)headerList.get(t);

			List detailList = new LinkedList();
			try {
				Map condition = new HashMap();
				condition.put("divisionCode",header.getString("divisionCode"));
				condition.put("orderCode",header.getString("orderCode"));
				detailList = getDelegator().findByAnd("SalesOrderDetail",condition);
			}
			catch (GenericEntityException e) {
				System.out.println("Error getting the sales order details"+e.getMessage());
				e.printStackTrace();
				throw e;
			}

			System.out.println("***************Detail list size is "+detailList.size());

			for (int d = 0; d < detailList.size(); d++) {
				SalesOrderDetailValue detail = (SalesOrderDetailValue)detailList.get(d);

				// Return items that were allocated from warehouse
				if (detail.getString("lineType").equals("S") && header.getString("affectInventory").equals("Y")) {

					// The allocation released is quantity due × pricing conversion; 4 due at
					// conversion 1 lowers quantityAllocated by 4.
					double difference = (-1.0) * detail.getAsDouble("quantityDue") * detail.getAsDouble("pricingConversion");
					try {
						WarehouseItemValue warehouseItem = (WarehouseItemValue)getDelegator().findByPrimaryKey("WarehouseItem", MapMaker.get("itemCode",detail.getString("itemCode"),"warehouseCode",detail.getString("warehouseCode")));
						if (warehouseItem != null) {
							warehouseItem.addTo("quantityAllocated",difference);
							warehouseItem.store();
						}
					}
					catch(GenericEntityException e) {
						System.out.println("Error getting and updating warehouse item details"+e.getMessage());
						e.printStackTrace();
						throw e;
 					}
				}
				try {
					// Each line is removed after its warehouse item is updated; a failure is
					// rethrown and stops the purge.
					detail.remove();
				}
				catch(GenericEntityException e) {
					System.out.println("Error deleting the sales order detail entry " + e.getMessage());
					e.printStackTrace();
					throw e;
 					}
				
			}

			try {
				// The header is removed only after all its lines.
				header.remove();
			}
			catch(GenericEntityException e) {
				System.out.println("Error deleting the sales order header entry "+e.getMessage());
				e.printStackTrace();
				throw e;
 			}
		}
	}

    public int getHeaderListSize() {
		return headerListSize;
	}

	public void setHeaderListSize(int headerListSize) {
		this.headerListSize = headerListSize;
	}
}
