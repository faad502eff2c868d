/*
 * Adds display helpers to a purchase order header, most of which read key fields from the header
 * (vendorCode, divisionCode, poCode, warehouseCode and others), build a key map, fetch one related
 * row through the delegator and return a field of it. Most of these fall back to an empty string,
 * zero or empty map entries when the related row is missing. The vendor address, phone and fax
 * getters choose between warehouse and regular vendor columns using the vendor's poWhAddressFlag.
 * getValues resolves the ship-to address through warehouse, purchase-order and sales-order sources
 * according to shipToCode. Line-level getters read a single PurchaseOrderDetail keyed only by
 * division and PO code, while the Detail totals loop over the cached list from
 * getMyPurchaseOrderDetail; no state is kept between calls.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class PurchaseOrderHeaderViewValue extends PurchaseOrderHeaderValue {
	
	
	public PurchaseOrderHeaderViewValue() {
		super();
		
	}
		
	/**
	 * Looks up the Vendor row by this header's vendorCode and returns its name, or an empty string
	 * when no vendor row matches.
	 */
	public String getVendorName() throws Exception {
		String vendorCode = getString("vendorCode");
		String name = "";
		
		Map thePKey = new HashMap();
		thePKey.put("vendorCode", vendorCode);
		
		BaseValue theVendor = (BaseValue) getDelegator().findByPrimaryKey("Vendor", thePKey);
		
		if (theVendor != null) {
			name = theVendor.getString("name");
		}
		return name;
	}
	
	public String getWarehouseName() throws Exception  {
		String warehouseCode = getString("warehouseCode");
		String name = "";
		
		
		// A non-null but empty warehouseCode returns the label "Drop Ship" without touching the
		// database; a null code is not caught here and goes on to the Warehouse lookup.
		if (warehouseCode != null && warehouseCode.length() == 0) {
			return "Drop Ship";
		}
		 
		Map thePKey = new HashMap();
		thePKey.put("warehouseCode", warehouseCode);
		
		BaseValue theWarehouse = (BaseValue) getDelegator().findByPrimaryKey("Warehouse", thePKey);
		
		if (theWarehouse != null) {
			name = theWarehouse.getString("name");
		}
		return new String(name);
	}
	
		
	
	/**
	 * The vendor's poWhAddressFlag picks the source column: "Y" in any letter case selects
	 * whAddress1, any other value the regular address1, and no vendor row gives an empty string.
	 */
	public String getVendorAddress1() throws Exception {
		String vendorCode = getString("vendorCode");
		String name = "";
		String checkAddressFlag = "";
		
		Map thePKey = new HashMap();
		thePKey.put("vendorCode", vendorCode);
		
		BaseValue theVendor = (BaseValue) getDelegator().findByPrimaryKey("Vendor", thePKey);
		
		if (theVendor != null) {
			checkAddressFlag = theVendor.getString("poWhAddressFlag");
			if (checkAddressFlag.equalsIgnoreCase("Y")) {
				name = theVendor.getString("whAddress1");
			} else {
				name =theVendor.getString("address1");
			}
		}
		return new String(name);
	}
	
	/**
	 * Same flag rule as getVendorAddress1, choosing between whAddress2 and address2.
	 */
	public String getVendorAddress2() throws Exception {
		String vendorCode = getString("vendorCode");
		String name = "";
		String checkAddressFlag = "";
		
		Map thePKey = new HashMap();
		thePKey.put("vendorCode", vendorCode);
		
		BaseValue theVendor = (BaseValue) getDelegator().findByPrimaryKey("Vendor", thePKey);
		
		if (theVendor != null) {
			checkAddressFlag = theVendor.getString("poWhAddressFlag");
			if (checkAddressFlag.equalsIgnoreCase("Y")) {
				name = theVendor.getString("whAddress2");
			} else {
				name =theVendor.getString("address2");
			}
		}
		return new String(name);
	}
	
	/**
	 * Builds one city-state-zip line from whichever address set the flag selects, joined by single
	 * spaces; e.g. city Springfield, state IL, zip 62701 gives "Springfield IL 62701".
	 */
	public String getVendorAddress3() throws Exception {
		String vendorCode = getString("vendorCode");
		String state = "";
		String city = "";
		String zip = "";
		String name = "";
		String checkAddressFlag = "";
		
		Map thePKey = new HashMap();
		thePKey.put("vendorCode", vendorCode);
		
		BaseValue theVendor = (BaseValue) getDelegator().findByPrimaryKey("Vendor", thePKey);
		
		if (theVendor != null) {
			checkAddressFlag = theVendor.getString("poWhAddressFlag");
			if (checkAddressFlag.equalsIgnoreCase("Y")) {
				state = theVendor.getString("whState");
				city = theVendor.getString("whCity");
				zip = theVendor.getString("whZip");
			} else {
				state = theVendor.getString("state");
				city = theVendor.getString("city");
				zip = theVendor.getString("zip");
			}
			name = city + " " + state + " " + zip;
		}
		return new String(name);
	}
	
	/**
	 * Same flag rule, choosing between whPhone and phone.
	 */
	public String getVendorPhone() throws Exception {
		String vendorCode = getString("vendorCode");
		String name = "";
		String checkAddressFlag = "";
		
		Map thePKey = new HashMap();
		thePKey.put("vendorCode", vendorCode);
		
		BaseValue theVendor = (BaseValue) getDelegator().findByPrimaryKey("Vendor", thePKey);
		
		if (theVendor != null) {
			checkAddressFlag = theVendor.getString("poWhAddressFlag");
			if (checkAddressFlag.equalsIgnoreCase("Y")) {
				name = theVendor.getString("whPhone");
			} else {
				name =theVendor.getString("phone");
			}
		}
		return new String(name);
	}
	
	/**
	 * Same flag rule, choosing between whFax and fax.
	 */
	public String getVendorFax() throws Exception {
		String vendorCode = getString("vendorCode");
		String name = "";
		String checkAddressFlag = "";
		
		Map thePKey = new HashMap();
		thePKey.put("vendorCode", vendorCode);
		
		BaseValue theVendor = (BaseValue) getDelegator().findByPrimaryKey("Vendor", thePKey);
		
		if (theVendor != null) {
			checkAddressFlag = theVendor.getString("poWhAddressFlag");
			if (checkAddressFlag.equalsIgnoreCase("Y")) {
				name = theVendor.getString("whFax");
			} else {
				name =theVendor.getString("fax");
			}
		}
		return new String(name);
		
	}
	
	/**
	 * Returns a map with keys name, address1, address2 and address3 for where the order ships,
	 * chosen by the header's shipToCode: "W" reads the Warehouse row, "M" the PurchaseOrderShipTo
	 * row for this division and PO, and "S" follows the linked SalesOrderHeader. Any other code,
	 * or a missing row at any step, leaves those entries as empty strings.
	 */
	public Map getValues() throws Exception  {
		String shipToCode = getString("shipToCode");
		String divisionCode = "";
		String poCode	= "";
		String orderCode	= "";
		
		
			
			String name = "";
			String address1 = "";
			String address2 = "";
			String address3 = "";
			String city = "";
			String state = "";
			String zip = "";
		
		Map returnMap = new HashMap();
		
		if (shipToCode.equals("W")) {
			
			String warehouseCode = getString("warehouseCode");
			
			Map thePKey = new HashMap();
			thePKey.put("warehouseCode", warehouseCode);
			
			
			BaseValue theWarehouse = (BaseValue) getDelegator().findByPrimaryKey("Warehouse", thePKey);
			
			if (theWarehouse != null) {
				name = theWarehouse.getString("name");
				address1 = theWarehouse.getString("address1");
				address2 =theWarehouse.getString("address2");
				city = theWarehouse.getString("city");
				state = theWarehouse.getString("state");
				zip = theWarehouse.getString("zip");
				// The third address line is always rebuilt as city, state and zip joined by
				// spaces, not read from a stored column.
				address3 = city + " " + state + " " + zip;
			}
						
		} else if (shipToCode.equals("M")) {
			divisionCode = getString("divisionCode");
			poCode = getString("poCode");
			
			Map thePKey = new HashMap();
			thePKey.put("divisionCode", divisionCode);
			thePKey.put("poCode", poCode);
			
			BaseValue thePOShipTo = (BaseValue) getDelegator().findByPrimaryKey("PurchaseOrderShipTo", thePKey);
			
			if (thePOShipTo != null) {
				// Manual ship-to rows keep the name in their address1 column, so each column moves
				// up one slot: address1 becomes name, address2 becomes address1, address3 becomes
				// address2.
				name = thePOShipTo.getString("address1");
				address1 = thePOShipTo.getString("address2");
				address2 =thePOShipTo.getString("address3");
				city = thePOShipTo.getString("city");
				state = thePOShipTo.getString("state");
				zip = thePOShipTo.getString("zip");
				address3 = city + " " + state + " " + zip;
			}
			
		} else if (shipToCode.equals("S")) {
			divisionCode = getString("divisionCode");
			orderCode = getString("orderCode");
			
			Map thePKey = new HashMap();
			thePKey.put("divisionCode", divisionCode);
			thePKey.put("orderCode", orderCode);
			
			BaseValue theSalesOrderHeader = (BaseValue) getDelegator().findByPrimaryKey("SalesOrderHeader", thePKey);
			
			if (theSalesOrderHeader != null) {
				String customerCode = theSalesOrderHeader.getString("customerCode");
				String shipToCodeSOH = theSalesOrderHeader.getString("shipToCode");
				
				// The sales order's own shipToCode picks the source: "SM**" uses the customer's
				// main address, "MN**" a SalesOrderShipTo row keyed by this header's division and
				// order codes, and any other value names a ShipTo row for that customer.
				if (shipToCodeSOH.equals("SM**")) {
					Map salesPKey = new HashMap();
					salesPKey.put("customerCode", customerCode);
					
					BaseValue theCustomer = (BaseValue) getDelegator().findByPrimaryKey("Customer", salesPKey);
					
					if (theCustomer != null) {
						name = theCustomer.getString("name1");
						address1 = theCustomer.getString("address1");
						address2 = theCustomer.getString("address2");
						city = theCustomer.getString("city");
						state = theCustomer.getString("state");
						zip = theCustomer.getString("zip");
						address3 = city+" "+state+" "+zip;
					}
					
				} else if (shipToCodeSOH.equals("MN**")) {
					divisionCode = getString("divisionCode");
					orderCode = getString("orderCode");
					
					Map theSOShipTo = new HashMap();
					theSOShipTo.put("divisionCode", divisionCode);
					theSOShipTo.put("orderCode", orderCode);
					
					BaseValue theSalesOrderShipTo = (BaseValue) getDelegator().findByPrimaryKey("SalesOrderShipTo", theSOShipTo);
					
					if (theSalesOrderShipTo != null) {
						name = theSalesOrderShipTo.getString("address1");
						address1 = theSalesOrderShipTo.getString("address2");
						address2 = theSalesOrderShipTo.getString("address3");
						city = theSalesOrderShipTo.getString("city");
						state = theSalesOrderShipTo.getString("state");
						zip = theSalesOrderShipTo.getString("zip");
						address3 = city+" "+state+" "+zip;
							}
					} else {
						// The sales order's shipToCode is part of the ShipTo key together with the
						// customer code, e.g. customer C100 with ship-to 002 reads ShipTo (C100,
						// 002).
						Map theShipTo = new HashMap();
						theShipTo.put("customerCode", customerCode);
						theShipTo.put("shipToCode", shipToCodeSOH);
						
						BaseValue theShipToCode = (BaseValue) getDelegator().findByPrimaryKey("ShipTo", theShipTo);
						
						if (theShipToCode != null) {
							name = theShipToCode.getString("address1");
							address1 = theShipToCode.getString("address2");
							address2 = theShipToCode.getString("address3");
							city = theShipToCode.getString("city");
							state = theShipToCode.getString("state");
							zip = theShipToCode.getString("zip");
							address3 = city+" "+state+" "+zip;
						}
					}
				}
				
			}
			
		
		returnMap.put("name", name );
		returnMap.put("address1", address1 );
		returnMap.put("address2", address2 );
		returnMap.put("address3", address3 );
		
		// Returns a new HashMap copied from the map built above.
		return new HashMap(returnMap);
		
	}

	/**
	 * Replaces the inherited accessor with a direct primary-key lookup on Vendor; the cast relies
	 * on the delegator producing VendorValue objects for Vendor rows, and a missing vendor comes
	 * back as null.
	 */
	@Override
	public com.fenvovex.rules.VendorValue getVendor() throws Exception {
		VendorValue vendor = (VendorValue) getDelegator().findByPrimaryKey("Vendor",
				MapMaker.get("vendorCode", getString("vendorCode")));
		return vendor;

	}
	
	/**
	 * Two-step lookup: the vendor's termsCode, reached through getVendor, keys the Terms table,
	 * and that row's description is returned, or an empty string if no Terms row matches.
	 */
	public String getTerms() throws Exception {
		String termsCode = getVendor().getString("termsCode");
		String terms = "";
		
		Map thePKey = new HashMap();
		thePKey.put("termsCode", termsCode);
		
		BaseValue theTerms = (BaseValue) getDelegator().findByPrimaryKey("Terms", thePKey);
		
		if (theTerms != null) {
			terms = theTerms.getString("description");
		} 
		return new String(terms);
	}
	
	/**
	 * Returns the description of the Fob row keyed by the header's fobCode, or an empty string.
	 */
	public String getDescription() throws Exception {
		String fobCode = getString("fobCode");
		String description = "";
		
		Map thePKey = new HashMap();
		thePKey.put("fobCode", fobCode);
		
		BaseValue theFob = (BaseValue) getDelegator().findByPrimaryKey("Fob", thePKey);
		
		if (theFob != null) {
			description = theFob.getString("description");
		} 
		return new String(description);
		
	}
	
	/**
	 * Returns the description of the ShipVia row keyed by the header's shipViaCode, or an empty
	 * string.
	 */
	public String getDescription2() throws Exception {
		String shipViaCode = getString("shipViaCode");
		String description = "";
		
		Map thePKey = new HashMap();
		thePKey.put("shipViaCode", shipViaCode);
		
		BaseValue theShipVia = (BaseValue) getDelegator().findByPrimaryKey("ShipVia", thePKey);
		
		if (theShipVia != null) {
			description = theShipVia.getString("description");
		} 
		return new String(description);
		
	}
	
	/**
	 * Reads customerCode from the vendor row that getVendor finds.
	 */
	public String getCustomerCodeVendor() throws Exception {
		String customerCode = getVendor().getString("customerCode");
				
		return new String(customerCode);

	}
		
	/**
	 * The VendorMessage key pairs the fixed type "P" with this vendor's code, so only that message
	 * type is read; without a row an empty string is returned.
	 */
	public String getMessage() throws Exception {
		String type = "P";
		String vendorCode = getString("vendorCode");
		String message = "" ;
	
		Map thePKey = new HashMap();
		thePKey.put("type", type);
		thePKey.put("vendorCode", vendorCode);
		
		BaseValue theMessage = (BaseValue) getDelegator().findByPrimaryKey("VendorMessage", thePKey);
		
		if (theMessage!= null) {
			message = theMessage.getString("message");
		} 
		return new String(message);	
		
	}
	
	/**
	 * Returns the division's name, address1, address2, a city-state-zip address3, phone and fax as
	 * map entries, each an empty string when the Division row is missing.
	 */
	public Map getCompanyValue() throws Exception {
		HashMap returnMap = new HashMap();
		
		String divisionCode = "";
		
		
		String name = "";
		String address1 = "";
		String address2 = "";
		String address3 = "";
		String state = "";
		String city = "";
		String zip = "";
		String phone = "";
		String fax = "";
		
		divisionCode = getString("divisionCode");
		
		Map thePKey = new HashMap();
		thePKey.put("divisionCode", divisionCode);
		
		BaseValue theDivision = (BaseValue) getDelegator().findByPrimaryKey("Division", thePKey);
		
		if (theDivision != null) {
			name = theDivision.getString("name");
			address1 = theDivision.getString("address1");
			address2 = theDivision.getString("address2");
			city = theDivision.getString("city");
			state = theDivision.getString("state");
			zip = theDivision.getString("zip");
			phone = theDivision.getString("phone");
			fax = theDivision.getString("fax");
			
			address3 = city + " " + state + " " + zip;
		}
		
		returnMap.put("name", name);
		returnMap.put("address1", address1);
		returnMap.put("address2", address2);
		returnMap.put("address3", address3);
		returnMap.put("phone", phone);
		returnMap.put("fax", fax);
		
		
		return new HashMap(returnMap);
		
	}
	
	/**
	 * Reads lineType from the PurchaseOrderDetail found with only divisionCode and poCode as its
	 * key; the line-level getters that follow use the same two-field key, so they all describe the
	 * one detail row that key returns.
	 */
	public String getLineType() throws Exception {
		String type = "";
		String divisionCode = getString("divisionCode");
		String poCode = getString("poCode");
		
		Map thePKey = new HashMap(); 
		thePKey.put("divisionCode", divisionCode);
		thePKey.put("poCode", poCode);	
		
		BaseValue thePurchaseHeader = (BaseValue) getDelegator().findByPrimaryKey("PurchaseOrderDetail", thePKey);
		
		if (thePurchaseHeader != null) {
			 type = thePurchaseHeader.getString("lineType");
		}
		return new String(type);
	}
	
	/**
	 * Returns poLineNumber from the same detail row as a new Long.
	 */
	public Long getLineNumber() throws Exception {
		Long type = null;
		String divisionCode = getString("divisionCode");
		String poCode = getString("poCode");
		
		Map thePKey = new HashMap(); 
		thePKey.put("divisionCode", divisionCode);
		thePKey.put("poCode", poCode);	
		
		BaseValue thePurchaseHeader = (BaseValue) getDelegator().findByPrimaryKey("PurchaseOrderDetail", thePKey);
		
		if (thePurchaseHeader != null) {
			type = thePurchaseHeader.getLong("poLineNumber");
		}
		return new Long(type.longValue());

	}
	
	/**
	 * Returns vendorItemCode from the same detail row, or an empty string.
	 */
	public String getVenItemCode() throws Exception {
		String type = "";
		String divisionCode = getString("divisionCode");
		String poCode = getString("poCode");
		
		Map thePKey = new HashMap(); 
		thePKey.put("divisionCode", divisionCode);
		thePKey.put("poCode", poCode);	
		
		BaseValue thePurchaseHeader = (BaseValue) getDelegator().findByPrimaryKey("PurchaseOrderDetail", thePKey);
		
		if (thePurchaseHeader != null) {
			type = thePurchaseHeader.getString("vendorItemCode");
		}
		return new String(type);
		
	}
	
	/**
	 * Returns vendorUomCode from the same detail row, or an empty string.
	 */
	public String getVenUMcode() throws Exception {
		String type = "";
		String divisionCode = getString("divisionCode");
		String poCode = getString("poCode");
		
		Map thePKey = new HashMap(); 
		thePKey.put("divisionCode", divisionCode);
		thePKey.put("poCode", poCode);	
		
		BaseValue thePurchaseHeader = (BaseValue) getDelegator().findByPrimaryKey("PurchaseOrderDetail", thePKey);
		
		if (thePurchaseHeader != null) {
			type = thePurchaseHeader.getString("vendorUomCode");
		}
		return new String(type);
		
	}
	
	/**
	 * Picks the text by the type from getLineType: for "S", description1 and description2 joined
	 * by a space when vendorDescription equals description1, otherwise vendorDescription; for "N"
	 * and "C", commentDescription; for any other type, an empty string. E.g. vendorDescription
	 * "BOLT", description1 "BOLT", description2 "1/4 IN" give "BOLT 1/4 IN".
	 */
	public String getItemDescription() throws Exception {
		
		String divisionCode = getString("divisionCode");
		String poCode = getString("poCode");
		
		String type = getLineType();
		String itemCode = "";
		
		String vendorDescription = "";
		String description1 = "";
		String description2 = "";
		String commentDescription = "";
		String itemDescription = "";
		
	
		// matches tests the whole string, so only exactly "S" or "N" enter here; a value such as
		// "S " falls through to the later branches.
		if (type.matches("[SN]")) {
			Map thePKey = new HashMap(); 
			thePKey.put("divisionCode", divisionCode);
			thePKey.put("poCode", poCode);	
			
			BaseValue thePurchaseDetail = (BaseValue) getDelegator().findByPrimaryKey("PurchaseOrderDetail", thePKey);
			
		
			if (thePurchaseDetail != null) {
				itemCode = thePurchaseDetail.getString("itemCode");
				vendorDescription = thePurchaseDetail.getString("vendorDescription");
				commentDescription = thePurchaseDetail.getString("commentDescription");
				
				
	Map theKey = new HashMap(); 
	theKey.put("itemCode", itemCode);
				
				
	BaseValue theItemValue = (BaseValue) getDelegator().findByPrimaryKey("Item", theKey);
			
				if (thePurchaseDetail != null) {
					description1 = thePurchaseDetail.getString("description1");
					description2 = thePurchaseDetail.getString("description2");			
					
					if (type.equals("S")) {
						if (vendorDescription.equals(description1)) {
							itemDescription = description1 + " " + description2;
						} else {
							itemDescription = vendorDescription;
						}
					}
					else itemDescription = commentDescription;			
				}	
					
			} 
			 			
		} else if (type.equals("C")) {
			// "C" lines read the detail row again in their own lookup and use only its
			// commentDescription.
			Map thePKey = new HashMap(); 
			thePKey.put("divisionCode", divisionCode);
			thePKey.put("poCode", poCode);	
			
			BaseValue theCommentDescription = (BaseValue) getDelegator().findByPrimaryKey("PurchaseOrderDetail", thePKey);
			
			if (theCommentDescription != null) {
				commentDescription = theCommentDescription.getString("commentDescription");
				itemDescription = commentDescription;
			}
			
		}
			
		return new String (itemDescription);
		
	}
	
	/**
	 * Divides by conversionFactor, using quantityDue while it is positive and quantityOrdered
	 * otherwise; e.g. quantityDue 24 with factor 12 gives 2.0, and quantityDue 0 with
	 * quantityOrdered 36 and factor 12 gives 3.0. A factor of 0 yields Infinity or NaN under
	 * double arithmetic, and a missing row gives 0.0.
	 */
	public Double getQuantity() throws Exception {
		String divisionCode = getString("divisionCode");
		String poCode = getString("poCode");
		
		double quantityDue = 0.0;
		double quantity = 0.0;
		
		
		Map thePKey = new HashMap(); 
		thePKey.put("divisionCode", divisionCode);
		thePKey.put("poCode", poCode);	
				
		BaseValue theQuantityDue = (BaseValue) getDelegator().findByPrimaryKey("PurchaseOrderDetail", thePKey);
			
		if (theQuantityDue != null) {
			quantityDue = theQuantityDue.getAsDouble("quantityDue");
			if (quantityDue > 0.0) {
				quantity = quantityDue/theQuantityDue.getAsDouble("conversionFactor");
			} else {
				quantity = theQuantityDue.getAsDouble("quantityOrdered")/theQuantityDue.getAsDouble("conversionFactor");
			}
		}	
		return new Double (quantity);
		
	}
	
	/**
	 * Returns lastVendorUnitCost from the same detail row, or 0.0 when the row is missing.
	 */
	public Double getUnitPrice() throws Exception {
		String divisionCode = getString("divisionCode");
		String poCode = getString("poCode");
		
		double quantityDue = 0.0;
		double quantity = 0.0;
		double unitPrice = 0.0;
		
		
		Map thePKey = new HashMap(); 
		thePKey.put("divisionCode", divisionCode);
		thePKey.put("poCode", poCode);	
				
		BaseValue theUnitPrice = (BaseValue) getDelegator().findByPrimaryKey("PurchaseOrderDetail", thePKey);
			
		if (theUnitPrice != null) {		
			unitPrice = theUnitPrice.getAsDouble("lastVendorUnitCost");
		}	
		return new Double (unitPrice);
		
	}
	
	/**
	 * Multiplies getQuantity by getUnitPrice, each a separate lookup of the same row, with the
	 * Double results unboxed into local doubles; e.g. 2.0 × 5.50 gives 11.0.
	 */
	public Double getExtension() throws Exception {
		
		double extension = 0.0;
		double quantity = 0.0;
		double unitPrice = 0.0;
		
		quantity = getQuantity();
		unitPrice = getUnitPrice();
		
		extension = quantity*unitPrice;
		
		return new Double(extension);		
		
	}
	
	/**
	 * Returns name1 of the Customer keyed by the header's customerCode, or an empty string.
	 */
	public String getCustomerName() throws Exception {
		String name = "";
		String customerCode = getString("customerCode");
		
		Map thePKey = new HashMap();
		thePKey.put("customerCode", customerCode);
		
		BaseValue theCustomer = (BaseValue) getDelegator().findByPrimaryKey("Customer", thePKey);
		
		if (theCustomer != null) {
			name = theCustomer.getString("name1");
		}
		return new String(name);	
	}
		
	public String getItemCode() {
		return null;
		
	}
			
	
	/**
	 * Fetches every PurchaseOrderDetail row matching this header's divisionCode and poCode through
	 * the delegator's cached findByAnd; each of the three detail totals below calls it once per
	 * call.
	 */
	public List getMyPurchaseOrderDetail() throws GenericEntityException {
		Map thePrimaryKey = new HashMap();
		thePrimaryKey.put("divisionCode", getString("divisionCode"));
		
		
		
		try {
			
			// poCode goes into the condition as a Double from getDouble; any failure reading it is
			// printed and rethrown as an unchecked IllegalStateException, which reaches callers
			// although only GenericEntityException is declared.
			thePrimaryKey.put("poCode", getDouble("poCode"));
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		
		
		List theFeedback = getDelegator().findByAndCache("PurchaseOrderDetail", thePrimaryKey);
		
		return theFeedback;
	}
	
	/**
	 * Sums quantityDue × lastStockUnitCost over the rows, skipping null entries; e.g. rows (10 ×
	 * 2.5) and (4 × 1.0) give 29.0, and an empty list gives 0.0. Each entry is cast to
	 * PurchaseOrderDetailValue, so another value class would throw ClassCastException.
	 */
	public Double getValueDueDetail() throws GenericEntityException {
		double valueDue = 0.0;
		List theMyPurchaseOrderDetail = getMyPurchaseOrderDetail();
		
		if (theMyPurchaseOrderDetail.size() > 0) {
			for (int count = 0; count < theMyPurchaseOrderDetail.size(); count++ ) {
				PurchaseOrderDetailValue thePurchaseOrderDetail = (PurchaseOrderDetailValue) theMyPurchaseOrderDetail.get(count);
				if (thePurchaseOrderDetail != null) {
					valueDue = valueDue + (thePurchaseOrderDetail.getAsDouble("quantityDue")*thePurchaseOrderDetail.getAsDouble("lastStockUnitCost"));
				}
				
			}
		}
		
		
		return new Double(valueDue);
		
	}
	
	/**
	 * Sums dollarsReceived over the detail rows, giving 0.0 for an empty list.
	 */
	public Double getValueReceivedDetail() throws GenericEntityException {
		double valuerecevied = 0.0;
		List theMyPurchaseOrderDetail = getMyPurchaseOrderDetail();
		
		if (theMyPurchaseOrderDetail.size() > 0) {
			for (int count = 0; count < theMyPurchaseOrderDetail.size(); count++ ) {
				PurchaseOrderDetailValue thePurchaseOrderDetail = (PurchaseOrderDetailValue) theMyPurchaseOrderDetail.get(count);
				if (thePurchaseOrderDetail != null) {
					valuerecevied = valuerecevied + thePurchaseOrderDetail.getAsDouble("dollarsReceived");
				}
				
			}
		}
		
		
		return new Double(valuerecevied);
		
	}
	
	
	
	/**
	 * Sums quantityOrdered over the detail rows, giving 0.0 for an empty list.
	 */
	public Double getCaculatedQuantityOrdered() throws GenericEntityException {
		double quantityOrdered = 0.0;
		List theMyPurchaseOrderDetail = getMyPurchaseOrderDetail();
		
		if (theMyPurchaseOrderDetail.size() > 0) {
			for (int count = 0; count < theMyPurchaseOrderDetail.size(); count++ ) {
				PurchaseOrderDetailValue thePurchaseOrderDetail = (PurchaseOrderDetailValue) theMyPurchaseOrderDetail.get(count);
				if (thePurchaseOrderDetail != null) {
					quantityOrdered = quantityOrdered + thePurchaseOrderDetail.getAsDouble("quantityOrdered");
				}
				
			}
		}
		
		
		return new Double(quantityOrdered);
		
	}
		
	
	/**
	 * Adds the quantityDue of the one detail row found by division and PO code to a zero total, so
	 * the result equals that row's quantityDue, or 0.0 when no row is found.
	 */
	public Double getCaculatedQuantityDue() throws GenericEntityException {
		String divisionCode = getString("divisionCode");
		String poCode = getString("poCode");
		double quantityDue = 0.0;
		double quantityDueTotal = 0.0;
		
		Map thePKey = new HashMap(); 
		thePKey.put("divisionCode", divisionCode);
		thePKey.put("poCode", poCode);
		
		BaseValue theQuantityDue = (BaseValue) getDelegator().findByPrimaryKey("PurchaseOrderDetail", thePKey);
		
		if (theQuantityDue != null) {
			quantityDue = theQuantityDue.getAsDouble("quantityDue");
			quantityDueTotal +=quantityDue; 
		}
		
		return new Double(quantityDueTotal);			

	}

}
