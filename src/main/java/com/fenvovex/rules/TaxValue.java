/*
 * Entity value type for Tax records: it builds the query conditions that match a state/county/city
 * triple, fetches a single record with them, and renders the codes as text. Blank county or city
 * codes are matched against a space, an empty string or null in the column. The explicit
 * "State:... County:... City:..." text it builds is the form that Tax.getTaxCodeComponents parses
 * back.
 */
package com.fenvovex.rules;

import com.fenvovex.util.SimpleChecks;

import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;

/**
 * value class for Tax objects
 */
public class TaxValue extends BaseValue {

	public TaxValue() {
	}

	public static TaxValue getTax(String state, String county, String city,
			GenericDelegator delegator) throws GenericEntityException {

		EntityConditionList conditions = getConditions(state, county, city);
		// A record is returned only when exactly one row matches; no rows or several rows both
		// give null.
		List l = delegator.findByCondition("Tax", conditions, null, null);
		if (l.size() == 1)
			return (TaxValue) l.get(0);

		return null;
	}

	public static EntityConditionList getConditions(String state, String county,
			String city) {

		List conditions = new LinkedList();

		// handle county because it could be blanks or null
		if (county != null && county.trim().length() != 0) {
			conditions.add(new EntityExpr("countyTaxCode", EntityOperator.EQUALS,
					county));
		} else {
			List orList = new LinkedList();
			orList.add(new EntityExpr("countyTaxCode", EntityOperator.EQUALS,
					" "));
			orList.add(new EntityExpr("countyTaxCode", EntityOperator.EQUALS,
					""));
			orList.add(new EntityExpr("countyTaxCode", EntityOperator.EQUALS,
					null));
			conditions.add(new EntityConditionList(orList, EntityJoinOperator.OR));
		}

		// handle city
		if (city != null && city.trim().length() != 0) {
			conditions
					.add(new EntityExpr("cityTaxCode", EntityOperator.EQUALS, city));
		} else {
			List orList = new LinkedList();
			orList.add(new EntityExpr("cityTaxCode", EntityOperator.EQUALS, " "));
			orList.add(new EntityExpr("cityTaxCode", EntityOperator.EQUALS, ""));
			orList.add(new EntityExpr("cityTaxCode", EntityOperator.EQUALS, null));
			conditions.add(new EntityConditionList(orList, EntityJoinOperator.OR));

		}

		// handle state
		conditions.add(new EntityExpr("stateTaxCode", EntityOperator.EQUALS,
				state));

		return new EntityConditionList(conditions, EntityJoinOperator.AND);
	}

	public boolean getFreightTaxable() {
		String tmp = getString("freightTaxableFlag");
		// Only an exact "Y" counts as taxable, which is stricter than Tax.getFreightTaxableFlag:
		// "y" or any other text gives false here.
		tmp = (tmp != null && tmp.trim().length() != 0) ? tmp : "N";
		if (tmp.equals("Y"))
			return true;
		return false;
	}

	public boolean getAllowUse() {
		String tmp = getString("allowUse");
		// A null allowUse means not usable; any value other than "N" means usable.
		return tmp != null && tmp.equals("N") == false;
	}

	public String getTaxCode() {
		// Dash-joined form, e.g. "CA-001-002", with no labels and no blank parts dropped.
		return getString("stateTaxCode") + "-"
				+ getString("countyTaxCode") + "-"
				+ getString("cityTaxCode");
	}
	public String getTaxCodeExplicit(){
		return getTaxCode(getString("stateTaxCode"),
				getString("countyTaxCode"),
				getString("cityTaxCode"));
	}

	
	/**
	 * Labelled form that drops zero-length parts, e.g. ("CA", "", "002") gives "State:CA
	 * City:002", and ("CA", null, null) gives "State:CA".
	 */
	public static String getTaxCode(String stateTaxCode, String countyTaxCode, String cityTaxCode) {

		String concatString = "State:" + stateTaxCode;
		if (!SimpleChecks.isZeroLength(countyTaxCode)) {
			concatString = concatString + " County:" + countyTaxCode;
		}
		if (!SimpleChecks.isZeroLength(cityTaxCode)) {
			concatString = concatString + " City:" + cityTaxCode;
		}

		return concatString;

	}

	/**
	 * Builds the same text as getTaxCodeExplicit from this record's fields.
	 */
	public String getDisplayString() {
		String countyTaxCode = getString("countyTaxCode");
		String cityTaxCode = getString("cityTaxCode");
		StringBuffer buf = new StringBuffer("State:" + getString("stateTaxCode"));
		if (!SimpleChecks.isZeroLength(countyTaxCode)) {
			buf.append(" County:" + countyTaxCode);
		}
		if (!SimpleChecks.isZeroLength(cityTaxCode)) {
			buf.append(" City:" + cityTaxCode);
		}

		return buf.toString();
	}

	@Override
	public List getJSONElementList() throws GenericEntityException {
		// Appends the names "taxCode" and "displayString" to the list from BaseValue.
		List l = super.getJSONElementList();
		l.add("taxCode");
		l.add("displayString");

		return l;
	}

}
