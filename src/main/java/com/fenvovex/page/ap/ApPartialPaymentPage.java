package com.fenvovex.page.ap;

import com.fenvovex.page.Page;
import com.fenvovex.rules.ApOpenItemViewValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
* ApPartialPaymentPage is the page model object for verifying and releasing
* off supplement payment invoicess
* 
*/
public class ApPartialPaymentPage extends Page {
	public static final int ENTRY_MODE = 1;
	public static final int UPDATE_MODE = 2;
	public static final int LIST_MODE = 3;
	public static final int REPORT_MODE = 4;
	/** Assumes that requests are for a sort by vendor code
	* unless asked otherwise
	**/
	public int sortOption = 1;
	public String sortField = "vendorCode";
	// This determines what the query string shows on the top of the report.
	public String query = "";
	public String orderSet = "";
	private int mode = ENTRY_MODE;
	private boolean updateablePayment = true;
	
	
	public ApPartialPaymentPage () {

	}
	
	public int getMode() {
		return mode;
	}
	
	public void setMode (int mode) {
		this.mode = mode;
	}
	
	/**
	* @return true if we are in the entry mode, otherwise false
	*/
	public boolean getEntryMode() {
		if (getMode() == ENTRY_MODE)
			return true;
		return false;
	}
	
	/**
	* Used in conjunction with the apPartialPayment screen to determine whether to
	* present a report to the user
	* @return true if we are in the report mode, otherwise false
	*/
	public boolean getReportMode() {
		if (getMode() == REPORT_MODE)
			return true;
		return false;
	}
	
	public boolean getUpdateMode() {
		if (getMode() == UPDATE_MODE)
			return true;
		return false;
	}
	
	public boolean getListMode() {
		if (getMode() == LIST_MODE)
			return true;
		return false;
	}
	
	/**
	* Creates a list to be passed to the JasperReports framework for supplement vouchers that have 
	* some percentage of unpaid vouchers.  This input list is composed of ApOpenItemViewValue objects.
	* This methods transforms each of these objects into a Map with all of the relevant information for 
	* the report wrapper class.
	* @param tmpList A list of ApOpenItemViewValue objects
	* @return A list of Map objects with the fields for the ApPartialPaymentReportWrapper class
	*/
	public List createReportList(List tmpList) {
		// Builds one report row for each invoice line flagged "I" that is directly followed by a
		// line flagged "P" with the same voucher code, so the input must already be ordered with
		// each payment right after its invoice. An "I" line with no matching "P" after it produces
		// no row.
		List resultList = new LinkedList();
		for (int i=0; i < tmpList.size(); i++) {
			ApOpenItemViewValue apoitm = (ApOpenItemViewValue) tmpList.get(i);
			// The bounds check keeps the last element from reading past the end of the list. A
			// null invoicePartialFlag throws NullPointerException here.
			if (apoitm.getString("invoicePartialFlag").equals("I") && i < tmpList.size()-1) {
				ApOpenItemViewValue next = (ApOpenItemViewValue) tmpList.get(i+1);
				if (next.getString("voucherCode").equals(apoitm.getString("voucherCode"))) {
					if (next.getString("invoicePartialFlag").equals("P")) {
						Map m =  new HashMap();
						// Payment fields come from the "P" line and invoice fields from the "I"
						// line. The "P" line's dueDate is reported as the check date.
						m.put("invoicePartialFlag", next.getString("invoicePartialFlag"));
						m.put("status", next.getOpenItemTypeDisplayName());
						m.put("voucherCode", next.getString("voucherCode"));
						m.put("invoiceCode", next.getString("invoiceCode"));
						m.put("invoiceDate", next.get("invoiceDate"));
						m.put("checkNumber", next.getString("checkNumber"));
						m.put("checkDate", next.get("dueDate"));
						m.put("paymentAmount", next.getDouble("invoiceAmount"));
						m.put("paymentDiscount", next.getDouble("discountAmount"));
						// Net amount is payment minus discount: 250.00 paid with 5.00 discount
						// gives 245.00.
						m.put("netAmount", new Double ( next.getAsDouble("invoiceAmount") - next.getAsDouble("discountAmount")));
						m.put("vendorCode", apoitm.getString("vendorCode"));
						m.put("name", apoitm.getString("name"));
						m.put("invoiceDateI", apoitm.get("invoiceDate"));
						m.put("invoiceAmount", apoitm.get("invoiceAmount"));
						m.put("discountAmount", apoitm.getDouble("discountAmount"));
						m.put("dueDate", apoitm.get("dueDate"));
						resultList.add(m);
					}		
				}
			}
		}
		// Sort by vendorCode
		MapComparator comparator = new MapComparator();
		// The sort key is vendorCode only, so rows for the same vendor keep the order they had in
		// the input list, since Collections.sort is stable.
		List sortFields = new LinkedList();
		sortFields.add(new SortField("vendorCode", (short) 1));
		comparator.setFieldList(sortFields);
		Collections.sort(resultList, comparator);	
		return resultList;
	}
	
	/**
	* If there is a check that has already been created and entered in
	* the CheckPrintRegister table for the vendor already then it
	* simply will update it with the new check date and set a
	* check flag to print it.  Otherwise it will create a new one with all
	* of the parameters set in the Map that is passed in, and the checkFlag
	* to print directly from this payment.
	* @param args - bankCode : String
	*			    checkNumber : String
	*				vendorCode : String
	*				voucherCode : String
	*				dueDate : Timestamp
	* @throws GenericEntityException
	*/
	public void updateCheckPrintRegister(Map args) throws GenericEntityException {
		List conditions = new LinkedList();
		DatabaseUtil dbUtil = getDatabaseUtil();
		String bankCode = (String) args.get("bankCode");
		String checkNumber = (String) args.get("checkNumber");
		String vendorCode = (String) args.get("vendorCode");
		String voucherNumber = (String) args.get("voucherCode");
		// Only manual checks (checkType "M") are matched, and all five fields must match. Every
		// matching row is updated, not only the first.
		dbUtil.addToConditionString("CheckPrintRegister", "checkType", "M", conditions);
		dbUtil.addToConditionString("CheckPrintRegister", "bankCode", bankCode, conditions);
		dbUtil.addToConditionString("CheckPrintRegister", "checkNumber", checkNumber, conditions);
		dbUtil.addToConditionString("CheckPrintRegister", "vendorCode", vendorCode, conditions);
		dbUtil.addToConditionString("CheckPrintRegister", "voucherCode", voucherNumber, conditions);
		List resultList = getDelegator().findByAnd("CheckPrintRegister", conditions);
		if (resultList != null && resultList.size() > 0) {
			for (int i=0; i < resultList.size(); i++) {
				GenericValue value = (GenericValue) resultList.get(i);
				// A blank checkFlag is the value both the update and the create branches write to
				// mark the check for printing.
				value.set("checkFlag", " ");
				value.set("checkDate", args.get("dueDate"));
				value.store();
			}
		}
		else {
			// No match was found, so a single register row is created with page number 1.
			Map map = new HashMap();
			map.put("checkType", "M");
	 		map.put("bankCode", bankCode);
			map.put("checkNumber", checkNumber);
			map.put("vendorCode", vendorCode);
			map.put("voucherCode", voucherNumber);
			map.put("checkFlag", " ");
			map.put("checkDate", args.get("dueDate"));
			map.put("voucherPageNumber", new Integer(1));
			getDelegator().create("CheckPrintRegister", map);
		}
	}
	
	/**
	* Sets the sort option and the matching sort field for printing lists
	* of partial payment vouchers
	* @param option
	* 1 = sortByVendorCode
	* 2 = sortByVendorName
	* 3 = sortByStatus
	*/	
	public void setSortOption(String option) {
		if (option != null && option.length() > 0) {
			// A non-numeric option throws NumberFormatException. A number other than 1 to 3 is
			// stored, but sortField keeps whatever value it had before.
			sortOption = (Integer.parseInt(option));
		}
		else
			sortOption = 1;
		switch (sortOption) {
		case 1:
			sortField = "vendorCode";
			break;
		case 2:
			sortField = "name";
			break;
		case 3:
			sortField = "Status";
			break;
		}
	}
	
	public String getSortField() {
		return sortField;
	}
	
	public int getSortOption() {
		return sortOption;
	}
	
	/**
	* Removes any of the checks in the CheckPrintRegister table that match
	* the given check number, vendor and voucher.
	* @param args
	* 	- checkNumber : String
	*	- vendorCode : String
	*	- voucherCode : String
	* @throws GenericEntityException
	*/
	public void deleteCheckPrintRegister(Map args) throws GenericEntityException {
		List conditions = new LinkedList();
		DatabaseUtil dbUtil = getDatabaseUtil();
		String checkNumber = (String) args.get("checkNumber");
		String vendorCode = (String) args.get("vendorCode");
		String voucherNumber = (String) args.get("voucherCode");
		// Unlike the update, these conditions leave out checkType and bankCode, so matching rows
		// of any type or bank are all removed.
		dbUtil.addToConditionString("CheckPrintRegister", "checkNumber", checkNumber, conditions);
		dbUtil.addToConditionString("CheckPrintRegister", "vendorCode", vendorCode, conditions);
		dbUtil.addToConditionString("CheckPrintRegister", "voucherCode", voucherNumber, conditions);
		List resultList = getDelegator().findByAnd("CheckPrintRegister", conditions);
		if (resultList != null && resultList.size() > 0) {
			for (int i=0; i < resultList.size(); i++) {
				GenericValue value = (GenericValue) resultList.get(i);
				value.remove();
			}
		}
	}
	
	/**
	* Tells whether the payment is still eligable to be paid
	* @return updateablePayment true if still unpaid and ready to be paid in this session, false
	*							otherwise
	*/
	public boolean isUpdateablePayment() {
		return updateablePayment;
	}
	public boolean getUpdateablePayment() {
	   return isUpdateablePayment();	
	}
	
	
	public void setUpdateablePayment (boolean updateablePayment) {
		this.updateablePayment = updateablePayment;
	}
	
	/**
	 * Sets the report file to be used when creating reports for manual
	 * partial payments
	 */
	public void setReportFile() {
		// The report file name is fixed and does not depend on the page mode.
		this.setReportFileName ("apManualPartialPayment.jasper");
	}

	public void setCurrentList(List list) {

    	super.setCurrentList(list);
    	addParameter("companyInfo", getCompanyInfo());
		StringBuffer dateAndTime = new StringBuffer();
		// The date part comes from the company business date, while the time part comes from the
		// current clock.
		dateAndTime.append(this.getLocalizationUtils().getDateFormat8Chars().format(this.getCompanyInfo().getBusinessDate()));
		dateAndTime.append(" ");
		dateAndTime.append(this.getLocalizationUtils().getTimeFormat().format((new Date())));
		addParameter("dateAndTime", dateAndTime.toString());	
    }

	/**
	 * No CSV fields are defined for this page.
	 */
	public void setAllCsvFields(){}
	
	
    public void setQuerySet(List l) {
         for(int count=0; count<l.size(); count++){
           // Each item gets ", " appended, including the last one: [a, b] gives "a, b, ". The
           // field is cleared after use so repeated calls do not build up text.
           query += l.get(count)+", ";
         }
         addParameter("querySet", query);
         query = "";
    }
    
    public void setOrderSet(List l) {
        for(int count=0; count<l.size(); count++){
          // This works the same way as setQuerySet. orderSet is reset after it is passed as a
          // parameter.
          orderSet += l.get(count)+", ";
        }
        addParameter("orderSet", orderSet);        
        orderSet = "";
   }  
	
}
