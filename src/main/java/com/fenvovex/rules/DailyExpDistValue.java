/*
 * Resolves display text for an expense distribution record: the vendor name and the descriptions
 * of its general ledger and liability accounts. Each method reads a code from this record's own
 * fields and looks the matching row up through the entity delegator, returning a default when no
 * row is found.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class DailyExpDistValue extends BaseValue {

	public String getVendorName() throws GenericEntityException {
		String name = "";
		String vendorCode = getString("vendorCode");
		List l;
		LinkedList conditions;
		// Vendor code 9999999 takes the name from the first MiscVendor row matching this record's
		// voucherCode; any other code reads name from the Vendor row keyed by vendorCode. The name
		// stays empty when nothing matches.
		if (vendorCode.equals("9999999")) {

			conditions = new LinkedList();
			getDatabaseUtil().addToConditionString("MiscVendor", "voucherCode",
					getString("voucherCode"), conditions, false, true, false);
			l = getDelegator().findByAnd("MiscVendor", conditions);
			if (l != null && l.size() > 0) {
				name = ((GenericValue) l.get(0)).getString("vendorName");
			}
		} else {
			GenericValue val = getDelegator().findByPrimaryKey("Vendor",
					MapMaker.get("vendorCode", vendorCode));

			if (val != null) {
				name = val.getString("name");
			}
		}
		return name;
	}

	public String getGlDescription() throws GenericEntityException {
		String description = null;
		String glCode = getString("glNumber");
		// Uncached primary-key lookup by glNumber; returns null, not an empty string, when no
		// GeneralLedger row exists.
		GeneralLedgerValue gl = (GeneralLedgerValue) getDelegator()
				.findByPrimaryKey("GeneralLedger",
						MapMaker.get("glCode", glCode));
		if (gl != null) {
			description = gl.getString("description");
		}
		return description;
	}

	public String getLiabilityDescription() throws GenericEntityException {
		String description = "";
		// Cached lookup keyed by liabilityAccount; gives an empty string when the row is missing.
		GeneralLedgerValue gl = (GeneralLedgerValue) getDelegator()
				.findByPrimaryKeyCache("GeneralLedger",
						MapMaker.get("glCode", getString("liabilityAccount")));
		if (gl != null) {
			description = gl.getString("description");
		}
		return description;

	}
}
