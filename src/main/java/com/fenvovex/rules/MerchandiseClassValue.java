package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.JspFunctions;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.MiscUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;

public class MerchandiseClassValue extends BaseValue {

	public MerchandiseClassValue() {
	}

	public boolean getIsLaborCode() {
		String isLabor = getString("isLabor");
		return isLabor != null && isLabor.equals("Y");
	}

	/** static method to find a merchandiseClassValue by merchandise code and warehouse code,
	 * falling back to a unique one with a space or null warehouse code
	 * returns null if not found or not unique
	 * @param code -- main code of the merchandiseClassValue
	 * @param warehouseCode
	 * @param delegator
	 * @return the matching merchandiseClassValue or null
	 */
	static public MerchandiseClassValue getMerchandiseClass(Object code, Object warehouseCode, GenericDelegator delegator) {
		// An exact match on code and warehouse is tried first; the blank-warehouse fallback only
		// runs when it finds nothing.
		MerchandiseClassValue gv = (MerchandiseClassValue) DatabaseUtil.
				getDatabaseUtil(delegator).getJustOne("MerchandiseClass", "merchandiseClassCode", code, "warehouseCode", warehouseCode);
		if (gv == null) {
			List conditions = new LinkedList();
			conditions.add(new EntityExpr("merchandiseClassCode", EntityOperator.EQUALS, code));
			List orList = new LinkedList();
			/* match a warehouse code of space or null */
			orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, " "));
			// Unlike the other lookups, an empty-string warehouse code is not matched here.
			orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, null));
			// Create a list of OR's to be added to the AND WHERE clause
			EntityConditionList warehouseCodeList = new EntityConditionList(orList, EntityJoinOperator.OR);
			conditions.add(warehouseCodeList);
			try {
				List tmpList = delegator.findByAnd("MerchandiseClass", conditions);
				// The fallback is used only when exactly one row matches; zero or several
				// blank-warehouse rows yield null.
				if (tmpList.size() == 1) {
					gv = (MerchandiseClassValue) tmpList.get(0);
				}
			}
			catch (GenericEntityException e) {
				String error = "Error getting merchandiseClass with null or blank warehouse";
				Debug.logError(e, error, module);
			}
		}
		return gv;

	}

	public static MerchandiseClassValue getMerchandiseClassNullWarehouse(String mdseCode, GenericDelegator delegator) {

		String merchandiseClassCode = mdseCode;
		List conditions = new LinkedList();
		conditions.add(new EntityExpr("merchandiseClassCode", EntityOperator.EQUALS, merchandiseClassCode));
		List orList = new LinkedList();
		/* match a warehouse code of space, an empty string or null */
		orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, " "));
		orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, ""));
		orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, null));
		// Create a list of OR's to be added to the AND WHERE clause
		EntityConditionList warehouseCodeList = new EntityConditionList(orList, EntityJoinOperator.OR);
		conditions.add(warehouseCodeList);
		MerchandiseClassValue mc = null;
		try {
			List tmpList = delegator.findByAnd("MerchandiseClass", conditions);
			// When several blank or null warehouse rows share the code, the first returned by the
			// unordered query is taken.
			if (tmpList.size() > 0) {
				mc = (MerchandiseClassValue) tmpList.get(0);
			}
		}
		catch (GenericEntityException e) {
			String error = "Error getting merchandiseClass with null or blank warehouse";
			Debug.logError(e, error, module);
		}
		return mc;
	}

	public static MerchandiseClassValue getMerchandiseClassForWarehouseOrDivision(
			String mdseCode, String warehouseOrDivisionCode, GenericDelegator delegator) {
		Map map = new HashMap();
		MerchandiseClassValue mc = null;
		String merchandiseClassCode = mdseCode;
		// Nulls are turned into blanks so the primary-key map always holds both key fields.
		map.put("merchandiseClassCode", JspFunctions.
				blankIfNull(merchandiseClassCode));
		map.put("warehouseCode", JspFunctions.blankIfNull(warehouseOrDivisionCode));
		try {
			mc = (MerchandiseClassValue) delegator.findByPrimaryKey(
					"MerchandiseClass", map);
		}
		catch (GenericEntityException e) {
			String error = "Error getting merchandiseClass with warehouse or divisionCode: "
					+
							warehouseOrDivisionCode + " for MdseCode: " + mdseCode;
			Debug.logError(e, error, module);
		}

		return mc;
	}

	/**
	 * A blank-warehouse class takes precedence; the warehouse lookup only decides whether to go
	 * on, and when it finds a row the result is replaced by the division lookup, which may itself
	 * be null.
	 */
	public static MerchandiseClassValue getMerchandiseClass(String mdseCode, String warehouseCode, String divisionCode, GenericDelegator delegator) {
		MerchandiseClassValue mc = MerchandiseClassValue.
				getMerchandiseClassNullWarehouse(mdseCode, delegator);
		if (mc == null) {
			mc = MerchandiseClassValue.
					getMerchandiseClassForWarehouseOrDivision(mdseCode,
					warehouseCode, delegator);

			if (mc == null) {
				return null;
			}
			mc = MerchandiseClassValue.getMerchandiseClassForWarehouseOrDivision(
					mdseCode, divisionCode, delegator);

		}
		return mc;
	}

	public static List<MerchandiseClassValue> getMerchandiseClassNullWarehouseList(GenericDelegator delegator,
			List orderBy) {
		List conditions = new LinkedList();
		List orderByList = orderBy;
		// Defaults to ordering by merchandiseClassCode when no order is given.
		if (orderByList == null) {
			orderByList = new LinkedList();
			orderByList.add("merchandiseClassCode");
		}
		List orList = new LinkedList();
		/* match a warehouse code of space, an empty string or null */
		orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, " "));
		orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, ""));
		orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, null));
		// Create a list of OR's to be added to the AND WHERE clause
		EntityConditionList warehouseCodeList = new EntityConditionList(orList, EntityJoinOperator.OR);
		conditions.add(warehouseCodeList);
		List<MerchandiseClassValue> mdseList = null;
		try {
			mdseList = delegator.findByAnd("MerchandiseClass", conditions, orderByList);
		}
		catch (GenericEntityException e) {
			String error = "Error getting merchandiseClass LIST with null or blank warehouse";
			Debug.logError(e, error, module);
			// On failure an empty list is returned, so callers always get a non-null list.
			mdseList = new ArrayList();
		}
		return mdseList;
	}


	public static List<MerchandiseClassValue> getMerchandiseClassList(GenericDelegator delegator,
			String warehouseCode,
			List orderBy) throws GenericEntityException {
		List conditions = new LinkedList();
		if (orderBy == null) {
			orderBy = new LinkedList();
			orderBy.add("merchandiseClassCode");
		}
		// A blank or all-space warehouse code is treated as no warehouse and selects the
		// blank/null-warehouse rows instead.
		if (warehouseCode != null && warehouseCode.trim().length() != 0) {
			conditions.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, warehouseCode));
		}
		else {
			List orList = new LinkedList();
			/* match a warehouse code of space, an empty string or null */
			orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, " "));
			orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, ""));
			orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, null));
			// Create a list of OR's to be added to the AND WHERE clause
			EntityConditionList warehouseCodeList = new EntityConditionList(orList, EntityJoinOperator.OR);
			conditions.add(warehouseCodeList);

		}
		List<MerchandiseClassValue> l = delegator.findByAnd("MerchandiseClass", conditions, orderBy);
		return l;
	}

/** method which gets the merchandiseClassValues with a null or blank warehouse, plus those
 * for a particular warehouseCode and/or divisionCode whose class code is not already present;
 * if both are non-null, only class codes which show up in both the warehouse and the division are added
 */
	public static List<MerchandiseClassValue> getMerchandiseClassList(GenericDelegator delegator, String warehouseCode,
			String divisionCode, List orderBy) throws GenericEntityException {
		List orderByList = orderBy;
		List<MerchandiseClassValue> tmpList = null;
		List<MerchandiseClassValue> mdseDivList = null;
		List<MerchandiseClassValue> mdseWhsList = null;
		List<MerchandiseClassValue> mdseList = null;
		if (orderByList == null) {
			orderByList = new LinkedList();
			orderByList.add("merchandiseClassCode");
		}
		/*---------------------------------------------------
		 * first, collect all the classes with a null warehouse
		 *---------------------------------------------------*/
		mdseList = getMerchandiseClassNullWarehouseList(delegator, orderByList);
		/*---------------------------------------------------
		 * haul in the directly associated classes for warehouse: null if none
		 *---------------------------------------------------*/
		if (warehouseCode != null) {
			// Warehouse and division codes go through the same warehouseCode column lookup.
			mdseWhsList = getMerchandiseClassList(delegator, warehouseCode, orderByList);
		}
		/*---------------------------------------------------
		 * haul in the directly associated classes for divisionCode: null if none
		 *---------------------------------------------------*/
		if (divisionCode != null) {
			mdseDivList = getMerchandiseClassList(delegator, divisionCode, orderByList);
		}
		/*---------------------------------------------------
		 * use only warehouse classCodes that co-exist in the division (if it is non-null)
		 *---------------------------------------------------*/
		if (mdseWhsList != null) {
			// With both codes present, a warehouse class is kept only when the division has the
			// same code (trimmed, case-insensitive), and the division's row is the one added.
			if (mdseDivList != null) {
				tmpList = new ArrayList();
				for (int i = 0; i < mdseWhsList.size(); i++) {
					MerchandiseClassValue mdseVal = mdseWhsList.get(i);
					String mdseClassCodeWhs = mdseVal.getString(
							"merchandiseClassCode").trim();
					for (int j = 0; j < mdseDivList.size(); j++) {
						mdseVal = mdseDivList.get(j);
						String mdseClassCodeDiv = mdseVal.getString(
								"merchandiseClassCode").trim();
						if (mdseClassCodeWhs.equalsIgnoreCase(mdseClassCodeDiv)) {
							tmpList.add(mdseVal);
							break;

						}
					}

				}
			}
			else {
				tmpList = mdseWhsList;
			}
		}
		else {
			// With no warehouse code the division list is used as is, and stays null when the
			// division code is also null.
			tmpList = mdseDivList;
		}
		if (tmpList != null && !tmpList.isEmpty()) {
			List tmpList2 = new ArrayList();
			for (int i = 0; i < tmpList.size(); i++) {
				MerchandiseClassValue mdseVal = tmpList.get(i);
				String mdseClassCode = mdseVal.getString(
						"merchandiseClassCode").trim();
				boolean duplicated = false;
				// Comparison is trimmed and case-insensitive; a class already among the
				// blank-warehouse rows is skipped, so those rows take precedence.
				for (int j = 0; j < mdseList.size(); j++) {
					MerchandiseClassValue mdseVal_2 =
							mdseList.get(j);
					String mdseClassCode_2 =
							mdseVal_2.
							getString("merchandiseClassCode").
							trim();
					if (mdseClassCode.equalsIgnoreCase(mdseClassCode_2)) {
						duplicated = true;
						break;

					}
				}
				if (!duplicated) {
					tmpList2.add(mdseVal);
				}

			}
			mdseList.addAll(tmpList2);
			// Appended rows would break the order, so the combined list is sorted again by the
			// same order fields.
			mdseList = MiscUtil.sortListOfMaps(mdseList, orderByList);
		}
		return mdseList;
	}

	public String getSalesGlCodeDescription() {
		return getGlCodeDescription(this.getString("salesGlCode"));
	}

	public String getCostGlCodeDescription() {
		return getGlCodeDescription(this.getString("costGlCode"));
	}

	public String getCostChangeGlCodeDescription() {
		return getGlCodeDescription(this.getString("costChangeGlCode"));
	}

	public String getTradeDiscountGlCodeDescription() {
		return getGlCodeDescription(this.getString("tradeDiscountGlCode"));
	}

	private String getGlCodeDescription(String glCode) {
		// "Not Found" is returned for a null code, a missing ledger row or a lookup failure.
		String description = "Not Found";

		if (glCode != null) {
			GenericValue value = null;
			try {
				value = this.getDelegator().findByPrimaryKey("GeneralLedger", MapMaker.get("glCode", glCode));
			}
			catch (GenericEntityException ex) {
				ex.printStackTrace();
			}
			if (value != null) {
				description = value.getString("description");
			}
		}

		return description;
	}
	/**
	 * @return  mdse class code - description
	 */
	public String getMerchandiseClassDisplay() {
		// Throws NullPointerException when merchandiseClassCode is null; the description part may
		// read "null".
		return (this.getString("merchandiseClassCode").trim () + " - " + this.getString("description") );
	}
}
