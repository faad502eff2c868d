/*
 * Turns a ShipVia row's shipperCode, postageOrFreight and zip fields into normalized codes, query
 * conditions and resource keys, and checks ShipVia codes before create and delete. Each instance
 * getter reads the held shipVia row and hands the raw field to a static version of the same name.
 * Most static versions normalize through getShipperCode or getPostageOrFreight first, so stored
 * and passed-in values are compared and mapped alike. The static lookups go through the given
 * delegator: a primary-key find, a dependent-table check, and a cached list ordered by description
 * that feeds the option menu.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.JspFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.condition.EntityConditionList;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityJoinOperator;
import org.ofbiz.entity.condition.EntityOperator;

/**
 * Class ShipVia - rules and functions for table
 *
 * This class contains rules, validation and any other code that is needed for this table.
 */
public class ShipVia extends Rule{

	/**
	 * Row read by the instance getters; only the GenericValue constructor and setShipVia fill it,
	 * so with the other constructors the getters return null or "" instead.
	 */
	private GenericValue shipVia;
	
	//resource constants for getShipperKey()
	public static final String FED_EX_KEY = "shipVia.ship.via.fedex";
	public static final String UPS_KEY = "shipVia.ship.via.ups";
	public static final String NONE_KEY = "shipVia.ship.via.none";
	
    public ShipVia(){}

    public ShipVia(GenericDelegator delegator){
        super(delegator);
        setTableName("ShipVia");
    }

    public ShipVia(GenericValue shipVia){
        super(shipVia.getDelegator());
        this.shipVia = shipVia;
    }

	public GenericValue getShipVia() {
		return shipVia;
	}
	
	public void setShipVia(GenericValue shipVia) {
		this.shipVia = shipVia;
	}
	
	/**
	 * Builds a condition matching rows whose stored shipperCode normalizes to the same code as the
	 * argument: null, blank or "N" matches "N", "" or a null column; "Y" or "U" matches either of
	 * those two; any other code, e.g. "F", is a plain equality. DatabaseUtil's upShift setting is
	 * passed into each comparison.
	 */
	public static EntityCondition getShipperCodeExpr(String shipperCode, GenericDelegator delegator) {
		EntityExpr expr = null;
		shipperCode = getShipperCode(shipperCode);
		if (shipperCode.equals("N")) {
			ArrayList tmpList = new ArrayList();
			ArrayList options = new ArrayList(2);
			options.add("N");
			options.add("");
			expr = new EntityExpr("shipperCode", false, EntityOperator.IN, 
				options, DatabaseUtil.getDatabaseUtil(delegator).upShift);
			tmpList.add(expr);
			// A null column is not matched by IN in SQL, so it gets its own EQUALS test, ORed with
			// the IN list.
			expr = new EntityExpr("shipperCode", EntityOperator.EQUALS, null);
			tmpList.add(expr);
			// Only this branch returns early with the OR list; the other branches fall through to
			// return the single expression.
			EntityConditionList conditionList = new EntityConditionList(tmpList, EntityJoinOperator.OR); 
			return conditionList;
		} else if (shipperCode.equals("U")) {
			ArrayList options = new ArrayList(2);
			options.add("Y");
			options.add("U");
			expr = new EntityExpr("shipperCode", false, EntityOperator.IN, 
				options, DatabaseUtil.getDatabaseUtil(delegator).upShift);
		} else {
			expr = new EntityExpr("shipperCode", false, EntityOperator.EQUALS, 
				shipperCode, DatabaseUtil.getDatabaseUtil(delegator).upShift);
		}
		return expr;
	
	}
	public static String getShipperCode(String shipperCode) {
		// Null, whitespace-only and "N" all become "N", and "Y" and "U" become "U"; anything else
		// comes back unchanged, e.g. "F". The "N" test is made before trimming, so " N" is
		// returned as is.
		if (shipperCode == null || shipperCode.equals("N") || shipperCode.trim().length() == 0) {
			return "N";
		} else if (shipperCode.equals("Y") || shipperCode.equals("U")) {
			return "U";
		}
		return shipperCode;
	}
	public String getShipperCode() {
		// Without a held row this returns null, while getPostageOrFreight and getZip return "".
		if (shipVia == null)
			return null;
		String shipperCode = shipVia.getString("shipperCode");
		return getShipperCode(shipperCode);
	}
	public static String getPostageOrFreight(String pof) {
		// Null, blank and "P" (after trimming) all become "P"; every other value, e.g. "X", counts
		// as freight, "F".
		if (pof == null || pof.trim().length() == 0 || 
				pof.trim().equals("P")) {
			return "P";
		} 
		return "F";
	}
	public String getPostageOrFreight() {
		if (shipVia == null)
			return "";
		String postageOrFreight = shipVia.getString("postageOrFreight");
		return getPostageOrFreight(postageOrFreight);
	}
	public String getZip() {
		if (shipVia == null)
			return "";
		return getZip(shipVia.getString("zip"));
	}
	public static String getZip(String zip) {
		// Null or empty becomes "N"; whitespace is not trimmed here, so " " is returned unchanged.
		if (zip == null || zip.length() == 0) {
			return ("N");
		} 
		return zip;
	}
	public String getZipKey() {
		if (shipVia == null)
			return null;
		return getZipKey(shipVia.getString("zip"));
	}
	public static String getZipKey(String zip) {
		// Only a stored "Y" gives "YES"; null or empty becomes "N" in getZip and so gives "NO".
		if (getZip(zip).equals("Y"))
			return "YES";
		return "NO";
	}
	/**
	 * Use the ShipVia shipperCode field to determine the code to return;
	 * @return
	 */
	public String getShipperKey() {
		if (shipVia == null)
			return null;
		return getShipperKey(shipVia.getString("shipperCode"));
	}
	/**
	 * Use the ship via to determine the code to return;
	 * FED_EX_KEY or UPS_KEY or NONE_KEY
	 * @return
	 */
	public static String getShipperKey(String shipper) {
		// The code is normalized first, so "Y" yields UPS_KEY just like "U", and null or blank
		// yields NONE_KEY; only "F" yields FED_EX_KEY.
		String shipperCode = getShipperCode(shipper);
		if (shipperCode.equals("F")) {
			return FED_EX_KEY;
		}	
		if (shipperCode.equals("U")) {
			return UPS_KEY;	
		} 
		return NONE_KEY;
	}
	public String getPostageOrFreightKey() {
		if (shipVia == null)
			return null;
		return getPostageOrFreightKey(shipVia.getString("postageOrFreight"));
	}
	public static String getPostageOrFreightKey(String pof) {
		String pofCode = getPostageOrFreight(pof);
		// Follows getPostageOrFreight, so a null or blank field gives the postage key.
		if (pofCode.equals("P")) {
			return "shipVia.postage";
		} 
		return "shipVia.freight";
	}
	/**
	* Checks if is ok to delete the current row. A row can be deleted only if no dependent rows exist.
	* @return FeedBackMessage
	* @throws GenericEntityException
	*/
	public FeedBackMessage isOkToDelete() throws GenericEntityException {
		// Needs a held row; unlike the other instance methods it throws instead of returning null.
		if (shipVia == null)
			throw new IllegalStateException ("shipVia is null: ShipVia.isOkToDelete");
		return isOkToDelete(shipVia.getString("shipViaCode"), getDelegator());
	}
	
	/**
	* Checks if is ok to delete the parameter row. A row can be deleted only if no dependent rows exist.
	* @param shipViaCode
	* @param delegator
	* @return FeedBackMessage
	* @throws GenericEntityException
	*/
	public static FeedBackMessage isOkToDelete(String shipViaCode, GenericDelegator delegator) throws GenericEntityException {
		HashMap map = new HashMap();
		map.put("shipViaCode", shipViaCode);
		// Loads the row by primary key and asks DatabaseUtil which tables reference it; a null
		// result means the delete may go ahead, and a message carrying the code means it is
		// denied.
		GenericValue shv = delegator.findByPrimaryKey("ShipVia", map);
		List dependentTables = DatabaseUtil.getDatabaseUtil(delegator).getDependentTableList(shv);
		if (dependentTables.size() > 0) {
			return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR, shipViaCode);
		}
		return null;
	}
	
	/**
	 * Finds the ShipVia row for the given code
	 * @param shipViaCode
	 * @param delegator
	 * @return
	 * @throws GenericEntityException
	 */
    public static GenericValue getShipVia(String shipViaCode, GenericDelegator delegator) throws GenericEntityException{
        HashMap map = new HashMap();
        map.put("shipViaCode", shipViaCode);
        return delegator.findByPrimaryKey("ShipVia", map);
    }
	
	/**
	 * Rules for checking that the shipViaCode is OK
	 * @param newCode
	 * @param delegator
	 * @return
	 * @throws GenericEntityException
	 */
	public FeedBackMessage getShipViaCodeOk(String newCode, GenericDelegator delegator) throws GenericEntityException{
		// A null result means the code is acceptable; a blank code is rejected before any lookup,
		// and a code that already has a row is rejected as a duplicate. The lookup uses the
		// delegator passed in, not the instance's.
		if(newCode == null || newCode.length() == 0){
			return new FeedBackMessage("shipVia.error.blankCode", FeedBackMessage.ERROR);
		}
		GenericValue shipVia = getShipVia(newCode, delegator);
		if(shipVia != null){
			return new FeedBackMessage("shipVia.error.duplicateCode", FeedBackMessage.ERROR, newCode);
		}
		return null;
	}
	public static List getShipViaList(GenericDelegator delegator) throws GenericEntityException{
		List orderBy = new ArrayList(1); 
		orderBy.add("description");
		// Reads through the entity cache, sorted by description.
		return (delegator.findAllCache("ShipVia", orderBy));
	}
	public static List getShipViaOptionMenu(GenericDelegator delegator) throws GenericEntityException{
		List l = getShipViaList(delegator);
		List returnList = new ArrayList(l.size());
		for(int i = 0; i < l.size(); i++){
			GenericValue shipVia = (GenericValue)l.get(i);
			HashMap map = new HashMap(3);
			map.put("value", shipVia);
			// Each entry holds the full row under "value", the trimmed code under "key" and "code
			// - description" as the label, e.g. "UPS1 - Ground".
			map.put("key", (String)JspFunctions.trim((String)shipVia.get("shipViaCode")));
			map.put("optionString", shipVia.get("shipViaCode") + " - " + shipVia.get("description"));
			returnList.add(map);
		}
		return returnList;
	}
}
