/*
 * Builds the cash requirements report page for vouchers. It turns a sort option into ordering keys
 * and folds each partial-payment row into the invoice row before it. It derives per-row amounts
 * and page totals against the payment date and passes them to the report as parameters.
 * setDelegator sets paymentDate from the company's business date, so it should run before
 * setCurrentList, which calls setFieldValues (except in mode 3) and then adds the date parameters.
 * setFieldValues expects rows sorted by the keys that setSortOption or requiredSort build, and
 * setReportFile publishes whatever totals the last setFieldValues run left.
 */
package com.fenvovex.page.ap;

import com.fenvovex.page.SummaryPage;
import com.fenvovex.rules.CashRequirementReportViewValue;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;

public class CashRequirementReportPage extends SummaryPage {

	/**
	 * Ordering keys handed out by getOrderByList; setSortOption rebuilds it and always ends it
	 * with invoicePartialFlag and rowid.
	 */
	private LinkedList orderByList = new LinkedList();
	/**
	 * 1 sorts by vendor code, 2 by name, 3 by vendor code then invoice date; any other value
	 * leaves only the two trailing keys.
	 */
	public int sortOption = 1;
	private String tableSortOption = "VendorCode";
	private Date cutoffDate = null;
	private Date intendedPaymentDate=null;
	private Date businessDate= new Date();
	private boolean discountFlag = true;
	private Double cashRequired=0.0;
	private Double totalPaymentsDue=0.0;
	private Double creditBalance=0.0;
	private Double totalNetAmount=0.0;
	private Double totalTotalAmount=0.0;
	private Double totalGainAmount=0.0;
	private Double totalLostAmount=0.0;
	private Double totalRemainingBalance=0.0;
	/**
	 * Date that discount dates and ages are measured against; setDelegator replaces it with the
	 * company business date and setPaymentDate can override it.
	 */
	private Date paymentDate = new Date();

	private String query ="";
	private String orderSet ="";

	public String getTableSortOption() {return tableSortOption;}
	public int getSortOption() { return sortOption; }
	/** Returns the cutoff date
	 *  @return The cutoff date
	 */

	public Date getCutoffDate() {
		return cutoffDate;
	}

	public void setCutoffDate(Date cutoffDate)
	{
	this.cutoffDate=cutoffDate;
    }
	/** returns the intended payment date **/
	
	public Date getIntendedPaymentDate(){
	   return intendedPaymentDate;		
	}
	
	public void setIntendedPaymentDate(Date paymentDate)
	{
	intendedPaymentDate=paymentDate;	
	}
		
	public boolean isDiscountFlag(){
	   return discountFlag;		
	}
	
	       
	public void setDiscountFlag(String flag)
	{
		  // Only the exact string Y sets the flag; any other value, including lowercase y, clears
		  // it.
		  if(flag.equals("Y"))
	        discountFlag= true;
		  else
			discountFlag= false;
		  
	}

	public void setSortOption(String option) {
		// A null, blank or non-numeric option keeps the previous sortOption, but the key list
		// below is still rebuilt from it.
		if (option != null && !option.equals("")) {
			try { sortOption = Integer.parseInt(option); }
			catch (NumberFormatException ex) { System.err.println(">> Number Format Exception"); }
		}

		orderByList.clear();
		switch (sortOption) {
			case 1 : {
				orderByList.add("vendorCode");
				orderByList.add("voucherCode");
				tableSortOption = "vendorCode";
				break; }
			case 2 : {
				orderByList.add("name");
				orderByList.add("voucherCode");
				tableSortOption = "vendorDisplayName";
				break; }
			case 3 : {
				orderByList.add("vendorCode");
				orderByList.add("invoiceDate");
				orderByList.add("voucherCode");
				tableSortOption = "vendorCode";
				break; }
		}
		// Added for every option so that within one voucher the invoice row (I) orders before its
		// partial rows (P), with rowid breaking ties; setFieldValues relies on this order.
		orderByList.add("invoicePartialFlag");
		orderByList.add("rowid");
	}

	public LinkedList getOrderByList() {
		return orderByList;
	}


	/**
	 * Adds some parameters to the list that will be passed to the report
	 *
	 * @param recordList A list of voucher entries for the selected criteria
	 */
	public void setCurrentList(List recordList) {
		super.setCurrentList(recordList);

     // In mode 3 no recalculation happens, so rows keep their existing amounts and partial rows
     // are not merged.
     if (getMode() != 3)
        		setFieldValues(recordList);

     SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy hh:mm:ss");
     addParameter("companyInfo", getCompanyInfo());
     addParameter("dateAndTime", dateformat.format(new Date()));
     addParameter("cutoffDate", cutoffDate);
     addParameter("paymentDate", paymentDate);


	    }

	/**
	 * Assigns the report file to the page
	 */
	public void setReportFile() {
		// These totals come from the last setFieldValues run and are all 0.0 if none has run.
		addParameter("totalPaymentsDue", getTotalPaymentsDue());
		addParameter("cashRequired", getCashRequired());
		addParameter("creditBalance", getCreditBalance());
		setReportFileName("cashRequirementsReport.jasper");
	}

	/** Sets the delegator and also other standard parameters for the page
	 */
	public void setDelegator(GenericDelegator delegator) {
		super.setDelegator(delegator);
		// Both dates start as the company's business date, so discounts and ages use it unless
		// setPaymentDate later changes paymentDate.
		businessDate=getCompanyInfo().getBusinessDate();
		paymentDate = getCompanyInfo().getBusinessDate();
		reportType = "cashRequirement";
		outputType = "B";
		faxOk = "Y";
	}
	/**
	 * Whole days from date2 to date1, truncated toward zero by integer division: 36 hours gives 1
	 * and minus 36 hours gives -1. If either date is null, the result is 0.
	 */
	private long getDifferenceInDate(java.util.Date date1, java.util.Date date2){
		long diff=0;
		if ( date1!= null && date2!=null){
			long diffMillies = (date1.getTime() - date2.getTime() );
			diff = diffMillies / (1000 * 60 * 60 * 24);
		}
		return diff;
	}

	public Double getCashRequired() {
		return cashRequired;
	}

	public Double getTotalPaymentsDue() {
		return totalPaymentsDue;
	}

	public Double getCreditBalance() {
		return creditBalance;
	}

	public Double getTotalNetAmount() {
		return totalNetAmount;
	}

	public Double getTotalTotalAmount() {
		return totalTotalAmount;
	}

	public Double getTotalGainAmount() {
		return totalGainAmount;
	}

	public Double getTotalLostAmount() {
		return totalLostAmount;
	}

	public Double getTotalRemainingBalance() {
		return totalRemainingBalance;
	}

	/**
	 * Walks the sorted rows once, computing each invoice row's amounts and merging a following
	 * partial row into it, while summing page totals and per-vendor sums. A vendor's summed net
	 * amount goes to cashRequired (with its invoice total to totalPaymentsDue) when positive,
	 * otherwise to creditBalance. The list is changed in place, because merged partial rows are
	 * removed.
	 */
	public void setFieldValues(List recordList) {
		CashRequirementReportViewValue value;
		String currVendorCode = null;
		String prevVendorCode =null;
	// the below two are vendor wise and reset for every vendor
		Double vendorInvoiceAmount = new Double(0.0);
		Double vendorRequiredAmount = new Double(0.0);
		// All page totals restart at zero so that repeated calls do not accumulate.
		cashRequired = new Double(0.0);
	    totalPaymentsDue = new Double(0.0);
	    creditBalance = new Double(0.0);
	    totalNetAmount=new Double(0.0);
	    totalTotalAmount=new Double(0.0);
	    totalGainAmount=new Double(0.0);
	    totalLostAmount=new Double(0.0);
	    totalRemainingBalance=new Double(0.0);

	    CashRequirementReportViewValue prevVoucher=null;
		for (int i = 0;  i < recordList.size(); i++) {
			value = (CashRequirementReportViewValue)recordList.get(i);

			Double gainAmount	= new Double(0.0);
			Double lostAmount	= new Double(0.0);
			Double netAmount	= new Double(0.0);
			Double totalAmount	= new Double(0.0);
			Double remainBalance = new Double(0.0);

			currVendorCode = value.getString("vendorCode");


			if(value.getString("invoicePartialFlag").equals("I")){
				prevVoucher = value;
				remainBalance = new Double(0.0);
				totalAmount = value.getDouble("invoiceBalance");
				gainAmount = value.getDouble("discountBalance");
				netAmount = totalAmount;

				java.util.Date discountDate =  value.getDate("discountDate") ;
				// The discount is lost once its date is before the payment date. Example: with
				// balance 100 and discount 2, a lost discount gives net 100 and lost 2; otherwise
				// net is 98 and gain is 2.
				if ( discountDate!=null && discountDate.before(paymentDate) ) {
					// lost discount Amount
					lostAmount=gainAmount;
					gainAmount= new Double(0.0);

				}
				// Age is the number of days from the invoice date to the payment date.
				long diff = getDifferenceInDate(paymentDate, value.getDate("invoiceDate"));

				netAmount = netAmount - gainAmount;
				totalNetAmount = totalNetAmount + netAmount;
				// set back to the list so that it can be accessed at the time of removing
				value.setNetAmount(netAmount);
				value.setRemainingBalance(remainBalance);
				value.setTotalAmount(totalAmount);
				value.setGainAmount(gainAmount);
				value.setLostAmount(lostAmount);
				value.setAge(diff);

				totalTotalAmount = totalTotalAmount + totalAmount;
				totalGainAmount = totalGainAmount + gainAmount;
				totalLostAmount = totalLostAmount + lostAmount;

				// A change of vendor code closes the previous vendor's sums. On the first row both
				// sums are still 0, so creditBalance only gains 0.
				if (currVendorCode.equals(prevVendorCode)) {
					vendorRequiredAmount = vendorRequiredAmount+ netAmount;
					vendorInvoiceAmount = vendorInvoiceAmount+ totalAmount;
				}
				else {
					// Example: if a vendor's net amounts sum to 68, then 68 is added to
					// cashRequired; if they sum to -30, then -30 is added to creditBalance
					// instead.
					if (vendorRequiredAmount > 0) {
						cashRequired = cashRequired + vendorRequiredAmount;
						totalPaymentsDue = totalPaymentsDue + vendorInvoiceAmount;
					}
					else {creditBalance = creditBalance + vendorRequiredAmount;}

					prevVendorCode = currVendorCode;
					vendorRequiredAmount = netAmount;
					vendorInvoiceAmount = totalAmount;
				}

			}
			else if(value.getString("invoicePartialFlag").equals("P")) {

				// A partial row is merged only when an invoice row came before it with no partial
				// row in between, since prevVoucher is cleared after every partial. Otherwise the
				// row stays in the list as it is and adds to no total.
				if (prevVoucher != null){// include only if the previous is not null
					netAmount = value.getAsDouble("invoiceAmount");
					gainAmount = value.getDouble("discountAmount");

					java.util.Date discountDate =  value.getDate("discountDate");
					if ( discountDate!=null && discountDate.before(paymentDate) ) {
						// lost discount Amount
						lostAmount=gainAmount;
						gainAmount= new Double(0.0);

					}

					netAmount = netAmount - gainAmount;

					// Example: an invoice row amount of 100 and a partial amount of 40 give a
					// remaining balance of 60.
					remainBalance =prevVoucher.getAsDouble("invoiceAmount")-value.getAsDouble("invoiceAmount");

					try {
					// Totals and the vendor sum are shifted by the difference from the invoice
					// row's stored values, so the partial's figures replace the invoice row's
					// earlier contribution. totalTotalAmount and vendorInvoiceAmount are left
					// unchanged.
					totalNetAmount = totalNetAmount + (netAmount- prevVoucher.getNetAmount() );
					totalRemainingBalance =totalRemainingBalance +(remainBalance - prevVoucher.getRemainingBalance());
					totalGainAmount = totalGainAmount +(gainAmount- prevVoucher.getGainAmount());
					totalLostAmount = totalLostAmount +(lostAmount - prevVoucher.getLostAmount());


					vendorRequiredAmount = vendorRequiredAmount + (netAmount- prevVoucher.getNetAmount());
					}
					catch(Exception ex) {System.out.println("ERROR getting previous voucher values");}
					// update the old Voucher with the new values and remove the current record
					prevVoucher.setNetAmount(netAmount);
					prevVoucher.setRemainingBalance(remainBalance);
					prevVoucher.setGainAmount(gainAmount);
					prevVoucher.setLostAmount(lostAmount);
					if(value.getString("openItemType")!= null && value.getString("openItemType").equals("2"))
						prevVoucher.set("dueDate", value.getDate("dueDate"));
					// Decrementing i after the removal makes the loop visit the next row, which
					// now sits at this index.
					recordList.remove(i--);

				}
				prevVoucher = null;

			}
		}
		// Closes the last vendor's sums, which the loop otherwise only does when the vendor
		// changes.
		if (vendorRequiredAmount > 0) {
			cashRequired = cashRequired + vendorRequiredAmount;
			totalPaymentsDue = totalPaymentsDue + vendorInvoiceAmount;
		}
		else {creditBalance = creditBalance + vendorRequiredAmount;}
	}

	/**
	 * Summarizes the entries for the page to print.
	 *
	 * @param currentList A list of voucher entries for the selected criteria
	 * @return List A summarized list of vouchers by summary field
	 */
	public List getSummarizedList(List currentList) throws Exception {
		// Sorts currentList in place by the summary field, then emits one map for each run of
		// equal values, holding the summed amounts and the row count.
		Double balanceTotal = new Double(0.0);
		Double gainTotal = new Double(0.0);
		Double netTotal = new Double(0.0);
		int groupCount = 0;
		Double lostTotal = new Double(0.0);
		Double invoiceTotal = new Double(0.0);
		String currValue = null;
		String prevValue = null;
		List summaryList = new LinkedList();
		String summaryField = getSummaryField();
		MapComparator comparator = new MapComparator();

		List sortFields = new LinkedList();
		sortFields.add(new SortField(summaryField, (short) 1));
		comparator.setFieldList(sortFields);
		Collections.sort(currentList, comparator);

		for (int i = 0; i < currentList.size(); i++) {
			CashRequirementReportViewValue value = (CashRequirementReportViewValue)currentList.get(i);
			currValue = value.getString(summaryField);
			if (currValue.equals(prevValue)) {
				balanceTotal	= balanceTotal + value.getRemainingBalance();
				gainTotal		= gainTotal + value.getGainAmount();
				netTotal		= netTotal + value.getNetAmount();
				lostTotal		= lostTotal + value.getLostAmount();
				invoiceTotal	= invoiceTotal + value.getTotalAmount();
				groupCount++;
			}
			else {
				if (prevValue != null) {
					Map fields = new HashMap();
					fields.put("summaryField", prevValue);
					fields.put("invoiceTotal", invoiceTotal);
					fields.put("gainTotal", gainTotal);
					fields.put("lostTotal", lostTotal);
					fields.put("netTotal", netTotal);
					fields.put("balanceTotal", balanceTotal);
					fields.put("groupCount", groupCount);
					summaryList.add(fields);
				}
				prevValue	= currValue;
				balanceTotal = value.getRemainingBalance();	// Initialize the totals with the new totals
				gainTotal	= value.getGainAmount();
				netTotal	= value.getNetAmount();
				lostTotal	= value.getLostAmount();
				invoiceTotal = value.getTotalAmount();
				groupCount	= 1;
			}
		}

		// Add last
		Map fields = new HashMap();
		// The last group is added after the loop. An empty list still yields one map with a null
		// summaryField, zero totals and a groupCount of 0.
		fields.put("summaryField", currValue);
		fields.put("invoiceTotal", invoiceTotal);
		fields.put("gainTotal", gainTotal);
		fields.put("lostTotal", lostTotal);
		fields.put("netTotal", netTotal);
		fields.put("balanceTotal", balanceTotal);
		fields.put("groupCount", groupCount);
		summaryList.add(fields);

		return summaryList;
	}
/**
 * @return Returns the paymentDate.
 */
public Date getPaymentDate() {
	return paymentDate;
}
/**
 * @param paymentDate The paymentDate to set.
 */
public void setPaymentDate(Date paymentDate) {
	this.paymentDate = paymentDate;
}

public void setQuerySet(List l) {
	// Each criterion is followed by a comma, and the cutoff and payment dates are appended after
	// the last one.
	for (int count = 0; count < l.size(); count++) {
		query = query + l.get(count)+ ", ";
	}
	query = query + " Cut of Date:" + JspFunctions.fmtDate8CharsD(cutoffDate, getDelegator()) + ", Payment Date:" + JspFunctions.fmtDate8CharsD(paymentDate,getDelegator());

	addParameter("querySet", query);
	// Cleared so that the next call starts from empty text instead of appending to this one.
	query = "";
}

/**
 * Concatenates all the summary field options into a string for printing on the report
 *
 * @param l A list of the summary field options
 */
public void setOrderSet(List l) {
	for (int count = 0; count < l.size(); count++) {
		orderSet = orderSet + l.get(count)+ ", ";
	}
	addParameter("orderSet", orderSet);
	// Cleared so that repeated calls do not append to earlier text.
	orderSet = "";
}


/**
 * Set the fields required to be output in the CSV file.  Based on these fields, the CSV file Header will be updated
 * the correct fields output in the rows
 *
 */
public void setAllCsvFields() {
	List l = new ArrayList();
		l.add(super.setCsvField("vendorCode"));
		l.add(super.setCsvField("vendorDisplayName", "name", null, null));
		l.add(super.setCsvField("voucherCode", "voucher", null, null));
		l.add(super.setCsvField("invoiceCode"));
		l.add(super.setCsvField("invoiceDate", null, null, JspFunctions.DATE));
		l.add(super.setCsvField("age", "daysAged", null, null));
		l.add(super.setCsvField("dueDate", null, null, JspFunctions.DATE));
		l.add(super.setCsvField("totalAmount", "invoiceAmt", null, JspFunctions.CURRENCY));
		l.add(super.setCsvField("discountPer", null, null, JspFunctions.CURRENCY));
		l.add(super.setCsvField("discountDate", null, null, JspFunctions.DATE));
		l.add(super.setCsvField("gainAmount", "discountValid", null, JspFunctions.CURRENCY));
		l.add(super.setCsvField("lostAmount", "discountLost", null, JspFunctions.CURRENCY));
		l.add(super.setCsvField("netAmount", null, null, JspFunctions.CURRENCY));
		l.add(super.setCsvField("remainingBalance", "remainBalance", null, JspFunctions.CURRENCY));
		super.setCsvFields(l);
}

/**
 * Sorts l in memory with the same keys that setSortOption builds, giving setFieldValues the order
 * it expects.
 */
public void requiredSort(List l) {
	MapComparator comparator = new MapComparator();
	List sortFields = new LinkedList();

	// An option other than 1 to 3 sorts only by invoicePartialFlag and rowid.
	switch (getSortOption()) {
		case 1:	{ // VENDOR
			sortFields.add(new SortField("vendorCode", (short) 1));
			sortFields.add(new SortField("voucherCode", (short) 1));
			break;
		}
		case 2: { // NAME
			sortFields.add(new SortField("name", (short) 1));
			sortFields.add(new SortField("voucherCode", (short) 1));
			break;
		}
		case 3: { // VENDOR, INVOICE DATE
			sortFields.add(new SortField("vendorCode", (short) 1));
			sortFields.add(new SortField("invoiceDate", (short) 1));
			sortFields.add(new SortField("voucherCode", (short) 1));
			break;
		}
	}

	// partial vouchers follow their invoice
	sortFields.add(new SortField("invoicePartialFlag", (short) 1));
	sortFields.add(new SortField("rowid", (short) 1));

	comparator.setFieldList(sortFields);
	Collections.sort(l, comparator);
} 

}
