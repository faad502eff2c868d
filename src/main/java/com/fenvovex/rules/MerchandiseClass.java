package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBackMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;

/**
 * this rule represents the data contained within a GenericValue
 * MerchandiseClass entity and contains a rule to determine if the object in it
 * is eligible to be deleted
 * 
 */
public class MerchandiseClass extends Rule {

	/**
	 * Null until supplied through the GenericValue constructor or setMerchandiseClass; the
	 * instance isOkToDelete throws IllegalStateException while it is null.
	 */
	private GenericValue merchandiseClass;

	public MerchandiseClass() {
	}

	/**
	 * Records the table name "MerchandiseClass" for the Rule base but leaves the wrapped value
	 * null.
	 */
	public MerchandiseClass(GenericDelegator delegator) {
		super(delegator);
		setTableName("MerchandiseClass");
	}

	/**
	 * takes the merchandiseClass object
	 */
	public MerchandiseClass(GenericValue merchandiseClass) {
		super(merchandiseClass.getDelegator());
		this.merchandiseClass = merchandiseClass;
	}

	public GenericValue getMerchandiseClass() {
		return merchandiseClass;
	}

	public void setMerchandiseClass(GenericValue merchandiseClass) {
		this.merchandiseClass = merchandiseClass;
	}

	/**
	 * Looks the record up again by its key fields from the wrapped value, so the check runs
	 * against the stored row rather than in-memory edits.
	 */
	public FeedBackMessage isOkToDelete() throws GenericEntityException {
		if (merchandiseClass == null) {
			throw new IllegalStateException("merchandiseClass is null: "
					+ "MerchandiseClass.isOkToDelete");
		}
		return isOkToDelete(merchandiseClass
				.getString("merchandiseClassCode"), merchandiseClass
				.getString("warehouseCode"), getDelegator());
	}

	/**
	 * Returns null when deletion is allowed and an ERROR message keyed "delete.denied" carrying
	 * the class code when any dependent table refers to the record.
	 */
	public static FeedBackMessage isOkToDelete(String merchandiseClassCode,
			String warehouseCode, GenericDelegator delegator) throws GenericEntityException {
		HashMap map = new HashMap();
		map.put("merchandiseClassCode", merchandiseClassCode);
		map.put("warehouseCode", warehouseCode);
		GenericValue merchandiseClass = delegator.findByPrimaryKey(
				"MerchandiseClass", map);

		/**
		 * grabs everything dependent on this merchandiseClass
		 */
		List dependentTables = DatabaseUtil.getDatabaseUtil(delegator)
				.getDependentTableList(merchandiseClass);
		// A single dependent table is enough to deny the delete.
		if (dependentTables.size() > 0) {
			return new FeedBackMessage("delete.denied",
					FeedBackMessage.ERROR, merchandiseClassCode);
		}

		return null;
	}

	/**
	 * takes a genericDelegator and returns the merchandiseClass entities
	 * (optionally limited to a warehouse code), sorted by merchandiseClassCode
	 */
	public static List getMerchandiseClassList(String warehouseCode,
			GenericDelegator delegator) throws GenericEntityException {

		Map m = new HashMap();
		// A null warehouse code leaves the map empty, so every merchandise class is returned; the
		// result comes from the delegator cache.
		if (warehouseCode != null) {
			m.put("warehouseCode", warehouseCode);
		}
		List orderBy = new ArrayList(1);
		orderBy.add("merchandiseClassCode");
		List smList = delegator.findByAndCache("MerchandiseClass", m, orderBy);
		return smList;
	}

	/**
	 * Finds and returns a merchandiseClass with a warehouse code equal to the
	 * given one OR a blank or null warehouse code. If merchandiseClass is not
	 * found, null will be returned
	 */
	public static MerchandiseClassValue getMerchandiseClassSmart(
			String merchandiseClassCode, String warehouseCode,
			GenericDelegator delegator) throws GenericEntityException {
		// A null, empty or all-space code short-circuits to null without querying.
		if (merchandiseClassCode == null
				|| merchandiseClassCode.trim().length() == 0) {
			return null;
		}
		// else the merchandiseClassCode has a value...
		List conditions = new LinkedList();
		List orderBy = new LinkedList();
		conditions.add(new EntityExpr("merchandiseClassCode",
				EntityOperator.EQUALS, merchandiseClassCode));
		List orList = new LinkedList();
		/*
		 * match the warehouse code that was given
		 */
		orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS,
				warehouseCode));
		/*
		 * or a warehouse code of space, an empty string or null
		 */
		orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, " "));
		orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, ""));

		orList.add(new EntityExpr("warehouseCode", EntityOperator.EQUALS, null));
		// Create a list of OR's to be added to the AND WHERE clause
		EntityConditionList warehouseCodeList = new EntityConditionList(orList,
				EntityJoinOperator.OR);
		// Rows come back in warehouseCode order and only the first is returned, so which of an
		// exact-warehouse row or a blank/null-warehouse row wins depends on how the database
		// orders those values.
		orderBy.add("warehouseCode"); // Sort by warehouseCode
		conditions.add(warehouseCodeList);

		List tmpList = delegator.findByAnd("MerchandiseClass", conditions, orderBy);
		if (tmpList.size() > 0) {
			return (MerchandiseClassValue) tmpList.get(0); // first record in warehouseCode order
		} else {
			return null;
		}
	}

	/**
	 * takes a genericDelegator and returns a list of option maps for the
	 * merchandiseClass entities with a blank warehouse code
	 */
	public static List getMerchandiseClassOptionMenu(GenericDelegator delegator)
			throws GenericEntityException {
		// A single space is the blank warehouse code here; an empty-string or null warehouse code
		// will not match it.
		return getMerchandiseClassOptionMenu(" ", delegator);
	}

	/**
	 * takes a genericDelegator and returns a list of option maps (value, key,
	 * optionString) for the merchandiseClass entities of the warehouse with
	 * specified warehouse code
	 */
	public static List getMerchandiseClassOptionMenu(String warehouseCode,
			GenericDelegator delegator) throws GenericEntityException {
		List l = getMerchandiseClassList(warehouseCode, delegator);
		List returnList = new ArrayList(l.size());
		for (int i = 0; i < l.size(); ++i) {
			GenericValue merchandiseClass = (GenericValue) l.get(i);
			HashMap map = new HashMap(3);
			map.put("value", merchandiseClass);
			String concat = merchandiseClass.get("merchandiseClassCode") + "-"
					+ merchandiseClass.get("warehouseCode");
			map.put("key", concat);
			map.put("optionString", merchandiseClass
					.get("merchandiseClassCode")
					+ " - " + merchandiseClass.get("description"));
			returnList.add(map);
		}
		return returnList;
	}

	public String getWarehouseCode() {
		if (this.merchandiseClass != null) {
			if (this.merchandiseClass.getString("warehouseCode") != null) {
				return getWarehouseCode(this.merchandiseClass.getString("warehouseCode"));
			}
		}
		
		return " ";
	}

	public Double getCreditRate() {
		if (this.merchandiseClass == null) {
			return new Double("0");
		}

		return getCreditRate(this.merchandiseClass.getDouble("creditRate"));
	}

	/**
	 * Clamps into 0..100 inclusive; null or negative becomes 0, e.g. 150 becomes 100 and -5
	 * becomes 0.
	 */
	public static Double getCreditRate(Double rate) {
		if (rate == null || rate.compareTo(new Double("0")) < 0) {
			rate = new Double("0");
		} else if (rate.compareTo(new Double("100")) > 0) {
			rate = new Double("100");
		}
		return rate;
	}

	public static String getWarehouseCode(String warehouse) {
		// The literal text "null" is treated the same as a real null, both becoming a single
		// space.
		if (warehouse == null || warehouse.equals("null")) {
			warehouse = " ";
		}
		return warehouse;
	}

}
