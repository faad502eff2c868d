/*
 * Wraps one purchase order line entity and derives quantities, values, weights, costs and
 * descriptions from its fields. Most methods branch on lineType: "C" (comment), "S" (stock item)
 * or "N" (non-stock). Ordered and due quantities are turned into vendor units by dividing by
 * conversionFactor, several methods round the result away from zero, and these vendor quantities
 * feed the weight and extension cost calculations. Related rows (header, item, vendor, item unit)
 * are fetched through the entity delegator on demand, and only the header is cached. The previous*
 * fields, the received-quantity flag and the purge flag are plain in-memory values that this class
 * never writes back to the entity.
 */
package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class PurchaseOrderDetailValue extends BaseValue {
	/**
	 * Cached header row, loaded lazily by getHeader or supplied through setHeader.
	 */
	private PurchaseOrderHeaderValue header = null;
	/**
	 * Filled by setVendorCode, and setVendorName reads it, so setVendorCode has to run first.
	 */
	private String vendorCode = "" ;
	private String vendorName = "" ;
	/**
	 * Plain in-memory holders with a getter and setter each; nothing else in this class reads
	 * them.
	 */
	private String previousItemCode="";
	private double previousQtyOrdered=0;
	//Previous item cost
	private double previousLastStockUnitCost=0;
	//Received default quantity flag
	private boolean receivedDefaultQuantity=false;
	//Reference value for the received quantity
	private double previousQuantityReceived=0;
	//Check/uncheck the Purchase Order Line before purging it
	private boolean purgeCheckFlag=true;
	public PurchaseOrderDetailValue () {

	}

	public boolean getIsComment() {
		if (getString("lineType").equals("C")) {
			return true;
		}
		return false;
	}

	public boolean getIsStockItem() {
		if (getString("lineType").equals("S")) {
			return true;
		}
		return false;
	}

	public boolean getIsNonStockItem() {
		if (getString("lineType").equals("N")) {
			return true;
		}
		return false;
	}

	/**
	 * Rounds the quantity up to a whole number of vendor units, away from zero, and returns it in
	 * stock units. Example: quantity 10 with factor 4 gives 2.5, plus 0.9999 truncates to 3, and 3
	 * times 4 returns 12. A factor of 1 returns the input untouched.
	 */
	public static double calculateVendorUnitStockQuantity(double quantity, double conversionFactor) {
		if (conversionFactor == 1) return quantity;
		double vendorQuantity;
		vendorQuantity = quantity / conversionFactor;
		long rounder = 0;
		if (vendorQuantity >= 0) {
			// Adding 0.9999 before the long cast acts as a ceiling for positive values, but a
			// fraction below 0.0001 is dropped (2.00005 becomes 2). Negative values mirror this
			// toward the larger magnitude.
			rounder = (long) (vendorQuantity + 0.9999);
		} else rounder = (long) (vendorQuantity - 0.9999);
		vendorQuantity = rounder;
		vendorQuantity *= conversionFactor;
		return vendorQuantity;
	}
	/**
	 * Gives the vendor-unit quantity without rounding; a conversionFactor of 0 leaves
	 * quantityOrdered as it is.
	 */
	public double getCalculatedQuantityOrdered () {
		double vendorQuantity = getAsDouble("quantityOrdered");
		if (getAsDouble("conversionFactor")!=0)
			vendorQuantity = getAsDouble("quantityOrdered") / getAsDouble("conversionFactor");
		return vendorQuantity;
	}

	public double getVendorQuantityOrdered () {
		double vendorQuantity = getCalculatedQuantityOrdered();
		long rounder = 0;
		// Only a real conversion is rounded, and factors of 1 or 0 pass the value through
		// unrounded. Example: quantityOrdered 7 with factor 3 gives 2.333, which rounds to 3
		// vendor units.
		if (getAsDouble("conversionFactor") != 1 && getAsDouble("conversionFactor") != 0) {
			if (vendorQuantity >= 0) {
				rounder = (long) (vendorQuantity + 0.9999);
			} else rounder = (long) (vendorQuantity - 0.9999);
			vendorQuantity = rounder;
		}
		return vendorQuantity;
	}

	/**
	 * Applies the same conversion and rounding as getVendorQuantityOrdered, but to quantityDue.
	 */
	public double getVendorQuantityDue () {
		double vendorQuantity = getAsDouble("quantityDue");
		if (getAsDouble("conversionFactor")!=0)
			vendorQuantity = getAsDouble("quantityDue") / getAsDouble("conversionFactor");
		long rounder = 0;
		if (getAsDouble("conversionFactor") != 1 && getAsDouble("conversionFactor") != 0) {
			if (vendorQuantity >= 0 ) {
				rounder = (long) (vendorQuantity + 0.9999);
			} else rounder = (long) (vendorQuantity - 0.9999);
			vendorQuantity = rounder;
		}
		return vendorQuantity;
	}

	public Double getLineValue() {
		// Comment lines carry no value; other lines multiply the stock quantity by the stock unit
		// cost.
		if (getIsComment()) return new Double(0);
		return getAsDouble("quantityOrdered") * getAsDouble("lastStockUnitCost");
	}

	public Double getLineDueValue() {
		if (getIsComment()) return new Double(0);
		// Prices with lastVendorUnitCost, not the stock cost that getLineValue uses.
		return getAsDouble("quantityDue") * getAsDouble("lastVendorUnitCost");
	}

	public Double getLineWeight() {
		if (getIsComment()) return new Double(0);
		int numberOfBoxes = 0;
		// Rounds the box count up: 25 ordered at 12 per box is 2.083, plus .9999 truncates to 3
		// boxes. When unitsPerBox is 0 the count stays 0, so the weight is 0.
		if (getAsLong("unitsPerBox") != 0) numberOfBoxes = (int) ((getAsDouble("quantityOrdered") / getAsLong("unitsPerBox")) + .9999);
		return new Double(getAsDouble("boxWeight") * numberOfBoxes);
	}

	/**
	 * Stock lines multiply the item's weightPerUnit by the rounded vendor quantity, giving 0 when
	 * the item or its weight is missing. Non-stock lines use the line's own boxWeight per vendor
	 * unit, and any other line type weighs 0.
	 */
	public Double getLineVendorWeight() throws Exception {
		double weight = 0;
		if (getString("lineType").equals("S")) {
			ItemValue itemVal = getItem();
			if (itemVal != null) {
				java.lang.Double unitWeight = (itemVal.getDouble("weightPerUnit")==null)? 0 : itemVal.getDouble("weightPerUnit").doubleValue();
				java.lang.Double vendorQuantity = getVendorQuantityOrdered();
				weight = unitWeight * vendorQuantity;
			}
		} else if (getString("lineType").equals("N")) {
			java.lang.Double boxWeight = (getDouble("boxWeight")==null) ? 0 : getDouble("boxWeight").doubleValue();
			java.lang.Double vendorQuantity = getVendorQuantityOrdered();
			weight = boxWeight * vendorQuantity;
		}
		return weight;
	}

	/**
	 * Works like getLineVendorWeight but uses the rounded vendor quantity still due.
	 */
	public Double getLineVendorWeightBOQtyOnly() throws Exception {
		double weight = 0;
		if (getString("lineType").equals("S")) {
			ItemValue itemVal = getItem();
			if (itemVal != null) {
				java.lang.Double unitWeight = (itemVal.getDouble("weightPerUnit")==null)? 0 : itemVal.getDouble("weightPerUnit").doubleValue();
				java.lang.Double vendorQuantity = getVendorQuantityDue();
				weight = unitWeight * vendorQuantity;
			}
		} else if (getString("lineType").equals("N")) {
			java.lang.Double boxWeight = (getDouble("boxWeight")==null) ? 0 : getDouble("boxWeight").doubleValue();
			java.lang.Double vendorQuantity = getVendorQuantityDue();
			weight = boxWeight * vendorQuantity;
		}
		return weight;
	}

	public ItemValue getItem() throws Exception {
		return (ItemValue) getRelatedOne("Item");
	}

	/**
	 * Finds the header by divisionCode and poCode, converting poCode to Double to match the stored
	 * key. A non-numeric poCode throws NumberFormatException, and an empty result throws from
	 * get(0).
	 */
	public void setVendorCode() throws Exception{
		String divisionCode = getString("divisionCode");
		String poCode = getString("poCode");

		HashMap map = new HashMap();
		map.put("divisionCode",divisionCode);
		map.put("poCode",new Double(poCode));

		BaseValue value = (BaseValue) getDelegator().findByAnd("PurchaseOrderHeader", map).get(0);
		vendorCode = value.getString("vendorCode");
	}

	/**
	 * Reads the first Vendor that matches the vendorCode field; before setVendorCode runs, that
	 * field is still the empty initial code.
	 */
	public void setVendorName() throws Exception{
		HashMap map1 = new HashMap();
		map1.put("vendorCode",vendorCode);

		BaseValue value = (BaseValue) getDelegator().findByAnd("Vendor", map1).get(0);
		vendorName = value.getString("name");
	}

	public String getVendorCode() {
		return vendorCode;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setPurgeCheckFlag(boolean value) {
		purgeCheckFlag = value;
	}
	public Boolean getPurgeCheckFlag() {
		return new Boolean(purgeCheckFlag);
	}
	/**
	 * Gives vendor units ordered without rounding, treating a conversionFactor of 0 as 1; for
	 * example, 10 ordered at factor 4 gives 2.5. A zero result becomes 1, or -1 when
	 * quantityOrdered is negative, so a zero-quantity line still costs one unit in
	 * getExtensionCost.
	 */
	public Double getVendorUnit() {
    	Double cFactor = ( getAsDouble("conversionFactor") == 0 ) ? 1 : getAsDouble("conversionFactor");
    	double vendorUnit = getAsDouble("quantityOrdered") / cFactor;
    	if( vendorUnit == 0 && getAsDouble("quantityOrdered") < 0)
    		vendorUnit = -1;
    	else if( vendorUnit == 0 ) 
    		vendorUnit = 1;
    	return new Double(vendorUnit);
    }
	  public Double getExtensionCost() {
		    // Comment lines return null here rather than the 0 that getLineValue returns.
		    if(getString("lineType").equals("C")) return null;
		    double extensionCost = 0;
		    extensionCost = getVendorUnit() * getAsDouble("lastVendorUnitCost");
		    return new Double(extensionCost);
		}
     /**
      * Mirrors getVendorUnit and getExtensionCost on quantityDue, but never checks lineType, so
      * comment lines get a cost too.
      */
     public Double getQuantityDueExtensionCost() {
    	    Double cFactor = ( getAsDouble("conversionFactor") == 0 ) ? 1 : getAsDouble("conversionFactor");
	    	double unit = getAsDouble("quantityDue") / cFactor;
	    	if( unit == 0 && getAsDouble("quantityDue") < 0)
	    		unit = -1;
	    	else if( unit == 0 ) 
	    		unit = 1;
	        double extensionCost = 0;
	        extensionCost = unit * getAsDouble("lastVendorUnitCost");
	        return new Double(extensionCost);
	    }
    /**
     * Returns "" when the line has no related header.
     */
    public String getVendorCodeHeader() throws Exception{
    	GenericValue value;
    	String vendorCode = "";

        value = getRelatedOne("PurchaseOrderHeader");
        if ( value != null) vendorCode = value.getString("vendorCode");

        return new String(vendorCode);
    }

    public String getVendorNameHeader() throws Exception{
    	BaseValue value;
    	String name = "";

    	String vendorCode = getVendorCodeHeader();

    	HashMap map = new HashMap();
    	map.put("vendorCode",vendorCode);

    	// Converts the header's vendor code to the Vendor key's field types before the primary-key
    	// lookup; a missing vendor yields "".
    	value = (BaseValue) getDelegator().findByPrimaryKey("Vendor", getDatabaseUtil().convertConditionValues("Vendor",map));
    	if ( value != null) name = value.getString("name");
    	return new String(name);
    }

    public Date getOrderDateHeader() {
    	try {
    		// A failed entity lookup returns null instead of propagating.
    		return (Date) getRelatedOne("PurchaseOrderHeader").get("orderDate");
    	} catch (GenericEntityException gee) {
    		return null;
    	}
    }
    public Date getEntryDateHeader() {
    	try {
    		return (Date) getRelatedOne("PurchaseOrderHeader").get("entryDate");
    	} catch (GenericEntityException gee) {
    		return null;
    	}
    }

	public double getPreviousQtyOrdered() {
		return previousQtyOrdered;
	}

	public void setPreviousQtyOrdered(double value) {
		previousQtyOrdered = value;
	}
	
	public String getPreviousItemCode() {
		return previousItemCode;
	}

	public void setPreviousItemCode(String itemCode) {
		if (itemCode==null)this.previousItemCode = "";
		else this.previousItemCode = itemCode;
	}

	//Retrieve the previous item cost
	public double getPreviousLastStockUnitCost() {
		return previousLastStockUnitCost;
	}

	//Set the previous item cost
	public void setPreviousLastStockUnitCost(double value) {
		previousLastStockUnitCost = value;
	}
	
	//Received default quantity flag
	public boolean getReceivedDefaultQuantity() {
		// Once the ordered and received quantities are found equal, the flag becomes true and
		// stays true on later calls even if the quantities change, until
		// setReceivedDefaultQuantity overwrites it.
		if(getAsDouble("quantityOrdered")==getAsDouble("quantityReceived"))
		{
			receivedDefaultQuantity=true;
		}
		return receivedDefaultQuantity;
	}

	//Received default quantity flag
	public void setReceivedDefaultQuantity(boolean value) {
		if(getAsDouble("quantityOrdered")==getAsDouble("quantityReceived"))
		{
			receivedDefaultQuantity=true;
		}
		// The caller's value replaces whatever the equality check above set.
		receivedDefaultQuantity = value;
	}
	//Reference value for the received quantity
	public double getPreviousQuantityReceived() {
		return previousQuantityReceived;
	}

	//Reference value for the received quantity
	public void setPreviousQuantityReceived(double value) {
		previousQuantityReceived = value;
	}
	
	/**
	 * Non-stock and comment lines print commentDescription. Stock lines start from
	 * vendorDescription; when a related Item has that description1, they print the item's
	 * description1, plus a space and description2 if it is non-empty. Other line types print "".
	 */
	public String getPrintDescription() throws GenericEntityException
	{
		String itemDescription="";
		String lineType = getStringBlankIfNull("lineType");
		if(lineType.matches("[NC]"))
		{
			itemDescription=(String) get("commentDescription");
		}
		else if(lineType.equals("S"))
		{
			itemDescription=getString("vendorDescription");
		 	List items = getRelatedByAnd("Item", MapMaker.get("description1",itemDescription));
		 	if (items != null && items.size() > 0) 
		 	{
		 		ItemValue stockedItem = (ItemValue) items.get(0);
				 
			 	if (stockedItem != null) 
			 	{
			 		itemDescription=""+stockedItem.get("description1");
			 		Object tmp = stockedItem.get("description2");
			 		if(tmp!=null && tmp.toString().length()>0)
			 			itemDescription+=" "+tmp.toString(); 
			 	}		
		 	}			 
		}
		return itemDescription;
	}
	
		/**
		 * Only stock lines have a selling UOM. The Item is read by itemCode through the delegator
		 * cache, and "" is returned for other lines or a missing item.
		 */
		public String getSellingUomCode() throws GenericEntityException{
	    	String lineType = getString("lineType");

	    	if (lineType != null && lineType.equals("S")) {
	    		BaseValue value;
	    		String sellingUomCode = "";

	        	HashMap map = new HashMap();
	        	map.put("itemCode",getString("itemCode"));
	        	value = (BaseValue) getDelegator().findByPrimaryKeyCache("Item",map);
	        	if ( value != null) sellingUomCode = value.getString("sellingUomCode");

	        	return new String(sellingUomCode);
		    } else return "";
		}

	    //Pricing uom code of the stock item
		 
		public String getPricingUomCode() throws GenericEntityException{
	    	// Uses the same cached Item lookup as getSellingUomCode and returns "" for non-stock
	    	// lines.
	    	String lineType = getString("lineType");

	    	if (lineType != null && lineType.equals("S")) {
	    		BaseValue value;
	    		String pricingUomCode = "";

	        	HashMap map = new HashMap();
	        	map.put("itemCode",getString("itemCode"));
	        	value = (BaseValue) getDelegator().findByPrimaryKeyCache("Item",map);
	        	if ( value != null) pricingUomCode = value.getString("pricingUomCode");

	        	return new String(pricingUomCode);
		    } else return "";
		}
		
		
		//Get the itemUnitValue for current selling uom
		
		public ItemUnitValue getItemUnitValue() throws Exception {
	    	ItemValue itemVal = getItem();
	    	if (itemVal != null) {
	    		String sellingUomCode = itemVal.getString("sellingUomCode");
	    		if (sellingUomCode != null) {
	    			String itemCode = getString("itemCode");
	    	    	// Keys the ItemUnit row by the line's itemCode and the item's selling UOM. The
	    	    	// result is null when the item, its selling UOM or the unit row is missing.
	    	    	ItemUnitValue itemUnitVal = (ItemUnitValue) getDelegator().findByPrimaryKey("ItemUnit",
 		    	    	UtilMisc.toMap("itemCode",itemCode,"unitCode",sellingUomCode));
		    		if (itemUnitVal != null) return itemUnitVal;
	    		}
	    	}
	    	return null;
		}

		//Return the conversion factor for current selling uom
		
		public Double getItemSpecialUomCFactor() throws Exception {
			// Defaults to 1.0, and a missing unit row or a null or zero factor also yields 1.0, so
			// the result is never null or 0.
			Double uomCFactor = 1.0;
			
	    	ItemUnitValue itemUnitVal = getItemUnitValue();
	    	if (itemUnitVal != null) { 
    	    	uomCFactor = itemUnitVal.getDouble("conversionFactor");
    	    	if (uomCFactor == null || uomCFactor==0) uomCFactor=1.0;
	    	} 
	    	return uomCFactor;
		}
		
		public Boolean getIsSerialLotItem() throws Exception {
			boolean isSerialLot = false;
	    	ItemValue itemVal = getItem();
	    	if (itemVal != null) {
	    		String serialLotFlag = itemVal.getString("serialLotFlag");
	    		// An item whose flag is S or L counts; a missing item or flag gives false.
	    		if (serialLotFlag != null && serialLotFlag.matches("[SL]")) isSerialLot = true;
	    	}
	    	return isSerialLot;
		 }

		@Override
		public List getJSONElementList() throws GenericEntityException
		{
			// Adds sellingUomCode to the element names taken from the superclass.
			List l=super.getJSONElementList();
			l.add("sellingUomCode");
			return l;
		}
		
		
		public PurchaseOrderHeaderValue getHeader() {
			// Loads the header once. A failed lookup is swallowed and leaves null, so the next
			// call tries again.
			if(header == null) {
				try {
					header = (PurchaseOrderHeaderValue)getRelatedOne("PurchaseOrderHeader");
				} catch(Exception ex) {
				}
			}
			return header;
		}

		public void setHeader(PurchaseOrderHeaderValue header) {
			this.header = header;
		}
		public ItemVendorValue getItemVendor() {
			ItemVendorValue itemVendor = null;
			try {
				 // Matches ItemVendor on the item's code and the header's vendor code. Any
				 // failure, including a missing item or header, is printed and gives null.
				 itemVendor = (ItemVendorValue) getDatabaseUtil().getJustOne("ItemVendor", "itemCode", getItem().getString("itemCode"), "vendorCode", getHeader().getString("vendorCode"));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			return itemVendor;
		}
		public double getVendorUomQuantity() {
	    	double uomQuantity = 1;
	    	try
	    	{
	    		// When the Units lookup returns an empty string, the code itself is parsed as a
	    		// number, so a code "12" gives 12. Any exception returns 1, and a result of 0 also
	    		// becomes 1.
	    		String quantity=Units.getQuantity(getString("vendorUomCode"),getDelegator());
 				if(!quantity.isEmpty())
 					uomQuantity=new Double(quantity);
 				else
 					uomQuantity=new Double(getString("vendorUomCode"));
	    	}
	    	catch(Exception e)
	    	{
	    		System.out.println("2.......Exception Caught");
	    		return 1;
	    	}
	    	return uomQuantity==0 ? 1 : uomQuantity ;
	    }
		//Fetch the description with the search field appended for stock items
		public String getPrintDescriptionWithSearchField() throws GenericEntityException,Exception
		{
			String itemDescription="";
			String lineType = getStringBlankIfNull("lineType");
			if(lineType.matches("[NC]"))
			{
				itemDescription=(String) get("commentDescription");
			}
			else if(lineType.equals("S"))
			{
				itemDescription=getString("vendorDescription");
			 	List items = getRelatedByAnd("Item", MapMaker.get("description1",itemDescription));
			 	if (items != null && items.size() > 0) 
			 	{
			 		ItemValue stockedItem = (ItemValue) items.get(0);
					 
				 	if (stockedItem != null) 
				 	{
				 		itemDescription=""+stockedItem.get("description1");
				 	}		
			 	}			 
			}
			// Stock lines, whether an item matched or not, get five spaces and the item's
			// searchField appended. Unlike getPrintDescription, description2 is left out.
			if(lineType.equals("S"))
			{
				itemDescription= itemDescription +"     " +getItem().getStringBlankIfNull("searchField");			
			}
			
			return itemDescription;
		}
}
