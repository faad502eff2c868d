/*
 * Wraps one Division entity value and answers rule questions about divisions: whether one can be
 * deleted, whether a new code can be used, its rep-division flag, and lists for option menus.
 * Instance methods read the wrapped value and the delegator inherited from Rule; the static
 * methods take the delegator explicitly, and the instance checks delegate to them. A division must
 * be set, through the value constructor or setDivision, before isOkToDelete is called.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBackMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class Division extends Rule {

	private GenericValue division;

	public static final String FED_EX_KEY = "division.ship.via.fedex";
	public static final String UPS_KEY = "division.ship.via.ups";
	public static final String NONE_KEY = "division.ship.via.none";

	public Division() {
	}

	public Division(GenericDelegator delegator) {
		super(delegator);
	}

	public Division(GenericValue division) {
		// Takes the delegator from the value itself, so the rule and the row use the same data
		// source.
		super(division.getDelegator());
		this.division = division;
	}

	public GenericValue getDivision() {
		return this.division;
	}

	public void setDivision(GenericValue division) {
		this.division = division;
	}

	// ---------------------------------------------------------------------------
	// Processing Methods
	// ---------------------------------------------------------------------------

	/**
	 * Test to determine whether or not the object can be deleted.
	 * 
	 * @return A FeedBackMessage object that describes why the object cannot be
	 *         deleted.
	 */
	public FeedBackMessage isOkToDelete() throws GenericEntityException {
		// With no wrapped division there is no code to check, so this fails at once with
		// IllegalStateException.
		if (this.division == null) {
			throw new IllegalStateException(
					"division is null: Division.isOkToDelete");
		}
		return Division.isOkToDelete(this.division.getString("divisionCode"),
				this.getDelegator());
	}

	public String getRepDivisionFlag() {
		// Normalizes to Y or N: no division, a null flag or anything other than y or Y gives N.
		if (division == null) {
			return "N";
		}
		if (division.getString("repDivisionFlag") == null) {
			return "N";
		}
		if (division.getString("repDivisionFlag").equalsIgnoreCase("Y"))
			return "Y";
		else
			return "N";
	}

	/**
	 * A static method used to test if a division can be deleted.
	 * 
	 * @return null if delete allowed else returns FeedBackMessage
	 */
	public static FeedBackMessage isOkToDelete(String divisionCode,
			GenericDelegator delegator) throws GenericEntityException {
		// get the division
		HashMap map = new HashMap();
		map.put("divisionCode", divisionCode);
		// Looks the division up by primary key, then asks DatabaseUtil which tables still hold
		// rows that depend on it.
		GenericValue division = delegator.findByPrimaryKey("Division", map);
		// get a database utility object
		DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);
		// get the list of dependent tables
		List tableList = dbUtil.getDependentTableList(division);
		// Any dependent table denies the delete with a message carrying the code; null means the
		// delete is allowed.
		if (tableList.size() > 0)
			return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR,
					divisionCode);
		else
			return null;
	}

	public static GenericValue getDivision(String divisionCode,
			GenericDelegator delegator) throws GenericEntityException {
		// get the division
		HashMap map = new HashMap();
		map.put("divisionCode", divisionCode);
		GenericValue division = delegator.findByPrimaryKey("Division", map);
		return division;
	}

	public FeedBackMessage getCodeOk(String newCode)
			throws GenericEntityException {

		// A null or empty code is rejected first, then a code that already belongs to a division
		// is a duplicate; null means the code can be used.
		if (newCode == null || newCode.length() == 0) {
			return new FeedBackMessage("division.error.blank.divisionCode",
					FeedBackMessage.ERROR);
		}
		GenericValue division = getDivision(newCode, getDelegator());
		if (division != null) {
			return new FeedBackMessage("division.error.duplicateCode",
					FeedBackMessage.ERROR, newCode);
		}
		return null;
	}

	public static List getDivisionList(GenericDelegator delegator)
			throws GenericEntityException {
		List orderBy = new ArrayList(1);
		orderBy.add("divisionCode");

		// Cached query of all divisions, ordered by divisionCode.
		List smList = delegator.findAllCache("Division", orderBy);
		return smList;
	}

	/**
	 * Returns a list of maps (value, key, optionString) suitable for building
	 * an option menu.
	 */
	public static List getDivisionOptionMenu(GenericDelegator delegator)
			throws GenericEntityException {
		List l = getDivisionList(delegator);
		List returnList = new ArrayList(l.size());
		GenericValue division;
		HashMap map;
		for (int i = 0; i < l.size(); i++) {
			division = (GenericValue) l.get(i);
			// Each entry holds the entity under value, its code under key, and "code - name" as
			// the label; e.g. code 01 named East gives "01 - East".
			map = new HashMap(3);
			map.put("value", division);
			map.put("key", division.get("divisionCode"));
			map.put("optionString", division.get("divisionCode") + " - "
					+ division.get("divisionName"));
			returnList.add(map);
		}
		return returnList;
	}

}
