/*
 * Looks up display names that a reconciliation check record does not hold itself, using the vendor
 * or bank codes stored on it. Each lookup returns an empty string when nothing is found.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class ReconcilationCheckValue extends BaseValue {


	public ReconcilationCheckValue() {
	}
	public String getVendorName() throws Exception{
		// name is not on the record, look it up
		String name = "";
		String vendorCode = getString ("vendorCode");
		// For this vendor code, the name comes from the first MiscVendor row that matches the
		// check number and bank code. Any other code reads the Vendor record by its primary key.
		if(vendorCode.equals( "9999999")) {
			String checkNumber = getString("checkNumber");
			String bankCode = getString("bankCode");
			List list = getDelegator().findByAnd("MiscVendor", 
					MapMaker.get("checkNumber", checkNumber, "bankCode", bankCode) );
			if(list.size() > 0 ) {
				BaseValue value = (BaseValue) list.get(0);
				name = (String)value.get("vendorName");
			}
		} else {
			VendorValue vendor = (VendorValue)getDelegator().findByPrimaryKey ("Vendor", 
					MapMaker.get("vendorCode", vendorCode) );
			if(vendor!=null) {
				name =  vendor.getString("name");
			}
		}
		return name;
	}
	public String getBankName() throws GenericEntityException {
		// name is not on the record, look it up
		String name = "";
		String bankCode = getString ("bankCode");
			BankValue value = (BankValue)getDelegator().findByPrimaryKey ("Bank", 
					MapMaker.get("bankCode", bankCode) );
			if(value!=null) {
				name =  value.getString("name");
			}
		return name;
	}
}
