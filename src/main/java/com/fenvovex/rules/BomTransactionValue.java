/*
 * Entity wrapper for a production transaction header that supplies item descriptions and stock
 * figures for the transaction's finished item and finish warehouse. Both description getters share
 * one cached item row. getQuantityInProduction walks every transaction for the same item and
 * warehouse, scaling each produceQuantity by the item's BOM production units through
 * getProductionUnits; getQuantityOnHand reads the warehouse quantity directly.
 */
package com.fenvovex.rules;

import java.util.List;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class BomTransactionValue extends BaseValue {
	/**
	 * Item row shared by both description getters, loaded by whichever runs first.
	 */
	private GenericValue itemVal = null;
	public String getItemDescriptionOne() {
		if (itemVal == null){
			try {
				itemVal = getRelatedOne("Item");
			} catch (GenericEntityException e) {
				System.out.println("ERROR, in Bom Transaction Value, getItemDescriptionOne(), can find related ITEM value");
			}
		}
		if (itemVal != null) {
			return itemVal.getString("description1");
		}
		return "";
	}
	public String getItemDescriptionTwo() {
		if (itemVal == null){
			try {
				itemVal = getRelatedOne("Item");
			} catch (GenericEntityException e) {
				System.out.println("ERROR, in Bom Transaction Value, getItemDescriptionTwo(), can find related ITEM value");
			}
		}
		if (itemVal != null) {
			return itemVal.getString("description2");
		}
		return "";
	}
	
	/**
	 * productionUnits from the item's BomHeader; falls back to 1 when the header is missing or its
	 * lookup fails, but a header with null productionUnits gives null.
	 */
	public Long getProductionUnits() {
		GenericValue bomHeaderVal = null;
		String itemCode = this.getString("itemCode");
		try {
			bomHeaderVal = this.getDelegator().findByPrimaryKey("BomHeader", UtilMisc.toMap("itemCode", itemCode));
		} catch (GenericEntityException gee) {
			gee.printStackTrace();
		}
		if (bomHeaderVal != null) {
			return bomHeaderVal.getLong("productionUnits");
		} else {
			return 1L; //default when no BomHeader exists for the item
		}
	}
	
	//sums produceQuantity times production units over all transactions for this item and finish warehouse
	public Double getQuantityInProduction() {
		String itemCode = this.getString("itemCode");
		String warehouseCode = this.getString("finishWarehouseCode");
		Double quantityInProduction = 0.0;
		
		List bomTransHeaderList = null;
		try {
			bomTransHeaderList = this.getDelegator().findByAnd("BomTransaction", UtilMisc.toMap("itemCode", itemCode, "finishWarehouseCode", warehouseCode));
		} catch (GenericEntityException gee) {
			System.out.println("EXCEPTION, in getQuantityInProduction() of BomTransactionValue.java. Cannot find bomTransaction by And");
		}
		if (bomTransHeaderList != null) {
			for (int i = 0; i < bomTransHeaderList.size(); i++) {
				BomTransactionValue bomTransHeaderVal = (BomTransactionValue) bomTransHeaderList.get(i);
				Long productionUnits = bomTransHeaderVal.getProductionUnits();
				// Example: produceQuantity 5 with 12 production units adds 60. Each transaction
				// queries its BomHeader again, one lookup per row.
				quantityInProduction = quantityInProduction + bomTransHeaderVal.getLong("produceQuantity").doubleValue() * productionUnits.doubleValue();
				
			}
		}
		return quantityInProduction;
	}
	
	//get the quantity on hand
	//from selected itemCode and warehouseCode
	public Double getQuantityOnHand() {
		String itemCode = this.getString("itemCode");
		String warehouseCode = this.getString("finishWarehouseCode");
		GenericValue warehouseItemVal = null;
		try {
			warehouseItemVal = this.getDelegator().findByPrimaryKey("WarehouseItem", UtilMisc.toMap("itemCode", itemCode, "warehouseCode", warehouseCode));
		} catch (GenericEntityException gee) {
			System.out.println("EXCEPTION, in getQuantityOnHand() of BomTransactionValue.java. Cannot find warehouseItemVal by PK, itemCode: " + itemCode + " whs: " + warehouseCode);
		}
		if (warehouseItemVal != null) {
			return warehouseItemVal.getDouble("quantity");
		} else {
			// A missing warehouse item or a lookup error both count as zero on hand.
			return 0.0;
		}
	}
}
