/*
 * Wraps a customer entity record with defaults, decoding of its stored one-letter codes, and
 * queries on related entities such as open AR items, sales orders, contacts, notes, jobs and
 * ship-to addresses. Credit checks combine these: getRequireCreditHoldQuestion takes aged balances
 * from getOverdueBalances and credit extended from open orders plus getArBalance. It records a
 * past-due flag that getHasPastDueInvoices reads. Note filters, the last notes result and the
 * aging date are static, so they are shared by every instance. getCustomerNotes must run before
 * getCustomerNotesFlag, and some getters write, such as getAverageDays and getActiveCreditCards.
 */
package com.fenvovex.rules;

import com.fenvovex.page.util.DateRangePage;
import com.fenvovex.util.Address;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapMaker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.transaction.UserTransaction;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityComparisonOperator;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;
import org.ofbiz.entity.model.DynamicViewEntity;
import org.ofbiz.entity.transaction.TransactionFactory;

public class CustomerValue extends BaseValue {

	/**
	 * Result of the latest getCustomerNotes call on any instance; null until that method first
	 * runs, and read by getCustomerNotesFlag.
	 */
	private static List notesList = null;

	/**
	 * Date, type and operator filters are used by getCustomerNotes only when lastNoteFlag is not
	 * "Y"; being static, every instance sees the last value set through any instance.
	 */
	private static String noteDate = null;
	private static String noteType = null;
	private static String noteOperator = null;
	/**
	 * Defaults to "Y", which makes getCustomerNotes return only the notes on the customer's most
	 * recent note date; any other value switches it to the date, type and operator filters.
	 */
	private static String lastNoteFlag = "Y";
	/**
	 * Reference date for getMTDDateRange; when null, the month-to-date range comes from
	 * DateRangePage's default. Static, so one setting applies to all customers.
	 */
	private static Date agingDate = null;
		
	public Date getAgingDateForMTDCashSalesReceived() {
		return CustomerValue.agingDate;
	}
	
	/**
	 * Writes the static field, so setting it through one customer changes the month-to-date range
	 * used by every customer afterwards.
	 */
	public void setAgingDateForMTDCashSalesReceived(Date agingDate) {
		CustomerValue.agingDate = agingDate;
	}	
		
	/**
	 * Fills each listed field only when it is null, so values already loaded or entered are kept;
	 * accountTypeFlag is the one field also replaced when it holds only blanks. Open and approval
	 * dates take the company business date, amounts start at zero, and the three tax codes get a
	 * single space rather than an empty string.
	 */
	public void setDefaultValues() {
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
		
		if (get("multipleShipToFlag") == null) {
			set("multipleShipToFlag", "N");
		}
		if (get("openDate") == null) {
			set("openDate", companyInfo.getBusinessDate());
		}
		if (get("dateApproved") == null) {
			set("dateApproved", companyInfo.getBusinessDate());
		}
		if (get("arCode") == null) {
			set("arCode", "O");
		}
		if (get("accountTypeFlag") == null || (getString("accountTypeFlag").trim().length() == 0)) {
			set("accountTypeFlag", "M");
		}
		if (get("printStatementFlag") == null) {
			set("printStatementFlag", "Y");
		}
		if (get("acceptBackOrderFlag") == null) {
			set("acceptBackOrderFlag", "Y");
		}
		if (get("poRequiredFlag") == null) {
			set("poRequiredFlag", "N");
		}
		if (get("creditLimit") == null) {
			set("creditLimit", new Double(0.0));
		}
		if (get("highCredit") == null) {
			set("highCredit", new Double(0.0));
		}
		if (get("averageDaysOutstanding") == null) {
			set("averageDaysOutstanding", new Double(0.0));
		}
		if (get("financeChargeFlag") == null) {
			set("financeChargeFlag", "N");
		}
		if (get("termsCode") == null) {
			set("termsCode", "1");
		}
		if (get("remark") == null) {
			set("remark", "");
		}
		if (get("countyTaxCode") == null) {
			set("countyTaxCode", " ");
		}
		if (get("cityTaxCode") == null) {
			set("cityTaxCode", " ");
		}
		if (get("stateTaxCode") == null) {
			set("stateTaxCode", " ");
		}
		if (get("defaultTaxableFlag") == null) {
			set("defaultTaxableFlag", "Y");
		}
		if (get("taxCardOnFile") == null) {
			set("taxCardOnFile", "Y");
		}
		if (get("priceClassCode") == null) {
			set("priceClassCode", "0001");
		}
		if (get("lineDiscountRate") == null) {
			set("lineDiscountRate", new Double(0.0));
		}
		if (get("commissionRate") == null) {
			set("commissionRate", new Double(0.0));
		}
		if (get("tradeDiscountIndicator") == null) {
			set("tradeDiscountIndicator", "N");
		}
		if (get("contractPricingFlag") == null) {
			set("contractPricingFlag", "N");
		}
		if (get("entryMessageFlag") == null) {
			set("entryMessageFlag", "N");
		}
		if (get("pickSlipMessageFlag") == null) {
			set("pickSlipMessageFlag", "N");
		}
		if (get("invoiceMessageFlag") == null) {
			set("invoiceMessageFlag", "N");
		}
		if (get("statementMessageFlag") == null) {
			set("statementMessageFlag", "N");
		}
		if (get("openOrderValue") == null) {
			set("openOrderValue", new Double(0.0));
		}
		if (get("openOrderTotal") == null) {
			set("openOrderTotal", new Double(0.0));
		}
		if (get("balance") == null) {
			set("balance", new Double(0.0));
		}
		if (get("over30") == null) {
			set("over30", new Double(0.0));
		}
		if (get("over60") == null) {
			set("over60", new Double(0.0));
		}
		if (get("over90") == null) {
			set("over90", new Double(0.0));
		}
		if (get("yearToDateSales") == null) {
			set("yearToDateSales", new Double(0.0));
		}
		if (get("priorYearSales") == null) {
			set("priorYearSales", new Double(0.0));
		}
		if (get("monthToDateSales") == null) {
			set("monthToDateSales", new Double(0.0));
		}
		if (get("salesGoal") == null) {
			set("salesGoal", new Double(0.0));
		}
		if (get("monthToDateCost") == null) {
			set("monthToDateCost", new Double(0.0));
		}
		if (get("yearToDateCost") == null) {
			set("yearToDateCost", new Double(0.0));
		}
		if (get("priorYearCost") == null) {
			set("priorYearCost", new Double(0.0));
		}
		if (get("monthToDateTotal") == null) {
			set("monthToDateTotal", new Double(0.0));
		}
		if (get("yearToDateTotal") == null) {
			set("yearToDateTotal", new Double(0.0));
		}
		if (get("priorYearTotal") == null) {
			set("priorYearTotal", new Double(0.0));
		}
		if (get("status") == null) {
			set("status", "A");
		}
		
		if (get("pricePickFlag") == null) {
			set("pricePickFlag", "N");
		}
	}

	/**
	 * Returns the linked EdiPartner only when exactly one is linked; zero, several or a lookup
	 * failure all give null, with the exception discarded.
	 */
	public EdiPartnerValue getEdiPartner() {
        try {
            List partners = getRecordsLinkedToMe("EdiPartner");
            if (partners.size() != 1)
                return null;
            return (EdiPartnerValue)partners.get(0);
        } catch (Exception e) {
        }
        return null;
    }
	
	/**
	 * A new Address is built on every call, unlike getBillAddress, which keeps its first one.
	 */
	public Address getAddress() {
		return new Address(this);
	}
	
	
	/**
	 * A blank or missing price class falls back to "0001", the same value setDefaultValues
	 * assigns.
	 */
	public String getFinalPriceClassCode() {
		String tmpPriceClassCode = getString("priceClassCode");
		
		if ((tmpPriceClassCode == null) || (tmpPriceClassCode.trim().length() == 0)) {
			tmpPriceClassCode = "0001";
		}
		return tmpPriceClassCode;
	}
	public String getSubString(int pos1) {
		return getSubString(pos1, -1);
	}

	/**
	 * Reads fixed positions of discountMarkupInfo, with pos2 inclusive and the result trimmed; a
	 * null field gives null. With pos2 negative the tail from pos1 is returned, or null if the
	 * text is shorter than pos1. For "ABCDE", (1,2) gives "BC" and (2) gives "CDE"; for "AB",
	 * (1,3) runs past the end and gives "B", while (3,3) starts past the end and gives an empty
	 * string.
	 */
	public String getSubString(int pos1, int pos2) {
		String recdes = getString("discountMarkupInfo", false);
		if (recdes == null) {
			return null;
		}
		if (pos2 < 0) {
			if ((recdes != null) && (recdes.length() >= pos1)) {
				return recdes.substring(pos1).trim();
			}
			return null;
		}
		if (recdes.length() < (pos2 + 1)) {
			if (recdes.length() < (pos1 + 1)) {
				return "";
			}
			return recdes.substring(pos1).trim();
		}
		return recdes.substring(pos1, pos2 + 1).trim();
	}

	public boolean getPoIsRequired() {
		// Any non-null value other than "N" counts as required, including a blank one; only a null
		// or "N" flag gives false.
		if ((getString("poRequiredFlag") != null) && !getString("poRequiredFlag").equals("N")) {
			return true;
		}
		return false;
	}

	public boolean getNeverCreditHold() {
		// Either a telex field of "NC" or the unlimited-credit status "U" exempts the customer
		// from credit hold.
		if ((getString("telex") != null) && getString("telex").equals("NC")) {
			return true;
		}
		if ((getString("status") != null) && getString("status").equals("U")) {
			return true;
		}
		return false;
	}

	public boolean getAcceptBackOrders() {
		String tmp = getString("acceptBackOrderFlag");
		// Null or blank is read as "Y", so back orders are accepted unless some other value is
		// stored.
		tmp = ((tmp == null) || (tmp.trim().length() == 0)) ? "Y" : tmp;
		return tmp.equals("Y");
	}

	public boolean isDiscountOrMarkupFlagNotSet() {
		// Uses the tail of discountMarkupInfo from position 1, so any non-blank text from there on
		// counts as set.
		String tmp = getSubString(1);
		
		return (tmp == null) || tmp.trim().length() == 0;
	}

	public String getDiscountOrMarkupFlag() {
		// Unset info defaults to "D", so customers without discount/markup info count as discount
		// customers through isDiscount.
		String tmp = getSubString(1);
		return ((tmp == null) || (tmp.trim().length() == 0)) ? "D" : tmp;
	}

	public boolean isDiscount() {
		return getDiscountOrMarkupFlag().equals("D");
	}

	public boolean isMarkup() {
		return !isDiscount();
	}
	
	public String getMarkupCostTypeFlag() {
		// Defaults to "L" when the tail from position 2 is blank.
		String tmp = getSubString(2);
		return ((tmp == null) || (tmp.trim().length() == 0)) ? "L" : tmp;
	}
	
	public String getTypeOfMarkupFlag() {
		// Defaults to "F" when the tail from position 3 is blank; isMarkupPercent treats every
		// value other than "F" as percent.
		String tmp = getSubString(3);
		return ((tmp == null) || (tmp.trim().length() == 0)) ? "F" : tmp;
	}

	public boolean isMarkupPercent() {
		return !getTypeOfMarkupFlag().equals("F");
	}

	public boolean isMarkupFlat() {
		return !isMarkupPercent();
	}
	
	public boolean getTaxable() {
		// Only "Y", including the default that getTaxableFlag supplies for blanks, means taxable;
		// "Z" is caught by getForceNonTaxable, and other values such as "N" make both methods
		// false.
		if (getTaxableFlag().equals("Y")) {
			return true;
		}
		return false;
	}
	
	public boolean getForceNonTaxable() {
		if (getTaxableFlag().equals("Z")) {
			return true;
		}
		return false;
	}
	public String getTaxableFlag() {
		String tmp = getString("defaultTaxableFlag");
		return ((tmp == null) || (tmp.trim().length() == 0)) ? "Y" : tmp;
	}
	
	public String getTaxID() {
		return getString("federalTaxId");
	}
	
	public String getCartEmailAcknowledge() {
		return getStringBlankIfNull("cartEmailAcknowledge");
	}
	
	public String getTaxExemptID() {
		return getString("taxExemptNumber");
	}
	
	/**
	 * Looks up the Tax row matching all three of the customer's tax codes and returns its rate, or
	 * null when no row comes back.
	 */
	public Double getTaxRate() {
		Map m = new HashMap();
		m.put("cityTaxCode",getString("cityTaxCode"));
		m.put("countyTaxCode",getString("countyTaxCode"));
		m.put("stateTaxCode",getString("stateTaxCode"));
		
		TaxValue tax = (TaxValue)getDatabaseUtil().getJustOne("Tax",m);
		if (tax != null) {
			return tax.getDouble("rate");
		}
		return null;
	}

	/**
	 * A Tax row found for the customer's state tax code decides freight taxability; with no row
	 * found, freight is treated as taxable.
	 */
	public boolean isFreightTaxable() {
		Map m = new HashMap();
		m.put("cityTaxCode",getString("   "));
		m.put("countyTaxCode",getString("   "));
		m.put("stateTaxCode",getString("stateTaxCode"));
		
		TaxValue tax = (TaxValue)getDatabaseUtil().getJustOne("Tax",m);
		if (tax != null) {
			return tax.getFreightTaxable();
		}
		return true;
	}

	public String getAddressLine1() {
		Address a = getAddress();
		return a.getLine1();
	}

	public String getAddressLine2() {
		Address a = getAddress();
		return a.getLine2();
	}

	/**
	 * Sums the balances of open AR items due before the company business date, plus every negative
	 * balance (credit) whatever its due date. Items without a due date are skipped even if
	 * negative. Example: 100 due yesterday, 50 due next week and -20 due next week give 80. A
	 * query failure is printed and the total gathered before it is returned.
	 */
	public Double getOverDue() {

	    double overDue = 0.00;

	    CompanyInfo companyInfo = getCompanyInfo();
	    java.sql.Date businessDate = companyInfo.getBusinessDate();

	    try {
	        DynamicViewEntity dve = getDatabaseUtil().getStarterDve("ArOpenItemView",
	                "ArOpenItem", "AO");
	        List orderBy = new LinkedList();
	        orderBy.add("customerCode");

	        LinkedList conditions = new LinkedList();
	        // Takes the customer code through getOriginalDbValue rather than getString, unlike the
	        // other queries in this class.
	        String customerCode = (String) getOriginalDbValue("customerCode");
	        getDatabaseUtil().addToConditionString("ArOpenItem", "customerCode", customerCode, conditions, false, true);
	        //Get all the open AR items of this customer
	        DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
	        HashMap getListMap = new HashMap();
	        getListMap.put("dve", dve);
	        getListMap.put("queryType", "detail");
	        getListMap.put("orderBy", orderBy);
	        getListMap.put("conditions", conditions);
	        List customerList = dbUtil.getList(getListMap);

	        int count = 0;

	        while (count < customerList.size()) {
	            BaseValue record = (BaseValue) customerList.get(count);

				double balance = record.getAsDouble("balance");
				java.sql.Date dueDate = (java.sql.Date) record.getDate("dueDate");			
				
				if (dueDate != null)
					if (dueDate.before(businessDate)  || (balance < 0.00)) 
						overDue += balance;
						
	            count++;
	        }

	    } catch (GenericEntityException e) {
	        e.printStackTrace();
	    }
	    return overDue;
	}


	/**
	 * Returns an empty string when no Terms row matches the code, and "Not Found" when a row
	 * exists but has no description.
	 */
	public String getTermsDescription() {
	    Map condition = new HashMap();
	    condition.put("termsCode", getString("termsCode"));
	    TermsValue terms = (TermsValue) getDatabaseUtil().getJustOne("Terms",
	            condition);

	    if (terms == null) return "";
	    
	    String temp = terms.getString("description");
	    
	    if (temp != null) return temp.toString();
	    
	    return "Not Found";
	}

	/**
	 * Averages daysOutstanding over the customer's ArHistory rows. As a side effect, it stores the
	 * new average when its whole-day part differs from the stored averageDaysOutstanding. Example:
	 * rows of 10, 15 and 21 give 46/3 = 15.33; a stored 15.8 also truncates to 15, so nothing is
	 * written, and 15 is returned. No rows give 0.
	 */
	public int getAverageDays() {
	    Double totalDays = new Double(0);
	    int count = 0;
	    Double averageDays = new Double(0);
		
	    Double currentAverageDays = new Double(0);
	    Long previousAverageDays = new Long(0);
	    Long currentAverageDaysLong = new Long(0);
	
		GenericDelegator delegator = getDelegator();
		try {
			List list = delegator.findByAnd("ArHistory", MapMaker.get("customerCode", getString("customerCode")));
			for (count=0; count < list.size(); count++) {
				BaseValue value = (BaseValue) list.get(count);
				totalDays = totalDays + value.getAsDouble("daysOutstanding");
			}
			if (count != 0) {
				averageDays = totalDays / count;
			} else {
				averageDays = totalDays;
			}
			
			previousAverageDays = averageDays.longValue();
			currentAverageDays = getDouble("averageDaysOutstanding");
			
			// A null stored average leaves the comparison value at 0, so an average of 0 is not
			// written in that case.
			if (currentAverageDays != null) {
			  currentAverageDaysLong = currentAverageDays.longValue();
			}

			if (!previousAverageDays.equals(currentAverageDaysLong)) {
			set("averageDaysOutstanding", averageDays);
			store();
			}						
			
		} catch (GenericEntityException e) {
			e.printStackTrace();
		}
		return averageDays.intValue();
	}
	
	public double getValueOrdersQuick() throws GenericEntityException {
		return getValueOrdersQuick(null);
	}
	
	
	/**
	 * Totals getOrderValueQuick over this customer's sales orders, leaving out status "E" and
	 * order type "Q", optionally limited to one job. Unlike getValueOrders, query errors propagate
	 * to the caller.
	 */
	public double getValueOrdersQuick(String jobCode) throws GenericEntityException {
		double openOrdersTotal = 0;
		GenericDelegator delegator = getDelegator();
		List conditions = new LinkedList();

		conditions.add(new EntityExpr("customerCode", EntityComparisonOperator.EQUALS, getString("customerCode")));
		conditions.add(new EntityExpr("status", EntityComparisonOperator.NOT_EQUAL, "E"));
		conditions.add(new EntityExpr("orderType", EntityComparisonOperator.NOT_EQUAL, "Q"));
		if (jobCode != null) {
		  conditions.add(new EntityExpr("jobCode", EntityComparisonOperator.EQUALS, jobCode));
		}
		List<SalesOrderHeaderValue> orders = delegator.findByAnd("SalesOrderHeader", conditions);
		for (SalesOrderHeaderValue order : orders) {
			double d = order.getOrderValueQuick();
			openOrdersTotal += d;
		}
				
		return openOrdersTotal;
		
	}
	
	/**
	 * Credit in use is open order value plus AR balance, passed through the inherited round; for
	 * example, 1200 of orders and a -150 credit balance give 1050.
	 */
	public double getCurrentCreditExtended() throws GenericEntityException {
		double ordersValue = getValueOrdersQuick();
		double credit = getArBalance();
				
		return round(ordersValue + credit);	  	 	 				
	}

 	 /**
 	  * For a sub-account the orders counted are still this account's own, but the AR balance is
 	  * the master account's; for any other account the result equals getCurrentCreditExtended.
 	  */
 	 public double getCurrentCreditExtendedFromMaster() throws GenericEntityException {
 		 	 																	
 		double ordersValue = getValueOrdersQuick();
 		double credit = getArBalance();
 		CustomerValue master = getMasterAccount();
 		
 		if (master != null)
 		    credit = master.getArBalance();
 		
 		return round(ordersValue + credit);	  	 	 				
 	}

	public double getValueOrders() {
		return getValueOrders(null);
	}
	
	
	/**
	 * Sums getDueAmount over every sales order of the customer (no status or type filter, unlike
	 * getValueOrdersQuick), each computed inside its own user transaction. A failing order is
	 * printed and left out of the total while the rest are still counted; a failed order query
	 * gives 0.
	 */
	public double getValueOrders(String jobCode) {
		double openOrdersTotal = 0.0;
		GenericDelegator delegator = getDelegator();

		try {
			Map m = new HashMap();
			m.put("customerCode",getString("customerCode"));
			if (jobCode != null) {
				m.put("jobCode", jobCode);
			}
			List<SalesOrderHeaderValue> orders = delegator.findByAnd("SalesOrderHeader",m);
			for (SalesOrderHeaderValue order : orders) {
			    try {
					UserTransaction ut = TransactionFactory.getUserTransaction();
					ut.begin();				    
				    double d = order.getDueAmount();					
				    ut.commit();
	 			    openOrdersTotal += d;
				} catch (Exception e) {
					System.out.println("ERROR: "+e.getMessage());
					e.printStackTrace();
				}
			}
		} catch (GenericEntityException e) {
			e.printStackTrace();
		}		
		return openOrdersTotal;		
	}
	public double getShippedValueOrders() {
		return getShippedValueOrders(null);
	}
	
	/**
	 * Same order selection as getValueOrders but sums getShippedAmount, with no per-order
	 * transaction; a failed order query gives 0.
	 */
	public double getShippedValueOrders(String jobCode) {
		double openOrdersTotal = 0.0;
		GenericDelegator delegator = getDelegator();

		try {
			Map m = new HashMap();
			m.put("customerCode",getString("customerCode"));
			if (jobCode != null) {
				m.put("jobCode", jobCode);
			}
			List<SalesOrderHeaderValue> orders = delegator.findByAnd("SalesOrderHeader",m);
			for (SalesOrderHeaderValue order : orders) {			    
				double d = order.getShippedAmount();
			
				openOrdersTotal += d;
			}
		} catch (GenericEntityException e) {
			e.printStackTrace();
		}		
		return openOrdersTotal;		
	}

	public String getStatusNotNull() {
		// A null status is reported as "A", the default setDefaultValues assigns.
		String status = getString("status");

		if (status == null) {
			return "A";
		}
		return status;
	}

	public String getDetailStatus() {
		// Maps the five known status codes to labels; any other code gives an empty string.
		String status = getString("status");

		String detailStatus = "";
		
		if (status.equals("A"))
			detailStatus = "Active";
		else if (status.equals("I"))
			detailStatus = "Inactive";
		else if (status.equals("B"))
			detailStatus = "Bad Debt";
		else if (status.equals("H"))
			detailStatus = "Credit Hold";
		else if (status.equals("U"))
			detailStatus = "Unlimited Credit";
			
		return detailStatus;
	}

	/**
	 * Sums balance over the customer's ArOpenItem rows in one grouped query, selecting only the
	 * summed alias and the group key. No rows give 0, and any exception is printed and also gives
	 * 0.
	 */
	public Double getArBalance() {
		double balance = 0.00;

		try {
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
			
			
			List groupBy = new LinkedList();
			groupBy.add("customerCode");

			
			// Grouping by customerCode together with the "sum" alias makes the database return one
			// row per customer instead of every open item.
			DynamicViewEntity dve = dbUtil.getStarterDve("ArOpenItem", "ArOpenItem", "ARO", groupBy);
							
			dve.addAlias("ARO","balanceTotal","balance","balanceTotal",Boolean.FALSE,Boolean.FALSE,"sum");
																		
			List conditions = new LinkedList();				
			dbUtil.addToConditionString("ArOpenItem", "customerCode", getString("customerCode"), conditions, false, true);
										
			List fieldsToSelect = new LinkedList();
			fieldsToSelect.add("balanceTotal");
			fieldsToSelect.add("customerCode");

			
			Map getListMap = new HashMap();
			getListMap.put("dve", dve);
			getListMap.put("conditions", conditions);
			getListMap.put("fieldsToSelect", fieldsToSelect);
						
			List outputList = dbUtil.getList(getListMap);
			
			if (outputList != null && outputList.size() > 0) {
				BaseValue val = (BaseValue) outputList.get(0);
				balance = val.getAsDouble("balanceTotal");				
			}
												
		
		} catch (Exception e) {
			e.printStackTrace();
			balance = 0.00;
			return balance;
		}
		
									
		return balance;
	}

	/**
	 * Averages daysFromDue over the customer's payment ("P") transaction history. Each value is
	 * truncated to an int before summing and the division is integer, so 10.7, 5 and 2 give 17/3 =
	 * 5. No rows, or a failed query, give 0.
	 */
	public int getCreditRating() {
		int days = 0;
		int count = 0;

		try {
			LinkedList conditions = new LinkedList();
			getDatabaseUtil().addToConditionString("ArTransactionHistory", "customerCode", getString("customerCode"), conditions, false, true);
			getDatabaseUtil().addToConditionString("ArTransactionHistory", "transactionType", "P", conditions, false, true);
			//Get all the records from AR_TRANSACTION_HISTORY table, and add to list
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
			HashMap getListMap = new HashMap();
			getListMap.put("entityName", "ArTransactionHistory");
			getListMap.put("conditions", conditions);
			List l = dbUtil.getList(getListMap);

			while (count < l.size()) {
				BaseValue record = (BaseValue) l.get(count);
				Double value = (Double) record.getAsDouble("daysFromDue");
				days += value.intValue();

				count++;
			}

		} catch (GenericEntityException e) {
			e.printStackTrace();
		}
		if (count == 0) {
			return 0;
		}
		return days / count;
	}
	
	/**
	 * Set only by getRequireCreditHoldQuestion and read by getHasPastDueInvoices, so it reflects
	 * the most recent credit-hold check on this instance; false until then.
	 */
	private boolean hasPastDueInvoices = false;
	
	public boolean getHasPastDueInvoices() {
	  return hasPastDueInvoices;
	}
	
	/**
	 * Decides whether order entry should ask about credit hold. Unlimited-credit customers ("U")
	 * always get false and keep the previous past-due flag. Otherwise it returns true once a
	 * controlled aging bucket (the master's for sub-accounts) reaches the company's minimum
	 * control amount, which also sets hasPastDueInvoices. It then returns true for status "H".
	 * Finally, when the company's credit-limit check is exactly "L", "B" or "A", it returns true
	 * if credit extended exceeds creditLimit.
	 */
	public boolean getRequireCreditHoldQuestion() throws GenericEntityException {
		boolean required = false;

		if (!getHasUnlimitedCredit() ) {
		  hasPastDueInvoices = false;
		  
		  List<Map> l = getControlledOverdueBalancesMaster();
		  double minAmount = getCompanyInfo().getMinimumControlAmount();
		  for (int i=0; i< l.size(); i++) {
			Map m = (Map) l.get(i);
			System.out.println("BALANCES: "+m);
			// With a minimum of 500, a controlled bucket of exactly 500.00 already triggers the
			// question, since the test is >=.
			if ( ((Double) m.get("balance")) >= minAmount) {
				hasPastDueInvoices = true;
				return true;
			}
		  }

          if (getOnCreditHold())
            return true;
		  
		  
		  // String.matches needs the whole setting to match one letter, so a value like "LB" fails
		  // the check and no limit comparison is made.
		  if (getCompanyInfo().getCreditLimitCheck().matches("[LBA]") && !required) {
			CustomerValue master = getMasterAccount();
			double creditExtended = 0;
			// Sub-accounts are measured with the master's AR balance, matching the buckets chosen
			// above.
			if (master != null)
			  creditExtended = getCurrentCreditExtendedFromMaster();
			else
			  creditExtended = getCurrentCreditExtended();

			double creditLimit = getAsDouble("creditLimit");
			if (creditExtended > creditLimit) {
			  required = true;
			}

		  }



		}

		return required;
	}

	/**
	 * Ages with fixed 30/60/90/120 thresholds instead of the company settings. Because days1 is
	 * non-zero, getOverdueBalances returns five entries, read here by position: current first,
	 * then one per threshold.
	 */
	public Map getBalanceValues() throws GenericEntityException {
		List<Map> l = getOverdueBalances(30,60,90,120);
		
		Map balanceValues = new HashMap();
		balanceValues.put("currentBalance",l.get(0).get("balance"));
		balanceValues.put("balance30Days",l.get(1).get("balance"));
		balanceValues.put("balance60Days",l.get(2).get("balance"));
		balanceValues.put("balance90Days",l.get(3).get("balance"));
		balanceValues.put("balance120Days",l.get(4).get("balance"));
		return balanceValues;
	}
	
	/**
	 * Keeps only the buckets whose control flag is set, in their original order, from the
	 * company-configured aging.
	 */
	public List<Map> getControlledOverdueBalances() throws GenericEntityException {
 	   List<Map> l = getOverdueBalances();
 	   List<Map> newList = new LinkedList();
 	   
 	   for (int i=0; i< l.size(); i++) {
 		 Map m = (Map) l.get(i);
 		 boolean control = ((Boolean) m.get("control")).booleanValue();
 		 if (control) {
 			newList.add(m);
 		 }
 	   }
 	   return newList;
 	} 
	
	/**
	 * Same filter as getControlledOverdueBalances, but a sub-account is aged on its master's open
	 * items instead of its own.
	 */
	public List<Map> getControlledOverdueBalancesMaster() throws GenericEntityException {
		List<Map> l = new LinkedList();	   
 	    CustomerValue master = getMasterAccount();
		if (master != null)
			l = master.getOverdueBalances();
		else
			l = getOverdueBalances();
	    
 	    List<Map> newList = new LinkedList();
 	   
 	    for (int i=0; i< l.size(); i++) {
 		  Map m = (Map) l.get(i);
 		  boolean control = ((Boolean) m.get("control")).booleanValue();
               	  if (control) {
 			newList.add(m);
 		  }
 	    }
 	   return newList;
 	} 
	
	
	public List<Map> getOverdueBalances() throws GenericEntityException {
       
		// Uses the four aging thresholds configured in company info.
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
		int days1 = companyInfo.getArDaysControl1();
		int days2 =companyInfo.getArDaysControl2();
		int days3 = companyInfo.getArDaysControl3();
		int days4 = companyInfo.getArDaysControl4();
		
		return getOverdueBalances(days1,days2,days3,days4);
	}
	
	/**
	 * Buckets the customer's open AR balances by age: whole days from the due date (method "D") or
	 * transaction date (other methods) to the business date. With thresholds 30/60/90/120, an item
	 * aged 45 days goes to the entry labelled 30 under method "I" but to the one labelled 60
	 * otherwise. An item aged 20 is current under "I" and in the 30 entry otherwise.
	 */
	public List<Map> getOverdueBalances(int days1, int days2, int days3, int days4) {	   

		List balanceValues = new ArrayList();
		
		double balanceCurrent = 0.00;
		double balanceDays1 = 0.00;
		double balanceDays2 = 0.00;
		double balanceDays3 = 0.00;
		double balanceDays4 = 0.00;
		
		try {
			
			LinkedList conditions = new LinkedList();
			getDatabaseUtil().addToConditionString("ArOpenItem", "customerCode", getString("customerCode"), conditions, false, true);
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
			
			//Get all the open AR items of this customer
			HashMap getListMap = new HashMap();
			getListMap.put("entityName", "ArOpenItem");
			getListMap.put("conditions", conditions);
			List l = dbUtil.getList(getListMap);

			CompanyInfo companyInfo = getCompanyInfo();
			Date businessDate = companyInfo.getBusinessDate();
			String agedBy = companyInfo.getArAgingMethod();

			int count = 0;
			while (count < l.size()) {
				BaseValue record = (BaseValue) l.get(count);
				Double balance = (Double) record.getAsDouble("balance");
				String accountType = record.getString("accountType");
				Date compareDate = null;
				
				if (agedBy.equals("D")) {
					compareDate = record.getDate("dueDate");
				} else {
					compareDate = record.getDate("transactionDate");
				}
				// A missing date gives an age of 0, which counts as current under both methods for
				// non-negative thresholds.
				long diff = getDaysDiff(businessDate, compareDate);
                

				
				if (agedBy.equals("I")) {
					if (diff <= days1) 
					    balanceCurrent += balance.doubleValue();	
					else if (diff <= days2)
						balanceDays1 += balance.doubleValue();
				    else if (diff <= days3)
				    	balanceDays2 += balance.doubleValue();
				    else if (diff <= days4)
				    	balanceDays3 += balance.doubleValue();
				    else 
				    	balanceDays4 += balance.doubleValue();
				} else {				
					// In this branch days4 is never compared: anything older than days3 goes to
					// the last bucket.
					if (diff <= 0) { 
					    balanceCurrent += balance.doubleValue();
				    } else if (diff <= days1) 
				    	balanceDays1 += balance.doubleValue();
					else if (diff <= days2)
						balanceDays2 += balance.doubleValue();
				    else if (diff <= days3)
				    	balanceDays3 += balance.doubleValue();	
				    else
				    	balanceDays4 += balance.doubleValue();
				}
								
				count++;
			}
				// Builds a days-0 entry for current, a days1 entry only when days1 is non-zero,
				// and entries for days2, days3 and days4, so the list has five maps, or four when
				// days1 is 0. Each map holds days, the rounded balance and control. Control is on
				// unless the matching company setting is exactly "N" (null counts as on); the
				// current entry is controlled only when days1 is 0, using the first setting.
				boolean tmpBoolean = false;
		
			    Map m = new HashMap();
				m.put("days",new Integer(0));
				m.put("balance",round(balanceCurrent));
				if (days1 == 0) {
				  tmpBoolean = (companyInfo.getArControl1() == null || !companyInfo.getArControl1().equals("N"));			    
				  m.put("control",new Boolean(tmpBoolean));
				} else {
				  m.put("control",new Boolean("false"));
				}
				balanceValues.add(m);

				if (days1 != 0) {				
					m = new HashMap();			
				
					tmpBoolean = (companyInfo.getArControl1() == null || !companyInfo.getArControl1().equals("N"));			    
					m.put("days",new Integer(days1));
					m.put("balance",round(balanceDays1));
					m.put("control",new Boolean(tmpBoolean));
					balanceValues.add(m);
				}
				
				m = new HashMap();			
				
				tmpBoolean = (companyInfo.getArControl2() == null || !companyInfo.getArControl2().equals("N"));			    
				m.put("days",new Integer(days2));
				m.put("balance",round(balanceDays2));
				m.put("control",new Boolean(tmpBoolean));
				balanceValues.add(m);
				
				
				m = new HashMap();			
				
				tmpBoolean = (companyInfo.getArControl3() == null || !companyInfo.getArControl3().equals("N"));			    
				m.put("days",new Integer(days3));
				m.put("balance",round(balanceDays3));
				m.put("control",new Boolean(tmpBoolean));
				balanceValues.add(m);

				
				m = new HashMap();			
				
				tmpBoolean = (companyInfo.getArControl4() == null || !companyInfo.getArControl4().equals("N"));			    
				m.put("days",new Integer(days4));
				m.put("balance",round(balanceDays4));
				m.put("control",new Boolean(tmpBoolean));
				balanceValues.add(m);
					
		
		} catch (GenericEntityException e) {
			e.printStackTrace();
		}	
		// A failed open-item query is printed and an empty list is returned.
		return balanceValues;
	}

	/**
	 * Whole days from d2 to d1, truncated toward zero: dates 36 hours apart give 1, and a d2 after
	 * d1 gives a negative count. Either date null gives 0.
	 */
	public long getDaysDiff(Date d1, Date d2) {
		if ((d1 == null) || (d2 == null)) {
			return 0;
		}
		long x = d1.getTime()-d2.getTime(); //milliseconds
		long y = 24*1000*3600; // Number of milliseconds in a day

		long days = x/y;
		return days;
	}

	/**
	 * Subtracts the AR balance from the record's valueOrders field; for example, 500 of orders and
	 * 120 owed give 380.
	 */
	public double getAddBalance() {
		if (this != null) {
			return (getAsDouble("valueOrders") - getArBalance());
		}
		return 0.0;
	}

	/**
	 * Amount by which orders plus AR balance exceed the credit limit, negative when under it: 500
	 * of orders, 300 owed and a 700 limit give 100.
	 */
	public double getDiffCreditLimit() {
		if (this != null) {
			return (getAsDouble("valueOrders") + getArBalance() - getAsDouble("creditLimit"));
		}
		return 0.0;
	}
	
	/**
	 * Builds an HTML select of the customer's contacts with a leading empty option. Each option's
	 * value and label are the escaped contact name, with the escaped fax appended to the label
	 * when present. With no contacts, or a failed lookup, a localized message is returned instead
	 * of markup.
	 */
	public String getContactsDropDown() {
		List contacts = getContacts();
		
		if (contacts.size() == 0) {
			LocalizationUtils locUtil = LocalizationUtils.getLocalizationUtils(getDelegator());
			return locUtil.getMessage("noContactsOnRecord");
		}
		
		StringBuffer buf = new StringBuffer();

		buf.append("<select name=\"contact\" onchange=\"doContactSelect()\">");
		buf.append("<option value=\"\"></option>");
		for (int i=0; i<contacts.size(); i++) {
			ContactValue contact = (ContactValue) contacts.get(i);
			String fax = contact.getString("fax");
			String contactName = escapeHtml(contact.getString("contactName"));
			buf.append("<option value=\"" + contactName + "\">" + contactName);
			if (fax != null && fax.length() > 0)
				buf.append(" - " + escapeHtml(fax));
			buf.append("</option>");
		}

		buf.append("</select>");
		
		return buf.toString();
	}

	// escapes text for use inside HTML markup and attribute values
	private static String escapeHtml(String text) {
		// Null passes through unchanged; each of the five characters that can end text or an
		// attribute value becomes an entity, and everything else is copied as is.
		if (text == null) {
			return null;
		}
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&#39;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	/**
	 * All contacts flagged "C" for this customer code; a lookup failure is printed and an empty
	 * list is returned.
	 */
	public List getContacts() {
		List l = new ArrayList();
		try {
			Map m = new HashMap();		
			m.put("cvCode",getString("customerCode"));
			m.put("cvFlag","C");

			l = getDelegator().findByAnd("Contact", m);
			
		} catch (GenericEntityException e) {
		  System.out.println("ERROR "+e.getMessage());
		  e.printStackTrace();
		}

		return l;
	}

	public List getEmailContacts() {
		return getContacts("emailAddress");
	}

	
	/**
	 * Contacts with a fax number; the customer's own fax, if any, goes first as a map whose
	 * emailAddress is empty.
	 */
	public List getFaxContacts() {
		List l = getContacts("fax");
		String fax = getString("fax");
		if (fax != null && fax.length() > 0) {
			l.add(0,MapMaker.get("fax",fax,"emailAddress",""));
		}
		return l;
	}

	
	/**
	 * Like getContacts, but drops contacts whose given field is null or empty; a lookup failure is
	 * printed and null is returned.
	 */
	public List getContacts(String contactField) {
		List conditions = new LinkedList();
		List emailContacts = null;
		
		try {
			conditions.add(new EntityExpr("cvCode", EntityComparisonOperator.EQUALS, getString("customerCode")));
			conditions.add(new EntityExpr("cvFlag", EntityComparisonOperator.EQUALS, "C"));			
			conditions.add(new EntityExpr(contactField, EntityComparisonOperator.NOT_EQUAL, null));
			conditions.add(new EntityExpr(contactField, EntityComparisonOperator.NOT_EQUAL, ""));
			emailContacts = getDelegator().findByAnd("Contact", conditions);
			
		} catch (GenericEntityException e) {
		  System.out.println("ERROR "+e.getMessage());
		  e.printStackTrace();
		}
		
		return emailContacts;
	}
	
	/**
	 * First contact whose name matches exactly, or null when none matches or the lookup fails.
	 */
	public ContactValue getContactByName(String contactName) {
		List l = new ArrayList();
		try {
			Map m = new HashMap();		
			m.put("cvCode",getString("customerCode"));
			m.put("cvFlag","C");
			m.put("contactName",contactName);
			System.out.println(" contact by name: "+m);
			
			l = getDelegator().findByAnd("Contact", m);
			if (l.size() <= 0) {
				return null;
			}
			ContactValue contact = (ContactValue) l.get(0);
			if (contact == null) {
				return null;
			}
			return contact;
		} catch (GenericEntityException e) {
		  System.out.println("ERROR "+e.getMessage());
		  e.printStackTrace();
		}

		return null;
	}


	/**
	 * True when getRolodexNotes returns at least one note for the customer.
	 */
	public boolean getHasRolodexNotes() {
		return (getRolodexNotes().size() > 0);
		
	}

	public boolean getHasRolodexNotes(String allowedTypes) {
		return (getRolodexNotes(allowedTypes).size() > 0);
		
	}

	public List getRolodexNotes() {
		return getRolodexNotes(null);
	}
	
	
	
	
	/**
	 * Returns every CvNotes row for this customer with flag "C"; a lookup failure is swallowed and
	 * an empty list is returned.
	 */
	public List getRolodexNotes(String allowedTypes) {
		List l = new ArrayList();
		try {
			Map conditions = new HashMap();
			conditions.put("cvCode",getString("customerCode"));
			conditions.put("cvFlag","C");

			l = getDelegator().findByAnd("CvNotes", conditions);
		} catch (GenericEntityException e) {
		}
		
		return l;
	}

	
	/**
	 * Reads the message of the given type through the delegator's cache. Only exactly one match
	 * yields text; none or several give an empty string. A lookup failure is rethrown as
	 * IllegalStateException.
	 */
	public String getMessageOfType(String type) {
		String message = "";
		Map condition = new HashMap();
		condition.put("customerCode", getString("customerCode"));
		condition.put("messageType",type);
		List l = new LinkedList();
		
	    try {
	      l = getDelegator().findByAndCache("CustomerMessage", condition);
	    } catch(Exception e) {
	    	e.printStackTrace();
	    	throw new IllegalStateException(e);
	    }
	    
	    CustomerMessageValue value = null;
	    
	    if (l.size() == 1) {
	    	value = (CustomerMessageValue) l.get(0); 	
	    }
	    
		if (value != null) {
			message = getDatabaseUtil().getString(value.getString("messageText"));
		}
		return message;
	}
	
	
	/**
	 * Types "O", "I" and "E" select the order, invoice and entry messages.
	 */
	public String getOrderMessage() {	
		return getMessageOfType("O");
	}

	public String getInvoiceMessage() {
		return getMessageOfType("I");
	}
	
	public String getEntryMessage() {
		return getMessageOfType("E");
	}

	/**
	 * A sub-account needs both a non-null masterAccountCode and accountTypeFlag "S";
	 * getIsMasterAccount returns the opposite, so standalone accounts count as masters.
	 */
	public boolean getIsSubAccount() {
		
		if (this == null)
			return false;
		
		String accountTypeFlag = getString("accountTypeFlag");
		String masterAccountCode = getString("masterAccountCode");
		if (masterAccountCode != null && accountTypeFlag.equals("S")) {
			return true;
		}
		return false;
	}
	public boolean getIsMasterAccount() {
		return !getIsSubAccount();
	}
	
	/**
	 * Loads the master Customer only for sub-accounts. Other accounts and failed lookups give
	 * null, which the credit methods take to mean this account's own figures.
	 */
	public CustomerValue getMasterAccount() {
		Map condition = new HashMap();
		CustomerValue value = null;
		if (getIsSubAccount()) {
			try {
			condition.put("customerCode",getString("masterAccountCode"));
			value = (CustomerValue)getDatabaseUtil().getJustOne("Customer",condition);
			} catch (Exception e) {
			}
		}
		return value;
	}	

	@Override	
	public String getLongCustomerName() throws GenericEntityException {
		// The code-and-name text is passed through JspFunctions.maxLength with a limit of 20;
		// getLongCustomerNameUncut builds the same text without it.
		return JspFunctions.maxLength(get("customerCode") + " - " + get("name1"), 20);
	}
	
	
	public String getLongCustomerNameUncut() throws GenericEntityException {
		return get("customerCode") + " - " + get("name1");
	}

	public boolean getOnCreditHold() {
		
		String status = getString("status");
		
		return ((status != null) && status.equals("H"));
		
	}

	public boolean getHasUnlimitedCredit() {
		
		String status = getString("status");
		
		return ((status != null) && status.equals("U"));
		
	}


	/**
	 * Jobs with status "N" or "A" count as active.
	 */
	public List getActiveJobs() throws GenericEntityException {
		List conditions = new LinkedList();

		conditions.add(new EntityExpr("customerCode", EntityOperator.EQUALS, getString("customerCode")));
		
		List statusList = new LinkedList();
		statusList.add("N");
		statusList.add("A");
		conditions.add(new EntityExpr("status",EntityOperator.IN,statusList));
		
		return getDelegator().findByAnd("Job", conditions);		
	
	}

	public boolean getHasActiveJobs() throws GenericEntityException {
		List jobs = getActiveJobs();
		return (jobs.size() != 0);
	}
	

	public List getJobs() throws GenericEntityException {
		List conditions = new LinkedList();

		conditions.add(new EntityExpr("customerCode", EntityOperator.EQUALS, getString("customerCode")));
		return getDelegator().findByAnd("Job", conditions);		
	
	}

	public boolean getHasJobs() throws GenericEntityException {
		List jobs = getJobs();
		return (jobs.size() != 0);
	}

	public JobValue getJob(String jobCode) throws GenericEntityException {
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());

		// Looks up the job by this customer's code plus the given job code.
		JobValue job = (JobValue) dbUtil.getJustOne("Job", "customerCode", getString("customerCode"), "jobCode", jobCode);
		
		return job;
	}

	/**
	 * In latest-note mode (lastNoteFlag "Y"), a first grouped query finds the customer's maximum
	 * noteDate, and the note query is then limited to that date, formatted through the
	 * localization utilities. If no date is found, all the customer's notes are returned.
	 * Otherwise the static date, type and operator filters are added. The result is also kept in
	 * the static notesList for getCustomerNotesFlag.
	 */
	public List getCustomerNotes() throws GenericEntityException {
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
		List conditions = new LinkedList();
		conditions.add(new EntityExpr("cvCode",EntityOperator.EQUALS,getString("customerCode")));		
		conditions.add(new EntityExpr("cvFlag",EntityOperator.EQUALS,"C"));

		Map getListMap = null;
		
		
		Date maxDate = null;
		
		if (getLastNoteFlag().equals("Y")) {
			DynamicViewEntity dve = dbUtil.getStarterDve("CvNotesView", "CvNotes", "CvN");
			
			dve.addAlias("CvN","maxDate","noteDate","maxDate",Boolean.FALSE,Boolean.FALSE,"max");
			dbUtil.addAllFields(dve,"CvNotes","CvN");
			
			LinkedList fieldsToSelectList = new LinkedList();
			fieldsToSelectList.add("maxDate");
			
			getListMap = new HashMap();
			getListMap.put("dve",dve);
			getListMap.put("conditions",conditions);
			getListMap.put("fieldsToSelect",fieldsToSelectList);
		
			
			List list = dbUtil.getList(getListMap);
			if (list.size() > 0) {
				CvNotesValue value = (CvNotesValue) list.get(0);
				maxDate = value.getDate("maxDate");	
						
			} 
			
			if (maxDate != null) {
				dbUtil.addToConditionString("CvNotes", "noteDate", getLocalizationUtils().doDateFormat(maxDate), conditions, false, true);
			}			
			
		} else {
			
			dbUtil.addToConditionString("CvNotes", "noteDate", getNoteDate(), conditions, false, false);
			dbUtil.addToConditionString("CvNotes", "noteType", getNoteType(), conditions, false, true);
			dbUtil.addToConditionString("CvNotes", "operatorCode", getNoteOperator(), conditions, false, true);
		}
		
		notesList = getDelegator().findByAnd("CvNotes", conditions);	

			
		return notesList;			
	}
	
	
	/**
	 * Reads the list stored by the most recent getCustomerNotes call on any instance; it is null
	 * before that method first runs.
	 */
	public boolean getCustomerNotesFlag() throws GenericEntityException {
		
	
		if (notesList.size() > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * These setters and getters go through this but use static fields, so the values are shared by
	 * all customers.
	 */
	public void setNoteDate(String date) {
		this.noteDate = date;
	}	

	public void setNoteType(String type) {
		this.noteType = type;
	}	

	public void setNoteOperator(String oper) {
		this.noteOperator = oper;
	}	
	
	public String getNoteDate() {
		return this.noteDate;
	}
	
	public String getNoteType() {
		return this.noteType;
	}	
	
	public String getNoteOperator() {
		return this.noteOperator;
	}

	public void setLastNoteFlag(String value) {
	        this.lastNoteFlag = value;
	}

	public String getLastNoteFlag() {
	        return this.lastNoteFlag;
	}
	
	public TaxValue getTaxAuthority() throws GenericEntityException {
		// Tax lookup by state, county and city code, in that argument order.
		TaxValue tax = TaxValue.getTax(getString("stateTaxCode"), getString("countyTaxCode"), getString("cityTaxCode"), getDelegator());
		
		return tax;
	}
	
	/**
	 * Falls back to "Not found" when there is no match; a lookup failure is rethrown as
	 * IllegalStateException.
	 */
	public String getTaxAuthorityName() {
		String authorityName = "Not found";
	
		TaxValue value = null;
		
		try{
		 value = getTaxAuthority();
		} catch (Exception e) {
		  e.printStackTrace();
		  throw new IllegalStateException(e);
		}
		
		if (value != null) {
			authorityName = value.getString("authorityName");
		}
		
		return authorityName;
	}
	
	
	
	/**
	 * Primary-key lookup of the salesman in salesman1; getSalesmanName2 does the same for
	 * salesman2. Either returns "Not found" when no row exists.
	 */
	public String getSalesmanName() throws GenericEntityException {
		String name = "Not found";
		
		SalesmanValue value = (SalesmanValue)getDelegator().findByPrimaryKey("Salesman",MapMaker.get("salesmanCode",getString("salesman1")));

		if (value != null) {
			name = value.getString("name");
		}
		return name;
	}	

	
	public String getSalesmanName2() throws GenericEntityException {
		
		String name = "Not found";
		
		SalesmanValue value = (SalesmanValue)getDelegator().findByPrimaryKey("Salesman",MapMaker.get("salesmanCode",getString("salesman2")));

		if (value != null) {
			name = value.getString("name");
		}
		return name;
	}	

	/**
	 * Description of the customer's ship-via code, or "Not found" when no row matches;
	 * getFobDescription works the same way for the FOB code.
	 */
	public String getShipVia() throws GenericEntityException {
		String description = "Not found";
		
		ShipViaValue value = (ShipViaValue) getDatabaseUtil().getJustOne("ShipVia",MapMaker.get("shipViaCode",getString("shipViaCode")));
		
		if (value != null) {
			description = value.getString("description");
		}
		return description;
	}
	
	
	public String getFobDescription() throws GenericEntityException {
		String description = "Not found";
		
		FobValue value = (FobValue) getDatabaseUtil().getJustOne("Fob",MapMaker.get("fobCode",getString("fobCode")));
		
		
		if (value != null) {
			description = value.getString("description");
		}
		return description;
	}	
	
	
	
	/**
	 * Each weekday maps to one character of discountMarkupInfo, positions 3 to 9 for Monday to
	 * Sunday. "X" there means Yes; a missing field or a position beyond the text gives No.
	 */
	public String getDiscountMarkupMonday() {
		String day = getSubString(3,3);
		if (day != null && day.equals("X")) {
			return "Yes";
		}
		return "No";
	}
	
	public String getDiscountMarkupTuesday() {
		String day = getSubString(4,4);
		if (day != null && day.equals("X")) {
			return "Yes";
		}
		return "No";
	}	
	
	public String getDiscountMarkupWednesday() {
		String day = getSubString(5,5);
		if (day != null && day.equals("X")) {
			return "Yes";
		}
		return "No";
	}	
	
	public String getDiscountMarkupThursday() {
		String day = getSubString(6,6);
		if (day != null && day.equals("X")) {
			return "Yes";
		}
		return "No";
	}
	
	public String getDiscountMarkupFriday() {
		String day = getSubString(7,7);
		if (day != null && day.equals("X")) {
			return "Yes";
		}
		return "No";
	}
	
	
	public String getDiscountMarkupSaturday() {
		String day = getSubString(8,8);
		if (day != null && day.equals("X")) {
			return "Yes";
		}
		return "No";
	}
	
	public String getDiscountMarkupSunday() {
		String day = getSubString(9,9);
		if (day != null && day.equals("X")) {
			return "Yes";
		}
		return "No";
	}

	
	public String getStatementFaxNumber() {
		return getString("fax");
	}
	
	/**
	 * Returns the first ShipTo matching this customer and code, or null.
	 */
	public ShipToValue getShipTo(String shipToCode) throws GenericEntityException {
	
		Map m = new HashMap();
		m.put("customerCode",getString("customerCode"));
		m.put("shipToCode",shipToCode);
		List l = getDelegator().findByAnd("ShipTo",m);

		if (l.size() > 0) {
			return (ShipToValue) l.get(0);
		}
		return null;
	
	}
	
	/**
	 * Loads all of the customer's credit cards, gives any card with id 0 the next sequence id and
	 * stores it, then leaves deleted cards out of the returned list. The id step runs before the
	 * deleted check, so deleted cards get ids too; removal affects only the list, not the stored
	 * rows.
	 */
	public List getActiveCreditCards() throws GenericEntityException {
		Map m = new HashMap();
		m.put("customerCode",get("customerCode"));
		List l = getDelegator().findByAnd("CustomerCreditCard",m);
		
		//now remove any things that are deleted
		//and assign ids to those that don't have one
		Iterator it = l.iterator();
		while (it.hasNext()) {
		  CustomerCreditCardValue creditCard = (CustomerCreditCardValue) it.next();
		  long id = creditCard.getAsLong("customerCreditCardId");
		  if (id == 0) {
		    creditCard.set("customerCreditCardId", getDelegator().getNextSeqIdLong("CustomerCreditCard"));
		    creditCard.store();
		  }
		  if (creditCard.getIsDeleted()) {
			it.remove();
		  }
		}		
		return l; 
	}	
	
	public boolean getDoPrintCores() {
		
		return getCoreOptionSmart().equals("Y");
	}	
	
	/**
	 * A blank or missing core option counts as "Y", so cores are printed unless another value is
	 * stored.
	 */
	public String getCoreOptionSmart() {
		String coreOption = getString("coreOption");
		if (coreOption == null || coreOption.trim().length() == 0) {
			coreOption = "Y";
		}
		return coreOption;
	}
	
	/**
	 * Rolls year-to-date totals into the prior-year fields and zeroes both month and year to date,
	 * stamping period type "Y" and the business date. Everything is written by the single store at
	 * the end.
	 */
	public void updateEndOfYear() throws GenericEntityException {
		set("priorYearTotal",new Double(getAsDouble("yearToDateTotal")));
		set("priorYearCost",new Double(getAsDouble("yearToDateCost")));
		set("priorYearSales",new Double(getAsDouble("yearToDateSales")));

		set("yearToDateSales",new Double(0));
		set("monthToDateSales",new Double(0));
		set("monthToDateCost", new Double(0));
		set("yearToDateCost", new Double(0));
		set("monthToDateTotal",new Double(0));
		set("yearToDateTotal",new Double(0));

		set("endOfPeriodType","Y");
		set("endOfPeriodDate",getCompanyInfo().getBusinessDate());
		
		Double profit = getAsDouble("highProfit");
		// The profit is computed after the copy above, so it covers the year just closed. Example:
		// prior-year sales of 10000 and cost of 7000 give 3000; with highProfit at 2500, the high
		// profit, sales and business-calendar year are replaced.
		Double currProfit = new Double(getAsDouble("priorYearSales") - getAsDouble("priorYearCost"));
		
		if (profit != null && profit < currProfit) {
		  set("highProfit",currProfit);
		  set("highSales",new Double(getAsDouble("priorYearSales")));
		  set("highProfitYear",new Integer(getCompanyInfo().getBusinessCal().get(java.util.Calendar.YEAR)));
		}
		store();
	}

	/**
	 * Clears only the month-to-date figures and stamps period type "M" before storing.
	 */
	public void updateEndOfMonth() throws GenericEntityException {
		set("monthToDateSales",new Double(0));
		set("monthToDateCost", new Double(0));
		set("monthToDateTotal",new Double(0));

		set("endOfPeriodType","M");
		set("endOfPeriodDate",getCompanyInfo().getBusinessDate());
		store();
	}	
	
	public boolean getIsWebLoginAllowed() {
		// Only an explicit "N", in either case, blocks web login; blank or missing allows it.
		return !(getStringBlankIfNull("webLoginOption").equalsIgnoreCase("N"));
		
	}	
	
	/**
	 * Address built on first use and then reused; later changes to this record's fields are not
	 * reflected in it for the life of this instance.
	 */
	private Address billAddress = null;	
	public Address getBillAddress() {
		if (billAddress == null) {
		  billAddress = new Address(this);
		}
		return billAddress;
	}	
	public String getBillAddressLine0() {
		return getBillAddress().getLine0();
	}
	
	public String getBillAddressLine1() {
		return getBillAddress().getLine1();
	}

	public String getBillAddressLine2() {
		return getBillAddress().getLine2();
	}

	public String getBillAddressLine3() {
		return getBillAddress().getLine3();
	}
	
	public String getBillAddressLine4() {
		return getBillAddress().getLine4();
	}

	public String getBillAddressLine5() {
		return getBillAddress().getLine5();
	}
	
	public String getSalesmanCode() {
		return getString("salesman1");
	}
	
	
	/**
	 * True only when the company defines a non-blank default ship-to code and this customer has a
	 * ShipTo with that code.
	 */
	public Boolean getHasDefaultShipTo() throws GenericEntityException {
		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(getDelegator());
		
		String defaultShipToCode = companyInfo.getDefaultShipToCode();
		
		if ((defaultShipToCode != null) && (defaultShipToCode.trim().length() > 0)) {
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
			ShipToValue shipTo = (ShipToValue) dbUtil.getJustOne("ShipTo","customerCode",getString("customerCode"),"shipToCode",defaultShipToCode);
			
			if (shipTo != null) {
				return Boolean.TRUE;
			}
		}
		
		return Boolean.FALSE;
	}
	
	public String getCustomerStatus() {
		return getString("status");
	}
	
	public String getSequence() {
		return getString("sequenceCode");
	}

	/**
	 * A customer commission rate of exactly 0 falls back to the commission of the salesman in
	 * salesman1; if that salesman is not found, 0 is returned.
	 */
	public Double getHeaderCommisRate() throws GenericEntityException {
		double commissionRate = getAsDouble("commissionRate");
		
		if (commissionRate == 0.00) {
			DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(getDelegator());
			
			SalesmanValue salesman = (SalesmanValue) dbUtil.getJustOne("Salesman","salesmanCode",get("salesman1"));
			if (salesman != null) {
				commissionRate = salesman.getAsDouble("commission");
			}
		}
		
		return new Double(commissionRate);
	}

	/**
	 * Runs getRequireCreditHoldQuestion first so hasPastDueInvoices is up to date before its name
	 * is listed. It starts from the base element list, swaps status for customerStatus and appends
	 * the names of derived values; each added name has a matching get-prefixed method in this
	 * class.
	 */
	public List getCustomerForSOP() throws GenericEntityException {
		getRequireCreditHoldQuestion();
		List l = super.getJSONElementList();
		l.remove("status");
		l.add("customerStatus");
		
		l.add("controlledOverdueBalances");
		l.add("controlledOverdueBalancesMaster");
		l.add("hasPastDueInvoices");
		l.add("taxableFlag");
		l.add("requireCreditHoldQuestion");
		l.add("acceptBackOrders");		
		l.add("billAddressLine0");
		l.add("billAddressLine1");
		l.add("billAddressLine2");
		l.add("billAddressLine3");
		l.add("billAddressLine4");
		l.add("billAddressLine5");
		l.add("entryMessage");
		l.add("orderMessage");
		l.add("salesmanCode");
		l.add("currentCreditExtended");
		l.add("currentCreditExtendedFromMaster");
		l.add("poIsRequired");
		l.add("hasDefaultShipTo");
		l.add("sequence");
		l.add("headerCommisRate");
		l.add("hasActiveJobs");
				
		return l;	
	}

	/**
	 * Uses the static aging date when one has been set, otherwise DateRangePage's default
	 * month-to-date range; the resulting string becomes a transactionDate condition in
	 * getMTDCashReceived.
	 */
	public String getMTDDateRange() {
		
		DateRangePage dateRange = new DateRangePage();
		dateRange.setDelegator(getDelegator());
		
		String dateRangeStr = "";
		
		if (getAgingDateForMTDCashSalesReceived() != null) {
			dateRangeStr = dateRange.getMonthToDate(getAgingDateForMTDCashSalesReceived());
		} else {
			dateRangeStr = dateRange.getMonthToDate();
		}
		
		return dateRangeStr;
		
	}	
	
	/**
	 * Adds payment ("P") amounts in the month-to-date range from both ArTransaction and
	 * ArTransactionHistory, each summed in one grouped query, then flips the sign. Example: sums
	 * of -200 and -50 give 250. A table with no matching rows contributes nothing.
	 */
	public double getMTDCashReceived() throws GenericEntityException{

		double monthToDateReceived = 0;
		
		DatabaseUtil dbUtil = getDatabaseUtil();
		DynamicViewEntity dve = null;
	    String customerCode = getString("customerCode");	    

	    ArrayList groupBy = new ArrayList();	    
		groupBy.add("customerCode");

		dve = dbUtil.getStarterDve("ArTransactionView", "ArTransaction", "ART",groupBy);
		Map getListMap;

		
		dve.addAlias("ART","receivedTotal","amount","receivedTotal",Boolean.FALSE,Boolean.FALSE,"sum");
												
		ArrayList conditions = new ArrayList();

		dbUtil.addToConditionString("ArTransaction", "customerCode", customerCode, conditions, true, true);
		dbUtil.addToConditionString("ArTransaction", "transactionType", "P", conditions, true, true);
		dbUtil.addToConditionString("ArTransaction", "transactionDate", getMTDDateRange(), conditions, true, true);
					

		ArrayList fieldsToSelect = new ArrayList();
		fieldsToSelect.add("receivedTotal");
		fieldsToSelect.add("customerCode");

		getListMap = new HashMap();
		getListMap.put("dve", dve);
		getListMap.put("conditions", conditions);
		getListMap.put("fieldsToSelect", fieldsToSelect);
			
		List rawList = dbUtil.getList(getListMap);		
		GenericValue record;
		
		if (rawList.size() > 0) {
			record = (GenericValue) rawList.get(0);
			monthToDateReceived += record.getDouble("receivedTotal");
			
		}
		

		dve = dbUtil.getStarterDve("ArTransactionHistoryView", "ArTransactionHistory", "ARH",groupBy);
		
		dve.addAlias("ARH","receivedTotal","amount","receivedTotal",Boolean.FALSE,Boolean.FALSE,"sum");
														
		// The condition list and query map are cleared and refilled so the second query does not
		// carry the first table's conditions; fieldsToSelect is reused because both views define
		// the same alias names.
		conditions.clear();
		dbUtil.addToConditionString("ArTransactionHistory", "customerCode", customerCode, conditions, true, true);
		dbUtil.addToConditionString("ArTransactionHistory", "transactionType", "P", conditions, true, true);
		dbUtil.addToConditionString("ArTransactionHistory", "transactionDate", getMTDDateRange(), conditions, true, true);
					
		getListMap.clear();
		getListMap.put("dve",dve);
		getListMap.put("conditions",conditions);
		getListMap.put("fieldsToSelect",fieldsToSelect);
			
		rawList = dbUtil.getList(getListMap);
			
		if (rawList.size() > 0) {
			record = (GenericValue) rawList.get(0);
			monthToDateReceived += record.getDouble("receivedTotal");
		}
		
		monthToDateReceived = -monthToDateReceived;

		
		return monthToDateReceived;

	}
	
	/**
	 * Returns salesGoal as read through getLong, or 0 when it is null.
	 */
	public double getMTDCashProjected() {
		double monthToDateProjected = 0;

		GenericValue customerVal = this;
		
		if (customerVal != null) {
			if (customerVal.getLong("salesGoal") != null) {			
				monthToDateProjected = customerVal.getLong("salesGoal").doubleValue();
			} 			
		}
		
		return monthToDateProjected;
	}

	public boolean getIsResidentialAddress() {
		// Address type "R", in either case, means residential; setBusinessAddress stores "B".
		return getStringBlankIfNull("addressType").equalsIgnoreCase("R");
	}
	
	public void setResidentialAddress() throws GenericEntityException {
		setString("addressType", "R");		
	}	
	
	public void setBusinessAddress()throws GenericEntityException {
		setString("addressType", "B");		
	}
	
	
	/**
	 * True when any Customer attribute value of type billToType is "S", ignoring case; no values
	 * or a lookup failure give false.
	 */
	public static boolean getIsShipToTypeAttribute(GenericDelegator delegator) {
		boolean isShipTo = false;
		
		try {
			List l = getCustomerAttributeValueList(delegator, "billToType");
			
			if (l == null || l.isEmpty() || l.size() <= 0)
		    	return isShipTo;
				
			for (int i=0; i< l.size(); i++) {
				BaseValue bv = (BaseValue) l.get(i);
	                String attributeValue = bv.getString("attributeValue");
	                if (attributeValue.equalsIgnoreCase("S")) {
	                    isShipTo = true;
	                	return isShipTo;
	                }	                
				   
			}
				
	              
	    } catch (GenericEntityException ex) {
	    	ex.printStackTrace();
	    	return false;
	    }
	    
	    return isShipTo;
	}
		

	/**
	 * Finds the attribute type with this code for the Customer entity, then returns its values; an
	 * unknown type gives an empty list.
	 */
	public static List getCustomerAttributeValueList(GenericDelegator delegator, String attributeTypeCode) throws GenericEntityException {
	 
		List attributeList = new LinkedList();
					
		Map m = new HashMap();
		m.put("attributeTypeCode",attributeTypeCode);
		m.put("entityName","Customer");
		
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);

		
		AttributeTypeValue attributeTypeValue = (AttributeTypeValue) dbUtil.getJustOne("AttributeType",m);
		
		if (attributeTypeValue != null) {
			m.clear();
			m.put("attributeTypeId",attributeTypeValue.getLong("attributeTypeId"));
			attributeList = delegator.findByAnd("AttributeValue",m);
			
		}
		
		return attributeList;
	}	
	
	
	/**
	 * Assigns the highest existing customerId plus one when the id is null or 0, so a maximum of
	 * 41 gives 42; an empty or failed query gives 1. The value is only set on this record, not
	 * stored.
	 */
	public void setNextCustomerIdIfNull(){
	    
	    if (getLong("customerId") == null || getLong("customerId").longValue() == 0L){
	        DynamicViewEntity dve = getDatabaseUtil().getStarterDve("Customer","Customer","C");	        
	        dve.addAlias("C","lastCustomerId","customerId","lastCustomerId",Boolean.FALSE,Boolean.FALSE,"max");

	        List fieldsToSelect = new LinkedList();
	        fieldsToSelect.add("lastCustomerId");
	        
	        Map getListMap = new HashMap();
	        getListMap.put("dve",dve);
	        getListMap.put("fieldsToSelect",fieldsToSelect);
	        
	        List lastCustomerIdList = new LinkedList();
	        try{
	            lastCustomerIdList = getDatabaseUtil().getList(getListMap);
	        }catch(GenericEntityException ex){
	            ex.printStackTrace();
	        }
	        
	        long customerId = new Long (1);
	        if (lastCustomerIdList != null && lastCustomerIdList.size() > 0){
	            BaseValue val = (BaseValue)lastCustomerIdList.get(0);
	            customerId = val.getAsLong("lastCustomerId")+1;
	        }
	        
	        set("customerId",new Long(customerId));
	    }		
	}
	
	
	@Override
	public List getJSONElementList() throws GenericEntityException {
		// Adds the two customer-name values to the base element list.
		List l = super.getJSONElementList();
		l.add("longCustomerNameUncut");
		l.add("longCustomerName");
		return l;
	}
	
	
	// this method is used for website
	// it will either find a matching ship to based on the address fields
	// or it will create a new address for a new ship to
	public String findShipToBasedOnAddressMap(Map<String,String> address) throws GenericEntityException {
		System.out.println("\n\n\n\n IN FIND SHIP TO BASED ON ADDRESS MAP");
		String shipToCode = null;
		
		// The customer's own address is compared first; a match returns the marker code "SM*" and
		// no ShipTo is consulted.
		Address a = new Address(this);
		Address b = new Address();
		b.setAddress1(address.get("address1"));
		b.setAddress2(address.get("address2"));
		b.setAddress3(address.get("address3"));
		b.setAddress4(address.get("address4"));
		b.setCity(address.get("city"));
		b.setState(address.get("state"));
		b.setZip(address.get("zip"));
		b.setPhone(address.get("phone"));
		b.setCityTaxCode(address.get("cityTaxCode"));
		b.setStateTaxCode(address.get("stateTaxCode"));
		b.setCountyTaxCode(address.get("countyTaxCode"));
		b.setFullAddress();

		if (a.equals(b)) {
			System.out.println("THYE ARE EQUAL");
			shipToCode = "SM*";
		}
		
		// Then scans the customer's ShipTo records and takes the first whose address equals the
		// requested one.
		if (shipToCode == null) {
			System.out.println("STILL LOOKEN");			
			Map m = new HashMap();
			m.put("customerCode",getString("customerCode"));
			List l = getDelegator().findByAnd("ShipTo",m);
			Iterator it = l.iterator();
			while (it.hasNext()) {
				ShipToValue shipTo = (ShipToValue) it.next();
				a = new Address(shipTo);
				System.out.println("CHECKIN "+a);
				if (a.equals(b)) {
					shipToCode = shipTo.getString("shipToCode");
					System.out.println("THEY ARE EQUAL "+shipToCode);
					break;
				}
			}
		}
		
		
		// With no match, a new ShipTo is created under the next free web code; address2 to
		// address4 from the map shift into extraAddressLine, address2 and address3 of the record.
		if (shipToCode == null) {
			//make a new ship to
			shipToCode = getNextWebShipToCode();
			System.out.println("MAKE A NEW SHIP TO "+shipToCode);
			Map m = new HashMap();
			m.put("customerCode",getString("customerCode"));
			m.put("shipToCode",shipToCode);
			m.put("address1",address.get("address1"));
			m.put("extraAddressLine",address.get("address2"));
			m.put("address2",address.get("address3"));
			m.put("address3",address.get("address4"));
			m.put("city",address.get("city"));
			m.put("state",address.get("state"));
			m.put("zip",address.get("zip"));
			m.put("phone",address.get("phone"));
			m.put("stateTaxCode",address.get("stateTaxCode"));
			m.put("countyTaxCode",address.get("countyTaxCode"));
			m.put("cityTaxCode",address.get("cityTaxCode"));
			ShipToValue shipTo = (ShipToValue) getDelegator().create("ShipTo",m);
		}
		
		System.out.println("OK HERE THE THE SHIP TO CODE: "+shipToCode);
				
		return shipToCode;
	}
	
	/**
	 * Tries W000, W001 and so on up to W999 and returns the first code with no ShipTo for this
	 * customer; if all are taken, W999 is returned.
	 */
	public String getNextWebShipToCode() throws GenericEntityException {
		DecimalFormat fmt = new DecimalFormat("000");
		
		String shipToCode = null;
		ShipToValue shipTo = null;
		
		for (int i=0; i<1000; i++) {
			shipToCode = "W"+fmt.format(i);
			shipTo = (ShipToValue) getShipTo(shipToCode);
			if (shipTo == null)
			  break;
		}
		return shipToCode;
	}

	/**
	 * Per-instance cache of WebsiteRedirect rows keyed by website id, filled on the first lookup
	 * for each website and not refreshed afterwards.
	 */
	Map<Long,List> customerRedirectsMap = new HashMap();
	
	/**
	 * Returns the target of the first entity redirect ("E") for this customer whose trimmed
	 * sourceURI equals uri exactly, or uri unchanged when none does.
	 */
	public String getRedirectURI(String uri, WebsiteValue website) throws GenericEntityException {
		List l = (List) customerRedirectsMap.get(website.getLong("websiteId"));
		if (l == null) {
			Map m = new HashMap();
			m.put("websiteId",website.get("websiteId"));
			m.put("type","E");
			m.put("entityName","Customer");
			m.put("referenceId",get("customerId"));
			
			l = getDelegator().findByAnd("WebsiteRedirect",m);
			customerRedirectsMap.put(website.getLong("websiteId"),l);
			
		}
		if (l.size() > 0) {
			Iterator it = l.iterator();
			while (it.hasNext()) {
				WebsiteRedirectValue websiteRedirect = (WebsiteRedirectValue) it.next();
				String sourceURI = websiteRedirect.getString("sourceURI");
				if (sourceURI != null && sourceURI.trim().equals(uri))
					return websiteRedirect.getString("redirectURI");
			}
			
		}
		return uri;
	}
	
	public List getCustomerCarrier() throws GenericEntityException {
		List l = new LinkedList();
		Map m = new HashMap();
		m.put("customerCode",getString("customerCode"));
		l = getDelegator().findByAnd("CustomerCarrier",m);	
		return l;
	}
	
	/**
	 * Returns this carrier's record for the customer, falling back to the customer's first carrier
	 * when that carrier has none; null if the customer has no carriers at all.
	 */
	public CustomerCarrierValue getCustomerCarrier(String carrierCode) {
		CustomerCarrierValue customerCarrier = null;
		Map m = new HashMap();
		m.put("customerCode",getString("customerCode"));
		m.put("carrierCode", carrierCode);
		customerCarrier = (CustomerCarrierValue) getDatabaseUtil().getJustOneNullIfAbsent("CustomerCarrier", m);
		if (customerCarrier == null){
			try {
				List l = getCustomerCarrier();
				if (l != null && l.size() > 0){
					customerCarrier = (CustomerCarrierValue) l.get(0);
				}
			} catch (GenericEntityException ex) {
				ex.printStackTrace();
			}
		}
		
		return customerCarrier;
	}
	
	public boolean hasCarriers() throws GenericEntityException {
		List l = getCustomerCarrier();
		if (l != null && l.size() > 0)
			return true;
			
		return false;
	}
}
