/*
 * Builds a cash disbursement report page on top of GroupSummaryPage, switching between
 * distribution and misc-cash views and between daily and monthly inquiries. Setting the delegator
 * and then the current list sets the output flags and pushes report parameters, the page itself
 * among them. setAdjustments reads the bank, transaction-type and division summaries, adds up
 * adjustment and field totals in the inherited totals map, writes each bank's adjustment back into
 * its summary row and rebuilds divTotalList. setRegisterMiscCash merges register summaries from an
 * optional history page into the current register summary list.
 */
package com.fenvovex.page.ar;

import com.fenvovex.page.GroupSummaryPage;
import com.fenvovex.rules.BaseValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class CashDisbursementPage extends GroupSummaryPage {

	/**
	 * View and inquiry codes share the letters D and M, so the same string means distribution or
	 * daily, misc cash or monthly, depending on which mode field holds it.
	 */
	public static final String DISTRIBUTION = "D";
	public static final String MISCCASH = "M";
	public static final String DAILY = "D";
	public static final String MONTHLY = "M";

	/**
	 * The defaults give a monthly distribution view.
	 */
	private String viewMode = DISTRIBUTION;
	private String inquiryMode = MONTHLY;
	
	public Map divisionTotals = new HashMap();
	/**
	 * Rebuilt by setAdjustments as one map per division, ordered by division code.
	 */
	public List divTotalList = new ArrayList();

	
	/**
	 * Monthly mode returns a new list with all bank-code summary rows followed by all
	 * division-code rows; daily mode uses the parent's list.
	 */
	public List getComboSummaryList() {

		if(getIsDailyMode())
			return super.getComboSummaryList();
		else {
			List l = new ArrayList();
			l.addAll(getSummarizedList("bankCode"));
			l.addAll(getSummarizedList("divisionCode"));
			return l;
		}
		
	}
		
	public void setDelegator(GenericDelegator delegator) {

		super.setDelegator(delegator);
		
		// These fixed flags are set after the parent has stored the delegator.
		setOutputType("B");
		setFaxOk("Y");
	}

	public void setCurrentList(List l) {

		super.setCurrentList(l);

		// The business date is passed to the report formatted as two-digit month, day and year.
		SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yy");

		addParameter("companyInfo", getCompanyInfo());
		addParameter("dbUtil", getDatabaseUtil());
		addParameter("dateAndTime", dateformat.format(getCompanyInfo().getBusinessDate()));
		addParameter("delegator", getDelegator());
		// Passing the page lets the report reach its getters, such as getDivTotalList.
		addParameter("cashDisbursementPage", this);

	}
	
	/**
	 * Relies on the transaction-type summary being ordered by bank in the same order as the bank
	 * summary, because each bank consumes a contiguous run of transaction rows starting where the
	 * previous bank stopped; only rows grouped under type A count as adjustments.
	 */
	public void setAdjustments() {
		
		List<Map> tranList = getSummarizedList("transactionType");
		List<Map> bankList = getSummarizedList("bankCode");
		List<Map> divList = getSummarizedList("divisionCode");
		
		List<String> sumFields = getSummaryFields(); 
		
		List<Map> tranSubList = null;
		BaseValue rec;
				
		String tranType = "";
		String bankCode = "";
		String divCode = "";

		Object amount = null;
		String totalCode = "";
		
		int startIdx = 0;
		int idx = 0;
		
		System.out.println("bank list:   " + bankList.size());		

		for(Map bankRec: bankList) {

			bankCode = getDatabaseUtil().getNotNullString((String)bankRec.get("groupField")).trim();

			totalCode = "adjustment"+bankCode;
			
			// Starting at zero means a bank with no A rows still reports a zero adjustment.
			totals.put(totalCode, new Double(0));
			
			// transactions are grouped by bank; continue where the previous bank stopped
			tranSubList = tranList.subList(startIdx,tranList.size());

			// With banks B1 and B2 and transaction rows B1, B1, B2, the first pass reads rows 0
			// and 1, stops at row 2 and leaves startIdx at 2, so the second pass starts at the B2
			// row.
			for(Map tranRec:tranSubList) {

				rec = (BaseValue)tranRec.get("record");
				divCode = (String)rec.get("divisionCode");
				divCode = divCode.trim();
				
				String recBankCode = getDatabaseUtil().getNotNullString(rec.getString("bankCode")).trim();

				// startIdx is not advanced for the mismatching row, so the next bank begins with
				// it.
				if(!bankCode.trim().equals(recBankCode))						
					break;
												 
				tranType = ((String)tranRec.get("groupField")).trim();

				if(tranType.equals("A")) {

					// Each A amount feeds three totals: the bank's, the grand total and its
					// division's.
					addToTotal(totalCode,tranRec.get("amount"));
					addToTotal("grandAdjustment",tranRec.get("amount"));
					addToTotal("adjustment" + divCode,tranRec.get("amount"));
					System.out.println("div summing adjustment" + divCode +": " + totals.get("adjustment" + divCode));
					
				}
					
				startIdx++;
		
			}
			
			// idx pairs this bank with its own row in the bank summary, so that list must come
			// back in the same order as bankList.
			amount = totals.get(totalCode);
			((Map)getSummarizedList("bankCode").get(idx)).put("adjustment", amount);
			idx++;
						
		}
		
		List divCodeList = new ArrayList();
		
		for(Map divRec: divList) {
		
			// A division code can appear in several rows; their fields are summed into one total
			// keyed by field name plus division code.
			divCode = getDatabaseUtil().getNotNullString((String)divRec.get("groupField")).trim();
			
			if(!divCodeList.contains(divCode)) {
				
				System.out.println("adding to div list:   " + divCode);
				divCodeList.add(divCode);
				
			}

			for(String field:sumFields) {
				
				addToTotal(field.trim() + divCode,divRec.get(field));
				System.out.println("div summing2 " + field +": " + totals.get(field.trim() + divCode));
				
			}
								
		}
		
		Map m = new HashMap();
		
		// Sorting puts divTotalList in division code order.
		Collections.sort(divCodeList);
		
		divTotalList = new ArrayList();
		
		System.out.println("div list:   " + divCodeList.size());
		
		for(String divisionCode:(List<String>)divCodeList) {
			
			divisionCode = divisionCode.trim();
			totalCode = "adjustment" + divisionCode;
									
			for(String field:sumFields) {
				
				m.put(field, totals.get(field.trim() + divisionCode));
				
			}
			
			m.put("adjustment", totals.get(totalCode));
			m.put("divisionCode", divisionCode);
			
			System.out.println("create div list:   " + divisionCode + "  " + totalCode + "  adj: " + totals.get(totalCode));
			
			divTotalList.add(m);
			// Each division gets a fresh map because the previous one is now held in divTotalList.
			m = new HashMap();
			
		}
				
	}
		
	/**
	 * Matches each history register row to the current rows by a key made of transaction date,
	 * bank code and group field joined as strings.
	 */
	public void setRegisterMiscCash() throws GenericEntityException {
		
		List<Map> registerList = (List)getSummarizedList("registerNumber");
		GroupSummaryPage gsp = (GroupSummaryPage)get("histPage");
		List<Map> histRegisterList = new ArrayList();
		
		// Without a history page the history list stays empty and the register list is stored back
		// unchanged.
		if(gsp!=null)
			histRegisterList = (List)gsp.getSummarizedList("registerNumber");
		
		Map m = null;
		Map holdRec = null;
		
		String switchOne = "";
		String switchTwo = "";
		String dayOne = "";
		String dayTwo = "";
		
		int countOne = 0;
		int countTwo = 0;
		
		System.out.println("list before: " + registerList.size());
	
		for(Map registerRec2: histRegisterList) {		
		
			System.out.println("loop hist..." + countTwo);
			switchTwo = "" + registerRec2.get("transactionDate") + registerRec2.get("bankCode") + registerRec2.get("groupField");
			dayTwo = "" + registerRec2.get("transactionDate");
			countOne = 0;
			
			for(Map registerRec: registerList) {
				
				// holdRec is the current row itself, not a copy, so miscCash and the later puts
				// change that row in place.
				holdRec = registerRec;
				holdRec.put("miscCash", registerRec2.get("amount"));
				System.out.println("loop tran..." + countOne);
				countOne++;
				
				switchOne = "" + registerRec.get("transactionDate") + registerRec.get("bankCode") + registerRec.get("groupField");
				dayOne = "" + registerRec.get("transactionDate");
				if(switchOne.equals(switchTwo)) {
					System.out.println("***************************** set 1");
					// Every branch that changes the list breaks at once, so the enhanced for loop
					// never moves its iterator past an insert or add.
					registerList.set(countOne-1, holdRec);	
					break;
				} else if(dayOne.equals(dayTwo) && switchOne.compareTo(switchTwo)<0) {
					System.out.println("***************************** set 2, one: " + switchOne + "  two: "+ switchTwo);
					holdRec.put("bankCode", registerRec2.get("bankCode"));
					holdRec.put("registerNumber", registerRec2.get("registerNumber"));
					holdRec.put("amount", new Double(0));
					holdRec.put("discountAllowed", new Double(0));
					holdRec.put("adjustment", new Double(0));
					registerList.add(countOne-1,holdRec);
					break;
				} else if(countOne<histRegisterList.size()) {
					continue;
				} else {
					// Otherwise the row takes the history bank, register and date, its amounts are
					// zeroed and it is appended.
					holdRec.put("bankCode", registerRec2.get("bankCode"));
					holdRec.put("registerNumber", registerRec2.get("registerNumber"));
					holdRec.put("transactionDate", registerRec2.get("transactionDate"));
					holdRec.put("amount", new Double(0));
					holdRec.put("discountAllowed", new Double(0));	
					holdRec.put("adjustment", new Double(0));
					System.out.println("***************************** set 3");
					registerList.add(holdRec);
					break;
			}
										
			}
			countTwo++;
		}
	
		System.out.println("list after: " + registerList.size());
		// Stores the merged list back as the register summary.
		setSummarizedList("registerNumber", registerList);

	}
	
	/**
	 * Returns the stored map for a known division; for an unknown one it returns a new map from
	 * the division code to an empty map, and divisionTotals is left as it was.
	 */
	public Map getDivMap(String div) {
		
		Map m = new HashMap();
						
		if(divisionTotals.containsKey(div)) { 
			return (Map)divisionTotals.get(div);
		} else {
			m.put(div, new HashMap());
			return m;
		}
		
	}

	
	public List getDivTotalList() {
		System.out.println("get div list:   " + divTotalList.size());
		return divTotalList;

	}


	public void setDivTotalList(List divTotalList) {
		this.divTotalList = divTotalList;
	}


	public String getViewMode() {
		return viewMode;
	}
	
	public void setViewMode(String viewMode) {
		
		this.viewMode = viewMode;
		
	}

	public boolean getIsDistributionMode() {
		
			// Mode checks ignore case, so d and D select the same mode.
			return viewMode.equalsIgnoreCase(DISTRIBUTION);
	}

	public boolean getIsMiscMode() {
		
			return viewMode.equalsIgnoreCase(MISCCASH);
	}
	
	public boolean getIsDailyMode() {
		
			return getInquiryMode().equalsIgnoreCase(DAILY);
	}

	public boolean getIsMonthlyMode() {
		
			return getInquiryMode().equalsIgnoreCase(MONTHLY);
	}


	public String getInquiryMode() {
		return inquiryMode;
	}

	public void setInquiryMode(String inquiryMode) {
		this.inquiryMode = inquiryMode;
	}
	
			
	
}
