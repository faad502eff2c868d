/*
 * Entity wrapper for one component of a production transaction that reads details from the
 * transaction, its BOM detail line and the warehouse item. Comment and step number are found by
 * matching the transaction's finished item code and a detail id against BomDetail.
 * getQuantityAvailable caches the available quantity in a field, and getQuantityVariance reuses
 * it, fetching it first only when it is still unset.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.List;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class BomTransactionComponentValue extends BaseValue {
	/**
	 * Filled by getQuantityAvailable; keeps the last found value even if a later lookup finds no
	 * warehouse item.
	 */
	private Double quantityAvailable = null;
	private GenericValue itemVal = null;
	public String getItemDescriptionOne() {
		if (itemVal == null){
			try {
				itemVal = getRelatedOne("Item");
			} catch (GenericEntityException e) {
				System.out.println("ERROR, in Bom Transaction Component Value, getItemDescriptionOne(), can find related ITEM value");
			}
		}
		if (itemVal != null) {
			return itemVal.getString("description1");
		}
		return "";
	} 
	
	/**
	 * Comment of the first BomDetail matching this component's bomDetailId and the transaction's
	 * item code; an empty string when the transaction or detail is missing, null when the detail's
	 * comment is null.
	 */
	public String getComment() throws GenericEntityException {
		String finishedItemCode = null;
		Long bomDetailId = (Long)this.getLong("bomDetailId");
		String comment = "";
		GenericValue bomDetailVal = null;
		List details = null;
		GenericValue bomTransVal = this.getRelatedOne("BomTransaction");
		if (bomTransVal != null) {
			finishedItemCode = bomTransVal.getString("itemCode");
			details = this.getDelegator().findByAnd("BomDetail", MapMaker.get("bomDetailId", bomDetailId, "finishedItemCode", finishedItemCode));
			if (details != null && details.size() > 0) {
				bomDetailVal = (GenericValue) details.get(0);
			}
			if (bomDetailVal != null) {
				comment = bomDetailVal.getString("comment");
			}
		}
		return comment;
	}
	
	/**
	 * Same matching as getComment but keyed by this row's detailRowId; returns the step number as
	 * an Integer, or null when nothing matches.
	 */
	public Integer getStepNumber() throws GenericEntityException {
		String finishedItemCode = null;
		Long bomDetailId = (Long)this.getLong("detailRowId");
		Long stepNumber = null;
		GenericValue bomDetailVal = null;
		List details = null;
		GenericValue bomTransVal = this.getRelatedOne("BomTransaction");
		if (bomTransVal != null) {
			finishedItemCode = bomTransVal.getString("itemCode");
			details = this.getDelegator().findByAnd("BomDetail", MapMaker.get("bomDetailId", bomDetailId, "finishedItemCode", finishedItemCode));
			if (details != null && details.size() > 0) {
				bomDetailVal = (GenericValue) details.get(0);
			}
			if (bomDetailVal != null) {
				stepNumber = bomDetailVal.getLong("stepNumber");
			}
		}
		return stepNumber == null ? null : stepNumber.intValue();
	}
	
	public Double getQuantityAvailable() throws GenericEntityException {

		WarehouseItemValue warehouseItemVal = (WarehouseItemValue) this.getRelatedOne("WarehouseItem");
		
		if (warehouseItemVal != null) {
			quantityAvailable = warehouseItemVal.getQuantityAvailable();
		} else { 
			//THIS SHOULD NEVER HAPPEN!!!:
			System.out.println("ERROR!!in BomTransactionComponentValue, getQuantityAvailable(), WHSITM DOES NOT exist. itemCode: " + this.getString("componentItemCode") + " whs: " + this.getString("componentWarehouseCode"));
		}
		return quantityAvailable;
	}
	
	/**
	 * Need minus available; for example 10 needed with 4 available gives 6, and a negative result
	 * means surplus. Returns null when no available quantity can be found.
	 */
	public Double getQuantityVariance() throws GenericEntityException {

		Double quantityNeed = this.getDouble("componentQuantityNeed");

		if (quantityAvailable == null){
			this.getQuantityAvailable();
		}

		if (quantityAvailable != null) {
			return quantityNeed - quantityAvailable;
		}

		return null;
	}

}
