/*
 * Inventory service methods, each called through the service engine with a DispatchContext and an
 * argument map, and each returning a ServiceUtil result map. stockRegisterUpdate is the central
 * step: it adds or consumes LIFO/FIFO cost layers (consumption runs through the
 * lifoFifoLayerReduce service), writes StockRegister rows, and recalculates the warehouse item's
 * costs and counters. transferStock calls stockRegisterUpdate twice, first with a negated quantity
 * for the sending warehouse and then for the receiving one, and salesOrderWarehouseTransfer calls
 * transferStock for each shipped line. dailyStockRegisterPost later turns each StockRegister row
 * into GL transfers and a StockHistory row, then deletes the register row. The physical-inventory
 * pair writes GL, history and layer records directly, and all state is shared only through the
 * database and CompanyInfo settings.
 */
package com.fenvovex.service;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.rules.CompanyInfo;
import com.fenvovex.rules.DivisionValue;
import com.fenvovex.rules.GeneralLedgerValue;
import com.fenvovex.rules.GlTransferValue;
import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.LotFifoValue;
import com.fenvovex.rules.MerchandiseClassValue;
import com.fenvovex.rules.SalesOrderDetailValue;
import com.fenvovex.rules.SalesOrderHeaderValue;
import com.fenvovex.rules.SalesOrderSerialNumberValue;
import com.fenvovex.rules.StockHistoryValue;
import com.fenvovex.rules.StockRegisterValue;
import com.fenvovex.rules.WarehouseItemValue;
import com.fenvovex.rules.WarehouseSerialNumberValue;
import com.fenvovex.rules.WarehouseValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SimpleChecks;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.GenericServiceException;
import org.ofbiz.service.LocalDispatcher;
import org.ofbiz.service.ServiceUtil;

/**
 * Holds only static service methods; apart from the logging module name the class keeps no fields.
 */
public class InventoryServices {

	/**
	 * Passed as the module argument to every Debug log call in this class.
	 */
	public static final String module = InventoryServices.class.getName();
	
    /**
     * Consumes a quantity from a warehouse item's LotFifo cost layers and returns
     * changeInInventoryValue, the negative value taken out. When the layers run short, it also
     * returns newLotFifo, a negative layer for the remainder. For example, with layers 5 at 2.00
     * and 10 at 3.00 and a quantity of 8, the first layer is deleted (-10), the second is cut to 7
     * (-9), and the result is -19.
     */
    public static Map lifoFifoLayerReduce(DispatchContext dctx, Map args) {
    	// Service input is $warehouseItem and $quantity (the quantity to remove from the layers)
    	
        double changeInInventoryValue = 0.0;
        double lotFifoUnitCost        = 0.0;
    	
    	WarehouseItemValue warehouseItem = (WarehouseItemValue)args.get("warehouseItem");
    	Double quantityD                 = (Double)args.get("quantity");
    	
    	GenericDelegator delegator       = dctx.getDelegator();
        // CompanyInfo supplies the business date, the layer order flag, today's date and the next
        // lot number used below.
        CompanyInfo companyInfo          = CompanyInfo.getCompanyInfo(delegator);

    	String reference                 = (String)args.get("reference");
    	Date transactionDate             = (Date)args.get("transactionDate");
        // With no date given, the business date is used as dateLastUpdated on a partly consumed
        // layer and as dateReceived on a new shortfall layer.
        if (transactionDate == null)
        	transactionDate = companyInfo.getBusinessDate();
    	
        // find the lotFifo records and run through them top down to reduce  
        // the quantity, keeping track of the change in inventory value,
        // and removing or updating lotFifo records as appropriate.
    	List orderBy = new ArrayList();
        // Flag "G" sorts layers newest-received first, so the newest layers are consumed first;
        // any other value consumes the oldest first. Within the same date, lotNumber gives a fixed
        // order.
        if (companyInfo.getLifoFifoFlag().equals("G"))
        	orderBy.add("dateReceived DESC");
        else
        	orderBy.add("dateReceived");
        orderBy.add("lotNumber");
        List lotFifoList = null;
        try {
			// Loads the LotFifo rows related to this warehouse item in the order built above; this
			// order decides which layer costs are charged.
			lotFifoList = warehouseItem.getRelatedOrderBy("LotFifo", orderBy);
		} catch (GenericEntityException e) {
			Debug.logError(e, "Problem getting lotFifoList", module);
		}
		if (Debug.verboseOn()) Debug.logVerbose("Lot Fifo List Size: " + lotFifoList.size(), module);
		
		
		// quantity is the amount still to remove; it shrinks as layers are consumed, and whatever
		// is left after the loop becomes the shortfall.
		double quantity = quantityD.doubleValue();
		double layerUnitCost = 0.0d;
		
		for (int i = 0; i < lotFifoList.size() ; i++  ) {
			LotFifoValue lotFifo = (LotFifoValue)lotFifoList.get(i);
			if (Debug.verboseOn()) Debug.logVerbose("LotFifo " + lotFifo.get("lotNumber") + " " + lotFifo.get("quantity"), module);
			
			Double layerQuantityD = lotFifo.getDouble("quantity");
			double layerQuantity = layerQuantityD.doubleValue();
			// layerUnitCost is read before the break and skip checks, so it always holds the cost
			// of the layer currently being looked at.
			layerUnitCost = lotFifo.getDouble("unitCost").doubleValue();

			// Checked at the top of each pass, so a request of zero or less touches no layers and
			// leaves changeInInventoryValue at 0.
			if (quantity <= 0)
				break;
			
			// Negative layers, such as earlier shortfall layers, are passed over. They are never
			// consumed here and stay as they are.
			if (layerQuantity < 0)
				continue;
			
			// When the remaining request covers the whole layer, the layer's full value is charged
			// and the row is deleted. A layer that exactly matches the remainder is deleted too,
			// not left at zero.
			if (quantity >= layerQuantity) {
				//delete the layer, updating changeInInventoryValue and quantity
				quantity -= layerQuantity;
				// Value leaving stock is recorded as negative: for example, 5 units at 2.00 adds
				// -10 to changeInInventoryValue.
				changeInInventoryValue += layerQuantity * layerUnitCost * -1;
				if (Debug.verboseOn()) Debug.logVerbose("DELETE LOT FIFO " + quantity, module);
				try {
					// A failed delete is only logged; the quantity and value are already counted
					// as consumed.
					lotFifo.remove();
				} catch (GenericEntityException e) {
					Debug.logError(e, "Error Removing empty lotfifo record", module);
				}
			} else if (quantity < layerQuantity) {
				//update the layer, updating changeInInventoryValue and quantity
				layerQuantity -= quantity;
				// Partial consumption charges only the remaining request. For example, 3 units
				// left against a layer of 10 at 3.00 adds -9 and leaves 7 in the layer.
				changeInInventoryValue += quantity * layerUnitCost * -1;
				quantity = 0.0d;
				// The layer keeps its reduced quantity and is stamped with the transaction date
				// before being stored.
				lotFifo.set("quantity", new Double(layerQuantity));
				lotFifo.set("dateLastUpdated", transactionDate);
				if (Debug.verboseOn()) Debug.logVerbose("UPDATE LOT FIFO New Quantity:" + layerQuantity, module);
				try {
					lotFifo.store();
				} catch (GenericEntityException e) {
					Debug.logError(e, "Error Updating lotfifo with new quantity", module);
				}
				// The request is fully met once a layer is only partly used, so no later layers
				// are read.
				break;
			}
			
		}
    	
    	Map resp = ServiceUtil.returnSuccess();
    	// The value covers only what came out of existing layers; the shortfall quantity below
    	// adds nothing to it.
    	resp.put("changeInInventoryValue", new Double(changeInInventoryValue));
    	
    	//quantity left over after the layers are used up: add a negative layer for it
    	if (quantity != 0) {
        	LotFifoValue lotFifo = null;
        	Map layer = new HashMap();
        	
        	// With no layers at all, the item's lastCost prices the shortfall. Otherwise the first
        	// entry of the list fetched before the loop is used; a row deleted above still carries
        	// its unitCost in memory.
        	if (lotFifoList.size() == 0) {
            	layer.put("unitCost", warehouseItem.getDouble("lastCost"));
        	} else {
        		lotFifo = (LotFifoValue)lotFifoList.get(0);
            	layer.put("unitCost", lotFifo.getDouble("unitCost"));
        	}
        	
        	layer.put("itemCode", warehouseItem.get("itemCode"));
        	layer.put("warehouseCode", warehouseItem.get("warehouseCode"));
        	layer.put("unitOfMeasure", warehouseItem.get("stockingUomCode"));
        	// Both the original and current quantity are stored negative, so later positive
        	// receipts can be matched against this shortfall layer.
        	layer.put("quantityOriginal", new Double(quantity*-1));
        	layer.put("quantity", new Double(quantity*-1));
        	layer.put("reference", reference);
        	layer.put("dateReceived", transactionDate);
        	layer.put("dateLastUpdated", companyInfo.getTodayDate());
        	
        	try {
				// Taking the lot number and creating the row share one try block, so a failure in
				// either is logged and the response still reports success.
				layer.put("lotNumber", new Long(companyInfo.getLotNumber()));
				lotFifo = (LotFifoValue)delegator.create("LotFifo", layer);
			} catch (GenericEntityException e) {
				Debug.logError(e, "Error getting new lot number OR creating new lotfifo record", module);
			}
			resp.put("newLotFifo", lotFifo);
    	}
    	
        return resp;
    }
    
    
	/*
	 * Transfers stock between warehouses: runs the stock register update for
	 * the "sending" warehouse, then for the "receiving" warehouse, creating the
	 * receiving warehouse item if it does not exist yet.
	 */
	public static Map transferStock(DispatchContext dctx, Map args) {
		
		// Progress messages are logged at error level, so they appear wherever error logging is
		// enabled.
		Debug.logError("Starting Transfer Stock.", module);
		
		GenericDelegator delegator = dctx.getDelegator();
		LocalDispatcher dispatcher = dctx.getDispatcher();

		CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
		String costMethod = companyInfo.getPrimaryCostingMethod();
		
		// get needed args
		Double quantityTransferedD = (Double)args.get("quantity");
		// The caller passes a positive transfer amount; the sending side negates it below and the
		// receiving side uses it as given.
		double quantityTransfered  = quantityTransferedD.doubleValue();
		Date transactionDate = (Date)args.get("transactionDate");
		String reference = (String)args.get("reference");
		
		WarehouseItemValue fromWarehouseItem = (WarehouseItemValue)args.get("warehouseItem");
		WarehouseValue fromWarehouse = null;
		try {
			// The sending warehouse record becomes the receiving call's transferWarehouse, so the
			// receiving register row names its source.
			fromWarehouse = (WarehouseValue)fromWarehouseItem.getRelatedOne("Warehouse");
		} catch (GenericEntityException ex) {
			Debug.logError(
				"Error getting from warehouse: "+ex.getMessage(), module);
		}
		
		WarehouseValue receiveWarehouse           = (WarehouseValue)args.get("transferWarehouse");
		WarehouseItemValue receiveWarehouseItem   = null;
		String serialNumber                       = (String)args.get("serialNumber");
		Double landedCostD                        = (Double)args.get("landedCost");
		Boolean isSalesOrderTransfer              = (Boolean)args.get("isSalesOrderTransfer");
		// A missing flag means a plain warehouse transfer: allocations are left alone and no
		// landed cost is used.
		if (isSalesOrderTransfer == null)
			isSalesOrderTransfer = new Boolean(false);
		
		// update the warehouseItem being transferred out of
		Map stockRegisterMap = new HashMap(10);
		// For sales order transfers, stockRegisterUpdate also adds the negative quantity to the
		// sending item's quantityAllocated, releasing the allocation along with the stock.
		stockRegisterMap.put("doUpdateAllocated", isSalesOrderTransfer);
		stockRegisterMap.put("warehouseItem", fromWarehouseItem);
		stockRegisterMap.put("transactionDate", transactionDate);
		stockRegisterMap.put("reference", reference);
		stockRegisterMap.put("transferWarehouse", receiveWarehouse);
		// Type "T" makes stockRegisterUpdate record toFromWarehouseCode and add the quantity to
		// both quantity and monthToDateTransfers.
		stockRegisterMap.put("transactionType", "T");
		// The negative quantity makes stockRegisterUpdate consume LIFO/FIFO layers on the sending
		// side instead of adding a new one.
		stockRegisterMap.put("quantity", new Double(quantityTransfered * -1.0));
		if (serialNumber != null) {
			stockRegisterMap.put("serialNumber", serialNumber);
		}
		Double unitCostD = null;
		try {
			Debug.logError("Calling stock reg update SENDING WH", module);
			
			// The costs are saved before the update because stockRegisterUpdate always overwrites
			// averageCost and lastCost. They are written back and stored again just after.
			double averageCost = fromWarehouseItem.getDouble("averageCost").doubleValue();
			double lastCost = fromWarehouseItem.getDouble("lastCost").doubleValue();
			
			
			// The returned map carries the unit cost that the sending side resolved, which then
			// prices the receiving side.
			Map m = dispatcher.runSync("stockRegisterUpdate", stockRegisterMap);
			
			// Restore the original costing values of the sending warehouse item:
			// the stock register update recalculates them, but a transfer out
			// is not a receive event.
			
			fromWarehouseItem.set("averageCost", new Double(averageCost));
			fromWarehouseItem.set("lastCost", new Double(lastCost));
			
			try {
				fromWarehouseItem.store();
			} catch (GenericEntityException e) {
				Debug.logError(e, "Error storing warehouseitem in line 228", module);
			}
			
			// This is the cost the sending update resolved (the given cost, or one taken from the
			// costing method or averageCost). It is null if the update threw.
			unitCostD = (Double)m.get("unitCost");
			
			
		} catch (GenericServiceException e) {
			Debug.logError("Error running stock reg update for SENDING WH", module);
		}
		
		
		try {
			Map m = new HashMap();
			   m.put("itemCode",      fromWarehouseItem.get("itemCode"));
			   m.put("warehouseCode", receiveWarehouse.get("warehouseCode"));
			
			// The receiving item is looked up by item code together with the receiving warehouse
			// code.
			receiveWarehouseItem = (WarehouseItemValue)delegator.findByPrimaryKey("WarehouseItem", m);
			// A missing receiving item is created with zeroed counters. Both of its costs are
			// seeded with the sending unit cost, or with the landed cost for a sales order
			// transfer, and the UOM is copied from the sending item.
			if (receiveWarehouseItem == null) {
				Double useCost = unitCostD;
				
				if (isSalesOrderTransfer.booleanValue()) {
					useCost = landedCostD;
				}
				
				m.put("averageCost", useCost);
				m.put("lastCost", useCost);
				m.put("purchasePackageUnits", "1");
				m.put("lastActivityDate", transactionDate);
				m.put("stockingUomCode", fromWarehouseItem.get("stockingUomCode"));
				m.put("quantity", "0");
				m.put("monthToDateReturns", "0");
				m.put("quantityAllocated", "0");
				m.put("standardCost", "0");
				m.put("quantityBackOrdered", "0");
				m.put("coreCost", "0");
				m.put("quantityOnOrder", "0");
				m.put("minimumBalance", "0");
				m.put("maximumBalance", "0");
				m.put("beginningMonthBalance", "0");
				m.put("monthToDateReceipts", "0");
				m.put("monthToDateSales", "0");
				m.put("monthToDateAdjustments", "0");
				m.put("monthToDateTransfers", "0");
				m.put("monthToDateUnitsOrdered", "0");
				m.put("purchaseLeadTime", "0");
				m.put("monthToDateSalesUnits", "0");
				m.put("monthToDateGrossSales", "0");
				m.put("monthToDateCost", "0");
				m.put("yearToDateSalesUnits", "0");
				m.put("yearToDateGrossSales", "0");
				m.put("yearToDateCost", "0");
				m.put("priorYearSalesUnits", "0");
				m.put("priorYearGrossSales", "0");
				m.put("priorYearCost", "0");
				m.put("monthBackOrdered", "0");
				m.put("yearBackOrdered", "0");
				m.put("monthsOfHistory", "0");
				m.put("monthToDateRank", "0");
				m.put("yearToDateRank", "0");
				m.put("priorYearToDateRank", "0");
				m.put("monthToDateLostSales", "0");
				m.put("yearToDateLostSales", "0");
				m.put("priorYearToDateLostSales", "0");
				m.put("monthToDateLostQuantity", "0");
				m.put("yearToDateLostQuantity", "0");
				m.put("priorYearToDateLostQuantity", "0");							
				receiveWarehouseItem = (WarehouseItemValue)delegator.create("WarehouseItem", m);
			}
		} catch (GenericEntityException e) {
			Debug.logError("Error finding or creating warehouseItem.", module);
		}
		
		// do the "receiving" side of the transfer
		stockRegisterMap.put("warehouseItem", receiveWarehouseItem);
		stockRegisterMap.put("quantity", new Double(quantityTransfered));
		stockRegisterMap.put("transferWarehouse", fromWarehouse);
		// Passing unitCost makes the receiving update use the sending cost instead of resolving
		// one from its own costing method.
		stockRegisterMap.put("unitCost", unitCostD);
		
		// On the receiving side of a sales order transfer, allocations are left alone and a landed
		// cost, when one is given, replaces the sending cost.
		if (isSalesOrderTransfer.booleanValue()) {
			stockRegisterMap.put("doUpdateAllocated", new Boolean(false));
			if (landedCostD != null)
				stockRegisterMap.put("unitCost", landedCostD);
		}
		
		try {
			Debug.logError("Calling stock reg update RECEIVING WH", module);
			dispatcher.runSync("stockRegisterUpdate", stockRegisterMap);
		} catch (GenericServiceException e) {
			Debug.logError(e, "Error running stock reg update for RECEIVING WH", module);
		} 
		
		// Failures in either stock register update are only logged, so the result is always
		// success.
		return ServiceUtil.returnSuccess("Done processing stock transfer");
	}

	
	
	
	/*
	 * This service is used by the PI update item quantity event
	 */
	public static Map itemOnHandQuantityUpdate(DispatchContext dctx, Map cookedMap) {
		// Stays null until some record's count actually changes. If none change, a default success
		// map is built after the loop.
		Map serviceStatusMap = null;
		// Each entry carries itemCode, warehouseCode, merchandiseClassCode, warehouseItem,
		// prevCount and newCount, plus the fields onHandQuantityUpdateForOneItem reads:
		// countChange, valueChange, unitCost, fiscalYear, accountingPeriod, transactionDate,
		// uomCode and binLocation.
		List updateDataList = (List)cookedMap.get("updateDataList");
		for (int i=0; i<updateDataList.size(); i++) {
			
			
		/*****   for each updateData Rec, extract data required for the service, 
		 *                  run the onHandQuantityUpdateForOneItem service ONLY when the count is changed!                  *******/
			Map updateRecMap = (Map)updateDataList.get(i);
			String referenceStr = "";
			
			// The memo combines item, warehouse and merchandise class codes and becomes the memo
			// on the GL transfer rows for this item.
			String memo = "ITEM:" + updateRecMap.get("itemCode") 
			              + "     W/H:" + updateRecMap.get("warehouseCode")
			              + "   MCL:" + updateRecMap.get("merchandiseClassCode");
			updateRecMap.put("warehouseItem", updateRecMap.get("warehouseItem"));
			// Type "D" is copied into both GlTransfer rows written for the item.
			updateRecMap.put("transactionType", "D");
			updateRecMap.put("memo", memo);
			
			double prevCount = (Double)updateRecMap.get("prevCount");
			double newCount = (Double)updateRecMap.get("newCount");
			
			// Counts are compared as exact doubles; an unchanged count writes no GL, history,
			// layer or warehouse item records.
			if (prevCount == newCount) {
				//update WareHouseItem etc wont be called, when count is NOT changed
				System.out.println("item: " + updateRecMap.get("itemCode") 
						+ "count= " + newCount
						+ " Count is not changed, will not call service to update STKHIS, LOTFIFO table");
			}
			else {
				// Called directly rather than through the dispatcher, so the entry map itself
				// serves as the argument map.
				serviceStatusMap = onHandQuantityUpdateForOneItem(dctx, updateRecMap);
				// stop processing if one of the updates failed
				System.out.println("i=" + i + " service status after running update is: " + serviceStatusMap.get("responseMessage") + " for item: " + updateRecMap.get("itemCode"));
				// Any responseMessage other than "success" stops the loop and that error map is
				// returned. Records processed before it are not rolled back by this method.
				if (serviceStatusMap != null && !((String)serviceStatusMap.get("responseMessage")).equals("success")) {
					System.out.println("\n\n!!!!!!!!!!This service fails for item: " + updateRecMap.get("itemCode")
					      + " in warehouse: " + updateRecMap.get("warehouseCode"));
					break;
				}
			}
		}
		
		// When at least one record was processed, the last item's own response, which already
		// carries ifSuccess, is returned instead.
		if (serviceStatusMap == null){
			serviceStatusMap = ServiceUtil.returnSuccess("success, Completed Updating item on-hand quantity for PI update");
			serviceStatusMap.put("ifSuccess", "success");
		}
		
		return serviceStatusMap;
	}

	
	
	
	/**
	 * Posts one physical-inventory count change for a warehouse item, in this order: optional GL
	 * debit and credit rows, a StockHistory row of type "H", a LotFifo layer added or consumed,
	 * and finally the warehouse item's quantity and monthToDateAdjustments. Any failure before the
	 * warehouse item is stored returns an error map. Rows already created stay as they are.
	 */
	public static Map onHandQuantityUpdateForOneItem(DispatchContext dctx, Map args) {
    	GenericDelegator delegator       = dctx.getDelegator();
    	LocalDispatcher dispatcher       = dctx.getDispatcher();
    	CompanyInfo companyInfo          = CompanyInfo.getCompanyInfo(delegator);
    	MerchandiseClassValue merchVal   = null;
    	
    	WarehouseItemValue warehouseItem = (WarehouseItemValue)args.get("warehouseItem");
    	String itemCode                  = (String)args.get("itemCode");
        String warehouseCode             = (String)args.get("warehouseCode");
    	ItemValue itemVal                = warehouseItem == null? null : warehouseItem.getItem();
    	// When the warehouse item has no related item, a fixed marker text is written as the
    	// history vendorCode instead of leaving it empty.
    	String vendorCode                = itemVal == null?
                						      "no Item found 4 warehouseItem": (String)itemVal.get("vendorCode");
		
		String fiscalYear                = (String)args.get("fiscalYear");
        String accountingPeriod          = (String)args.get("accountingPeriod");
        Date transactionDate             = (Date)args.get("transactionDate");
        String transactionType           = (String)args.get("transactionType");
        String memo                      = (String)args.get("memo");
        // countChange is the signed difference from the count: positive adds a layer, negative
        // consumes layers, and zero changes no layers.
        Double quantityChange            = (Double)args.get("countChange");
        
        
        Double debitAmount               = (Double)args.get("valueChange");
        // The credit is the negation of valueChange, so the two GL rows cancel. For example, a
        // valueChange of 50 debits the cost account 50 and posts -50 to the cost change account.
        Double creditAmount              = (Double)args.get("valueChange") * -1;     
        
        Double unitCostD                 = (Double)args.get("unitCost");
		
		GeneralLedgerValue costGlAccount          = null;
		GeneralLedgerValue costChangeGlAccount    = null;
        MerchandiseClassValue merchandiseClassByWarehouse = null;
        MerchandiseClassValue merchandiseClassByDivision  = null;
        String merchandiseClassCode = (String)args.get("merchandiseClassCode");
        String journalCode = companyInfo.getStockTransactionsJournalId();
        // Fixed to "W", so when no company-wide adjustment account exists, the cost change account
        // comes from the warehouse's merchandise class.
        String warehouseOrDivision = "W";
        
        // get default division
        DivisionValue defaultDivision = null;
        try {

            // The default division must exist before anything is written; a lookup error or
            // missing division returns an error.
            defaultDivision = (DivisionValue) delegator.findByPrimaryKey("Division", MapMaker.get("divisionCode", companyInfo.getDefaultDivision()));
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting default division", module);
            return ServiceUtil.returnError("Error getting default division from company info");
        }
        if (defaultDivision == null)
            return ServiceUtil.returnError("No default division set");

        // A missing warehouse item is reported using the itemCode and warehouseCode args, since
        // there is no record to name.
        if (warehouseItem == null) {
        	return ServiceUtil.returnError("warehouseItem value can not be found for item: " + itemCode + " in warehouse: " + warehouseCode);
        }
        
        try {

            // get the merchandise class and its cost account
            try {
            	// A null merchandise class is allowed: costGlAccount then stays null, and the
            	// debit row is marked "NO MCL ACN" below.
            	merchandiseClassByWarehouse = warehouseItem.getMerchandiseClassByWarehouse();
            }
            catch(GenericEntityException e){
            	System.out.println("Can not get MerchandiseClass for the warehouseItem: " + itemCode);
            	return ServiceUtil.returnError("Can not get MerchandiseClass for the warehouseItem: " + itemCode);
            }
            
        	if (merchandiseClassByWarehouse != null) {
        		try {
        			costGlAccount = (GeneralLedgerValue) merchandiseClassByWarehouse.getRelatedOne("costGeneralLedger");
        		}
        	    catch(GenericEntityException e){
        	       	System.out.println("Can not get related costGeneralLedger for the warehouseItem: " + itemCode);
        	       	return ServiceUtil.returnError("Can not get related costGeneralLedger for the warehouseItem: " + itemCode);
        	    }
        	}

            // get cost change accounts
           if (companyInfo.getPhysicalInventoryAdjustmentAccountValue() != null) {
            	// A company-wide physical inventory adjustment account, when set, takes precedence
            	// over any merchandise class account for the credit side.
            	costChangeGlAccount = (GeneralLedgerValue)companyInfo.getPhysicalInventoryAdjustmentAccountValue();
            }
            else {
                if (warehouseOrDivision.equals("D")) {
                    merchandiseClassByDivision = warehouseItem.getMerchandiseClassByDivision((String)defaultDivision.get("divisionCode"));
                    if (merchandiseClassByDivision != null) {
                        costChangeGlAccount = (GeneralLedgerValue)merchandiseClassByDivision.getRelatedOne("costChangeGeneralLedger");
                    }
                } else {
                    // THIS is used by default
                	if (merchandiseClassByWarehouse != null) {
                		costChangeGlAccount = (GeneralLedgerValue)merchandiseClassByWarehouse.getRelatedOne("costChangeGeneralLedger");
                		System.out.println("use the costChange GL Account from WAREHOUSE MdseClass!!!!!!!!!!!!!!!!!!WH CODE: " + warehouseCode);
                    }
                }
            }
            
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error getting General Ledger Accounts", module);
            return ServiceUtil.returnError("Error getting general ledger accounts");
        }
        
        // find the division to post (based on warehouse)
        DivisionValue postDivision = null;
        try {
            // The warehouse code is looked up as a division code. A lookup error is only logged,
            // and a missing division falls back to the default division.
            postDivision = (DivisionValue) delegator.findByPrimaryKey("Division", MapMaker.get("divisionCode", warehouseCode));
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error finding post division", module);
        }
        if (postDivision == null)
            postDivision = defaultDivision;

        String costChangeGlCode = null;   //cost CHANGE Gl account number
        // The cost change GL code is shared by the credit GL row and the StockHistory row; it
        // stays null when no account was found.
        if (costChangeGlAccount == null) 
        	costChangeGlCode = null;
        else
        	costChangeGlCode = (String) costChangeGlAccount.get("glCode");
        	
        // Add GlTransfer records if on-hand adjustments affect the general ledger
        Boolean ifAdjustAffectGL         = companyInfo.getIsOnHandAdjAffectedByGl();
        // The company flag decides whether count changes reach the general ledger at all; history,
        // layers and quantities are updated either way.
        if (ifAdjustAffectGL) {
            Map glTransferMap = new HashMap(10);
            
            // create debit record for cost account
            String costGlCode = null;
            String costReference = null;
            
            // if no merchandise class account was found, mark the reference with "NO MCL ACN"
            if (costGlAccount == null) {
            	costGlCode = null;
            	glTransferMap.put("glCode", costGlCode);
            	costReference = "NO MCL ACN";
            }
            else {
            	costGlCode = (String) costGlAccount.get("glCode");
            	glTransferMap.put("glCode", costGlCode);
            	costReference = null;
            }
            
            // Posts to the division found from the warehouse code, or to the default division.
            glTransferMap.put("divisionCode", postDivision.get("divisionCode"));
            glTransferMap.put("fiscalYear", fiscalYear);
            glTransferMap.put("accountingPeriod", accountingPeriod);
            glTransferMap.put("transactionDate", transactionDate);
            glTransferMap.put("source", "PI");
            glTransferMap.put("journalCode", journalCode);
            glTransferMap.put("reference", costReference);
            glTransferMap.put("memo", memo);
            glTransferMap.put("lineNumber", new Double(0));
            glTransferMap.put("transactionType", transactionType);
            glTransferMap.put("amount", debitAmount);   // could be positive or negative
           
            try {
                GlTransferValue glTransfer = (GlTransferValue)delegator.create("GlTransfer", glTransferMap);
                System.out.println("\n!!!update glTransfer sucess, cost glCode is: " + costGlCode + " costCHANGEglCode is:" + costChangeGlCode + " costReference is: " + costReference + " transactionDate is: " + glTransfer.get("transactionDate"));
            } catch (GenericEntityException e) {
                Debug.logError(e, "Error creating cost gl from PI item quantity Update", module);
                return ServiceUtil.returnError("Error creating GlTransferValue for costGl account");
            }

            // create credit record for cost change account (negated amount)
            if (costChangeGlAccount == null) {
            	glTransferMap.put("glCode", costChangeGlCode);
            	glTransferMap.put("reference", "NO MCL ACN");
            }
            else {
            	glTransferMap.put("glCode", costChangeGlCode);
            	glTransferMap.put("reference", null);
            }
            
            glTransferMap.put("amount", creditAmount);
            try {
                GlTransferValue glTransfer = (GlTransferValue)delegator.create("GlTransfer", glTransferMap);
            } catch (GenericEntityException e) {
                Debug.logError(e, "Error creating cost Change gl from PI item quantity Update", module);
                return ServiceUtil.returnError("Error creating glTransferValue for cost change Gl account");
            }
        }
       
        //insert a Stock history record for this adjustment
        String stockHistoryReference = "PHYSICAL INV";
        // History uses type "H" and the fixed reference "PHYSICAL INV", whatever transactionType
        // the caller passed.
        Map stockHistoryMap = new HashMap();
        stockHistoryMap.put("fiscalYear", fiscalYear);
		stockHistoryMap.put("accountingPeriod", accountingPeriod);
		stockHistoryMap.put("transactionDate", transactionDate);
		stockHistoryMap.put("warehouseCode", warehouseCode); //use the warehouseCode passed in args
		
		stockHistoryMap.put("itemCode", itemCode);
		stockHistoryMap.put("vendorCode", vendorCode);
		stockHistoryMap.put("transactionType", "H");
		stockHistoryMap.put("reference", stockHistoryReference);
		// Quantity, unit cost and value are copied straight from the args, not recalculated from
		// layers.
		stockHistoryMap.put("quantity", (Double)args.get("countChange"));
		stockHistoryMap.put("unitCost", (Double)args.get("unitCost"));
		stockHistoryMap.put("changeInInventoryValue", (Double)args.get("valueChange"));
		stockHistoryMap.put("stockingUomCode", (String)args.get("uomCode"));
        stockHistoryMap.put("merchandiseClassCode", merchandiseClassCode);
        stockHistoryMap.put("glCode", costChangeGlCode);
        
        try {
            // Create a stockHistory Record in the database for this transaction
            StockHistoryValue stockHistory = (StockHistoryValue)delegator.create("StockHistory", stockHistoryMap);
            
            System.out.println("!!!!!update StockHistoryValue sucess, glCode is: " + costChangeGlCode + " vendorCode is: " + vendorCode); 
        } catch (GenericEntityException e) {
               String error = "Error Creating stock history value record";
               Debug.logError(e, error, module);
               return ServiceUtil.returnError(error);
        }
       
        if (Debug.verboseOn()) Debug.logVerbose("\n\n!!!!!!Company Primary Costing Method:" + companyInfo.getPrimaryCostingMethod() + " QuantityChanged: " + quantityChange + "\n\n", module);
        
        System.out.println("companyInfo.getIsLifoFifo is :" + companyInfo.getIsLifoFifo() + 
        		" isPrimaryCostingMethodLifoFifo? " + companyInfo.isPrimaryCostingMethodLifoFifo() + "" +
        		" only if TRUE, will update the lotFifo table");
        // Only getIsLifoFifo decides whether layers change here; the primary costing method is
        // printed but not checked.
        if (companyInfo.getIsLifoFifo()) {
            String reference = "PHS INV ADJUST";
            // a positive change adds a new layer
            if (quantityChange > 0) {
                Map lotFifoMap = new HashMap();
                
                lotFifoMap.put("itemCode", itemCode);
                lotFifoMap.put("warehouseCode", warehouseCode);
                // New layers from a count are written with lotNumber 0, unlike shortfall layers,
                // which take a number from CompanyInfo.
                lotFifoMap.put("lotNumber", new Long(0));
                lotFifoMap.put("dateReceived", transactionDate);
                
                lotFifoMap.put("quantityOriginal", quantityChange);
                lotFifoMap.put("quantity", quantityChange);
                lotFifoMap.put("unitCost", (Double)args.get("unitCost"));
                lotFifoMap.put("reference", reference);
                lotFifoMap.put("unitOfMeasure", (String)args.get("uomCode"));
                
                lotFifoMap.put("quantityAllocated", new Long(0));
                lotFifoMap.put("quantityBackOrdered", new Long(0));
                lotFifoMap.put("quantityShortOver", new Long(0));
                // The layer's location comes from the count's bin location.
                lotFifoMap.put("location", (String)args.get("binLocation"));
              
                
                try {
                    LotFifoValue lotFifo = (LotFifoValue)delegator.create("LotFifo", lotFifoMap);
                    System.out.println("\n!!!Add a new layer of LotFifo SUCCESS, lotNumber is: " + companyInfo.getLotNumber()); 
                } catch (GenericEntityException e) {
                	System.out.println("\n\nError Creating LotFifo record in PI UpdateS##############");
                    Debug.logError(e, "Error inserting into lotfifo", module);
                    return ServiceUtil.returnError("Error inserting layer into Lotfifo");
                }
            } else if (quantityChange < 0) {   //just REDUCE the Lotfifo table
                // The reduction runs as a service with a positive quantity; quantityChange is
                // negated to get it.
                Map lotFifoReduce = new HashMap();
                lotFifoReduce.put("warehouseItem", warehouseItem);
                lotFifoReduce.put("quantity", new Double(quantityChange * -1));
                lotFifoReduce.put("reference", reference);
                lotFifoReduce.put("transactionDate", transactionDate);
                try {
                    Map m = dispatcher.runSync("lifoFifoLayerReduce", lotFifoReduce);
                    Double changeInInventoryValue = (Double)m.get("changeInInventoryValue");
                    // The unit cost is recomputed from the layers actually consumed: both values
                    // are negative, so a value of -20 over a change of -4 gives a unit cost of 5.
                    // This cost is returned in the response.
                    unitCostD = new Double(changeInInventoryValue.doubleValue() / quantityChange.doubleValue());
                    System.out.println("run lifoFifoLayerReduce service sucess, new unitCost is: " + unitCostD);
                } catch (GenericServiceException e) {
                    Debug.logError(e, "Error running lotFifoReduce", module);
                    return ServiceUtil.returnError("Error reducing layer in Lotfifo");
                }
            }
        }
        
        Double newAverageCostD = new Double("0");

        if ((warehouseItem.getDouble("quantity").doubleValue() == 0) || ((warehouseItem.getDouble("quantity").doubleValue() + quantityChange.doubleValue()) == 0.0))
            newAverageCostD = unitCostD;
        else {
        	// weighted average of the on-hand stock and the change
        	double onHandQuantity = warehouseItem.getDouble("quantity").doubleValue();
        	double averageCost = warehouseItem.getDouble("averageCost").doubleValue();
        	
            newAverageCostD = new Double(
            		(averageCost*onHandQuantity + quantityChange*unitCostD)/(onHandQuantity + quantityChange)
                    );
        }

        
        // update warehouseItem
        warehouseItem.set("lastActivityDate", transactionDate);
        // The transaction date becomes both the last activity date and the last counted date of
        // the warehouse item.
        warehouseItem.put("lastCountedDate", transactionDate);
        
        // The signed count change is applied to on-hand quantity and to monthToDateAdjustments;
        // averageCost and lastCost are not written here.
        warehouseItem.addTo("quantity", quantityChange.doubleValue());
        warehouseItem.addTo("monthToDateAdjustments", quantityChange.doubleValue());
        
        try {
            warehouseItem.store();
            System.out.println("!!!!!!!update WarehouseItem record for item: " + itemCode + " sucess, new averageCost is: " + newAverageCostD);
        } catch (GenericEntityException e) {
            Debug.logError(e, "Error updating warehouseitem in PI update", module);
            return ServiceUtil.returnError("Error reducing layer in Lotfifo");
        }

    	Map resp = ServiceUtil.returnSuccess("success, Completed Updating item on-hand quantity for PI update");
    	// unitCost is the caller's value, or the layer-derived cost when layers were consumed.
    	resp.put("unitCost", unitCostD);
    	resp.put("ifSuccess", "success");
        return resp;
    }



    /**
     * Applies one stock movement to a warehouse item. It resolves the unit cost, adds or consumes
     * cost layers, writes StockRegister rows (one per pending serial or lot entry, or a single row
     * otherwise), recomputes averageCost and lastCost, and updates counters by transaction type.
     * It returns the resolved unitCost and isLifoFifoLayerReduced; a failed layer insert throws
     * instead of returning.
     */
    public static Map stockRegisterUpdate(DispatchContext dctx, Map args) {
    	
    	/*  
    	 * @input args
    	 * 
    	 * Required Parameters:
    	 *     warehouseItem    --> the warehouseitem value 
    	 *     quantity         --> quantity transfered / recieved
    	 * 	   transactionDate  --> date of transaction
    	 *     transactionType  --> e.g. "T" == TRANSFER, "R" == RECEIVED 
    	 *     reference        --> transaction reference
    	 *  
    	 * Optional Parameters:
    	 *     serialNumber    --> SerialNumber for the transfer
    	 *     unitCost        --> Unit Cost of the item
         *     generalLedger   --> General Ledger Value Object if there is one
    	 *  
    	 */
    	
    	//get basic data parameters necessary to run the stock register update
    	GenericDelegator delegator = dctx.getDelegator();
    	LocalDispatcher dispatcher = dctx.getDispatcher();
        CompanyInfo companyInfo    = CompanyInfo.getCompanyInfo(delegator);
    	String primaryCostingMethod= companyInfo.getPrimaryCostingMethod();
    	// Set true only after lifoFifoLayerReduce runs without error, so callers can tell whether
    	// the register value came from layers.
    	Boolean isLifoFifoLayerReduced = false;
    	
    	Double quantityD = (Double)args.get("quantity");
    	double quantity=0.0;
        // A missing quantity counts as 0, which adds and consumes no layers and adds nothing to
        // counters.
        if (quantityD != null)
        	quantity = quantityD.doubleValue();
    	
    	WarehouseItemValue warehouseItem = (WarehouseItemValue)args.get("warehouseItem");
    	Date transactionDate = (Date)args.get("transactionDate");
    	String reference = (String)args.get("reference");
    	Double unitCostD = args.get("unitCost")==null?null:(Double)args.get("unitCost");
    	
    	String serialNumber = (String)args.get("serialNumber");
    	GeneralLedgerValue generalLedger = (GeneralLedgerValue)args.get("generalLedger"); //null or has value
    	
    	// Only transfers read this flag; when set, the transfer quantity is also added to
    	// quantityAllocated.
    	Boolean doUpdateAllocated = (Boolean)args.get("doUpdateAllocated");
    	if (doUpdateAllocated == null)
    		doUpdateAllocated = new Boolean(false);
    	
    	// Callers can pass false to skip layer changes while still writing the register row and
    	// updating counters.
    	Boolean adjustLayers = (Boolean)args.get("adjustLayers");
    	if (adjustLayers == null)
    		adjustLayers = new Boolean(true);
    	
    	String transactionType = (String)args.get("transactionType");
    	// With no cost given: "A" uses averageCost, "L" uses lastCost, "S" uses standardCost, and
    	// other methods except "F" and "G" use averageCost. For "F" and "G" the cost stays null
    	// here and falls back to averageCost after layer handling.
    	if (unitCostD == null) {
        	if (primaryCostingMethod.equals("A")) {
        		unitCostD = warehouseItem.getDouble("averageCost");
        	} else if (primaryCostingMethod.equals("L")) {
        		unitCostD = warehouseItem.getDouble("lastCost");
        	} else if (primaryCostingMethod.equals("S")) {
        		unitCostD = warehouseItem.getDouble("standardCost");
        	} else if (!primaryCostingMethod.matches("[FG]")) {
        		unitCostD = warehouseItem.getDouble("averageCost");
        	}
    	}
    	
    	Double grand_ttl = 0.0;
    	// For the end of a BOM production, grand_ttl replaces any cost resolved above as the unit
    	// cost.
    	if (args.get("isBomProductionEnd") != null) {	
    		grand_ttl = (Double)args.get("grand_ttl");
    		unitCostD = grand_ttl;
    	}
    	Double changeInInventoryValue = null;
    	if (Debug.verboseOn()) Debug.logVerbose("\n\nCompany Primary Costing Method:" + companyInfo.getPrimaryCostingMethod() + " Quantity: " + quantity + "\n\n", module);
    	// Layers change only when the company uses LIFO/FIFO by either setting, adjustLayers is
    	// true, and the type is neither "V" nor "A". Those two types change only on-order or
    	// allocated counts.
    	if ((companyInfo.getIsLifoFifo()|| companyInfo.isPrimaryCostingMethodLifoFifo()) && adjustLayers.booleanValue() && !transactionType.matches("[VA]")) {
    		
    		//update the LIFO/FIFO records
    		if (quantity > 0) {
    			//add a new layer
    			Map lotFifoMap = new HashMap();
    			
                // A positive quantity adds one layer at the resolved unit cost, with lotNumber 0
                // and the item's stocking UOM.
                lotFifoMap.put("itemCode", warehouseItem.getString("itemCode"));
                lotFifoMap.put("warehouseCode", warehouseItem.getString("warehouseCode"));
                lotFifoMap.put("lotNumber", new Long(0));
                lotFifoMap.put("dateReceived", transactionDate);
                lotFifoMap.put("quantityOriginal", quantityD );
                lotFifoMap.put("quantity", quantityD );
                lotFifoMap.put("unitCost", unitCostD );
                
                lotFifoMap.put("reference", reference);
                lotFifoMap.put("unitOfMeasure", warehouseItem.get("stockingUomCode"));
                lotFifoMap.put("quantityBackOrdered", new Long(0)); 
                System.out.println("unitCost before creating the LogFifo is: " + unitCostD);
                
                
                try {
                    LotFifoValue lotFifo = (LotFifoValue)delegator.create("LotFifo", lotFifoMap);
                    
                } catch (GenericEntityException e) {
                    Debug.logError(e, "Error inserting into lotfifo", module);
                    // Unlike the other failures here, a failed layer insert ends the method with
                    // an unchecked exception, so no register row is written and the item is not
                    // updated.
                    throw new IllegalStateException("YO... ROLLBACK");
                }
    		} else if (quantity < 0) {
    			//reduce
    			Map lotFifoReduce = new HashMap();
     			lotFifoReduce.put("warehouseItem", warehouseItem);
    			// The layer reducer expects a positive amount, so the negative movement is
    			// negated.
    			lotFifoReduce.put("quantity",  new Double(quantity * -1));
    			lotFifoReduce.put("reference", reference);
    			lotFifoReduce.put("transactionDate", transactionDate);
    			// BOM production passes the last cost along
    			if (args.get("isBomProduction") != null) {
    				lotFifoReduce.put("unitCost", warehouseItem.getDouble("lastCost"));
    				
    			}
    			
    			try {
    				
    				Map m = dispatcher.runSync("lifoFifoLayerReduce", lotFifoReduce);
    				// The layers' negative value replaces unitCost × quantity as the register
    				// value. unitCostD itself is left unchanged.
    				changeInInventoryValue = (Double)m.get("changeInInventoryValue");
    				System.out.println("changeInInventoryValue is: " + changeInInventoryValue + " quantity is: " + quantity + " So UnitCostD is: " + unitCostD);
    				isLifoFifoLayerReduced = true;
    	        } catch (GenericServiceException e) {
    	            Debug.logError(e, "Error running lotFifoReduce", module);
    	        }
    		}
    	}
    	
    	
    	// Covers "F" and "G" costing when no cost was given, including when layers were not
    	// touched.
    	if (unitCostD == null) {
    		unitCostD = warehouseItem.getDouble("averageCost");
    	}
    	
    	// for BOM production, store the (absolute) unit cost as the component cost
		if (args.get("isBomProduction") != null && (Boolean)args.get("ifUpdateCost") && args.get("bomDetailValue") != null) {
			// Storing the component cost requires isBomProduction to be set, ifUpdateCost to be
			// true and bomDetailValue to be present.
			BaseValue bomDetailVal = (BaseValue)args.get("bomDetailValue");
			// The cost is stored as an absolute value: -3.5 and 3.5 both give 3.5.
			double componentCost = (unitCostD > 0)? unitCostD : (-1)*unitCostD;
			System.out.println("\ncaller Is BOM Production. componentCost is:  " + componentCost);
			bomDetailVal.set("componentCost", new Double(componentCost));
			
			try {
				bomDetailVal.store();
			} catch (GenericEntityException gee) {
				Debug.logError(gee, "Error when try to store bom Detail value", module);
	            System.out.println("EXCEPTION in storing the BOM Detail value");
			}
		}
		
		// add an entry to stockRegister 
		Map stockRegisterMap = new HashMap(10);
		// These fields are shared by every register row written below; quantity, lotNumber and
		// value are set per row.
		stockRegisterMap.put("warehouseCode", warehouseItem.get("warehouseCode"));
		stockRegisterMap.put("itemCode", warehouseItem.get("itemCode"));
		stockRegisterMap.put("transactionDate", transactionDate);
		stockRegisterMap.put("transactionType", transactionType);
		stockRegisterMap.put("reference", reference);
		stockRegisterMap.put("stockingUomCode", warehouseItem.get("stockingUomCode"));
		
		if (args.get("isBomProduction") != null) {
			// BOM production records the finished item's warehouse as the other warehouse on the
			// row.
			stockRegisterMap.put("toFromWarehouseCode", args.get("finishItemWarehouseCode"));
		}
		
		
		if (transactionType.equals("T")) {
			WarehouseValue transferWarehouse = (WarehouseValue)args.get("transferWarehouse");
			// Transfers must supply transferWarehouse; its code overrides any BOM value set just
			// above.
			stockRegisterMap.put("toFromWarehouseCode", transferWarehouse.get("warehouseCode"));
		}
		
		if (generalLedger != null)
			stockRegisterMap.put("glCode", generalLedger.get("glCode"));
		
		
		if (transactionType.equals("C")) {
			// For type "C", the row stores the caller's raw unitCost argument, which may be null,
			// instead of the resolved cost.
			stockRegisterMap.put("unitCost", args.get("unitCost"));
		} else {
			stockRegisterMap.put("unitCost", unitCostD);
		}
		if (transactionType.matches("[CD]")) {
	    	// Types "C" and "D" also carry the costMethodChange argument onto the row.
	    	stockRegisterMap.put("costMethodChange", (String)args.get("costMethodChange"));
		}

		// For serial-number items, one register row is written per pending serial entry, using
		// that entry's quantity; the lotNumber column holds the serial number.
		if (warehouseItem.getAskedForSerialNumbers ()  ) {
				for(int cnt = 0; cnt < warehouseItem.getTempSerialNumbers().size(); cnt++) {
					Map temp= (HashMap) warehouseItem.getTempSerialNumbers().get(cnt);
					stockRegisterMap.put("quantity", temp.get("quantity"));
					stockRegisterMap.put("lotNumber", temp.get("serialNumber"));
					Double tmpQuantity = ((Double)temp.get("quantity")).doubleValue();
					// A layer-derived value is used only on the first row and is then cleared, so
					// later rows use unitCost × their own quantity. For example, with layers
					// giving -30 and two entries of -2 at cost 8, the first row gets -30 and the
					// second -16.
					if (changeInInventoryValue == null && unitCostD != null) 
						//the serial number temp value has no unit cost, so the current unit cost is used
						changeInInventoryValue = new Double(unitCostD.doubleValue() * ( tmpQuantity).doubleValue());   
					stockRegisterMap.put("changeInInventoryValue", changeInInventoryValue);
					changeInInventoryValue = null;
					try {
						StockRegisterValue stockRegister = (StockRegisterValue)delegator.create("StockRegister", stockRegisterMap);
				    } catch (GenericEntityException e) {
				        Debug.logError(e, "Error inserting stock register", module);
				    }
				}
		} else if (warehouseItem.getAskedForLotNumbers()){
			// Lot-number items follow the same per-entry pattern; the lot number is read from the
			// entry's "serialNumber" key.
			for(int cnt = 0; cnt < warehouseItem.getTempLotNumbers().size(); cnt++) {
				Map temp= (HashMap) warehouseItem.getTempLotNumbers().get(cnt);
				stockRegisterMap.put("quantity", temp.get("quantity"));
				stockRegisterMap.put("lotNumber", temp.get("serialNumber"));
				Double tmpQuantity = ((Double)temp.get("quantity")).doubleValue();
				if (changeInInventoryValue == null && unitCostD != null) 
					//the lot number temp value has no unit cost, so the current unit cost is used
					changeInInventoryValue = new Double(unitCostD.doubleValue() * ( tmpQuantity).doubleValue());   
				stockRegisterMap.put("changeInInventoryValue", changeInInventoryValue);
				changeInInventoryValue = null;
				try {
					StockRegisterValue stockRegister = (StockRegisterValue)delegator.create("StockRegister", stockRegisterMap);
					
			    } catch (GenericEntityException e) {
			        Debug.logError(e, "Error inserting stock register", module);
			    }
			}
		} else {			
			// A single row carries either the layer value or unitCost × quantity. For example, 5
			// units at 12.00 gives 60; it stays null only if both are missing.
			if (changeInInventoryValue == null && unitCostD != null) 
				changeInInventoryValue = new Double(unitCostD.doubleValue() * quantity);
			System.out.println("\nunitCost is: " + unitCostD + " quantity is: " + quantity + " changeInInventoryValue is:  " + changeInInventoryValue);
			stockRegisterMap.put("changeInInventoryValue", changeInInventoryValue);
			// The row gets the original boxed quantity argument, not the defaulted primitive.
			stockRegisterMap.put("quantity", quantityD);
			try {
				StockRegisterValue stockRegister = (StockRegisterValue)delegator.create("StockRegister", stockRegisterMap);
		    } catch (GenericEntityException e) {
		        Debug.logError(e, "Error inserting stock register", module);
		    }
		}
	

		// Saved before any counters change, for the BOM finished-item average below.
		Double oldQuantityOnHand = warehouseItem.getDouble("quantity");
		Double oldAverageCost    = warehouseItem.getDouble("averageCost");

		Double newAverageCostD = new Double("0");
		// If on-hand is zero or negative, or this movement brings it exactly to zero, the new
		// average is just the unit cost. Otherwise a weighted average is used: on hand 10 at 4.00
		// plus 5 received at 7.00 gives (40 + 35) / 15 = 5.00.
		if (warehouseItem.getDouble("quantity").doubleValue() <= 0.0 ||
				// also covers a positive on-hand quantity that becomes zero after the transaction
				warehouseItem.getDouble("quantity").doubleValue() + quantity == 0.0) {
			newAverageCostD = unitCostD.doubleValue();
		}
		else	{
			// new avg cost is: (currentOnHandQty * oldAvgCost + newQty * unitCost)/(currentOnHandQty + newQty)
			double onHandQuantity = warehouseItem.getDouble("quantity").doubleValue();
			double averageCost = warehouseItem.getDouble("averageCost").doubleValue();
			newAverageCostD = new Double((onHandQuantity * averageCost + quantity * unitCostD.doubleValue())/
					(onHandQuantity + quantity));
		}
		
		  
		
		// Both costs are rewritten for every transaction type, including allocation and on-order
		// changes; lastCost becomes the resolved unit cost.
		warehouseItem.set("averageCost", newAverageCostD);
		warehouseItem.set("lastCost", unitCostD);
		warehouseItem.set("lastActivityDate", transactionDate);

		if (transactionType.equals("T")) {
			warehouseItem.addTo("quantity", quantity);
			warehouseItem.addTo("monthToDateTransfers", quantity);
			// Only transfers whose caller asked for it move the allocation, by the same signed
			// quantity.
			if (doUpdateAllocated.booleanValue())
				warehouseItem.addTo("quantityAllocated", quantity);
		} else if (transactionType.equals("R")) {
			
			// For BOM components, a receipt adds the quantity to on hand and its negation to
			// monthToDateSales, monthToDateSalesUnits and yearToDateSalesUnits. Allocated quantity
			// changes as well when isStockAllocated is true.
			if (args.get("isBomProduction") != null) {
					if ( (boolean) args.get("isStockAllocated")) {
						warehouseItem.addTo("quantityAllocated", quantityD.doubleValue());
					}
					
					warehouseItem.addTo("quantity", quantityD.doubleValue());
					warehouseItem.addTo("monthToDateSales", quantityD.doubleValue() * -1);
					warehouseItem.addTo("monthToDateSalesUnits", quantityD.doubleValue() * -1);
					warehouseItem.addTo("yearToDateSalesUnits", quantityD.doubleValue() * -1);
					System.out.println("caller is BOM Production, warehouseItem quantity now =: " + 
							quantityD + " quantityAllocated = " + warehouseItem.getDouble("quantityAllocated") );
				} 
			else if (args.get("isBomProductionEnd") != null) {
				// average of the old stock value and the finished quantity at grand_ttl
				grand_ttl = (Double)args.get("grand_ttl");
				
				// For the finished BOM item, a negative old average is replaced by grand_ttl.
				// Otherwise the value is blended: 10 on hand at 6.00 plus 5 at a grand_ttl of 9.00
				// gives (60 + 45) / 15 = 7.00, and a non-positive new quantity falls back to
				// grand_ttl.
				if ( oldAverageCost < 0) {
					newAverageCostD = grand_ttl;
				} else {
					double currentValue = oldQuantityOnHand * oldAverageCost;
					double newQuantity = oldQuantityOnHand + quantity;
					double newValue = quantity * grand_ttl;
					if (newQuantity > 0) {
						newAverageCostD = (currentValue + newValue) / newQuantity;
					} else {
						newAverageCostD = grand_ttl;
					}
				}
				
	            warehouseItem.addTo("quantity", quantityD.doubleValue());
	            warehouseItem.addTo("monthToDateReceipts", quantityD.doubleValue());
	            
				// These two sets replace the costs written at the common cost step, so the
				// finished item keeps the grand_ttl-based values.
				warehouseItem.set("lastCost", grand_ttl);
				warehouseItem.set("averageCost", newAverageCostD);
			
				System.out.println("\ncaller is BOM Production, For FINISH Item, grand_ttl is: " + grand_ttl 
						+ " new avg cost is: " + newAverageCostD + " quantity added= " + quantityD);
			}
           else
           {   
            // An ordinary receipt raises on hand and monthToDateReceipts. If changeOnOrderQuantity
            // starts with "Y", quantityOnOrder drops by the same amount.
            warehouseItem.addTo("quantity", quantity);
            warehouseItem.addTo("monthToDateReceipts", quantity);

            String changeOnOrderQuantity = (String)args.get("changeOnOrderQuantity");
            if (changeOnOrderQuantity != null && changeOnOrderQuantity.startsWith("Y"))
                warehouseItem.addTo("quantityOnOrder", quantity * -1);
            } 
		} else if (transactionType.equals("A")) {
			// Type "A" changes only the allocated quantity.
			warehouseItem.addTo("quantityAllocated", quantity);
    	} else if (transactionType.equals("H")) {
    		// Type "H" applies an adjustment to on hand and monthToDateAdjustments.
    		warehouseItem.addTo("quantity", quantity);
    		warehouseItem.addTo("monthToDateAdjustments", quantity);
    	} else if (transactionType.equals("O")) {
    	    	// Type "O" changes on-order and month-to-date units ordered.
    	    	warehouseItem.addTo("quantityOnOrder", quantity);
    	    	warehouseItem.addTo("monthToDateUnitsOrdered", quantity);
    	} else if (transactionType.equals("I")) {
    		// Issues add the signed quantity to on hand and its negation to the sales counters: an
    		// issue of -3 lowers on hand by 3 and raises monthToDateSales by 3.
    		warehouseItem.addTo("quantity", quantity);
			warehouseItem.addTo("monthToDateSales", quantity * -1);
    		warehouseItem.addTo("yearToDateSalesUnits", quantity * -1);
		} else if (transactionType.equals("V")) {
			// Type "V" changes on-order and stamps lastPoDate with the business date rather than
			// the transaction date.
			warehouseItem.addTo("quantityOnOrder", quantity);
			warehouseItem.set("lastPoDate", companyInfo.getBusinessDate());
		} 
		
		// A failed store is only logged; the response still reports success.
		try {
			warehouseItem.store();
		} catch (GenericEntityException e) {
			Debug.logError(e, "Error updating warehouseitem", module);
		}
		
    	Map resp = ServiceUtil.returnSuccess("Completed Updating Stock Register");
    	resp.put("unitCost", unitCostD);
    	resp.put("isLifoFifoLayerReduced", isLifoFifoLayerReduced);  // tells the caller whether a lot fifo layer was reduced
     	return resp;
    }

    
    /**
     * Posts one StockRegister row. For types R, C, D, T, I, S and H it writes a GL debit to the
     * cost account and, when posting applies, a credit to a contra account. It then writes a
     * StockHistory row with the daily register number and deletes the register row. Failures
     * return an error map before the register row is removed.
     */
    public static Map dailyStockRegisterPost(DispatchContext dctx, Map args) {
    	
    	/*  
    	 * @input args
    	 * 
    	 * Required Parameters:
    	 *     stockRegister    --> the stock register value 
    	 *     fiscalYear    --> the fiscal year
    	 * 	   accountingPeriod --> the accounting period
    	 *     transactionDate --> the transactionDate
    	 *     dailyRegisterNumber --> daily register number
    	 * 	   
    	 * Optional Parameters (NONE)
    	 */

    	GenericDelegator delegator  = dctx.getDelegator();
    	LocalDispatcher dispatcher  = dctx.getDispatcher(); 

		// get for needed arguments
		StockRegisterValue stockRegister   = (StockRegisterValue)args.get("stockRegister");
		String fiscalYear                  = (String)args.get("fiscalYear");
		String accountingPeriod            = (String)args.get("accountingPeriod");
		java.util.Date transactionDate     = (java.util.Date)args.get("transactionDate");
		String dailyRegisterNumber         = (String) args.get("dailyRegisterNumber");
		String transactionType             = stockRegister.getString("transactionType");
		
		WarehouseItemValue warehouseItem   = null;
		try {
			// The warehouse item is loaded through the register row's relation; it supplies the
			// merchandise class and, below, the item's class code.
			warehouseItem                  = (WarehouseItemValue)stockRegister.getRelatedOne("WarehouseItem");
		} catch (GenericEntityException e) {
			Debug.logError(e, "Error getting WarehouseItem", module);
			return ServiceUtil.returnError("Error getting WarehouseItem");
		}

		// create the general ledger transfers in certain cases
		if (transactionType.matches("[RCDTISH]")) {
			CompanyInfo companyInfo       = CompanyInfo.getCompanyInfo(delegator);
			GeneralLedgerValue costGlAccount = null;
			GeneralLedgerValue costChangeGlAccount = null;
			MerchandiseClassValue merchandiseClassByWarehouse = null;
			MerchandiseClassValue merchandiseClassByDivision = null;
			// Only the value "Y" lets "H" adjustments post their credit row.
			String onHandAdjAffectGL = companyInfo.getOnHandAdjAffectGL();
			String journalCode   = companyInfo.getStockTransactionsJournalId();
			String memo          = "Daily Stock Transaction For W/H " + stockRegister.get("warehouseCode") + " - " + stockRegister.get("transactionType");
			// Value "D" takes the cost change account from the item's merchandise class for the
			// default division; any other value uses the warehouse's class.
			String warehouseOrDivision = companyInfo.getArPostSalesWorD();

			// get default division
			Map tmpMap                     = new HashMap();
			tmpMap.put("divisionCode", companyInfo.getDefaultDivision());
			DivisionValue defaultDivision = null;
	        try {
	        	defaultDivision = (DivisionValue) delegator.findByPrimaryKey("Division", MapMaker.get("divisionCode", companyInfo.getDefaultDivision()));
	        } catch (GenericEntityException e) {
	            Debug.logError(e, "Error getting default division", module);
	            return ServiceUtil.returnError("Error getting default division");
	        }
	        if (defaultDivision == null)
	        	return ServiceUtil.returnError("No default division set");
	        GeneralLedgerValue liabilityGlAcct = null;
	        try {
				// The default division's PO liability account, when present, becomes the credit
				// account for R, C, D and T rows.
				liabilityGlAcct = (GeneralLedgerValue) defaultDivision.getRelatedOne("poLiabilityDivisionGeneralLedger");
			} catch (GenericEntityException e) {
				Debug.logError(e, "Error finding PoLiabilityDivision", module);
				return ServiceUtil.returnError("Error finding PoLiabilityDivision");
			}
	
			
			try {
				// Get the cost account
				merchandiseClassByWarehouse = warehouseItem.getMerchandiseClassByWarehouse();
				costGlAccount = (GeneralLedgerValue) merchandiseClassByWarehouse.getRelatedOne("costGeneralLedger");
				
				// Get the cost change accounts
				if (warehouseOrDivision.equals("D")) {
            		merchandiseClassByDivision = warehouseItem.getMerchandiseClassByDivision((String)defaultDivision.get("divisionCode"));
            		costChangeGlAccount = (GeneralLedgerValue) merchandiseClassByDivision.getRelatedOne("costChangeGeneralLedger");
            	}
            	else {
            		costChangeGlAccount = (GeneralLedgerValue) merchandiseClassByWarehouse.getRelatedOne("costChangeGeneralLedger");
            	}
			} catch(GenericEntityException e) {
				Debug.logError(e, "Error getting General Ledger Accounts", module);
				return ServiceUtil.returnError("Error getting general ledger accounts");
			}
			
			// find the division to post (based on warehouse)
			DivisionValue postDivision = null;
			try {
				// The register row's warehouse code is looked up as a division code; a missing
				// division falls back to the default, and a lookup error returns an error.
				postDivision = (DivisionValue) delegator.findByPrimaryKey("Division", MapMaker.get("divisionCode", stockRegister.get("warehouseCode")));

			} catch (GenericEntityException e) {
				Debug.logError(e, "Error finding division", module);
				return ServiceUtil.returnError("Error finding divsion based on warehouse");
			}
			if (postDivision == null)
				postDivision = defaultDivision;
			
			// Add GlTransfer records: a debit to the cost account and a credit to the cost change account
			
			Double debitAmount  = stockRegister.getDouble("changeInInventoryValue");
			// The credit is the negation of the debit, so a register value of 120 posts 120 and
			// -120.
			Double creditAmount = new Double(debitAmount.doubleValue() * -1);
		
			// postToGl gates only the credit row; the debit row below is created for every type
			// that reaches this block.
			boolean postToGl = false;
			// For R, C, D and T, the credit goes to the PO liability account when one exists,
			// otherwise to the cost change account.
			if (transactionType.matches("[RCDT]")) {
				postToGl = true;
				
				if (liabilityGlAcct != null) {
					costChangeGlAccount = liabilityGlAcct;
				}
			} else if (transactionType.matches("[IS]")) {
				postToGl = true;
			} else if (transactionType.matches("[H]")
					&& onHandAdjAffectGL.equals("Y")) {
				// For "H" with posting enabled, the credit goes to the GL account named on the
				// register row when that account exists.
				postToGl = true;
				GeneralLedgerValue stockRegisterGl = null;
				try {
					stockRegisterGl = (GeneralLedgerValue)stockRegister.getRelatedOne("GeneralLedger");
				} catch (GenericEntityException e) {
					Debug.logError(e, "Error getting gl from stock register", module);
					return ServiceUtil.returnError("Error getting gl from stock register");
				}
				if (stockRegisterGl != null) {
					costChangeGlAccount = stockRegisterGl;
				}
			}
			
			Map glTransferMap = new HashMap(10);
			// A missing account is written as a glCode of spaces rather than null.
			if (costGlAccount==null)
				glTransferMap.put("glCode", "  ");
			else 
				glTransferMap.put("glCode", costGlAccount.get("glCode") );
			glTransferMap.put("divisionCode", postDivision.get("divisionCode"));
			glTransferMap.put("fiscalYear", fiscalYear);
			glTransferMap.put("accountingPeriod", accountingPeriod);
			glTransferMap.put("transactionDate", transactionDate);
			
			glTransferMap.put("amount", debitAmount);
			glTransferMap.put("source", "15"); 
			glTransferMap.put("journalCode", journalCode);
			// The daily register number ties the GL rows to the history rows written below.
			glTransferMap.put("reference", dailyRegisterNumber);
			
			glTransferMap.put("memo",  memo);
			glTransferMap.put("lineNumber", new Double(0));

			// Type "D" marks the debit row; the credit row below is marked "C".
			glTransferMap.put("transactionType", "D");
			
			try {
				GlTransferValue glTransfer = (GlTransferValue)delegator.create("GlTransfer", glTransferMap);
			} catch (GenericEntityException e) {
				Debug.logError(e, "Error getting gl from stock register", module);
				return ServiceUtil.returnError("Error getting gl from stock register");
			}
				
			// The credit reuses the debit map; only glCode, amount and transactionType change.
			if (costChangeGlAccount==null)
				glTransferMap.put("glCode", " ");
			else
				glTransferMap.put("glCode", costChangeGlAccount.get("glCode") );

			glTransferMap.put("amount", creditAmount);
			
	        glTransferMap.put("transactionType", "C");
			try {
				if (postToGl) {
					GlTransferValue glTransfer = (GlTransferValue)delegator.create("GlTransfer", glTransferMap);
				}
			} catch (GenericEntityException e) {
				Debug.logError(e, "Error getting gl from stock register", module);
				return ServiceUtil.returnError("Error getting gl from stock register");
			}
		}

        // History copies the register row's own fields and adds period, date and daily register
        // number from the args.
        Map stockHistoryMap = new HashMap();
		
		stockHistoryMap.put("fiscalYear", fiscalYear);
		stockHistoryMap.put("accountingPeriod", accountingPeriod);
		stockHistoryMap.put("transactionDate", transactionDate);
		stockHistoryMap.put("warehouseCode", stockRegister.get("warehouseCode"));
		stockHistoryMap.put("itemCode", stockRegister.get("itemCode"));
		stockHistoryMap.put("toFromWarehouseCode", stockRegister.get("toFromWarehouseCode"));
		stockHistoryMap.put("transactionType", stockRegister.get("transactionType"));
		stockHistoryMap.put("reference", stockRegister.get("reference"));
		stockHistoryMap.put("quantity", stockRegister.getDouble("quantity"));
		stockHistoryMap.put("unitCost", stockRegister.getDouble("unitCost"));
		stockHistoryMap.put("changeInInventoryValue", stockRegister.getDouble("changeInInventoryValue"));
		stockHistoryMap.put("costMethodChange", stockRegister.get("costMethodChange"));
		stockHistoryMap.put("stockingUomCode", stockRegister.get("stockingUomCode"));
		stockHistoryMap.put("dailyRegisterNumber", dailyRegisterNumber);
				
        try {
            // The merchandise class code comes from the related item; a lookup error returns an
            // error before history is written.
            ItemValue item = (ItemValue)warehouseItem.getRelatedOne("Item");
            stockHistoryMap.put("merchandiseClassCode", item.get("merchandiseClassCode"));
        }catch (GenericEntityException e) {
			Debug.logError(e, "Item not found " + warehouseItem.get("itemCode"), module);
			return ServiceUtil.returnError("Error getting gl from stock register");

        }
        stockHistoryMap.put("glCode", stockRegister.get("glCode"));
        stockHistoryMap.put("lotNumber", stockRegister.get("lotNumber"));


        
        try {
            // Create a stockHistory Record in the database for this transaction
            StockHistoryValue stockHistory = (StockHistoryValue)delegator.create("StockHistory", stockHistoryMap);

            // The register row is removed only after its history row is created, so a failed
            // history insert leaves it in place.
            stockRegister.remove();
        } catch (GenericEntityException e) {
               String error = "Error Creating stock history record";
               Debug.logError(e, error, module);
               return ServiceUtil.returnError(error);
        }
        
        Map response = ServiceUtil.returnSuccess();
        
    	return response;
    }
    
    /**
     * Returns a success map and does no other work.
     */
    public static Map purchaseOrderReceive(DispatchContext dctx, Map args) {
    	Map response = ServiceUtil.returnSuccess();
    	
    	return response;
    }

    
    /**
     * Returns transferCount, the number of stocked lines with a non-zero shipped quantity. Each
     * shipped line is transferred through transferStock, and afterwards the order is either marked
     * back ordered or deleted with its related records.
     */
    public static Map salesOrderWarehouseTransfer(DispatchContext dctx, Map args) {
    	/*
    	 *  Transfers the stocked lines of a sales order from the sending
    	 *  warehouse to the receiving warehouse (via the transferStock service),
    	 *  spreading the freight over the lines as landed cost, then removes
    	 *  shipped lines or marks the order as back ordered.
    	 */
    	
    	GenericDelegator delegator = dctx.getDelegator();
    	LocalDispatcher dispatcher = dctx.getDispatcher();
    	
    	CompanyInfo companyInfo = CompanyInfo.getCompanyInfo(delegator);
    	DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(delegator);

    	SalesOrderHeaderValue header = (SalesOrderHeaderValue)args.get("header");
    	WarehouseValue sendWarehouse = (WarehouseValue)args.get("sendWarehouse"); 
    	WarehouseValue receiveWarehouse = (WarehouseValue)args.get("receiveWarehouse");
    	// Freight is read as a double through SimpleChecks and is later spread over the lines by
    	// cost.
    	double freight = SimpleChecks.getAsDouble(args.get("freight"), delegator);

    	boolean setBackOrder = false;
    	Map transferArgs = new HashMap();
		List serialList = new ArrayList();
    	List<SalesOrderDetailValue> detailList = header.getDetail();
    	String serialSupport = "";
    	String serialFlag = companyInfo.getLifoFifoFlag();
    	String costMethod = companyInfo.getPrimaryCostingMethod();
    	String unitFlag = companyInfo.getUseStandardUnitOfMeasureTable();
    	
		if (unitFlag == null)
			unitFlag = "N";
    	// A missing costing method is treated as average cost.
    	if (costMethod == null)
    		costMethod = "A";
    	if (serialFlag == null)
    		serialFlag = "N";
    	if (serialSupport == null)
    		serialSupport = "";

		// The total stocked cost is the denominator for freight allocation; lineCount decides
		// whether the header is finalized at the end.
		double totalStockedLineCost = 0d;
		int lineCount = 0;
    	
		for (SalesOrderDetailValue detail : detailList) {
    		if (detail != null && detail.getIsStockedLine()) {
    			// Each stocked line adds the warehouse item cost for its shipped quantity and
    			// selling conversion, multiplied by quantityShipped.
    			Double tmpCost = detail.getWarehouseItem().getCost(detail.getDouble("quantityShipped").doubleValue(), detail.getDouble("sellingConversion").doubleValue()) * (detail.getAsDouble("quantityShipped"));
    			totalStockedLineCost += tmpCost.doubleValue();
				lineCount++;
    		}
		}
    	
    	// loop through details and process stock transfers
    	int transferCount = 0;
		for (int i = 0; i < detailList.size();i++) {
			serialList = new ArrayList();
    		
			SalesOrderDetailValue detail = (SalesOrderDetailValue)detailList.get(i);
    		if (detail != null && detail.getIsStockedLine()) {
        		
                WarehouseItemValue whItem = null;
                try {
                	whItem = (WarehouseItemValue)detail.getRelatedOne("WarehouseItem");
				} catch (GenericEntityException e) {
					Debug.logError(e, "Error getting warehouse item.", module);
				}

	            double quantityShipped    = detail.getAsDouble("quantityShipped");
	            double quantityBackOrdered = detail.getAsDouble("quantityBackOrdered");
	            double sellingConversion = detail.getAsDouble("sellingConversion");
	            
	            // Lines with nothing shipped transfer no stock but still go through the back-order
	            // or delete step below.
	            if (quantityShipped != 0) {
	            	
	            	transferCount++;
	            	double unitCost = 0d;
	            	// The unit cost follows the costing method; with "F" or "G" it stays 0, and
	            	// the landed cost then comes only from freight.
	            	if (! costMethod.matches("[FG]")) {
		        		if (costMethod.equals("A"))
		        			unitCost = whItem.getAsDouble("averageCost");
		        		else if (costMethod.equals("L"))
		        			unitCost = whItem.getAsDouble("lastCost");
		        		else if (costMethod.equals("S"))
		        			unitCost = whItem.getAsDouble("standardCost");
		        		else
		        			unitCost = whItem.getAsDouble("averageCost");
	            	}
	            	
	            	WarehouseItemValue sendWarehouseItem = null;
	            	WarehouseItemValue receiveWarehouseItem = null;
	            	try {
	            		sendWarehouseItem = (WarehouseItemValue)dbUtil.getJustOne("WarehouseItem", MapMaker.get("itemCode", detail.getString("itemCode"), "warehouseCode", sendWarehouse.getString("warehouseCode")));
	            		receiveWarehouseItem = (WarehouseItemValue)dbUtil.getJustOne("WarehouseItem", MapMaker.get("itemCode", detail.getString("itemCode"), "warehouseCode", sendWarehouse.getString("warehouseCode")));
	            	} catch (Exception e) {
	        			Debug.logError(e, "Error getting send or receive warehouse items.", module);
	            	}
	            	
	            	double receiveQuantity = receiveWarehouseItem.getAsDouble("quantity");
	            	double landedCost = unitCost;
	            	
	            	double extendedCost = 0d;
	            	double lineFreight = 0d;
                	Map newRec = new HashMap();
	            	
                	boolean isSerialRecord = false;
            		serialList = new ArrayList();
                	if (serialSupport.equals("B") && detail.getIsSerialOrLotItem()) {
                		try {
                			serialList = detail.getRelated("SalesOrderSerialNumber");
						} catch (GenericEntityException e) {
		        			Debug.logError(e, "Error getting sales order serial number record.", module);
						}
                		isSerialRecord = true;
                	} else {
                		// a single placeholder entry so the line is transferred once
                		serialList.add("x");
                	}
                	
                	// Runs once per serial record, or once for the single placeholder, so each
                	// pass transfers one quantity.
                	for (int serialIndex = 0; serialIndex < serialList.size(); serialIndex++) {
                		double useQuantity = quantityShipped;
                		String serialNumber = "";
                		
	                	if (isSerialRecord) {
	                		SalesOrderSerialNumberValue serial = (SalesOrderSerialNumberValue)serialList.get(serialIndex);
	                		if (serial != null) {
		                		useQuantity = serial.getAsDouble("quantity");
		                		serialNumber = serial.getString("serialNumber");
	                		}
	            		}
	            		
		            	// The landed cost is reset on every pass so one line's freight never
		            	// carries into the next.
		            	landedCost = unitCost;
		            	// Freight is split by each line's share of the total stocked cost. For
		            	// example, unit cost 10 × 3 = 30 out of 120 with freight 40 gives 10 of
		            	// freight, so the landed cost is 10 + 10/3 ≈ 13.33.
		            	if (freight > 0 && totalStockedLineCost != 0d) {
		            		extendedCost = unitCost * useQuantity;
		            		lineFreight = (extendedCost / totalStockedLineCost) * freight;
		            		landedCost = unitCost + ((lineFreight)/useQuantity);
		            	}
		            	//transferStock	            	
		            	transferArgs.put("warehouseItem", sendWarehouseItem); 
		            	transferArgs.put("transferWarehouse", receiveWarehouse); 
		            	transferArgs.put("quantity", new Double(useQuantity));
		            	// Non-serial lines pass an empty serial number, which transferStock still
		            	// forwards because it is not null.
		            	transferArgs.put("serialNumber", serialNumber);
		            	transferArgs.put("transactionDate", companyInfo.getBusinessDate());
		            	transferArgs.put("reference", header.getString("poNumber"));
		            	transferArgs.put("landedCost", new Double(landedCost));
		            	// Marks the call as a sales order transfer, so the sending side releases
		            	// allocations and the receiving side uses the landed cost.
		            	transferArgs.put("isSalesOrderTransfer", new Boolean(true));

		            	try {
		    				dispatcher.runSync("transferStock", transferArgs);
		    				
		    			} catch (GenericServiceException e) {
		    				// A failed transfer is only logged; the line is still counted and
		    				// later removed or back ordered.
		    				Debug.logError(e, "Error running transferStock", module);
		    			}
		            	
		            	
                		if (isSerialRecord) {
                			try {

			            		String serialReference = "";
			            		String serialLocation = "";
			            		
	    		            	WarehouseSerialNumberValue whSerial = (WarehouseSerialNumberValue)dbUtil.getJustOne("WarehouseSerialNumber", MapMaker.get("itemCode", sendWarehouseItem.getString("itemCode"), "warehouseCode", sendWarehouse.getString("warehouseCode"), "serialNumber", serialNumber));
		            			if (whSerial != null) {
		            				whSerial.set("quantity", new Double(useQuantity * -1));
		            				whSerial.store();
		            				serialReference = whSerial.getString("reference");
		            				serialLocation = whSerial.getString("location");
		            			} else {
		            				newRec = new HashMap();
			        				newRec.put("warehouseCode", sendWarehouse.getString("warehouseCode"));
				                	newRec.put("itemCode", detail.getString("itemCode"));
				                	newRec.put("serialNumber", serialNumber);
				                	newRec.put("receivedQuantity", new Double(useQuantity * -1));
				                	newRec.put("onHandQuantity", new Double(useQuantity * -1));
				                	newRec.put("receivedDate", companyInfo.getBusinessDate());
				                	newRec.put("type", "R");
					            	newRec.put("reference", "IC1020");
					            	newRec.put("location", "");
				            		newRec.put("expireDate", companyInfo.getPermanentDate());
				            		delegator.create("WarehouseSerialNumber", newRec);
		            			}
		
		            			// update receiving warehouse serial number records
		            			// if the serial number exists, then update the quantity, otherwise create
		
		            			whSerial = (WarehouseSerialNumberValue)dbUtil.getJustOne("WarehouseSerialNumber", MapMaker.get("itemCode", sendWarehouseItem.getString("itemCode"), "warehouseCode", receiveWarehouse.getString("warehouseCode"), "serialNumber", serialNumber));
		            			if (whSerial != null) {
				            		whSerial.set("quantity", new Double(useQuantity));
				            		whSerial.store();
				            	} else {
	        	    				newRec = new HashMap();
		        		        	newRec.put("warehouseCode", receiveWarehouse.getString("warehouseCode"));
		        		        	newRec.put("itemCode", detail.getString("itemCode"));
		        		        	newRec.put("serialNumber", serialNumber);
		        		        	newRec.put("receivedQuantity", new Double(useQuantity));
		        		        	newRec.put("onHandQuantity", new Double(useQuantity));
		        		        	newRec.put("receivedDate", companyInfo.getBusinessDate());
		        		        	newRec.put("type", "R");
		        	            	newRec.put("reference", serialReference);
		        	            	newRec.put("location", serialLocation);
		                    		newRec.put("expireDate", companyInfo.getPermanentDate());
	        	            		delegator.create("WarehouseSerialNumber", newRec);
		            			}
	            		
                			} catch (GenericEntityException e) {
			        			Debug.logError(e, "Error transferring warehouse serial records.", module);
                			}
                		}
                	}
                }		           
                
                // A stocked line with no back order is deleted. Otherwise its due quantity becomes
                // the back-ordered quantity and its shipped quantity is cleared.
                if (quantityBackOrdered == 0) {
                	try {
						detail.remove();
					} catch (GenericEntityException e) {
	        			Debug.logError(e, "Error deleting detail line.", module);
					}
                } else { 
                	setBackOrder = true;
                	try {
                		detail.set("quantityDue", detail.get("quantityBackOrdered"));
                		detail.set("quantityShipped", new Double("0"));
						detail.store();
					} catch (GenericEntityException e) {
	        			Debug.logError(e, "Error updating detail line.", module);
					}
                } 
        	}
		}

		// The header is finalized only when the order had at least one stocked line.
		if (lineCount > 0) {
            try {
            	// A back order sets the status to "U", or to "W" when the back-order procedure is
            	// "A".
            	if (setBackOrder) {
        	    	String boFlag = companyInfo.getBackOrderProcedure();
        	    	String updateStatus = "U";
        	    	if (boFlag != null && boFlag.equals("A"))
        	    		updateStatus = "W";
            		
            		header.set("status", updateStatus);
            		header.store();
            	} else {
            		// With nothing back ordered, the ship-to record, special instructions, every
            		// detail line and finally the header are deleted.
            		GenericValue relatedData = null;
            		relatedData = header.getRelatedOne("SalesOrderShipTo");
            		if (relatedData != null)
            			relatedData.remove();
                    
                    List relatedList = header.getRelated("SopSpecialInstructions");
                    for (int i = 0; i < relatedList.size(); i++) {
                    	relatedData = (GenericValue)relatedList.get(i); 
                        if (relatedData != null)
                            relatedData.remove();
                    }
                    
                    for (SalesOrderDetailValue detail : detailList) {
                    	detail.remove();
                    }
            		header.remove();
            	}
            } catch (GenericEntityException e) {
    			Debug.logError(e, "Error updating or deleting Sales Order and related records.", module);
            }
		}

		
        Map response = ServiceUtil.returnSuccess();
        // The count is returned as a Long.
        response.put("transferCount", new Long(transferCount));
    	
    	return response;
    }

}
