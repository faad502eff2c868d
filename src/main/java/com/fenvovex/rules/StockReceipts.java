/*
 * Field validators for the stock receipts page, each returning null when the value is acceptable
 * or an error FeedBackMessage otherwise. setStockReceiptsPage must be called before any validator,
 * because every check except a null transfer code reads the page. The destination warehouse comes
 * from getWarehouseCodeD on the page. The GL and item validators also store the record they looked
 * up on the page, so the page's edit state follows the last value checked.
 */
package com.fenvovex.rules;

import com.fenvovex.page.StockReceiptsPage;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBackMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class StockReceipts extends Rule 
{
	StockReceiptsPage stockReceiptsPage;
	
	public void setStockReceiptsPage(StockReceiptsPage stockReceiptsPage) 
	{
		this.stockReceiptsPage = stockReceiptsPage;
	}

	public StockReceipts (String name, GenericDelegator delegator)
	{
		super(name, delegator);
	}

	public FeedBackMessage getXferWarehouseCodeOk (String code) throws GenericEntityException
	{
		// A missing transfer code is not an error here; only a transfer to the same warehouse is
		// rejected.
		if (code == null)
		{
        	return (FeedBackMessage)null;
		}

		if (code.equals(stockReceiptsPage.getWarehouseCodeD()))
		{
			return new FeedBackMessage("stockReceipts.error.same.xferWarehouseCode", FeedBackMessage.ERROR, code, stockReceiptsPage.getWarehouseCodeD());
		}

        return (FeedBackMessage)null;
	}
	
	public FeedBackMessage getGlCodeOk (String code) throws GenericEntityException
	{
		DatabaseUtil dbUtil = getDatabaseUtil();
		GenericDelegator delegator = getDelegator();

		Map m = new HashMap(2);
		m.put("glCode", dbUtil.getString(code));

		GeneralLedgerValue generalLedger = (GeneralLedgerValue)delegator.findByPrimaryKey("GeneralLedger", m);
		// Stored before the null check, so an invalid code leaves the page's edit ledger set to
		// null.
		stockReceiptsPage.setEditGeneralLedger(generalLedger);

		if (generalLedger == null)
		{
			return new FeedBackMessage("generic.error.invalid.glCode", FeedBackMessage.ERROR, code);
		}

        return (FeedBackMessage)null;
	}

	public FeedBackMessage getItemCodeOk (String code) throws GenericEntityException
	{
		DatabaseUtil dbUtil = getDatabaseUtil();
		GenericDelegator delegator = getDelegator();

		Map m = new HashMap(2);
		m.put("itemCode", dbUtil.getString(code));
		// The item must exist in the page's destination warehouse, not just as an item anywhere.
		m.put("warehouseCode", stockReceiptsPage.getWarehouseCodeD());

		WarehouseItemValue wi = (WarehouseItemValue)delegator.findByPrimaryKey("WarehouseItem", m);								
		stockReceiptsPage.setEditWarehouseItem(wi);
		
		if(wi != null) {
			System.out.println("SR SETTING THE WI: " + wi.get("itemCode"));
		} else {
			System.out.println("SR IT IS NULL:");
		}

		if (wi == null)
		{
			return new FeedBackMessage("error.warehouseItem.invalid", FeedBackMessage.ERROR, code, stockReceiptsPage.getWarehouseCodeD());
		}
		
		//
		// Make sure they haven't already entered this on the list
		//
		List<WarehouseItemValue> warehouseItemList = stockReceiptsPage.getWarehouseItemList();		
		// Only itemCode is compared against the rows already entered on the page, so re-entering
		// the same item on this receipt is reported as a duplicate.
		for(int i = 0; i < warehouseItemList.size(); i++) {
			WarehouseItemValue warehouseItem = warehouseItemList.get(i);
			if(  wi.get("itemCode").equals(warehouseItem.get("itemCode"))){
				return new FeedBackMessage("stockReceipts.error.duplicate.itemCode", FeedBackMessage.ERROR, code, stockReceiptsPage.getWarehouseCodeD());
			}
		}

        return (FeedBackMessage)null;
	}
	
}
