/*
 * Extends a warehouse item record with three price slots for display, each holding a price, its
 * pricing unit of measure and a profit percentage. A slot is filled either from an ItemPrice
 * record for a price class or from a QuantityBreak record for a price class and quantity level,
 * whichever setter runs last. Profit uses the cost held when the slot is filled, so setCost must
 * run before the slot setters. Entity lookup failures leave the slot values null.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class WarehouseItemViewValue extends WarehouseItemValue {
	/**
	 * Stays null until setCost, and while it is null every computed profit is null.
	 */
	private Double cost = null;
	
	private Double price1 = null;
	private Double price2 = null;
	private Double price3 = null;
	private String pricingUomCode1 = null;
	private String pricingUomCode2 = null;
	private String pricingUomCode3 = null;
	private Double profit1 = null;
	private Double profit2 = null;
	private Double profit3 = null;
	
	private Map getItemPricingData(String priceClassCode) {
		HashMap map = new HashMap();
		Double price = null;
		Double profit = null;
		String pricingUomCode = null;
		Double unitPrice = null;
		// A null or "*" priceCode means this item's own prices. Otherwise priceCode is used as the
		// item code in the ItemPrice key.
		String code = getString("priceCode");
		if(code == null || code.trim().equals("*"))
			code = this.getString("itemCode");
		try {
			GenericValue value = this.getDelegator().findByPrimaryKey("ItemPrice", MapMaker.get("itemCode",code ,"priceClassCode", priceClassCode));
			if(value != null){
				pricingUomCode = value.getString("pricingUomCode");
				unitPrice = value.getDouble("unitPrice");
				if(unitPrice != null) {
					String stockingUomCode = getString("stockingUomCode");
					// Matching units, compared ignoring case, need no conversion. Otherwise the
					// company's conversion factor for this item is applied, for example unitPrice
					// 2.0 with factor 12.0 gives 24.0.
					if(stockingUomCode != null && stockingUomCode.equalsIgnoreCase(pricingUomCode))
						price = unitPrice;
					else {
						Double factor = this.getCompanyInfo().getUomConversionFactor(pricingUomCode,stockingUomCode, getString("itemCode"));
						price = new Double(unitPrice.doubleValue() * factor.doubleValue());
					}
				}
			}
		} catch (GenericEntityException ex) {
		}
		// Profit is a margin on the converted price, for example price 20.0 and cost 15.0 give (20
		// - 15) / 20 * 100 = 25.0. A null or zero price leaves profit null.
		if(cost != null && price != null && price.doubleValue() != 0.0) {
			profit = new Double(((price.doubleValue() - cost.doubleValue()) / price.doubleValue()) * 100.0);
		}
		// The slot setters read these three keys back by name.
		map.put("price", unitPrice);
		map.put("profit", profit);
		map.put("uomCode", pricingUomCode);
		return map;
	}
	
	private Map getQuantityBreakPricingData(String priceClassCode, String quantityLevel) {
		HashMap map = new HashMap();
		Double price = null;
		Double profit = null;
		String pricingUomCode = null;
		Double unitPrice = null;
		// The quantityBreak field plays the same role as priceCode: null or "*" falls back to this
		// item's own code.
		String code = getString("quantityBreak");
		if(code == null || code.trim().equals("*"))
			code = this.getString("itemCode");
		try {
			// The level is parsed from the string, so a non-numeric quantityLevel throws
			// NumberFormatException, which this catch does not handle.
			GenericValue value = this.getDelegator().findByPrimaryKey("QuantityBreak", MapMaker.get("itemCode",code ,"priceClassCode", priceClassCode, "level", new Double(quantityLevel)));
			if(value != null){
				pricingUomCode = value.getString("pricingUomCode");
				unitPrice = value.getDouble("unitPrice");
				if(unitPrice != null) {
					String stockingUomCode = getString("stockingUomCode");
					if(stockingUomCode != null && stockingUomCode.equalsIgnoreCase(pricingUomCode))
						price = unitPrice;
					else {
						Double factor = this.getCompanyInfo().getUomConversionFactor(pricingUomCode,stockingUomCode, getString("itemCode"));
						price = new Double(unitPrice.doubleValue() * factor.doubleValue());
					}
				}
			}
		} catch (GenericEntityException ex) {
		}
		if(cost != null && price != null && price.doubleValue() != 0.0) {
			profit = new Double(((price.doubleValue() - cost.doubleValue()) / price.doubleValue()) * 100.0);
		}
		map.put("price", unitPrice);
		map.put("profit", profit);
		map.put("uomCode", pricingUomCode);
		return map;
	}

	/**
	 * Reads the named field of this record as the cost. A null field name keeps the cost set
	 * earlier.
	 */
	public void setCost(String costField) {
		if(costField != null)
			this.cost = getDouble(costField);
	}
	
	public Double getItemCost() {
		return this.cost;
	}

	/**
	 * Slot 1 is shared with setQuantityBreakPrice1, and whichever runs last overwrites all three
	 * slot values.
	 */
	public void setPriceClass1(String priceClass) {
		Map pricingData = getItemPricingData(priceClass);
		this.price1 = (Double)pricingData.get("price");
		this.profit1 = (Double)pricingData.get("profit");
		this.pricingUomCode1 = (String)pricingData.get("uomCode");
	}
	
	public void setPriceClass2(String priceClass) {
		Map pricingData = getItemPricingData(priceClass);
		this.price2 = (Double)pricingData.get("price");
		this.profit2 = (Double)pricingData.get("profit");
		this.pricingUomCode2 = (String)pricingData.get("uomCode");		
	}

	public void setPriceClass3(String priceClass) {
		Map pricingData = getItemPricingData(priceClass);
		this.price3 = (Double)pricingData.get("price");
		this.profit3 = (Double)pricingData.get("profit");
		this.pricingUomCode3 = (String)pricingData.get("uomCode");		
	}
	
	/**
	 * Overwrites the same slot 1 values that setPriceClass1 fills.
	 */
	public void setQuantityBreakPrice1(String priceClass, String quantityLevel) {
		Map pricingData = getQuantityBreakPricingData(priceClass, quantityLevel);
		this.price1 = (Double)pricingData.get("price");
		this.profit1 = (Double)pricingData.get("profit");
		this.pricingUomCode1 = (String)pricingData.get("uomCode");
	}
	
	public void setQuantityBreakPrice2(String priceClass, String quantityLevel) {
		Map pricingData = getQuantityBreakPricingData(priceClass, quantityLevel);
		this.price2 = (Double)pricingData.get("price");
		this.profit2 = (Double)pricingData.get("profit");
		this.pricingUomCode2 = (String)pricingData.get("uomCode");		
	}

	public void setQuantityBreakPrice3(String priceClass, String quantityLevel) {
		Map pricingData = getQuantityBreakPricingData(priceClass, quantityLevel);
		this.price3 = (Double)pricingData.get("price");
		this.profit3 = (Double)pricingData.get("profit");
		this.pricingUomCode3 = (String)pricingData.get("uomCode");		
	}	

	public Double getPrice1() {
		return this.price1;
	}

	public Double getPrice2() {
		return this.price2;
	}

	public Double getPrice3() {
		return this.price3;
	}
	
	public String getPricingUomCode1() {
		return this.pricingUomCode1;
	}
	
	public String getPricingUomCode2() {
		return this.pricingUomCode2;
	}

	public String getPricingUomCode3() {
		return this.pricingUomCode3;
	}
		
	public Double getProfit1() {
		return this.profit1;
	}
	
	public Double getProfit2() {
		return this.profit2;
	}	
	
	public Double getProfit3() {
		return this.profit3;
	}			

}
