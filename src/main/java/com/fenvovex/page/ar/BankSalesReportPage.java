/*
 * Builds the rows of a bank sales report from InvoiceHeader totals and CreditTransaction payment
 * sums. process runs two grouped queries, one for invoices with a non-zero deposit and one for a
 * zero deposit, tags each row, merges and sorts them, then walks them while adding into the
 * instance's running-total fields. At each division break, each invoice-date break, or at the end,
 * getPayment adds check, card and cash sums, addRecordToMap copies the totals into one output row,
 * and clearRecordValue resets them. getCurrentList passes report parameters, and setCsv reads
 * isOneDivision, so it depends on process having run first.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.Page;
import com.fenvovex.rules.BaseValue;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.model.ModelKeyMap;
import org.ofbiz.entity.util.EntityFindOptions;
import org.ofbiz.entity.util.EntityListIterator;

public class BankSalesReportPage extends Page {

	public BankSalesReportPage(){
		super();
	}

	/**
	 * Report mode: "D" gives detail rows and a " Detail" title, and any other value is treated as
	 * summary; the default is "S".
	 */
	private String displayOption="S";
	private Date invoiceFrom=null;
	/**
	 * Set by process when the request filters on exactly one division code; setCsv later reads it
	 * to decide on an invoiceDate column.
	 */
	private Boolean isOneDivision= false;

	public Date getInvoiceFrom() {
		return invoiceFrom;
	}
	
	/**
	 * Parses the text through the database utility's date conversion; the resulting Date is only
	 * passed on as the "invoiceFrom" report parameter.
	 */
	public void setInvoiceFrom(String invoiceFrom) {
		Date date=getDatabaseUtil().getAsDate(invoiceFrom);
		this.invoiceFrom = date;
	}
	public Date getInvoiceTo() {
		return invoiceTo;
	}
	public void setInvoiceTo(String invoiceTo) {
		Date date=getDatabaseUtil().getAsDate(invoiceTo);
		this.invoiceTo = date;
	}

	/**
	 * Filled by setInvoiceTo and handed to the report as "invoiceTo"; process takes its own date
	 * range from the request instead.
	 */
	private Date invoiceTo=null;
	
	
	
	public String getDisplayOption() {
		return displayOption;
	}
	public void setDisplayOption(String displayOption) {
		this.displayOption = displayOption;
	}
	

	/**
	 * Each time the base class gets a delegator, the report type, output type and fax flag are set
	 * to fixed values for this report.
	 */
	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);
		
			this.reportType = "bankSalesReport";
			this.outputType = "B";
			this.faxOk = "Y";
	}
	
	public void setReportFile(){
		this.setReportFileName("bankSalesReport.jasper");
	}

	/**
	 * Chooses the compiled report file and sets the header parameters before the base class builds
	 * the list, so the report sees the current mode and the current dates.
	 */
	public List getCurrentList() {
		
		setReportFile();
		
		// The "hh" pattern is a 12-hour clock with no AM/PM marker, used for the printed
		// timestamp.
		java.text.SimpleDateFormat dateformat = new java.text.SimpleDateFormat(
		"MM/dd/yy hh:mm:ss");

		addParameter("companyInfo", getCompanyInfo());
		addParameter("delegator", getDelegator());
		addParameter("dateAndTime", dateformat.format(new Date()));
		// Gives "Bank Sales Report - Summary", or "Bank Sales Report - Detail" when displayOption
		// is "D".
		String titleOption= " Summary";
		if(displayOption.equals("D")){
			titleOption= " Detail";
		}
		addParameter("title", "Bank Sales Report -" + titleOption);
		addParameter("displayOption", displayOption);
		addParameter("invoiceFrom", invoiceFrom);
		addParameter("invoiceTo", invoiceTo);
		
		return super.getCurrentList();

	}

	
	/**
	 * Running totals for the current output row. process adds to them row by row, getPayment adds
	 * the payment sums, addRecordToMap copies them, and clearRecordValue zeroes them. Because they
	 * live on the instance, they must be cleared before each run and after each emitted row.
	 */
	double salesMDSEAmt=0.0;
	double taxAmount=0.0;
	double grossSales=0.0;
	double creditMDSEAmt=0.0;
	double creditTaxAmount=0.0;
	double grossCredits=0.0;
	double paidOffMDSEAmt=0.0;
	double paidOffTaxAmt=0.0;
	double totlalPaidOffTaxAmt=0.0;
	double paidOffMDSECredits=0;
	double paidOffTaxCredits=0;
	double paidOffCredits=0;
	double checkReceived=0;
	double credCardReceived=0;
	double cashReceived=0;
	double arGrossSales=0;
	double arGrossSalesUnDeposited=0;
	double arGrossCredits=0;
	double totalFreightAmount=0;
	/**
	 * Date placed on an emitted row; it is only set on the one-division detail path and is
	 * otherwise null.
	 */
	Date invoiceDate=null;
	
	/**
	 * Returns one map per output row, or whatever rows were built before an exception, because all
	 * errors are caught and printed. A missing dateRange request parameter fails at split and ends
	 * the run with an empty list.
	 */
	public List process(HttpServletRequest request) {
		
		List outputList= new LinkedList();
		// Reset on each call; it becomes true below only for the detail view of a single division.
		addParameter("oneDivOnly", false);
		// Clears totals left over from an earlier run on the same instance.
		clearRecordValue();
		
		try{
			
			List conditions= new LinkedList();
			// The same division filter is rebuilt for the zero-deposit query, because this list
			// also receives the non-zero deposit condition below.
			getDatabaseUtil().addToConditionString("InvoiceHeader", "divisionCode", request.getParameter("divisionCode"), conditions, false, true);
			
			isOneDivision= false;
			// A single division is assumed only when the first condition's text begins with an
			// equality on divisionCode; any other form, or no condition at all, leaves
			// isOneDivision false.
			if(conditions.size()>0){
				if(conditions.get(0).toString().startsWith("divisionCode = '")){
					isOneDivision=true;
				}
			}
			
			// Expected as "from:to". "A:B" gives both bounds. "A" or "A:" gives toDate null,
			// because split drops trailing empty strings. ":B" gives an empty fromDate, so only an
			// upper bound applies.
			String dateRange[]=request.getParameter("dateRange").split(":");
			String fromDate=dateRange[0];
			String toDate= (dateRange.length >1)?dateRange[1]:null;
			
			
			List groupByList=new LinkedList();
			groupByList.add("divisionCode");
			groupByList.add("orderType");
			// For the detail view of one division, each invoice date becomes its own group, so
			// rows can break per day as well as per order type.
			if(isOneDivision && displayOption.equals("D")){
				groupByList.add("invoiceDate");
				addParameter("oneDivOnly", true);
			}
			
			// Sums every money column per group. The group keys here and in fieldsToSelect must
			// stay in step, or the selected alias list would not match the grouped view.
			DynamicViewEntity nonZeroDepositDVE= getDatabaseUtil().getStarterDve("InvoiceHeader", "InvoiceHeader", "IH", groupByList);
			nonZeroDepositDVE.addAlias("IH", "subTotalSum", "subTotal", "subTotalSum", false, false, "sum");
			nonZeroDepositDVE.addAlias("IH", "salesTaxSum", "salesTax", "salesTaxSum", false, false, "sum");
			nonZeroDepositDVE.addAlias("IH", "depositSum", "deposit", "depositSum", false, false, "sum");
			nonZeroDepositDVE.addAlias("IH", "discountAmountSum", "discountAmount", "discountAmountSum", false, false, "sum");
			nonZeroDepositDVE.addAlias("IH", "otherChargesSum", "otherCharges", "otherChargesSum", false, false, "sum");
			nonZeroDepositDVE.addAlias("IH", "freightAmountSum", "freightAmount", "freightAmountSum", false, false, "sum");
			if(isOneDivision && displayOption.equals("D")){
				nonZeroDepositDVE.addAlias("IH", "invoiceDate", "invoiceDate", "invoiceDate", false, false, null);	
			}
			
			
			
			
			// With both bounds the range is from..to inclusive. With only a from date the query
			// matches that single day. With only a to date it matches everything up to and
			// including it.
			if(fromDate != null && !fromDate.isEmpty()  &&  toDate != null && !toDate.isEmpty()){
				conditions.add(new EntityExpr("invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, getDatabaseUtil().getAsDate(fromDate)));
			}else if(fromDate != null && !fromDate.isEmpty()){
				conditions.add(new EntityExpr("invoiceDate", EntityOperator.EQUALS, getDatabaseUtil().getAsDate(fromDate)));
			}
			
			if(toDate != null && !toDate.isEmpty()){
				conditions.add(new EntityExpr("invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, getDatabaseUtil().getAsDate(toDate)));
			}

			
			
			// This query keeps invoices that carry any deposit. The second query takes exactly the
			// deposit-zero rest, so each invoice falls in one of the two sets and none is counted
			// twice.
			conditions.add(new EntityExpr("deposit", EntityOperator.NOT_EQUAL, new Double(0.0)));
			
			List fieldsToSelect= new LinkedList();
			fieldsToSelect.add("divisionCode");
			fieldsToSelect.add("orderType");
			fieldsToSelect.add("subTotalSum");
			fieldsToSelect.add("salesTaxSum");
			fieldsToSelect.add("depositSum");
			fieldsToSelect.add("discountAmountSum");
			fieldsToSelect.add("otherChargesSum");
			fieldsToSelect.add("freightAmountSum");
			
			if(isOneDivision && displayOption.equals("D")){
				fieldsToSelect.add("invoiceDate");
			}
			
			
			Map m= new HashMap();
			m.put("dve", nonZeroDepositDVE);
			m.put("conditions", conditions);
			m.put("fieldsToSelect", fieldsToSelect);
			// The group-by list also serves as the sort order here, but the merged list is
			// re-sorted below anyway.
			m.put("orderBy", groupByList);
			
			List nonZeroDepositList = getDatabaseUtil().getList(m);
			
			
			DynamicViewEntity zeroDepositDVE= getDatabaseUtil().getStarterDve("InvoiceHeader", "InvoiceHeader", "IH", groupByList);
			zeroDepositDVE.addAlias("IH", "subTotalSum", "subTotal", "subTotalSum", false, false, "sum");
			zeroDepositDVE.addAlias("IH", "salesTaxSum", "salesTax", "salesTaxSum", false, false, "sum");
			zeroDepositDVE.addAlias("IH", "depositSum", "deposit", "depositSum", false, false, "sum");
			zeroDepositDVE.addAlias("IH", "discountAmountSum", "discountAmount", "discountAmountSum", false, false, "sum");
			zeroDepositDVE.addAlias("IH", "otherChargesSum", "otherCharges", "otherChargesSum", false, false, "sum");
			zeroDepositDVE.addAlias("IH", "freightAmountSum", "freightAmount", "freightAmountSum", false, false, "sum");
			if(isOneDivision && displayOption.equals("D")){
				zeroDepositDVE.addAlias("IH", "invoiceDate", "invoiceDate", "invoiceDate", false, false, null);	
			}
			
			// A fresh list is needed because the previous one already holds the NOT_EQUAL deposit
			// condition, which would contradict the EQUALS condition added here.
			conditions = new LinkedList();
			getDatabaseUtil().addToConditionString("InvoiceHeader", "divisionCode", request.getParameter("divisionCode"), conditions, false, true);
			if(fromDate != null && !fromDate.isEmpty()  &&  toDate != null && !toDate.isEmpty()){
				conditions.add(new EntityExpr("invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, getDatabaseUtil().getAsDate(fromDate)));
			}else if(fromDate != null && !fromDate.isEmpty()){
				conditions.add(new EntityExpr("invoiceDate", EntityOperator.EQUALS, getDatabaseUtil().getAsDate(fromDate)));
			}
			
			if(toDate != null && !toDate.isEmpty()){
				conditions.add(new EntityExpr("invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, getDatabaseUtil().getAsDate(toDate)));
			}

			
			
			// Same view and fields as above, with only the deposit test reversed.
			conditions.add(new EntityExpr("deposit", EntityOperator.EQUALS, new Double(0.0)));
			
			m= new HashMap();
			m.put("dve", zeroDepositDVE);
			m.put("conditions", conditions);
			m.put("fieldsToSelect", fieldsToSelect);
			m.put("orderBy", groupByList);
			
			List zeroDepositList = getDatabaseUtil().getList(m);
			
			List allList= new LinkedList();
			List nonZeroTempList= new LinkedList();
			Map nonZeroTempMap= new HashMap();
			// Copies each grouped row into a plain map and adds "dep" set to "D" for the deposit
			// set or "N" for the zero-deposit set. A division and order type can therefore appear
			// twice, once with each tag.
			for(int i=0;i<nonZeroDepositList.size();i++){
				BaseValue val = (BaseValue)nonZeroDepositList.get(i);
				nonZeroTempMap= new HashMap();
				nonZeroTempMap.putAll(val.getAllFields());
				nonZeroTempMap.put("dep", "D");
				nonZeroTempList.add(nonZeroTempMap);
			}
			allList.addAll(nonZeroTempList);
			
			List zeroTempList= new LinkedList();
			Map zeroTempMap= new HashMap();
			for(int i=0;i<zeroDepositList.size();i++){
				BaseValue val = (BaseValue)zeroDepositList.get(i);
				zeroTempMap= new HashMap();
				zeroTempMap.putAll(val.getAllFields());
				zeroTempMap.put("dep", "N");
				zeroTempList.add(zeroTempMap);
			}
			allList.addAll(zeroTempList);
			
			String currentDivisionCode="";
			Date currentInvoiceDate= null;
			if(allList != null && allList.size() >0){
				// Both query results are put in one order, so rows for the same key sit together.
				// The one-division detail view sorts by invoiceDate and then orderType, and every
				// other case sorts by divisionCode and then orderType.
				List sortFields = new ArrayList();
				MapComparator comparator = new MapComparator();
				
				if(isOneDivision && displayOption.equals("D")){
					sortFields.add( new SortField("invoiceDate" , (short) 1) );
				}else{
					sortFields.add( new SortField("divisionCode" , (short) 1) );
				}
				sortFields.add( new SortField("orderType" , (short) 1) );
				comparator.setFieldList(sortFields);
				Collections.sort(allList , comparator);
			}
			
			
			for(int i=0; i<allList.size(); i++){
				Map val = (HashMap)allList.get(i);
				Date invDate=null;
				
				// invoiceDate is only selected in the one-division detail view; elsewhere the
				// lookup gives null, and a value of another type is ignored.
				try{
					invDate= (Date)val.get("invoiceDate");	
				}catch(Exception e){}
				
				
				// The first row only sets the current group; no break can happen before any totals
				// exist.
				if(i==0){
					currentDivisionCode=val.get("divisionCode").toString();
					currentInvoiceDate=invDate;	
				}else{
					// When the division changes, the payments for the finished division are added
					// to the totals before the new division's rows start adding in.
					if(!(currentDivisionCode.equals(val.get("divisionCode").toString()))){
						getPayment(request, currentDivisionCode);
						// Only the detail view emits a row and clears the totals per division. In
						// summary mode the totals keep growing across divisions and a single row
						// comes out at the end, labelled with the last division code.
						if(displayOption.equals("D")){
							outputList.add(addRecordToMap(currentDivisionCode));
							clearRecordValue();
						}
						currentDivisionCode=val.get("divisionCode").toString();
					}else if(isOneDivision && displayOption.equals("D")  &&
							invDate !=null && currentInvoiceDate !=null && !(invDate.equals(currentInvoiceDate))){
						
						// A date break inside one division: payments for that day are added, the
						// day is stamped on the row, the row is emitted, and the totals are reset
						// for the next day.
						getPayment(request, currentDivisionCode, currentInvoiceDate);
						invoiceDate= currentInvoiceDate;
						outputList.add(addRecordToMap(currentDivisionCode));
						clearRecordValue();
						currentInvoiceDate=invDate;
					}
								
				}
				
				// A null sum, such as a group whose column is all null, counts as "0.0" so the
				// arithmetic below never meets null.
				String subTotalSumString= (val.get("subTotalSum") == null)?"0.0":val.get("subTotalSum").toString();
				double subTotalSum= getDatabaseUtil().getDouble(subTotalSumString);

				String salesTaxSumString= (val.get("salesTaxSum") == null)?"0.0":val.get("salesTaxSum").toString();
				double salesTaxSum= getDatabaseUtil().getDouble(salesTaxSumString);
				
				String depositSumString= (val.get("depositSum") == null)?"0.0":val.get("depositSum").toString();
				double depositSum= getDatabaseUtil().getDouble(depositSumString);
				
				String discountString= (val.get("discountAmountSum") == null)?"0.0":val.get("discountAmountSum").toString();
				double discountAmountSum= getDatabaseUtil().getDouble(discountString);
				
				String otherChargesString= (val.get("otherChargesSum") == null)?"0.0":val.get("otherChargesSum").toString();
				double otherChargesSum= getDatabaseUtil().getDouble(otherChargesString);
				
				String freightAmountString= (val.get("freightAmountSum") == null)?"0.0":val.get("freightAmountSum").toString();
				double freightAmountSum= getDatabaseUtil().getDouble(freightAmountString);
				
				// Order type "C" is treated as a credit. Its merchandise amount adds the discount,
				// while the AR figure subtracts it. Example: subtotal -50, tax -4, discount 3,
				// other 0, freight 0, deposit 0 gives creditMDSEAmt -47, grossCredits -51 and
				// arGrossCredits -57.
				if(val.get("orderType").equals("C")){
					creditMDSEAmt=creditMDSEAmt + subTotalSum + discountAmountSum;
					creditTaxAmount+=salesTaxSum;
					grossCredits=grossCredits+subTotalSum+salesTaxSum+discountAmountSum;
					
					arGrossCredits= arGrossCredits+ subTotalSum + salesTaxSum 
					- discountAmountSum  + otherChargesSum + freightAmountSum- depositSum ;
					
					totalFreightAmount= totalFreightAmount + freightAmountSum;
					
					// The credit branch checks the summed deposit itself rather than the "dep" tag
					// used for sales.
					if(depositSum !=0.0){
						paidOffMDSECredits+=subTotalSum;
						paidOffTaxCredits+=salesTaxSum;
						paidOffCredits=paidOffCredits+subTotalSum+salesTaxSum;
						
					}
					
				}else{
					// Example sales group: subtotal 100, tax 8, discount 5, other 2, freight 10,
					// deposit 20. That gives grossSales 108 and arGrossSales 100+8-5+2+10-20 = 95.
					salesMDSEAmt+=subTotalSum;
					taxAmount+=salesTaxSum;
					grossSales=grossSales+subTotalSum+salesTaxSum;
					
					arGrossSalesUnDeposited= arGrossSalesUnDeposited + subTotalSum + salesTaxSum - 
					depositSum- discountAmountSum + otherChargesSum + freightAmountSum ;
					
					arGrossSales= arGrossSales + subTotalSum + salesTaxSum 
					- discountAmountSum  + otherChargesSum + freightAmountSum- depositSum ;
					
					totalFreightAmount= totalFreightAmount + freightAmountSum;
					
					// Only rows from the non-zero deposit query count as paid off, so the same
					// key's "N" row adds nothing here.
					if(val.get("dep").equals("D")){
						paidOffMDSEAmt+=subTotalSum;
						paidOffTaxAmt+=salesTaxSum;
						totlalPaidOffTaxAmt=totlalPaidOffTaxAmt+subTotalSum+salesTaxSum;
					}
					
				}
				
			}
			// The last group never meets a break inside the loop, so its payments and its row are
			// added here. With no rows at all, nothing is emitted.
			if(allList.size() >0){
				if(isOneDivision && displayOption.equals("D")){
					invoiceDate= currentInvoiceDate;
					getPayment(request, currentDivisionCode,currentInvoiceDate);
				}else{
					getPayment(request, currentDivisionCode);
				}
				outputList.add(addRecordToMap(currentDivisionCode));
			}
			
			
		}catch(Exception e){
			// Any query or parsing failure is only printed; the caller gets the rows collected so
			// far.
			e.printStackTrace();
			
		}
		
		return outputList;
	}
	
	
	/**
	 * Must run before process starts and after every emitted row; otherwise a row would carry the
	 * previous group's amounts and payments.
	 */
	public void clearRecordValue(){
		salesMDSEAmt=0.0;
		taxAmount=0.0;
		grossSales=0.0;
		creditMDSEAmt=0.0;
		creditTaxAmount=0.0;
		grossCredits=0.0;
		paidOffMDSEAmt=0.0;
		paidOffTaxAmt=0.0;
		totlalPaidOffTaxAmt=0.0;
		paidOffMDSECredits=0;
		paidOffTaxCredits=0;
		paidOffCredits=0;
		checkReceived=0;
		credCardReceived=0;
		cashReceived=0;
		arGrossSales=0;
		arGrossSalesUnDeposited=0;
		arGrossCredits=0;
		totalFreightAmount=0;
		invoiceDate=null;
	}
	
	
	/**
	 * The totals are boxed into a new map, so later changes to the fields do not alter rows
	 * already emitted.
	 */
	public Map addRecordToMap(String divCode){
		
		Map m= new HashMap();
		
		m.put("divisionCode",divCode);
		m.put("salesMDSEAmt",salesMDSEAmt);
		m.put("taxAmount",taxAmount);
		m.put("grossSales",grossSales);
		m.put("creditMDSEAmt",creditMDSEAmt);
		m.put("creditTaxAmount",creditTaxAmount);
		m.put("grossCredits",grossCredits);
		m.put("paidOffMDSEAmt",paidOffMDSEAmt);
		m.put("paidOffTaxAmt",paidOffTaxAmt);
		m.put("totlalPaidOffTaxAmt",totlalPaidOffTaxAmt);
		m.put("paidOffMDSECredits",paidOffMDSECredits);
		m.put("paidOffTaxCredits",paidOffTaxCredits);
		m.put("paidOffCredits",paidOffCredits);
		// Payment sums have their sign flipped for display; a stored check total of -200 appears
		// as 200.
		m.put("checkReceived",(checkReceived*-1));
		m.put("credCardReceived",(credCardReceived*-1));
		m.put("cashReceived",(cashReceived*-1));
		m.put("arGrossSales",arGrossSales);
		m.put("arGrossCredits",arGrossCredits);
		// Null unless the one-division detail path set it just before this call.
		m.put("invoiceDate",invoiceDate);
		m.put("totalFreightAmount",totalFreightAmount);

		return m;
	}
	
	/**
	 * Passes no date, so the payment lookup uses the full date range from the request.
	 */
	public void getPayment(HttpServletRequest request,String currentDivisionCode) throws GenericEntityException{
		getPayment(request, currentDivisionCode, null);
	}
	
	/**
	 * Adds this group's check, card and cash sums into checkReceived, credCardReceived and
	 * cashReceived using +=, so the caller must clear them between groups. The invoiceDate
	 * parameter hides the field of the same name, and the field is never set here.
	 */
	public void getPayment(HttpServletRequest request,String currentDivisionCode, Date invoiceDate) throws GenericEntityException{
		
		/*
		Join InvoiceHeader and CreditTransaction to collect the order codes in the date range,
		then sum CreditTransaction amounts by creditCompanyCode for those orders in the division
		*/
		
		DynamicViewEntity dve= getDatabaseUtil().getStarterDve("InvoiceHeader", "InvoiceHeader", "IH");
		// Joins invoices to their credit transactions on both division and order code, so only
		// orders that have at least one transaction are found.
		dve.addMemberEntity("CRDT", "CreditTransaction");
		ModelKeyMap map1= new ModelKeyMap("divisionCode", "divisionCode");
		
		ModelKeyMap map2= new ModelKeyMap("orderCode", "orderCode");
		
		dve.addViewLink("IH", "CRDT", false, UtilMisc.toList(map1,map2));
		dve.addAlias("CRDT", "divisionCode", null, null, null, false, null);

		// Here a missing upper bound becomes an empty string rather than null; both are skipped by
		// the isEmpty checks. A missing dateRange parameter throws, and the exception reaches
		// process's catch.
		String dateRange[]=request.getParameter("dateRange").split(":");
		String fromDate=dateRange[0];
		String toDate= (dateRange.length >1)?dateRange[1]:"";
		
		List conditions= new LinkedList();
		
		
		// A given day replaces the range, matching the per-day row being built in process.
		if(invoiceDate != null){
			conditions.add(new EntityExpr("invoiceDate", EntityOperator.EQUALS, invoiceDate));
		} else{
			if(fromDate != null && !fromDate.isEmpty()  &&  toDate != null && !toDate.isEmpty()){
				conditions.add(new EntityExpr("invoiceDate", EntityOperator.GREATER_THAN_EQUAL_TO, getDatabaseUtil().getAsDate(fromDate)));
			}else if(fromDate != null && !fromDate.isEmpty()){
				conditions.add(new EntityExpr("invoiceDate", EntityOperator.EQUALS, getDatabaseUtil().getAsDate(fromDate)));
			}
			
			if(toDate != null && !toDate.isEmpty()){
				conditions.add(new EntityExpr("invoiceDate", EntityOperator.LESS_THAN_EQUAL_TO, getDatabaseUtil().getAsDate(toDate)));
			}
		}

		
		// With no date conditions the condition stays null, and the find runs with no filter.
		EntityConditionList finalConditions = null;
		
		if(conditions.size()>0){
			finalConditions = new EntityConditionList(conditions, EntityOperator.AND);
		}
		
		List tempFieldToSelectList= new LinkedList();
		tempFieldToSelectList.add("orderCode");
		tempFieldToSelectList.add("orderType");
		
		// The final true in the find options asks for distinct rows, so an order with several
		// transactions gives one orderCode and orderType pair instead of one per transaction.
		EntityListIterator resultList = getDelegator().findListIteratorByCondition(dve, finalConditions, null, tempFieldToSelectList, null, new EntityFindOptions(true, EntityFindOptions.TYPE_SCROLL_INSENSITIVE,
						EntityFindOptions.CONCUR_READ_ONLY, true));
		
		List tempList= resultList.getCompleteList(); 
		
		List orderCodeList= new LinkedList();
		
		if(tempList ==null){
			tempList= new LinkedList();
		}
		List creditInvoices= new LinkedList();
		// This query has no division filter, so the lists may hold orders from other divisions;
		// each sum query below narrows them by division. Type "C" orders go to creditInvoices and
		// all others to orderCodeList.
		for(int i=0;i<tempList.size();i++){
			BaseValue val =(BaseValue)tempList.get(i);
			if(val.getStringBlankIfNull("orderType").equals("C")){
				creditInvoices.add(val.getString("orderCode"));
			}else{
				orderCodeList.add(val.getString("orderCode"));
			}
		}
		
		// The full list was already copied out by getCompleteList, so the iterator is closed
		// before the next queries reuse the connection.
		resultList.close();
		
		List fieldToSelect= new LinkedList();
		fieldToSelect.add("sumAmount");
		
		
		/* Get all payments (CK) from CreditTransaction entity that have an orderCode in the previous list*/
		dve= getDatabaseUtil().getStarterDve("CreditTransaction", "CreditTransaction", "CRDT");
		// The summed amount alias has no group field, so each query gives one total row, and only
		// its first row is read.
		dve.addAlias("CRDT", "sumAmount", "amount", "sumAmount", false, false, "sum");
		
		conditions= new LinkedList();
		// "CK" transactions are added to checkReceived, first for sales orders and then, in the
		// next block, for credit orders.
		conditions.add(new EntityExpr("creditCompanyCode", EntityOperator.EQUALS, "CK"));
		conditions.add(new EntityExpr("orderCode", EntityOperator.IN, orderCodeList));
		// Narrows the order lists to the division being reported, so payments from other divisions
		// are not added.
		getDatabaseUtil().addToConditionString("CreditTransaction", "divisionCode", currentDivisionCode, conditions, false, true);
		
		finalConditions = null;
		
		if(conditions.size()>0){
			finalConditions = new EntityConditionList(conditions, EntityOperator.AND);
		}
		
		EntityListIterator resultList1 = getDelegator().findListIteratorByCondition(dve, finalConditions, null, fieldToSelect, null, null);
		List creditTranList = resultList1.getCompleteList();
		
		
		// A sum over no matching rows can give a null sumAmount, which is skipped so the running
		// total keeps its value.
		if(creditTranList != null && creditTranList.size() >0){
			BaseValue val=(BaseValue)creditTranList.get(0);
			if(val.get("sumAmount") !=null){
				checkReceived+=val.getAsDouble("sumAmount");	
			}
			
		}
		resultList1.close();
		
		
		/* Get all payments (CK) from CreditTransaction entity that have a type "C" orderCode*/
		dve= getDatabaseUtil().getStarterDve("CreditTransaction", "CreditTransaction", "CRDT");
		dve.addAlias("CRDT", "sumAmount", "amount", "sumAmount", false, false, "sum");
		
		conditions= new LinkedList();
		conditions.add(new EntityExpr("creditCompanyCode", EntityOperator.EQUALS, "CK"));
		// Same check total, now for credit-type orders, added on top of the sales check total into
		// the same field.
		conditions.add(new EntityExpr("orderCode", EntityOperator.IN, creditInvoices));
		getDatabaseUtil().addToConditionString("CreditTransaction", "divisionCode", currentDivisionCode, conditions, false, true);
		
		finalConditions = null;
		
		if(conditions.size()>0){
			finalConditions = new EntityConditionList(conditions, EntityOperator.AND);
		}
		resultList1 = getDelegator().findListIteratorByCondition(dve, finalConditions, null, fieldToSelect, null, null);
		
		creditTranList = resultList1.getCompleteList();
		if(creditTranList != null && creditTranList.size() >0){
			BaseValue val=(BaseValue)creditTranList.get(0);
			if(val.get("sumAmount") !=null){
				System.out.println("SUM AMOUNT TYPE C: " +checkReceived);
				checkReceived+=val.getAsDouble("sumAmount");
				System.out.print("AFTER TYPE C: " +checkReceived);
				System.out.println("");
			}
			
		}
		resultList1.close();
		
		/* Get all credit card Payments (not CK or CA) from CreditTransaction entity that have an orderCode in the previous list.*/
		
		dve= getDatabaseUtil().getStarterDve("CreditTransaction", "CreditTransaction", "CRDT");
		dve.addAlias("CRDT", "sumAmount", "amount", "sumAmount", false, false, "sum");
		
		conditions= new LinkedList();
		
		List inList= new LinkedList();
		inList.add("CK");
		inList.add("CA");
		
		// Any company code other than "CK" or "CA" counts as a card payment, for sales orders here
		// and for credit orders in the next block.
		conditions.add(new EntityExpr("creditCompanyCode", EntityOperator.NOT_IN, inList));
		conditions.add(new EntityExpr("orderCode", EntityOperator.IN, orderCodeList));
		getDatabaseUtil().addToConditionString("CreditTransaction", "divisionCode", currentDivisionCode, conditions, false, true);
		
		finalConditions = null;
		
		if(conditions.size()>0){
			finalConditions = new EntityConditionList(conditions, EntityOperator.AND);
		}
		
		EntityListIterator resultList2 = getDelegator().findListIteratorByCondition(dve, finalConditions, null, fieldToSelect, null, null);
		
		creditTranList = resultList2.getCompleteList();
		if(creditTranList != null && creditTranList.size() >0){
			BaseValue val=(BaseValue)creditTranList.get(0);
			if(val.get("sumAmount") !=null){
				credCardReceived+=val.getAsDouble("sumAmount");
			}
			
		}
		
		resultList2.close();
		
		/* Get all credit card Payments (not CK or CA) from CreditTransaction entity that have an orderCode type "C".*/
		
		dve= getDatabaseUtil().getStarterDve("CreditTransaction", "CreditTransaction", "CRDT");
		dve.addAlias("CRDT", "sumAmount", "amount", "sumAmount", false, false, "sum");
		
		conditions= new LinkedList();
		
		inList= new LinkedList();
		inList.add("CK");
		inList.add("CA");
		
		conditions.add(new EntityExpr("creditCompanyCode", EntityOperator.NOT_IN, inList));
		conditions.add(new EntityExpr("orderCode", EntityOperator.IN, creditInvoices));
		getDatabaseUtil().addToConditionString("CreditTransaction", "divisionCode", currentDivisionCode, conditions, false, true);
		
		finalConditions = null;
		
		if(conditions.size()>0){
			finalConditions = new EntityConditionList(conditions, EntityOperator.AND);
		}
		
		resultList2 = getDelegator().findListIteratorByCondition(dve, finalConditions, null, fieldToSelect, null, null);
		
		creditTranList = resultList2.getCompleteList();
		if(creditTranList != null && creditTranList.size() >0){
			BaseValue val=(BaseValue)creditTranList.get(0);
			if(val.get("sumAmount") !=null){
				System.out.print("CC TYPE C: " +credCardReceived);
				credCardReceived+=val.getAsDouble("sumAmount");
				System.out.print("AFTER TYPE C: " +credCardReceived);
				System.out.println("");
			}
			
		}
		
		resultList2.close();
		
		
		/* Get all Cash Payments (CA) from CreditTransaction entity that have an orderCode in the previous list*/
		dve= getDatabaseUtil().getStarterDve("CreditTransaction", "CreditTransaction", "CRDT");
		dve.addAlias("CRDT", "sumAmount", "amount", "sumAmount", false, false, "sum");
		
		conditions= new LinkedList();
		// "CA" transactions go to cashReceived, for sales orders here and for credit orders in the
		// next block.
		conditions.add(new EntityExpr("creditCompanyCode", EntityOperator.EQUALS, "CA"));
		conditions.add(new EntityExpr("orderCode", EntityOperator.IN, orderCodeList));
		getDatabaseUtil().addToConditionString("CreditTransaction", "divisionCode", currentDivisionCode, conditions, false, true);
		
		finalConditions = null;
		
		if(conditions.size()>0){
			finalConditions = new EntityConditionList(conditions, EntityOperator.AND);
		}
		
		EntityListIterator resultList3 = getDelegator().findListIteratorByCondition(dve, finalConditions, null, fieldToSelect, null, null);
		
		creditTranList = resultList3.getCompleteList();
		if(creditTranList != null && creditTranList.size() >0){
			BaseValue val=(BaseValue)creditTranList.get(0);
			if(val.get("sumAmount") !=null){
				cashReceived+=val.getAsDouble("sumAmount");	
			}
			
		}
		resultList3.close();
		
		/* Get all Cash Payments (CA) from CreditTransaction entity that have an orderCode type "C".*/
			dve= getDatabaseUtil().getStarterDve("CreditTransaction", "CreditTransaction", "CRDT");
			dve.addAlias("CRDT", "sumAmount", "amount", "sumAmount", false, false, "sum");
			
			conditions= new LinkedList();
			conditions.add(new EntityExpr("creditCompanyCode", EntityOperator.EQUALS, "CA"));
			// Credit-type cash is added on top of the sales cash total, so one cash figure covers
			// both kinds of order.
			conditions.add(new EntityExpr("orderCode", EntityOperator.IN, creditInvoices));
			getDatabaseUtil().addToConditionString("CreditTransaction", "divisionCode", currentDivisionCode, conditions, false, true);
			
			finalConditions = null;
			
			if(conditions.size()>0){
				finalConditions = new EntityConditionList(conditions, EntityOperator.AND);
			}
			
			resultList3 = getDelegator().findListIteratorByCondition(dve, finalConditions, null, fieldToSelect, null, null);
			
			creditTranList = resultList3.getCompleteList();
			if(creditTranList != null && creditTranList.size() >0){
				BaseValue val=(BaseValue)creditTranList.get(0);
				if(val.get("sumAmount") !=null){
					System.out.print("C TYPE C: " +cashReceived);
					cashReceived+=val.getAsDouble("sumAmount");
					System.out.print("AFTER TYPE C: " +cashReceived);
					System.out.println("");
				}
				
			}
			
			resultList3.close();
		
		
	}
	
	
	/**
	 * Builds the CSV column list from the current mode; isOneDivision is whatever the last process
	 * call left it as.
	 */
	public void setCsv(){
		
		List csv= new ArrayList();
		// The division column is only written in detail mode, where each row belongs to one
		// division.
		if(displayOption.equals("D")){
			csv.add(setCsvField("divisionCode",null, null, JspFunctions.STRING));
		}
		
		// This depends on isOneDivision alone, not on displayOption, so a summary run for one
		// division also gets the column; its rows carry a null invoiceDate.
		if(isOneDivision){
			csv.add(setCsvField("invoiceDate",null, null, JspFunctions.DATE));
		}
		
		csv.add(setCsvField("salesMDSEAmt",null, null, JspFunctions.CURRENCY));
		csv.add(setCsvField("taxAmount",null, null, JspFunctions.CURRENCY));
		csv.add(setCsvField("grossSales",null, null, JspFunctions.CURRENCY));
		csv.add(setCsvField("creditMDSEAmt",null, null, JspFunctions.CURRENCY));
		csv.add(setCsvField("creditTaxAmount",null, null, JspFunctions.CURRENCY));
		csv.add(setCsvField("grossCredits",null, null, JspFunctions.QUANTITY));
		csv.add(setCsvField("paidOffMDSEAmt",null, null, JspFunctions.CURRENCY));
		csv.add(setCsvField("paidOffTaxAmt",null, null, JspFunctions.CURRENCY));
		csv.add(setCsvField("totlalPaidOffTaxAmt",null, null, JspFunctions.CURRENCY));
		csv.add(setCsvField("paidOffMDSECredits",null, null, JspFunctions.CURRENCY));
		csv.add(setCsvField("paidOffTaxCredits",null, null, JspFunctions.CURRENCY));
		csv.add(setCsvField("paidOffCredits",null, null, JspFunctions.CURRENCY));
		csv.add(setCsvField("checkReceived",null, null, JspFunctions.CURRENCY));
		csv.add(setCsvField("credCardReceived",null, null, JspFunctions.CURRENCY));
		csv.add(setCsvField("cashReceived",null, null, JspFunctions.CURRENCY));
		csv.add(setCsvField("arGrossSales",null, null, JspFunctions.CURRENCY));
		csv.add(setCsvField("arGrossCredits",null, null, JspFunctions.CURRENCY));
		// The second argument, "freightAmount", is given only for this column; every other column
		// passes null.
		csv.add(setCsvField("totalFreightAmount","freightAmount", null, JspFunctions.CURRENCY));
		

		setCsvFields(csv);
	}
}
