/*
 * Validates, looks up, lists and cascades tax-authority records stored in the "Tax" entity. An
 * instance wraps one record, and its instance getters read fields from it and pass the raw strings
 * to static overloads that normalise them; most other static methods query a GenericDelegator
 * directly. Codes travel in two forms: the explicit "State:CA County:001 City:002" text built by
 * TaxValue.getTaxCode, which getTaxCodeComponents parses back into parts, and the three separate
 * codes that TaxValue.getConditions turns into query conditions. Records in related entities that
 * point at an authority can be listed as page links or rewritten to a new code.
 */
package com.fenvovex.rules;

import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.SimpleChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;

public class Tax extends Rule {
	/**
	 * The wrapped Tax record; it may be null, in which case the instance getters return null, ""
	 * or true instead of reading fields.
	 */
	private GenericValue tax;
	public static final String FED_EX_KEY = "tax.ship.via.fedex";
	public static final String UPS_KEY = "tax.ship.via.ups";
	public static final String NONE_KEY = "tax.ship.via.none";

	public Tax() {

	}

	public Tax(GenericDelegator delegator) {
		super(delegator);
	}

	/**
	 * Takes the delegator from the record itself, so the later lookups run against the same data
	 * source the record came from.
	 */
	public Tax(GenericValue tax) {
		super(tax.getDelegator());
		this.tax = tax;
	}

	public GenericValue getTax() {
		return tax;
	}

	public void setTax(GenericValue tax) {
		this.tax = tax;
	}

	public static String getFreightTaxableFlag(String ftf) {
		// Normalises a raw flag to "Y" or "N": null, blank or "N" after trimming give "N", and any
		// other text gives "Y", e.g. " y " gives "Y".
		return (ftf != null && ftf.trim().length() != 0 && !ftf.trim().equals("N")) ? "Y" : "N";
	}

	public String getFreightTaxableFlag() {
		if (tax == null) {
			// An empty string rather than "N" tells callers that no record is wrapped.
			return "";
		}
		String freightTaxableFlag = tax.getString("freightTaxableFlag");

		return getFreightTaxableFlag(freightTaxableFlag);
	}

	public FeedBackMessage isOkToDelete() throws GenericEntityException {

		// Needs a wrapped record, because the three codes it checks come from that record.
		if (tax == null)
			throw new IllegalStateException("tax is null: Tax.isOkToDelete");

		return isOkToDelete(tax.getString("stateTaxCode"), tax.getString("countyTaxCode"),
				tax.getString("cityTaxCode"), getDelegator());

	}

	/**
	 * Checks whether any customer, job, warehouse or division records still
	 * reference the tax authority.
	 * 
	 * @param stateTaxCode
	 * @param countyTaxCode
	 * @param cityTaxCode
	 * @param delegator
	 * @return a denial message if the tax record is still referenced, null
	 *         otherwise
	 * @throws GenericEntityException
	 */
	public static FeedBackMessage isOkToDelete(String stateTaxCode, String countyTaxCode, String cityTaxCode,
			GenericDelegator delegator) throws GenericEntityException {

		// The same state/county/city conditions are counted in four entities and the counts are
		// summed, so a single reference anywhere blocks deletion; the message carries the codes
		// joined with dashes, e.g. "CA-001-002".
		EntityConditionList conditions = TaxValue.getConditions(stateTaxCode, countyTaxCode, cityTaxCode);
		long count = delegator.findCountByCondition("Customer", conditions, null);
		count = count + delegator.findCountByCondition("Job", conditions, null);
		count = count + delegator.findCountByCondition("Warehouse", conditions, null);
		count = count + delegator.findCountByCondition("Division", conditions, null);

		if (count > 0) {
			String concatCode = stateTaxCode + "-" + countyTaxCode + "-" + cityTaxCode;
			return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR, concatCode);
		}
		return null;
	}

	public static GenericValue getTax(String stateTaxCode, String countyTaxCode, String cityTaxCode,
			GenericDelegator delegator) throws GenericEntityException {
		return TaxValue.getTax(stateTaxCode, countyTaxCode, cityTaxCode, delegator);
	}

	/**
	 * just like getCodeOk, but this one ensures that the tax exists and that it
	 * is available to use (the allowUse attribute is not N)
	 * 
	 * @param stateTaxCode
	 * @param countyTaxCode
	 * @param cityTaxCode
	 * @param delegator
	 * @return null on success, feedback message otherwise
	 * @throws GenericEntityException
	 */
	public static FeedBackMessage getUseCodeOk(String stateTaxCode, String countyTaxCode, String cityTaxCode,
			GenericDelegator delegator) throws GenericEntityException {
		// Format checks run first so that a malformed code gives its specific message without a
		// database query; only then must exactly one matching record exist and have allowUse other
		// than "N".
		FeedBackMessage fbm = getCodeOk(stateTaxCode, countyTaxCode, cityTaxCode);
		if (fbm != null)
			return fbm;
		TaxValue tax = (TaxValue) getTax(stateTaxCode, countyTaxCode, cityTaxCode, delegator);
		if (tax == null) {
			return new FeedBackMessage("tax.error.invalid.taxAuthority", FeedBackMessage.ERROR);
		} else if (tax.getAllowUse() == false) {
			return new FeedBackMessage("tax.error.nonuse.taxAuthority", FeedBackMessage.ERROR);
		}

		return null;
	}

	public static FeedBackMessage getCodeOk(String stateTaxCode, String countyTaxCode, String cityTaxCode)
			throws GenericEntityException {
		// Checks stop at the first failure, so a blank state hides any county or city error. State
		// may be at most 2 characters after trimming, while county and city may be at most 3
		// characters untrimmed; null county or city is accepted.
		if (stateTaxCode == null || stateTaxCode.length() == 0) {
			return new FeedBackMessage("tax.error.blank.stateTaxCode", FeedBackMessage.ERROR);
		} else if (stateTaxCode.trim().length() > 2) {
			return new FeedBackMessage("tax.error.invalid.stateTaxCode", FeedBackMessage.ERROR);
		} else if (countyTaxCode != null && countyTaxCode.length() > 3) {
			return new FeedBackMessage("tax.error.invalid.countyTaxCode", FeedBackMessage.ERROR);
		} else if (cityTaxCode != null && cityTaxCode.length() > 3) {
			return new FeedBackMessage("tax.error.invalid.cityTaxCode", FeedBackMessage.ERROR);
		}

		return null;
	}

	public boolean getStateOnly() {
		if (tax != null) {
			// A record counts as state-only when both its county and city codes are zero-length.
			return getStateOnly(tax.getString("countyTaxCode"), tax.getString("cityTaxCode"));
		}

		// With no wrapped record the answer defaults to state-only.
		return true;
	}

	public static boolean getStateOnly(String county, String city) {
		if (SimpleChecks.isZeroLength(county) && SimpleChecks.isZeroLength(city)) {
			return true;
		}
		return false;
	}

	public static FeedBackMessage getCodeOk(String taxCode) throws GenericEntityException {
		// The code must be in the explicit "State:..." form; a null or empty code yields null here
		// and is reported as a blank state code.
		HashMap fields = getTaxCodeComponents(taxCode);
		if (fields == null) {
			// an empty tax code has no state component
			return getCodeOk(null, null, null);
		}
		String stateTaxCode = (String) fields.get("stateTaxCode");
		String countyTaxCode = (String) fields.get("countyTaxCode");
		String cityTaxCode = (String) fields.get("cityTaxCode");
		return getCodeOk(stateTaxCode, countyTaxCode, cityTaxCode);
	}

	public Double getRate() {
		if (tax == null) {
			return null;
		}
		// A null rate column becomes 0.0; text that is not a number makes the Double constructor
		// throw NumberFormatException.
		return getRate(tax.getString("rate"));
	}

	/**
	 * This and the finance-charge overloads below share one rule: null is read as "0", otherwise
	 * the string is parsed as a double.
	 */
	public static Double getRate(String rate) {
		if (rate == null) {
			rate = "0";
		}
		return new Double(rate);
	}

	public Double getFinanceChargeRate1() {
		if (tax == null) {
			return null;
		}
		return getFinanceChargeRate1(tax.getString("financeChargeRate1"));
	}

	public static Double getFinanceChargeRate1(String financeChargeRate1) {
		if (financeChargeRate1 == null) {
			financeChargeRate1 = "0";
		}
		return new Double(financeChargeRate1);
	}

	public Double getFinanceChargeLimit1() {
		if (tax == null) {
			return null;
		}
		return getFinanceChargeLimit1(tax.getString("financeChargeLimit1"));
	}

	public static Double getFinanceChargeLimit1(String financeChargeLimit1) {
		if (financeChargeLimit1 == null) {
			financeChargeLimit1 = "0";
		}
		return new Double(financeChargeLimit1);
	}

	public Double getFinanceChargeRate2() {
		if (tax == null) {
			return null;
		}
		return getFinanceChargeRate2(tax.getString("financeChargeRate2"));
	}

	public static Double getFinanceChargeRate2(String financeChargeRate2) {
		if (financeChargeRate2 == null) {
			financeChargeRate2 = "0";
		}
		return new Double(financeChargeRate2);
	}

	public static List getTaxCodeOptionList(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new ArrayList();
		orderBy.add("stateTaxCode");
		orderBy.add("countyTaxCode");
		orderBy.add("cityTaxCode");

		// only get tax records that are available to use
		Map m = new HashMap();
		// Only rows whose allowUse is exactly "Y" are offered, so rows with a null allowUse are
		// left out too.
		m.put("allowUse", "Y");
		List taxList = delegator.findByAnd("Tax", m, orderBy);
		List returnList = new ArrayList();
		for (int i = 0; i < taxList.size(); i++) {
			// The cast assumes the delegator returns Tax rows as TaxValue instances.
			TaxValue tax = (TaxValue) taxList.get(i);
			Map map = new HashMap(3);
			map.put("value", tax.getTaxCodeExplicit());
			map.put("key", tax.getTaxCodeExplicit());
			// Key and value are the explicit code, and the visible label adds the authority name,
			// e.g. "State:CA County:001 Forest County", passed through JspFunctions.trim.
			map.put("optionString", JspFunctions.trim(tax.getTaxCodeExplicit() + " " + tax.getString("authorityName")));
			returnList.add(map);
		}

		return returnList;

	}

	public static List getTaxCodeList(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new ArrayList();
		orderBy.add("stateTaxCode");
		orderBy.add("countyTaxCode");
		orderBy.add("cityTaxCode");

		// Unlike the option list, this returns every Tax row whatever its allowUse, as explicit
		// code strings in state, county, city order.
		List taxList = delegator.findAll("Tax", orderBy);
		List returnList = new ArrayList();
		for (int i = 0; i < taxList.size(); i++) {
			GenericValue tax = (GenericValue) taxList.get(i);
			returnList.add(TaxValue.getTaxCode(tax.getString("stateTaxCode"), tax.getString("countyTaxCode"),
					tax.getString("cityTaxCode")));
		}

		return returnList;

	}

	public static List getTaxCodeDescList(GenericDelegator delegator) throws GenericEntityException {
		List orderBy = new ArrayList();
		orderBy.add("stateTaxCode");
		orderBy.add("countyTaxCode");
		orderBy.add("cityTaxCode");

		// Each entry pairs the explicit code under "code" with the authority name under
		// "authority", for all rows.
		List taxList = delegator.findAll("Tax", orderBy);
		List returnList = new ArrayList();
		for (int i = 0; i < taxList.size(); i++) {
			GenericValue tax = (GenericValue) taxList.get(i);
			HashMap map = new HashMap();
			map.put("code", TaxValue.getTaxCode(tax.getString("stateTaxCode"), tax.getString("countyTaxCode"),
					tax.getString("cityTaxCode")));
			map.put("authority", tax.getString("authorityName"));
			returnList.add(map);
		}

		return returnList;
	}

	public static HashMap getTaxCodeComponents(String code) {
		if (SimpleChecks.isZeroLength(code)) {
			return null;
		}
		HashMap fields = new HashMap();

		String county = "";
		String city = "";
		int end = code.length();
		// Parses from the right: " City:" (6 characters) takes the rest of the string, then "
		// County:" (8 characters) runs up to the city marker, and the state is what follows the
		// 6-character "State:" prefix. Example: "State:CA County:001 City:002" gives city "002",
		// county "001", state "CA"; "State:CA" gives state "CA" with county and city "".
		int idx = code.indexOf(" City:");
		if (idx > -1) {
			city = code.substring(idx + 6);
			end = idx;
		}
		idx = code.indexOf(" County:");
		if (idx > -1) {
			county = code.substring(idx + 8, end);
			end = idx;
		}
		fields.put("stateTaxCode", code.substring(6, end));
		// Missing parts are stored as "" rather than null.
		fields.put("countyTaxCode", county);
		fields.put("cityTaxCode", city);
		return fields;
	}

	public String getTaxCode() {
		if (tax == null) {
			return null;
		}
		return TaxValue.getTaxCode(tax.getString("stateTaxCode"), tax.getString("countyTaxCode"),
				tax.getString("cityTaxCode"));
	}

	public static String getTaxCode(String stateTaxCode, String countyTaxCode, String cityTaxCode) {
		return TaxValue.getTaxCode(stateTaxCode, countyTaxCode, cityTaxCode);
	}

	/**
	 * Moves every dependent record of the given authority to the code parsed from taxCode, which
	 * must be in the explicit "State:..." form.
	 */
	public static void setAllDependent(GenericValue taxAuth, String taxCode) {
		List<String> tables = new ArrayList();

		tables.add("Division");
		tables.add("SalesOrderHeader");
		tables.add("Customer");
		tables.add("ShipTo");
		tables.add("Job");

		HashMap taxCodes = getTaxCodeComponents(taxCode);
		for (String table : tables) {
			List<GenericValue> tmpList = new ArrayList();
			// Failures are swallowed at two levels: a failing store skips only that record, and a
			// failing relation lookup skips only that table, so the loop always visits all five
			// tables.
			try {
				tmpList = taxAuth.getRelated(table);
				for (GenericValue gv : tmpList) {
					try {
						gv.set("stateTaxCode", (String) taxCodes.get("stateTaxCode"));
						gv.set("countyTaxCode", (String) taxCodes.get("countyTaxCode"));
						gv.set("cityTaxCode", (String) taxCodes.get("cityTaxCode"));
						gv.store();
					} catch (Exception e) {
					}

				}
			} catch (GenericEntityException gee) {
			}
		}

	}

	/**
	 * Links are grouped by table in the fixed order Division, SalesOrderHeader, Customer, ShipTo,
	 * Job.
	 */
	public static List getDependentRecordLinks(GenericValue taxAuth) {
		List<Map> links = new ArrayList();

		links.addAll(getLinks(taxAuth, "Division"));
		links.addAll(getLinks(taxAuth, "SalesOrderHeader"));
		links.addAll(getLinks(taxAuth, "Customer"));
		links.addAll(getLinks(taxAuth, "ShipTo"));
		links.addAll(getLinks(taxAuth, "Job"));

		return links;

	}

	public static Map getLinkMap(GenericValue rec, String table) {
		String link = "";
		String displayCode = "";
		// Appended to every link so the target page returns to tax.jsp afterwards.
		String returnLink = "&firstVisit=true&returnUrl=tax.jsp";
		Map m = new HashMap();
		m.put("table", table);
		if (table.equals("Division")) {
			link = "division.jsp?divisionCode=" + rec.get("divisionCode") + returnLink;
			displayCode = (String) rec.get("divisionCode");
		} else if (table.equals("SalesOrderHeader")) {
			// The division code is trimmed in the link but left as stored in displayCode.
			link = "../sop/sop.jsp?divisionCode=" + ((String) rec.get("divisionCode")).trim() + "&orderCode="
					+ rec.get("orderCode") + returnLink;
			displayCode = (String) rec.get("divisionCode") + "-" + (String) rec.get("orderCode");
		} else if (table.equals("Customer")) {
			link = "customer.jsp?customerCode=" + rec.get("customerCode") + "&tab=1" + returnLink;
			displayCode = (String) rec.get("customerCode");
		} else if (table.equals("ShipTo")) {
			link = "customer.jsp?customerCode=" + rec.get("customerCode") + "&shipToCode=" + rec.get("shipToCode")
					+ "&tab=3" + returnLink;
			displayCode = (String) rec.get("customerCode") + "-" + (String) rec.get("shipToCode");
		} else if (table.equals("Job")) {
			link = "customer.jsp?customerCode=" + rec.get("customerCode") + "&jobCode=" + rec.get("jobCode") + "&tab=X"
					+ returnLink;
			displayCode = (String) rec.get("customerCode") + "-" + (String) rec.get("jobCode");
		}

		m.put("link", link);
		m.put("displayCode", displayCode);
		return m;
	}

	public static List getLinks(GenericValue taxAuth, String relatedTable) {
		List links = new ArrayList();
		List<GenericValue> tmpList = new ArrayList();
		try {
			// If the relation lookup fails, the error is dropped and an empty list is returned.
			tmpList = taxAuth.getRelated(relatedTable);
			for (GenericValue gv : tmpList) {

				links.add(getLinkMap(gv, relatedTable));
			}
		} catch (GenericEntityException gee) {
		}

		return links;
	}

}
