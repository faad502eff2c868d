/*
 * Gathers the data for one printed check. The constructor loads the check's print register rows
 * and open AP items by bank code and check number. It then totals net, gross, discount used and
 * discount lost, rounding after each addition through the company info. Along the way it sums
 * gross amounts by division and liability account, and discount used by division. A vendor code of
 * VOID marks the check voided and skips all lookups, leaving the lists empty and the totals at
 * zero. The stored delegator serves later vendor and register lookups.
 */
package com.fenvovex.page.ap;

import com.fenvovex.rules.ApOpenItemValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.VendorValue;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SunbeltMap;

import java.sql.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class CheckData extends SunbeltMap {
	private String bankCode;
	private String checkNumber;
	private Date checkDate;
	private List checkPrintRegisterList = new LinkedList();
	private List apOpenItemList = new LinkedList();
	private double netCheckAmount = 0.0;
	private double grossCheckAmount = 0.0;
	private double discountAmount = 0.0;
	private double discountLost = 0.0;
	private String vendorCode;
	private boolean voidedCheck = false;
	private GenericDelegator delegator = null;
	
	/**
	 * One map per division and liability account pair, holding divisionCode, glCode and a summed
	 * gross amount.
	 */
	List liabilityDistributionList = new LinkedList();
	
	/* holds the discount total by divisionCode */
	Map discountTotalMap = new HashMap();


	public CheckData(String bankCode, String checkNumber, Date checkDate, String vendorCode, GenericDelegator delegator) throws GenericEntityException {
		setBankCode(bankCode);
		setCheckNumber(checkNumber);
		setCheckDate(checkDate);
		setVendorCode(vendorCode);
		this.delegator = delegator;
		
		if (vendorCode != null && vendorCode.equals("VOID")) {
			setVoidedCheck(true);
		} else {
			Map m = new HashMap();
			m.put("bankCode", bankCode);
			m.put("checkNumber", checkNumber);

			checkPrintRegisterList = delegator.findByAnd("CheckPrintRegister", m);
			apOpenItemList = delegator.findByAnd("ApOpenItem", m);

			CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);

			ApOpenItemValue apOpenItem = null;
			for (int i=0; i<apOpenItemList.size(); i++) {
				apOpenItem = (ApOpenItemValue)apOpenItemList.get(i);
				apOpenItem.setCheckDate(checkDate);
				// Because each running sum is rounded after every addition, a total can differ
				// slightly from rounding the raw sum once at the end.
				netCheckAmount		= companyInfo.round(netCheckAmount + apOpenItem.getNetAmountAddedToCheck());
				grossCheckAmount	= companyInfo.round(grossCheckAmount + apOpenItem.getGrossAmountAddedToCheck());
				discountAmount		= companyInfo.round(discountAmount + apOpenItem.getDiscountUsedOnCheck());
				discountLost		= companyInfo.round(discountLost + apOpenItem.getCalculatedDiscountLost());
				if (!isVoidedCheck()) { // add it only if check is not voided
					addToLiabilityList(apOpenItem);
					addToDiscountTotalMap(apOpenItem);
				}
			}

			System.out.println("CHEK NUMBER: " + checkNumber + " " + bankCode);
		}
	}


	/**
	 * Queries the register again on every call instead of returning the list loaded in the
	 * constructor.
	 */
	public List getCheckPrintRegisters() throws GenericEntityException {
		Map m = new HashMap();
		m.put("bankCode", getBankCode());
		m.put("checkNumber", getCheckNumber());

		return delegator.findByAnd("CheckPrintRegister", m);
	}



	public void setVoidedCheck(boolean voidedCheck) {
		this.voidedCheck = voidedCheck;
	}

	public boolean isVoidedCheck() { return voidedCheck; }

	public String getVendorCode() { return vendorCode; }

	public void setVendorCode(String vendorCode) {
		this.vendorCode = vendorCode;
	}

	public String getVendorName() throws GenericEntityException {
		// Uses the cached primary-key lookup; a vendor code that is not found yields an empty
		// string.
		VendorValue vendor = (VendorValue)delegator.findByPrimaryKeyCache("Vendor", MapMaker.get("vendorCode", vendorCode));
		if (vendor != null) { return vendor.getString("name"); }
		return ("");
	}

	public Date getCheckDate() { return checkDate; }

	public void setCheckDate(Date checkDate) { this.checkDate = checkDate; }


	/** Add the Divisioncode, Discount Used and its amount will be added
	 * if the same divisionCode is used again then just add it to the amount
	 *
	 * */
	private void addToDiscountTotalMap(ApOpenItemValue apOpenItem)  throws GenericEntityException{
			String divisionCode = apOpenItem.getString("divisionCode");
			// A null divisionCode is a valid HashMap key, so items without a division share one
			// total.
			Double total = (Double)discountTotalMap.get(divisionCode);
			if (total == null) {
				total = new Double(0.0);
			}
			discountTotalMap.put(divisionCode, new Double( total.doubleValue() + apOpenItem.getDiscountUsedOnCheck()));
	}

	/** Get the discount total map, which is calculated in the constructor
	 * @return map
	 */
	public Map getDIscountTotalMap() {
		return discountTotalMap;
	}

	private void addToLiabilityList(ApOpenItemValue apOpenItem) throws GenericEntityException {
		String divisionCode = apOpenItem.getString("divisionCode");
		String liability = apOpenItem.getString("ApLiabilityAccount");
		double amount = apOpenItem.getGrossAmountAddedToCheck();

		Map m = null;

		String divisionCode_l;
		String glCode_l;

		// Linear search for an entry with the same division and account. An item whose division or
		// account is null never matches, so it always gets a new entry.
		for (int i=0; i<liabilityDistributionList.size(); i++) {
			m = (Map)liabilityDistributionList.get(i);
			divisionCode_l	= (String)m.get("divisionCode");
			glCode_l		= (String)m.get("glCode");

			if (divisionCode != null && divisionCode_l!= null && liability!=null && glCode_l!= null && divisionCode.equals(divisionCode_l) && liability.equals(glCode_l)) {
				// Example: two items for division 01 and account 2000 with gross amounts 50 and 25
				// leave one entry with an amount of 75.
				m.put("amount", (Double)m.get("amount") + amount);
				return;
			}
		}

		m = new HashMap();
		m.put("divisionCode", divisionCode);
		m.put("glCode", liability);
		m.put("amount", new Double(amount));
		liabilityDistributionList.add(m);
	}


	public List getLiabilityList() {
		return liabilityDistributionList;
	}

	public void setCheckNumber(String checkNumber) { this.checkNumber = checkNumber; }

	public void setBankCode(String bankCode) { this.bankCode = bankCode; }

	public String getCheckNumber() { return checkNumber; }

	public String getBankCode() { return bankCode; }

	public double getNetCheckAmount() { return netCheckAmount; }

	public double getGrossCheckAmount() { return grossCheckAmount; }

	public double getDiscountAmount() { return discountAmount; }

	public double getDiscountLost() { return discountLost; }

	public List getApOpenItemList() { return apOpenItemList; }

	/**
	 * Bank code and check number joined by a single space.
	 */
	public String getBankCodeCheckNumber() {
		return (getBankCode() + " " + getCheckNumber());
	}
}
