/*
 * Holds an operator's permissions as one-character flags in the "privileges" string field, with
 * one fixed index per permission, read through getPos and written through setPos. Each permission
 * has three accessors: a String getter for the raw flag, a boolean getCheck variant that is true
 * only for "Y", and a setter. Deletion is refused while dependent tables reference the record, and
 * run permission is read from a separate "runit" field instead of the privilege string.
 */
package com.fenvovex.rules;

import com.fenvovex.util.FeedBackMessage;

import java.util.List;

public class SecurityValue extends BaseValue {

	public String getClassName() {
		return this.getClass().getName();
	}

	/**
	 * Falls back to 'N' when the privileges field is null or too short to reach pos, so a new or
	 * short string reads as all permissions denied.
	 */
	private char getPos(int pos) {
		String priv = getString("privileges");
		if (priv == null) return 'N';
		if (priv.length() <= pos) return 'N';
		
		return priv.charAt(pos);
	}

	/**
	 * A null value is stored as "N"; any other value must be a non-empty String, because it is
	 * cast to String and only its first character is kept.
	 */
	private void setPos(int pos, Object value) {
		if (value == null) {
			value = "N";
		}
		char privArray[] = new char[0];
		String priv = getString("privileges");
		if (priv == null) {
			priv = "";
		}
		// pad missing privilege flags with 'N' before replacing the one at pos
		for (int i=priv.length(); i<=15; i++) {
			priv += "N";
		}
			
		privArray = priv.substring(0, 15).toCharArray();
		// Replaces only the flag at pos; every other flag keeps its existing character.
		privArray[pos] = ((String)value).charAt(0);
		priv = new String(privArray);
		set("privileges", priv);
	}

	/**
	 * The comparison is case-sensitive, so a lowercase "y" reads as false. The other getCheck
	 * methods use the same test.
	 */
	public boolean getCheckUpdateSecurityMaster() {
		if (getUpdateSecurityMaster().equals("Y")) {
			return true;
		} else {
			return false;
		}
	}
	public String getUpdateSecurityMaster() {
		return String.valueOf(getPos(0));
	}
	public void setUpdateSecurityMaster(Object value) {
		setPos(0, value);
	}

	public boolean getCheckChangeCommissionInSop() {
		if (getChangeCommissionInSop().equals("Y")) {
			return true;
		} else {
			return false;
		}
	}
	public String getChangeCommissionInSop() {
		return String.valueOf(getPos(1));
	}
	public void setChangeCommissionInSop(Object value) {
		setPos(1, value);
	}

	public boolean getCheckForceQuantityShip() {
		if (getForceQuantityShip().equals("Y")) {
			return true;
		} else {
			return false;
		}
	}
	public String getForceQuantityShip() {
		return String.valueOf(getPos(2));
	}
	public void setForceQuantityShip(Object value) {
		setPos(2, value);
	}

	public boolean getCheckManagerFunctions() {
		if (getManagerFunctions().equals("Y")) {
			return true;
		} else {
			return false;
		}
	}
	public String getManagerFunctions() {
		return String.valueOf(getPos(3));
	}
	public void setManagerFunctions(Object value) {
		setPos(3, value);
	}

	/**
	 * Alias that exposes the cost-viewing flag at index 4 under a shorter property name.
	 */
	public boolean getCanViewCosts() {return getCheckViewCostsInInquiryScreens(); }
	public boolean getCheckViewCostsInInquiryScreens() {
		if (getViewCostsInInquiryScreens().equals("Y")) {
			return true;
		} else {
			return false;
		}
	}
	public String getViewCostsInInquiryScreens() {
		return String.valueOf(getPos(4));
	}
	public void setViewCostsInInquiryScreens(Object value) {
		setPos(4, value);
	}


	public boolean getCheckChangeDiscountInSop() {
		if (getChangeDiscountInSop().equals("Y")) {
			return true;
		} else {
			return false;
		}
	}
	public String getChangeDiscountInSop() {
		return String.valueOf(getPos(6));
	}
	public void setChangeDiscountInSop(Object value) {
		setPos(6, value);
	}

	public boolean getCheckSellItemsBelowCostInSop() {
		if (getSellItemsBelowCostInSop().equals("Y")) {
			return true;
		} else {
			return false;
		}
	}
	public String getSellItemsBelowCostInSop() {
		return String.valueOf(getPos(7));
	}
	public void setSellItemsBelowCostInSop(Object value) {
		setPos(7, value);
	}

	public boolean getCheckChangeCreditHoldStatus() {
		if (getChangeCreditHoldStatus().equals("Y")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getCanChangeCreditHoldStatus() {
		return canChangeCreditHoldStatus();
	}
	/**
	 * Reads flag 8 and returns true when it is "Y".
	 */
	public boolean canChangeCreditHoldStatus() {
		String s = getChangeCreditHoldStatus();
		return s == null || s.equals("Y") ? true : false;
	}
    
	public String getChangeCreditHoldStatus() {
		return String.valueOf(getPos(8));
	}
	public void setChangeCreditHoldStatus(Object value) {
		setPos(8, value);
	}

	public boolean getCheckCancelSalesOrders() {
		if (getCancelSalesOrders().equals("Y")) {
			return true;
		} else {
			return false;
		}
	}
	public String getCancelSalesOrders() {
		return String.valueOf(getPos(9));
	}
	public void setCancelSalesOrders(Object value) {
		setPos(9, value);
	}

	public boolean getCheckUpdateMessagesInRolodex() {
		if (getUpdateMessagesInRolodex().equals("Y")) {
			return true;
		} else {
			return false;
		}
	}
	public String getUpdateMessagesInRolodex() {
		return String.valueOf(getPos(10));
	}
	public void setUpdateMessagesInRolodex(Object value) {
		setPos(10, value);
	}

	public boolean getCheckLoginInOrderEntry() {
		if (getLoginInOrderEntry().equals("Y")) {
			return true;
		} else {
			return false;
		}
	}
	public String getLoginInOrderEntry() {
		return String.valueOf(getPos(11));
	}
	public void setLoginInOrderEntry(Object value) {
		setPos(11, value);
	}

	/**
	 * True only when flag 12 is "Y"; a missing or short privileges string reads as 'N' and gives
	 * false.
	 */
	public boolean getCanModifyInvoicedOrder() {
		String tmp = getModifyInvoicedOrder();
		if (tmp != null && tmp.equals("Y")) {
			return true;
		}

		return false;
	}
	public String getModifyInvoicedOrder() {
		String tmp = String.valueOf(getPos(12));
		if (tmp == null) {
			tmp = getManagerFunctions();
			setModifyInvoicedOrder(tmp);
		}
		return tmp;
	}
	public void setModifyInvoicedOrder(Object value) {
		setPos(12, value);
	}

    /**
     * A null return means deletion may go ahead; an error message keyed "delete.denied" is
     * returned when the database utility reports one or more dependent tables.
     */
    public FeedBackMessage isOkToDelete() {
		List dependentTables = getDatabaseUtil().getDependentTableList(this);
        if (dependentTables.size() > 0) return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR);
        return (FeedBackMessage)null;
    }

	/**
	 * Any non-blank value other than "N" grants the right after trimming; the check is
	 * case-sensitive, so "n" or "Y" both return true, while null, "" or " N " return false.
	 */
	public boolean getCanRunit() {
		String tmp = getString("runit");
		if (tmp != null && tmp.trim().length() != 0 && !tmp.trim().equals("N")) return true;
		return false;
	}

}
