/*
 * Wraps one stock register record and formats it for display. Quantity and unit cost go through
 * the inventory number formats. Descriptions come from the related Warehouse, Item and
 * GeneralLedger records; on a lookup error, the description getters log it and return null. The
 * single-letter transaction type is mapped to a label, and the glCode getters combine into flags
 * that choose between showing the code and showing an error.
 */
package com.fenvovex.rules;

import com.fenvovex.util.LocalizationUtils;
import com.fenvovex.util.MapMaker;

import java.text.NumberFormat;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericEntityException;

public class StockRegisterValue extends BaseValue
{

	public String getQuantityFmt ()
	{
		NumberFormat fmt = getLocalizationUtils().getInventoryQuantityFormat();
		return fmt.format(get("quantity"));
	}

	public String getUnitCostFmt ()
	{
		NumberFormat fmt = LocalizationUtils.getLocalizationUtils(getDelegator()).getUnitCostFormat();
		return fmt.format(get("unitCost"));
	}
	
	public String getWarehouseDescription() 
	{
		try {
			// A lookup error is logged and falls through to the null return.
			WarehouseValue warehouse = (WarehouseValue) getRelatedOne("Warehouse");
			return warehouse.getString("name");
		} catch (GenericEntityException e) {
			Debug.logError(e, "Problem getting warehouse", module);
		}
		return null;
	}

	public String getItemDescription1() 
	{
		try 
		{
			ItemValue item = (ItemValue)getRelatedOne("Item");
			return item.getString("description1");
		} 
		catch (GenericEntityException e) 
		{
			Debug.logError(e, "Problem getting item", module);
		}
		return null;
	}
	
	public String getGeneralLedgerDescription() 
	{
		try 
		{
			// A record with no linked ledger yields null rather than a description.
			GeneralLedgerValue generalLedger = (GeneralLedgerValue)getRelatedOne("GeneralLedger");
			if (generalLedger == null) 
			{
				return null;
			}
			return generalLedger.getString("description");
		} 
		catch (GenericEntityException e) 
		{
			Debug.logError(e, "Problem getting generalLedger", module);
		}
		return null;
	}
	
	public String getItemDescription2() 
	{
		try 
		{
			ItemValue item = (ItemValue)getRelatedOne("Item");
			return item.getString("description2");
		} 
		catch (GenericEntityException e) 
		{
			Debug.logError(e, "Problem getting item", module);
		}
		return null;
	}
	
	/**
	 * Return the text associated with the transaction type
	 * for the register record from the stock register table
	 * 
	 * @return The transaction type text for the code in the stock register table
	 */
	public String getTransactionTypeText ()
	{
		// A null type gives "NOT SET" and any letter not listed gives "UNKNOWN"; C and D append
		// the costMethodChange field to their label.
		String type = getString("transactionType");
		
		if (type == null)
		{
			return "NOT SET";
		}
		
		if (type.equals("R"))
		{
			return "RECEIPT";
		}
		if (type.equals("I"))
		{
			return "ISSUE";
		}
		if (type.equals("T"))
		{
			return "TRANSFER";
		}
		if (type.equals("V"))
		{
			return "VDR ORDER";
		}
		if (type.equals("C"))
		{
			return "COST-NEW  : " + getString("costMethodChange");
		}
		if (type.equals("H"))
		{
			return "ADJST O/H";
		}
		if (type.equals("O"))
		{
			return "ADJST O/O";
		}
		if (type.equals("B"))
		{
			return "ADJST B/O";
		}
		if (type.equals("A"))
		{
			return "ADJST ALL";
		}
		if (type.equals("D"))
		{
			return "COST-OLD  : " + getString("costMethodChange");
		}
				
		return "UNKNOWN";
	}
	
	/**
	 * @return Returns the glDescription.
	 */
	public String getGlDescription() {
		// Looks the ledger up by this record's glCode rather than through the relation, and
		// returns an empty string, not null, when none is found.
		String glDescription = "";
		try {
			GeneralLedgerValue ledger = (GeneralLedgerValue)getDelegator().findByPrimaryKey("GeneralLedger", MapMaker.get("glCode", this.getString("glCode")));
			if( ledger != null){
				glDescription = ledger.getString("description");
			}
		} catch (GenericEntityException e) {
			Debug.logError(e, "Error getting the ledger details",module );			
		}
		return glDescription;
	}

	/**
	 * @return Returns the isGlCodeValid.
	 */
	public Boolean getIsGlCodeValid() {
		try {
			// A lookup error is logged and treated the same as a missing ledger, so the result is
			// false.
			GeneralLedgerValue ledger = (GeneralLedgerValue)getDelegator().findByPrimaryKey("GeneralLedger", MapMaker.get("glCode", this.getString("glCode")));
			if( ledger != null){
				return new Boolean(true);
			}
		} catch (GenericEntityException e) {
			Debug.logError(e, "Error getting the ledger details",module );			
		}
		return new Boolean(false);
	}
	
	
	/**
	 * @return Returns the isGlCodeNotEmpty.
	 */
	public Boolean getIsGlCodeNotEmpty() {
		// Only null or zero length count as empty; a code of spaces counts as entered.
		if( this.getString("glCode") == null || this.getString("glCode").length() == 0){
			return new Boolean(false);
		} 
		return new Boolean(true);
	}
	
	/**
	 * @return Returns the showGlCode.
	 */
	public Boolean getShowGlCode() {
		// The && short-circuits, so no ledger query runs for an empty code. Example: glCode ""
		// gives false here and false for getShowGlError.
		return getIsGlCodeNotEmpty() && getIsGlCodeValid();		
	}

	/**
	 * @return Returns the showGlError.
	 */
	public Boolean getShowGlError() {
		// True only when a code was entered but no ledger matches it. For example, an unknown code
		// "X" gives true here and false for getShowGlCode.
		return getIsGlCodeNotEmpty() && ! getIsGlCodeValid();		
	}

}
