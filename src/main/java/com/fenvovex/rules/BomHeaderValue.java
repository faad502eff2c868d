/*
 * Entity wrapper for a BOM header that totals the cost of its detail lines, reports descriptions
 * and production status, and builds report rows. getCalcCost and getUnitCost take part in the
 * recursive costing with BomDetailValue: each detail line's extended cost is summed, and the unit
 * cost divides that total by productionUnits. Money sums are rounded to 4 decimal places after
 * each addition. Detail lines come through the BomDetail relation and are cast to BomDetailValue.
 */
package com.fenvovex.rules;

import com.fenvovex.report.MapCollectionDataSource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class BomHeaderValue extends BaseValue {

	public BigDecimal getCalcCost(int layer) throws GenericEntityException{
		Map criteria = new HashMap();
		criteria.put("lineType", "I");
		List itemLines = getRelatedByAnd("BomDetail", criteria);
		
		criteria.clear();
		criteria.put("lineType", "M");
		List materialLines = getRelatedByAnd("BomDetail", criteria);
		
		List allLines = new ArrayList();
		allLines.addAll(itemLines);
		allLines.addAll(materialLines);
		
		BigDecimal total = new BigDecimal(0);
		
		for (int i = 0; i < allLines.size(); i++){
			BomDetailValue bomDetail = (BomDetailValue) allLines.get(i);
			BigDecimal detailCost = bomDetail.getCalcExtendedCost(layer);
			total = round(4, total.add(round(4, detailCost)));
			System.out.println("Layer is: " + layer + " i= " + i + " component cost is: " + detailCost);
		}
		
		return total;
	}
	
	/**
	 * Material cost of the header at the top layer, including recursion into sub-assemblies.
	 */
	public BigDecimal getMaterialCost() throws GenericEntityException {
		return getCalcCost(1);
	}
	
	public Double getComponentMaterialCost() throws GenericEntityException {
		Map criteria = new HashMap();
		criteria.put("lineType", "I");
		List details = getRelatedByAnd("BomDetail", criteria);
		criteria.clear();
		
		BigDecimal total = new BigDecimal(0);
		
		BigDecimal detailCost = null;
		BomDetailValue bomDetail = null;
		for (int i = 0; i < details.size(); i++) {
			bomDetail = (BomDetailValue) details.get(i);
			if (bomDetail.getDouble("componentCost") != null) {
				detailCost = new BigDecimal(bomDetail.getDouble("componentCost").doubleValue());
				total = round(4, total.add(round(4, detailCost)));
			} else {
				System.out.println("\n!!!!!!!!THIS USUALLY SHOULDNOT HAPPEN, the bomDetail componentCost is null for bomDetail item: " + bomDetail.get("componentItemCode"));
			}
		}
		
		return total.doubleValue();
		
	}
	
	public Double getComponentTotalCost() throws GenericEntityException {
		Map criteria = new HashMap();
		criteria.put("lineType", "I");
		List itemLines = getRelatedByAnd("BomDetail", criteria);
		
		criteria.clear();
		criteria.put("lineType", "M");
		List materialLines = getRelatedByAnd("BomDetail", criteria);
		
		List allLines = new ArrayList();
		allLines.addAll(itemLines);
		allLines.addAll(materialLines);
		
		BigDecimal total = new BigDecimal(0);
		
		BigDecimal detailCost = null;
		BomDetailValue bomDetail = null;
		for (int i = 0; i < allLines.size(); i++) {
			bomDetail = (BomDetailValue) allLines.get(i);
			if (bomDetail.getDouble("componentCost") != null) {
				detailCost = new BigDecimal(bomDetail.getDouble("componentCost").doubleValue());
				total = round(4, total.add(round(4, detailCost)));
			} else {
				System.out.println("\n!!!!!!!!THIS USUALLY SHOULDNOT HAPPEN, in getComponentTotalCost, the bomDetail componentCost is null for bomDetail item: " + bomDetail.get("componentItemCode"));
			}
		}
		
		return total.doubleValue();
	}
	
	public BigDecimal getTotalCost() throws GenericEntityException {
		Map criteria = new HashMap();
		List details = getRelated("BomDetail");
		
		BigDecimal total = new BigDecimal(0);
		
		for (int i = 0; i < details.size();i++){
			BomDetailValue bomDetail = (BomDetailValue) details.get(i);
			total = round(4, total.add(round(4, bomDetail.getCalcExtendedCost(1))));
		}
		
		return total;
	}
	
	/**
	 * Per-unit cost at the given layer: the BOM total divided by productionUnits, rounded to 4
	 * places. For example a total of 10.0000 over 3 units gives 3.3333. When productionUnits
	 * rounds to zero, the whole total is returned undivided.
	 */
	public BigDecimal getUnitCost(int layer) throws GenericEntityException {
			BigDecimal units = round(4, new BigDecimal(this.getAsDouble("productionUnits")));
			BigDecimal cost = getCalcCost(layer);
			
			//to avoid devide by zero
			if (units.compareTo(BigDecimal.ZERO) == 0) {
				return cost;
			}
			System.out.println("DIVIDE THESE TWO: " + cost + " " + units);
			System.out.println("DIVIDE:  " + cost.doubleValue()/units.doubleValue());
			
			// Dividing as doubles means a non-terminating quotient such as 10/3 needs no
			// MathContext; the result is then rounded to 4 places as a Double and again as a
			// BigDecimal.
			Double roundedUnitCost = round(4, cost.doubleValue()/units.doubleValue());
			cost = round(4, new BigDecimal(roundedUnitCost.doubleValue()));
			return cost;
		} 
	
	/**
	 * Description 1 of the header's item, or an empty string; not cached, so each call queries
	 * again.
	 */
	public String getItemDescriptionOne() {
		GenericValue itemVal = null;
		try {
			itemVal = getRelatedOne("Item");
		} catch (GenericEntityException e) {
			System.out.println("ERROR, in BomHeaderValue, getItemDescription(), can find related ITEM value");
		}
		if (itemVal != null) {
			return itemVal.getString("description1");
		}
		return "";
	}
	
	/**
	 * True when at least one BomTransaction exists for this item code; a lookup error counts as
	 * not in production.
	 */
	public Boolean getIsInProduction() {
		List bomTransList = null;
		try {
			bomTransList = this.getDelegator().findByAnd("BomTransaction", UtilMisc.toMap("itemCode", this.getString("itemCode")));
			if (bomTransList == null || bomTransList.size() == 0) {
				return false;
			}
		} catch (GenericEntityException e) {
			System.out.println("ERROR, in BomHeaderValue, getIsInProduction(), can find BomTransaction value");
			return false;
		}
		return true;
	}
	
	/**
	 * Builds one report row map per BOM detail of this header's item, holding all detail fields
	 * plus the detail itself under bomDetail. With a sales order detail, the component's
	 * WarehouseItem in that order line's warehouse adds warehouseItem and location; a query error
	 * stops the loop and returns the rows built so far.
	 */
	public MapCollectionDataSource getBOMDetailDataSource(SalesOrderDetailValue salesOrderDetail) {
		System.out.println("BOM DETAIL DATA SOURCE");
		List outputList = new LinkedList();
		Map outputMap = new HashMap();
		List detailList = new LinkedList();
		try {
			// Selects details by finishedItemCode directly, so every lineType is included, unlike
			// the costing methods.
			detailList = this.getDelegator().findByAnd("BomDetail", UtilMisc.toMap("finishedItemCode", this.getString("itemCode")));
			for (int i = 0; i < detailList.size(); i++) {
				BomDetailValue bomVal = (BomDetailValue)detailList.get(i);
				outputMap = new HashMap();
				outputMap.putAll(bomVal.getAllFields());
				outputMap.put("bomDetail", bomVal);
				if (salesOrderDetail != null){
					Map criteria = new HashMap();
					criteria.put("itemCode", bomVal.getString("componentItemCode"));
					criteria.put("warehouseCode", salesOrderDetail.getString("warehouseCode"));
					WarehouseItemValue warehouseItem = (WarehouseItemValue) this.getDatabaseUtil().getJustOneNullIfAbsent("WarehouseItem", criteria);
					if (warehouseItem != null) {
						outputMap.put("warehouseItem", warehouseItem);
						outputMap.put("location", warehouseItem.getString("binLocation"));
					}
				}
				outputList.add(outputMap);
			}
		} catch (GenericEntityException ex) {
			ex.printStackTrace();
		}
		System.out.println(outputList + " SIZE: " + outputList.size());
		return new MapCollectionDataSource(outputList);
	}
}
