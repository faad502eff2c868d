/*
 * Entity wrapper for one bill-of-materials component line that resolves its warehouse item, prices
 * the component and supplies descriptions for display. Costing is recursive with BomHeaderValue:
 * getCalcCost asks the component's own BOM header for a unit cost when one exists, and that header
 * sums its detail lines one layer deeper, until the layer reaches the limit read once from the BOM
 * control record (20 by default). Warehouse lookups fill a blank componentWarehouseCode from
 * company settings and persist it with store(), so several getters write to the database as a side
 * effect. The component item row and the layer limit are cached per instance in fields.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SimpleChecks;

import java.math.BigDecimal;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class BomDetailValue extends BaseValue {
	/**
	 * Cached component item row, loaded by the first successful getItemDescriptionOne call; it
	 * stays null if the lookup fails, so the next call retries.
	 */
	private GenericValue itemVal = null;
	/**
	 * Recursion depth limit for costing, resolved lazily by getCostMaxLayer and kept for the life
	 * of this instance.
	 */
	private Integer costMaxLayer = null;

	/**
	 * Finds the WarehouseItem for this component by item code and warehouse code, filling a blank
	 * warehouse code first; returns null when no warehouse code can be found or no row matches.
	 */
	public WarehouseItemValue getComponentWarehouseItem() throws GenericEntityException {
		WarehouseItemValue wi = null;
		
		String warehouseCode = get("componentWarehouseCode") == null? null: getString("componentWarehouseCode");
		//if the value exists, then use it
		//if not, then get it from BomControl and ICCOIN2
		String itemCode = getString("componentItemCode");
		
		//special case for componentWarehouseCode
		//in case componentWarehouseCode has not been set, then fetch it from bomControl
		if (warehouseCode == null || warehouseCode.isEmpty()){
			CompanyInfo compInfo = this.getCompanyInfo();
			if (compInfo != null){
				if (compInfo.getBomControl() != null){
					// The BOM control record takes priority; the default warehouse is used only
					// when no control record exists, even if the control's own code is null.
					warehouseCode = compInfo.getBomControl().getString("componentWarehouseCode");
				} else if (compInfo.getIcCoin2() != null){
					warehouseCode = compInfo.getIcCoin2().getString("defaultWarehouseCode");
				}
				
				//only update componentWarehouseCode value when it has been change
				if (warehouseCode != null){
					set("componentWarehouseCode", warehouseCode);
					// Writes the row immediately, so this getter has a database side effect and
					// can throw GenericEntityException from the store.
					store();
				}
			}
		}
		
		//we make sure warehouseCode is not null, but we still set checking condition here,
		//in case, NPE occurs...
		if (warehouseCode != null){
			// The cast throws ClassCastException if the delegator returns a different value class
			// for this entity.
			wi = (WarehouseItemValue) this.getDelegator().findByPrimaryKey("WarehouseItem", MapMaker.get("itemCode", itemCode,
					"warehouseCode", warehouseCode));
		}
		
		return wi;
	}
	
	/**
	 * Looks up the transaction component keyed by this detail's bomDetailId and the given order
	 * code; a lookup error is printed and yields null, the same result as no matching row.
	 */
	public BomTransactionComponentValue getRelatedTransactionComponent(Long orderCode) {
		BomTransactionComponentValue bomTransCompVal = null;
		Long bomDetailId = this.getLong("bomDetailId");
		try {
			bomTransCompVal = (BomTransactionComponentValue) this.getDelegator().findByPrimaryKey("BomTransactionComponent", UtilMisc.toMap("bomDetailId", bomDetailId, "orderCode", orderCode));
		} catch (GenericEntityException gee) {
			System.out.println("Related transaction component value is not found for orderCode: " + orderCode
					+ " bomDetailId: " + bomDetailId);
		}
		return bomTransCompVal;
	}
	
	/**
	 * Per-unit cost of this component at the given recursion layer. If the component item has its
	 * own BOM header and layer is below the limit, the cost is that header's unit cost at layer+1;
	 * otherwise it is the stored componentCost rounded to 4 places. With the default limit of 20,
	 * a call at layer 19 still recurses once, while layer 20 falls back to componentCost.
	 */
	public BigDecimal getCalcCost(int layer) throws GenericEntityException{
		
		BomHeaderValue bomHeader = (BomHeaderValue) getRelatedOne("componentBomHeader");
		// The layer check bounds the recursion, so a BOM that reaches itself through its
		// components stops at the limit instead of looping.
		if (bomHeader != null && layer < getCostMaxLayer()){//recursively get cost
			BigDecimal headerCost =	bomHeader.getUnitCost(layer+1);
			System.out.println("Layer is: " + (layer+1) + " This item" + getString("componentItemCode") + " is also a sub-finish item, cost getting from the bomHeader is: " + headerCost);
			return headerCost;
		}
		// Built from a double, so the BigDecimal carries the full binary expansion of the value
		// until round trims it to 4 places.
		BigDecimal bd = new BigDecimal(getAsDouble("componentCost"));
		bd = round(4, bd);
		return bd;
	}
	
	/**
	 * Multiplies the 4-place unit cost by componentUnits and rounds the product to 4 places; for
	 * example a cost of 1.25 and 3 units gives 3.7500.
	 */
	public BigDecimal getCalcExtendedCost(int layer) throws GenericEntityException {
		BigDecimal cost = round(4, getCalcCost(layer)); //not multi by units..
		
		BigDecimal total = cost.multiply(new BigDecimal(getAsDouble("componentUnits")));
		total = round(4, total);
		System.out.println("Layer is: " + layer + " EXTNCOST: for finish item: " + get("finishedItemCode") + " ,component: " + get("componentItemCode") + " cost: " + cost + " units: " + get("componentUnits") + " total: " + total);
		return total;
	}
	
	/**
	 * Chooses the warehouse item's cost column by the BOM control costToUse code: A for
	 * averageCost, S for standardCost, anything else for lastCost. Returns null when there is no
	 * warehouse item.
	 */
	public Double getUnitCost() throws GenericEntityException{
		WarehouseItemValue warehouseItemVal = getComponentWarehouseItem();
		// Requires a BOM control record with costToUse set; it is read before the warehouse item
		// is checked.
		String costMethod = getCompanyInfo().getBomControl().getString("costToUse");
		
		if (warehouseItemVal != null){
			Double unitCost;
			if (costMethod.equals("A")){
				unitCost = warehouseItemVal.getDouble("averageCost");
			} else if(costMethod.equals("S")){
				unitCost = warehouseItemVal.getDouble("standardCost"); 
			} else {
				unitCost = warehouseItemVal.getDouble("lastCost");
			}
			return unitCost;
		} else {
			System.out.println("\n Warning, In getUnitCost(), warehouse item value does not exist! for item: " + this.getString("componentItemCode") + " whs: " + this.getString("componentWarehouseCode"));
			return null;
		}
	}
	
	/**
	 * Bin location of the component's warehouse item, or null if none is found; shares the
	 * warehouse-code filling of getComponentWarehouseItem.
	 */
	public String getBinLocation() throws GenericEntityException{
		WarehouseItemValue whItem = getComponentWarehouseItem();
		if (whItem != null){
			return whItem.getString("binLocation");
		} else {
			return null;
		}
	}
	
	/**
	 * Extended cost starting at layer 1, the top of the recursion, as a double.
	 */
	public double getExtension() throws GenericEntityException{
		return getCalcExtendedCost(1).doubleValue();
	}
	
	/**
	 * Reads the rowid field and prints a notice on every call.
	 */
	public Long getDetailRowId(){
		System.out.println("THIS METHOD IS OBSOLETED should not reach here...in  BomDetailValue.java");
		return (Long)this.getLong("rowid");
	}
	
	/**
	 * Available quantity from the related ComponentWarehouseItem, or null when that row is
	 * missing. A blank warehouse code is first replaced and stored, so the relation is resolved
	 * against the filled value.
	 */
	public Double getQuantityAvailable() throws GenericEntityException {
		String warehouseCode = this.getString("componentWarehouseCode");
		
		if (warehouseCode == null || warehouseCode.isEmpty()){
			// Unlike getComponentWarehouseItem, this path never falls back to the company default
			// warehouse, and it creates a BOM control record if none exists.
			warehouseCode = this.getComponentWarehouseCode();
			this.set("componentWarehouseCode", warehouseCode);
			this.store();
			System.out.println("in getQuantityAvailable() of BomDetailValue, componentWarehouse is null, use the default from BomControl: " + warehouseCode);
		}
		
		Double quantityAvailable = null;
		WarehouseItemValue warehouseItemVal = (WarehouseItemValue) this.getRelatedOne("ComponentWarehouseItem");
		if (warehouseItemVal != null) {
			quantityAvailable = warehouseItemVal.getQuantityAvailable();
		}
		return quantityAvailable;
	}
	
	//if componentWarehouseCode has not been set, then get it from bomControl.
	private String getComponentWarehouseCode() throws GenericEntityException {
		// Returns the stored code when isZeroLength reports it non-empty; otherwise returns the
		// BOM control record's componentWarehouseCode, which may still be null.
		if (!SimpleChecks.isZeroLength(getString("componentWarehouseCode"))) {
			return getString("componentWarehouseCode");
		} else {
			GenericValue bomControlVal = getCompanyInfo().getBomControl();
			if (bomControlVal == null) {
				// Re-reads through getCompanyInfo after creation so the new record is used instead
				// of the earlier null.
				getCompanyInfo().createBomControl();
				bomControlVal = getCompanyInfo().getBomControl();
			}

			return bomControlVal.getString("componentWarehouseCode");
		}
	}
	
	/**
	 * Description 1 of the component item, or an empty string if the item cannot be loaded.
	 */
	public String getItemDescriptionOne() {
		if (itemVal == null){
			try {
				itemVal = getRelatedOne("ComponentItem");
			} catch (GenericEntityException e) {
				System.out.println("ERROR, in Bom Detail Value, getItemDescriptionOne(), cannot find related ITEM value");
			}
		}
		
		if (itemVal != null) {
			return itemVal.getString("description1");
		}
		return "";
	}
	
	 public String getComponentDescriptionOne() {
		 return getItemDescriptionOne();
	 }
	
    /**
     * Same as the component description but for the finished item, queried on every call without
     * caching.
     */
    public String getFinishDescriptionOne() {
    	GenericValue finishItemVal = null;
		try {
			finishItemVal = getRelatedOne("FinishedItem");
		} catch (GenericEntityException e) {
			System.out.println("ERROR, in Bom Detail Value, getFinishDescriptionOne(), cannot find related ITEM value");
		}
    	if (finishItemVal != null) {
    		return finishItemVal.getString("description1");
    	}
    	return "";
    }
    
    /**
     * True when a BomHeader exists for this component's item code, meaning the component is itself
     * built from a BOM.
     */
    public Boolean getIsSubFinishItem() throws GenericEntityException {
    	String itemCode = getString("componentItemCode");
    	GenericValue bomHeaderVal = this.getDelegator().findByPrimaryKey("BomHeader", UtilMisc.toMap("itemCode", itemCode));
    	if (bomHeaderVal == null) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    /**
     * Reads maxLevels from the BOM control record once and caches it; a missing record, a lookup
     * error or a null maxLevels all give 20.
     */
    private int getCostMaxLayer(){
    	if (costMaxLayer != null)
    		return costMaxLayer;
    	
    	GenericValue bomControlVal = null;
    	try{
    		bomControlVal = getCompanyInfo().getBomControl();
    	} catch(GenericEntityException gee){
    		System.out.println("EXCEPTION in BomDetailValue.java, getCostMaxLayer(). CAN NOT get BOMCTL value from companyInfo");
    	}
    	
    	if (bomControlVal != null){
    		costMaxLayer = bomControlVal.getLong("maxLevels") == null? 20: bomControlVal.getLong("maxLevels").intValue();
    	} else {
    		costMaxLayer = 20;
    	}
    	
    	System.out.println("\n\ncost computation recursion max layer is: " + costMaxLayer);
    	return costMaxLayer;
    }
}
