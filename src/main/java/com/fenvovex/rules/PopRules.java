/*
 * Validates codes for purchase orders and returns a FeedBackMessage describing the problem, or
 * null when the code passes. Callers must set context through the setters before the checks that
 * read it: getPoCodeOk needs the division, and getMerchandiseClassCodeOk needs division, warehouse
 * and ship-to. Exceptions thrown inside the lookup blocks are logged and the method then returns
 * null, the same result as a passing code.
 */
package com.fenvovex.rules;

import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.MapMaker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;

public class PopRules extends Rule {

	public static final String module = PopRules.class.getName();
	
	SalesOrderDetailValue detail;
	
	String divisionCode, orderCode;
	String warehouseCode;
	String shipToCode;

	public PopRules(String table, GenericDelegator delegator) {
		super(table, delegator);
	}
	
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public void setDivisionCode(String divisionCode) {
		this.divisionCode = divisionCode;
	}

	public void setWarehouseCode(String warehouseCode) {
		this.warehouseCode = warehouseCode;
	}

	public void setShipToCode(String shipToCode) {
		this.shipToCode = shipToCode;
	}

	public void setDetail(SalesOrderDetailValue order) {
		this.detail = order;
	}
	
	
	/**
	 * Returns an error only when no Vendor row has this code as its primary key; a found vendor or
	 * a failed lookup both give null.
	 */
	public FeedBackMessage getVendorCodeOk(String code) {
		
		try {
			
			GenericValue vendor = getDelegator().findByPrimaryKey("Vendor", MapMaker.get("vendorCode", code));
			if(vendor == null) {
				return new FeedBackMessage("generic.error.invalid.vendorCode", FeedBackMessage.ERROR, code);
			}
		}
		catch(Exception e) {
			Debug.logError(e, "Checking vendor code: " + code, module);
		}

		return null;
		
	}
	
	public FeedBackMessage getPoCodeOk(String code) {

		// A null or empty code is not treated as an error and simply passes.
		if(code != null && code.length() > 0) {

			if(divisionCode == null || divisionCode.length() == 0) {
				return new FeedBackMessage("pop.error.set.division.orderCode", FeedBackMessage.ERROR, code);
			}
			
			Map map = new HashMap();
			// The code is parsed as a Long key outside the try block, so non-numeric text throws
			// NumberFormatException to the caller instead of being logged.
			map.put("poCode", new Long(code));
			map.put("divisionCode", divisionCode);
			GenericDelegator delegator = getDelegator();
			
			try {
				GenericValue tmpHeader = delegator.findByPrimaryKey("PurchaseOrderHeader", map);
				if(tmpHeader != null) {
					return new FeedBackMessage("pop.error.orderCode.alreadyInUse", FeedBackMessage.ERROR, code);
				}
				
				// A code counts as in use if it exists among current PurchaseOrderHeader rows or
				// in the PoHeaderHistory entity, so numbers found in either are rejected.
				tmpHeader = delegator.findByPrimaryKey("PoHeaderHistory", map);
				if(tmpHeader != null) {
					return new FeedBackMessage("pop.error.orderCode.alreadyInUse", FeedBackMessage.ERROR, code);
				}
				
			}
			catch(Exception e) {
				Debug.logError(e, "Checking order code: " + code, module);
			}
		}
		return null;
	}
	
	public FeedBackMessage getMerchandiseClassCodeOk(String code) {
		
		if(code == null || code.length() == 0) {
			return null;
		}

		// Only null is rejected here; empty strings for warehouse, division or ship-to pass this
		// check.
		if(warehouseCode == null 
				|| divisionCode == null
				|| shipToCode == null ) {
			return new FeedBackMessage("pop.error.values.notset", FeedBackMessage.ERROR, code);
		}
			
		try {
			MerchandiseClassValue merchandiseClass = null;
			
			// For ship-to "W", the lookup first tries the class scoped to a key: the warehouse
			// code, or the division code when the company's ArPostSalesWorD setting is "D". If
			// that fails, it tries the same class with a blank warehouse code.
			if(shipToCode.equals("W")) {

				String searchCode = warehouseCode;
				String word = getCompanyInfo().getArPostSalesWorD();
				if(word != null && word.equals("D")) {
					searchCode = divisionCode;
				}			
				merchandiseClass = (MerchandiseClassValue) getDelegator().findByPrimaryKey("MerchandiseClass"
																, MapMaker.get("merchandiseClassCode", code
																			 , "warehouseCode", searchCode));
				if(merchandiseClass == null) {
					merchandiseClass = (MerchandiseClassValue) getDelegator().findByPrimaryKey("MerchandiseClass"
																				, MapMaker.get("merchandiseClassCode", code, "warehouseCode", ""));
				}
			}
			
			// As a last resort, any MerchandiseClass row with this code is accepted whatever its
			// warehouse; for ship-to values other than "W", this is the only search run.
			if(merchandiseClass == null) {
				List list = getDelegator().findByAnd("MerchandiseClass", MapMaker.get("merchandiseClassCode", code));
				if(list.size() > 0) {
					merchandiseClass = (MerchandiseClassValue) list.get(0);
				}
			}
			
			if(merchandiseClass == null) {
				return new FeedBackMessage("pop.error.invalid.merchandiseClassCode", FeedBackMessage.ERROR, code);
			}
		}
		catch(Exception e) {
			Debug.logError(e, "Checking merchandiseClassCode " + code, module);
		}

		return null;
		
	}
	
}
