/*
 * Holds the state of a stock transaction screen: the selected mode (receipt, adjust, transfer,
 * cost change, issue, vendor, batch), a working list of warehouse items, and pending per-item
 * values keyed by trimmed item code. Overloads that take a row number as a string parse it, look
 * up the item in warehouseItemList, and pass it on to typed overloads that store a small map in
 * newValues. getWarehouseItemList sorts the shared list in place by displayOrder, so later row
 * numbers refer to that sorted order. Lot/FIFO layers are loaded lazily from the page's itemCode
 * and warehouseCode and cached until resetLotFifoList.
 */
package com.fenvovex.page;

import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.rules.LotFifoValue;
import com.fenvovex.rules.OperatorValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.rules.WarehouseValue;
import com.fenvovex.util.MapComparator;
import com.fenvovex.util.SortField;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class StockReceiptsPage extends Page {
	
	/**
	 * Used as the logging category for Debug.logWarning in deleteRow.
	 */
	public static final String module = StockReceiptsPage.class.getName();
	
	/**
	 * Mode codes held in mode; getTitle maps each one to a message key, and START_MODE (-1) is the
	 * value before any mode is chosen.
	 */
	public static final int START_MODE = -1;
	public static final int RECEIPT_MODE = 0;
	public static final int ADJUST_MODE = 1;
	public static final int TRANSFER_MODE = 2;
	public static final int COST_CHANGE_MODE = 3;
	public static final int ISSUE_MODE = 4;
	public static final int VENDOR_MODE = 5;
	public static final int BATCH_MODE = 6;
	
	OperatorValue operator;
	
	/**
	 * Working set of WarehouseItemValue rows; the row-number methods index into this list, and
	 * getWarehouseItemList reorders it in place.
	 */
	List warehouseItemList = new ArrayList();
	
	private int editNumber;
	
	/**
	 * Pending edits keyed by trimmed item code; each value is a small map whose keys depend on the
	 * mode, e.g. "quantity" and "cost" for receipts or "costChange" for cost changes. A second
	 * entry for the same code replaces the first.
	 */
	Map newValues = new HashMap();
	
	/**
	 * Selected row index, -1 when none or when setEditNumber gets an unparseable string;
	 * setAdjustLotFifo uses it to index lotFifoList.
	 */
	int editRowNumber = -1;
	private int mode = START_MODE;
	/**
	 * Cleared by every setMode call; read here only through getFirstEditMode.
	 */
	private boolean firstEditMode = false;
	/**
	 * Item buffered for the receipt edit path: while editMode is true, setNewValuesReceipt by row
	 * number stores values for this item instead of the list row.
	 */
	WarehouseItemValue tmpWarehouseItemValue = null; 
	
	private boolean detailMode = false;
	private boolean adjustingLayersMode = false;
	
	/**
	 * Cached LotFifo rows, null until getLotFifoList first loads them.
	 */
	List lotFifoList = null;
	
	private WarehouseItemValue editWarehouseItem = null;
	private GeneralLedgerValue editGeneralLedger = null;
	boolean isSerialItem = false;
	boolean isLotItem = false;
	boolean editMode = false;
	public void setEditWarehouseItem(WarehouseItemValue wi) {
		this.editWarehouseItem = wi;
	}
	public WarehouseItemValue getEditWarehouseItem() {
		return this.editWarehouseItem;
	}
	public void setEditGeneralLedger(GeneralLedgerValue generalLedger) {
		this.editGeneralLedger = generalLedger;
	}
	public GeneralLedgerValue getEditGeneralLedger() {
		return this.editGeneralLedger;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for a non-numeric index string.
	 */
	public LotFifoValue getLotFifo(String index) throws GenericEntityException {
		int i = Integer.parseInt(index);
		return getLotFifo(i);
	}
	/**
	 * Loads the list if needed, then indexes it; an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public LotFifoValue getLotFifo(int index) throws GenericEntityException {
		List l = getLotFifoList();
		return (LotFifoValue)l.get(index);
	}
	/**
	 * Forces the next getLotFifoList to query again, since the cached list is not tied to the
	 * codes it was loaded with.
	 */
	public void resetLotFifoList() {
		lotFifoList = null;
	}
	/**
	 * Queries LotFifo rows that match both the page's current itemCode and warehouseCode, but only
	 * once; later calls return the same list even if those page values have since changed.
	 */
	public List getLotFifoList() throws GenericEntityException {
		if(lotFifoList == null) {
			GenericDelegator delegator = getDelegator();
			Map m = new HashMap(2);
			m.put("itemCode", get("itemCode"));
			m.put("warehouseCode", get("warehouseCode"));
			lotFifoList = delegator.findByAnd("LotFifo", m);
		}
		return lotFifoList;
	}
	
	/**
	 * Reads lotFifoList directly, so getLotFifoList must have loaded it first, and editRowNumber
	 * must be a valid index rather than -1. Both strings are parsed with the localization helper.
	 */
	public void setAdjustLotFifo(String quantity, String unitCost) {
		Double q = getLocalizationUtils().newDouble(quantity);
		Double uc = getLocalizationUtils().newDouble(unitCost);
		LotFifoValue lfv = (LotFifoValue)lotFifoList.get(editRowNumber);
		lfv.setNewQuantity(q);
		lfv.setNewUnitCost(uc);
	}
	
	public void setAdjustingLayersMode(boolean adjustingLayersMode) {
		this.adjustingLayersMode = adjustingLayersMode;
	}
	public boolean getAdjustingLayersMode() {
		return this.adjustingLayersMode;
	}
	public void setDetailMode(boolean detailMode) {
		this.detailMode = detailMode;
	}
	
	public boolean getDetailMode() {
		return this.detailMode;
	}
	
	/**
	 * Looks the item up by its two-part primary key; when no row matches, the buffered item
	 * becomes null.
	 */
	public void setTmpWarehouseItemValue(String itemCode, String warehouseCode) throws GenericEntityException {
		GenericDelegator delegator = getDelegator();
		Map m = new HashMap(2);
		m.put("itemCode", itemCode);
		m.put("warehouseCode", warehouseCode);
		tmpWarehouseItemValue = (WarehouseItemValue)delegator.findByPrimaryKey("WarehouseItem", m);
	}
	
	public void setTmpWarehouseItemValue(WarehouseItemValue wiv) {
		tmpWarehouseItemValue = wiv;
	}
	
	public WarehouseItemValue getTmpWarehouseItemValue() {
		return tmpWarehouseItemValue;
	}
	/**
	 * Returns a message key, not display text; an unknown mode falls back to the start title.
	 */
	public String getTitle() {
		switch(getMode()) {
			case START_MODE:
				return "stockReceipts.title";
			case RECEIPT_MODE:
				return "stockReceipts.receiptMode";
			case ADJUST_MODE:
				return "stockReceipts.adjustMode";
			case TRANSFER_MODE:
				return "stockReceipts.transferMode";
			case COST_CHANGE_MODE:
				return "stockReceipts.costChangeMode";
			case ISSUE_MODE:
				return "stockReceipts.issueMode";
			case VENDOR_MODE:
				return "stockReceipts.vendorMode";
			case BATCH_MODE:
				return "stockReceipts.batchMode";
			default:
				return "stockReceipts.title";
		}
	}
	/**
	 * Parse and index errors are logged as warnings, and the list is left unchanged.
	 */
	public void deleteRow(String rowNumber)
	{
		try {
			deleteRow(Integer.parseInt(rowNumber));
		} catch(Exception e) {
			Debug.logWarning(e, module);
		}
	}
	
	/**
	 * The list entry is read before removal because it supplies the newValues key. Example:
	 * deleting row 2 of [A,B,C] drops C's pending values and leaves [A,B].
	 */
	public void deleteRow(int rowNumber)
	{
		WarehouseItemValue wiv = (WarehouseItemValue)warehouseItemList.get(rowNumber);
		// new values are keyed by the trimmed item code
		String itemCode = wiv.getString("itemCode");
		// A null code is passed on as a null key instead of being trimmed, which avoids a
		// NullPointerException.
		newValues.remove(itemCode == null ? null : itemCode.trim());
		warehouseItemList.remove(rowNumber);
	}

	public int getMode() {
		return this.mode;
	}
	public void setMode(String mode) {
		setMode(Integer.parseInt(mode));
	}
	
	/**
	 * Leaves editRowNumber, newValues and the item list untouched.
	 */
	public void setMode(int mode) {
		this.firstEditMode = false;
		this.mode = mode;
	}
	
	/**
	 * A non-numeric string resets the selection to -1 instead of throwing.
	 */
	public void setEditNumber(String rowNumber) {
		try {
			setEditNumber(Integer.parseInt(rowNumber));
		} catch(Exception e) {
			editRowNumber = -1;
		}
	}
	public void setEditNumber(int rowNumber) {
		editRowNumber = rowNumber;
	}
	public int getEditNumber() {
		return editRowNumber;
	}
	
	/**
	 * Parse and index failures are printed and swallowed, so the caller gets no sign that nothing
	 * was stored.
	 */
	public void setNewValuesTransfer(String rowNumber, String quantity, String warehouseCode) {
		try {
			int intRowNumber = Integer.parseInt(rowNumber);
			WarehouseItemValue wiv = (WarehouseItemValue)warehouseItemList.get(intRowNumber);
			setNewValuesTransfer(wiv, quantity, warehouseCode);

		} catch(Exception e) {
			System.out.println("ERROR: " + e.getMessage() );
			e.printStackTrace();
		}
	}
	/**
	 * Parses the quantity with new Double rather than the localization helper and loads the
	 * destination Warehouse by code. It then sets displayOrder to the current list size; with 3
	 * rows the item gets 3, which sorts it after the existing rows.
	 */
	public void setNewValuesTransfer(WarehouseItemValue wiv, String quantity, String warehouseCode) {
		try {
			Double doubleQuantity = new Double(quantity);
			GenericDelegator delegator = getDelegator();
			Map m = new HashMap(1);
			m.put("warehouseCode", warehouseCode);
			System.out.println("WAREHOUSE CODE XFER: " + warehouseCode);
			WarehouseValue warehouse = (WarehouseValue)delegator.findByPrimaryKey("Warehouse", m);
			setNewValuesTransfer(wiv, doubleQuantity, warehouse) ;
			int count = warehouseItemList.size();
			wiv.setDisplayOrder(count);
			
		} catch(Exception e) {
			System.out.println("ERROR: " + e.getMessage() );
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces any earlier entry for the same trimmed item code, so values from another mode are
	 * dropped.
	 */
	public void setNewValuesTransfer(WarehouseItemValue wiv, Double quantity, WarehouseValue warehouse) {
		HashMap m = new HashMap(2);
		m.put("quantity", quantity);
		m.put("warehouse", warehouse);
		newValues.put(wiv.getString("itemCode").trim(), m);
		
	}
	
	public void setNewValuesCostChange(String rowNumber, String costChange) {
		try {
			int intRowNumber = Integer.parseInt(rowNumber);
			WarehouseItemValue wiv = (WarehouseItemValue)warehouseItemList.get(intRowNumber);
			setNewValuesCostChange(wiv, costChange);
		} catch(Exception e) {
			System.out.println("ERROR: " + e.getMessage() );
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same parse, store, then set-displayOrder sequence as the transfer overload.
	 */
	public void setNewValuesCostChange(WarehouseItemValue wiv, String costChange) {
		try {
			Double doubleCostChange = new Double(costChange);
			setNewValuesCostChange(wiv, doubleCostChange) ;
			int count = warehouseItemList.size();
			wiv.setDisplayOrder(count);
			
		} catch(Exception e) {
			System.out.println("ERROR: " + e.getMessage() );
			e.printStackTrace();
		}
	}
	
	/**
	 * The entry holds only "costChange", so any quantity stored earlier for this item is
	 * discarded.
	 */
	public void setNewValuesCostChange(WarehouseItemValue wiv, Double costChange) {
		HashMap m = new HashMap(2);
		m.put("costChange", costChange);
		newValues.put(wiv.getString("itemCode").trim(), m);
	}
	
	
	public void setNewValuesJustQuantity(String rowNumber, String quantity) {
		try {
			int intRowNumber = Integer.parseInt(rowNumber);
			WarehouseItemValue wiv = (WarehouseItemValue)warehouseItemList.get(intRowNumber);
			setNewValuesJustQuantity(wiv, quantity);
		} catch(Exception e) {
			System.out.println("ERROR: " + e.getMessage() );
			e.printStackTrace();
		}
	}
	/**
	 * displayOrder is set only after the entry is stored; a bad quantity string skips both steps.
	 */
	public void setNewValuesJustQuantity(WarehouseItemValue wiv, String quantity) {
		try {
			Double doubleQuantity = new Double(quantity);
			setNewValuesJustQuantity(wiv, doubleQuantity);
			int count = warehouseItemList.size();
			wiv.setDisplayOrder(count);
			
		} catch(Exception e) {
			System.out.println("ERROR: " + e.getMessage() );
			e.printStackTrace();
		}
	}
	public void setNewValuesJustQuantity(WarehouseItemValue wiv, Double quantity) {
		HashMap m = new HashMap(2);
		m.put("quantity", quantity);
		newValues.put(wiv.getString("itemCode").trim(), m);
	}
	
	
	public void setNewValuesAdjust(String rowNumber, String quantity, String glCode) {
		try {
			int intRowNumber = Integer.parseInt(rowNumber);
			WarehouseItemValue wiv = (WarehouseItemValue)warehouseItemList.get(intRowNumber);
			setNewValuesAdjust(wiv, quantity, glCode);
		} catch(Exception e) {
			System.out.println("ERROR: " + e.getMessage() );
			e.printStackTrace();
		}
	}
	
	/**
	 * A GL code that does not exist only prints a message; the entry is still stored, with a null
	 * "generalLedger".
	 */
	public void setNewValuesAdjust(WarehouseItemValue wiv, String quantity, String glCode) {
		try {
			Double doubleQuantity = new Double(quantity);
			GenericDelegator delegator = getDelegator();
			Map m = new HashMap(1);
			m.put("glCode", glCode);
			GeneralLedgerValue gl = (GeneralLedgerValue)delegator.findByPrimaryKey("GeneralLedger", m);
			if(gl == null) {
				System.out.println("in stockReceiptsPage, setNewValueAdjust(), CAN NOT find the generalLedger value for the glCode: " + glCode);
			}
			setNewValuesAdjust(wiv, doubleQuantity, gl);
			int count = warehouseItemList.size();
			wiv.setDisplayOrder(count);
			
		} catch(Exception e) {
			System.out.println("ERROR: " + e.getMessage() );
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the quantity with the looked-up ledger under the trimmed item code.
	 */
	public void setNewValuesAdjust(WarehouseItemValue wiv, Double quantity, GeneralLedgerValue glv) {
		HashMap m = new HashMap(2);
		m.put("quantity", quantity);
		m.put("generalLedger", glv);
		newValues.put(wiv.getString("itemCode").trim(), m);
	}
	
	
	
	/**
	 * While editMode is true, stores values for tmpWarehouseItemValue and ignores the row number,
	 * although the row number must still parse. editMode is cleared before storing, but a parse
	 * failure leaves it set. Unlike the other row-number overloads, this path does not update
	 * displayOrder. The quantity uses new Double and the cost uses the localization helper.
	 */
	public void setNewValuesReceipt(String rowNumber, String quantity, String cost) {
		try {
			int intRowNumber = Integer.parseInt(rowNumber);
			Double doubleQuantity = new Double(quantity);
			Double doubleCost = getLocalizationUtils().newDouble(cost);
			WarehouseItemValue wiv;
			if(getEditMode() == true) {
				wiv = getTmpWarehouseItemValue();
			} else {
				wiv = (WarehouseItemValue)warehouseItemList.get(intRowNumber);
			}
			setEditMode(false);
			setNewValuesReceipt(wiv, doubleQuantity, doubleCost);

		} catch(Exception e) {
			System.out.println("ERROR: " + e.getMessage() );
			e.printStackTrace();
		}
	}
	/**
	 * Sets displayOrder to the list size after storing, as the other item-level string overloads
	 * do.
	 */
	public void setNewValuesReceipt(WarehouseItemValue wiv, String quantity, String cost) {
		try {
			Double doubleQuantity = new Double(quantity);
			Double doubleCost = getLocalizationUtils().newDouble(cost);
			setNewValuesReceipt(wiv, doubleQuantity, doubleCost) ;
			int count = warehouseItemList.size();
			wiv.setDisplayOrder(count);
			
		} catch(Exception e) {
			System.out.println("ERROR: " + e.getMessage() );
			e.printStackTrace();
		}
	}
	
	public void setNewValuesReceipt(WarehouseItemValue wiv, Double quantity, Double cost) {
		HashMap m = new HashMap(2);
		m.put("quantity", quantity);
		m.put("cost", cost);
		newValues.put(wiv.getString("itemCode").trim(), m);
		
	}
	
	public Map getNewValues(WarehouseItemValue wiv) {
		return getNewValues(wiv.getString("itemCode"));
	}
	/**
	 * Trims the code to match how entries are stored; returns null when the item has no pending
	 * values, and a null code throws NullPointerException.
	 */
	public Map getNewValues(String itemCode) {
		Map m = (Map)newValues.get(itemCode.trim());
		return m;
	}
	public boolean getFirstEditMode()
	{
		return firstEditMode;
	}
	
	public void addToWarehouseItemList(WarehouseItemValue wiv) {
		
		warehouseItemList.add(wiv);
		
	}
	
	/**
	 * Sorts the shared list in place on every call with a single displayOrder SortField and
	 * returns the live list. Collections.sort is stable, so rows with equal displayOrder keep
	 * their relative order.
	 */
	public List getWarehouseItemList() {
		
		MapComparator comparator = new MapComparator();
		List sortFields = new LinkedList();
		sortFields.add(new SortField("displayOrder", (short) 0));
		comparator.setFieldList(sortFields);
		Collections.sort(warehouseItemList, comparator);
		
		return warehouseItemList;
	}
	
	public void setOperator(OperatorValue operator) {
		this.operator = operator;
	}
	
	/**
	 * Always false.
	 */
	public boolean getDoDetailEntry() {
		return false;
	}
	
	/**
	 * Uses a stored Date as is, falls back to the company business date when unset, and parses
	 * strings with the localization helper; any other type yields null.
	 */
	public Date getTransactionDateD() {
    	Object o = get("transactionDate");
    	if(o instanceof Date) {
    		return (Date)o;
    	}
    	if(o == null) {
    		CompanyInfo companyInfo = getCompanyInfo();
    		return companyInfo.getBusinessDate();
    	}
    	if(o instanceof String) {
    		return getLocalizationUtils().newSqlDate((String)o);
    	}
    	return null;
    }
    
    /**
     * A blank or missing code falls back to the operator's default, so setOperator must have been
     * called first, otherwise this throws NullPointerException.
     */
    public String getWarehouseCodeD() {
    	String warehouseCode = (String)get("warehouseCode");
    	if(warehouseCode == null || warehouseCode.trim().length() == 0) {
    		warehouseCode = operator.getDefaultWarehouseCode();
    	}
    	return warehouseCode;
    }
    
    /**
     * Only the exact string "Y" counts as true; "y", null or any other value gives false.
     */
    public boolean isUpdateOrderQuantity() {
    	String x = (String)get("updateOrderQuantity");
    	if("Y".equals(x)) {
    		return true;
    	}
    	return false;
    }
    
    public boolean getIsSerialItem() {
    	return isSerialItem;
    }
    
    public void setIsSerialItem(boolean value) {
    	this.isSerialItem = value;
    }
    public boolean getIsLotItem() {
    	return isLotItem;
    }
    
    public void setIsLotItem(boolean value) {
    	this.isLotItem = value;
    }
    public boolean getEditMode() {
    	return editMode;
    }
    /**
     * Read and cleared by the row-number setNewValuesReceipt to choose between
     * tmpWarehouseItemValue and the list row.
     */
    public void setEditMode(boolean value) {
    	this.editMode = value;
    }
}
