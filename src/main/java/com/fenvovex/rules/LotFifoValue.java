package com.fenvovex.rules;

import com.fenvovex.util.MapMaker;

import java.text.NumberFormat;

/**
 * Class to handle lot pricing
 */
public class LotFifoValue extends BaseValue {
		/**
		 * Display-only values set by callers; they are never persisted with the entity.
		 */
		private double calculatedCost = 0;
		private double extendedValue = 0;
		
		
		public void setCalculatedCost(double value) {
			this.calculatedCost = value;
		}
		public Double getCalculatedCost() {
			return new Double(this.calculatedCost);
		}
		public void setExtendedValue(double value) {
			this.extendedValue = value;
		}
		public Double getExtendedValue() {
			return new Double(this.extendedValue);
		}
	/**
	 * fetches merch class code from item
	 * @return - merchandiseClassCode
	 * @throws Exception
	 */
	public String getMerchandiseClassCode() throws Exception {
		BaseValue item = (BaseValue) getDatabaseUtil().getJustOne("Item",
			MapMaker.get("itemCode", this.getString("itemCode")));
		if (item == null)
			return "";
		return item.getString("merchandiseClassCode");
	}

	/**
	 * fetches vendor from item
	 * @return - vendorCode
	 * @throws Exception
	 */
	public String getVendorCode() throws Exception {
		BaseValue item = (BaseValue) getDatabaseUtil().getJustOne("Item",
			MapMaker.get("itemCode", this.getString("itemCode")));
		if (item == null)
			return "";
		return item.getString("vendorCode");
	}

	/**
	 * fetches sequence from item
	 * @return - sequence
	 * @throws Exception
	 */
	public String getSequence() throws Exception {
		BaseValue item = (BaseValue) getDatabaseUtil().getJustOne("Item",
			MapMaker.get("itemCode", this.getString("itemCode")));
		if (item == null)
			return "";
		return item.getString("sequence");
	}

	/**
	 * fetches bin location from warehouseItem
	 * @return - binLocation
	 * @throws Exception
	 */
	public String getBinLocation() throws Exception {
		BaseValue item = (BaseValue) getDatabaseUtil().getJustOne("WarehouseItem",
			MapMaker.get("itemCode", this.getString("itemCode"), "warehouseCode", this.getString("warehouseCode")));
		if (item == null)
			return "";
		return item.getString("binLocation");
	}

    /**
     * Gets a formatted string for unitCost
     * @return unitCostFormat
     */
    public String getUnitCostFmt() {
        NumberFormat fmt = getLocalizationUtils().getInventoryPriceFormat();
        return fmt.format(get("unitCost"));
    }

    /**
     * Gets a formatted string for quantity
     * @return quantityFormat
     */
    public String getQuantityFmt() {
        NumberFormat fmt = getLocalizationUtils().getInventoryQuantityFormat();
        return fmt.format(get("quantity"));
    }

    /**
	 * Adjusted lotFifo quantity/cost, used for display.
	 * 
	 */
	Double newQuantity = null;
	Double newUnitCost = null;
	
	/**
     * Sets the adjusted unit cost
     */
	public void setNewUnitCost(Double newUnitCost) {
		this.newUnitCost = newUnitCost;
	}

    /**
     * Gets a formatted string for newUnitCost
     * @return newUnitCostFormat
     */
	public String getNewUnitCostFmt() {
		if (newUnitCost == null)
			return getUnitCostFmt();
		NumberFormat fmt = getLocalizationUtils().getInventoryPriceFormat();
		return fmt.format(newUnitCost);
	}

	/**
     * Sets the adjusted quantity
     */
	public void setNewQuantity(Double newQuantity) {
		this.newQuantity = newQuantity;
	}

    /**
     * Gets a formatted string for newQuantity
     * @return newQuantityFormat
     */
	public String getNewQuantityFmt() {
		if (newQuantity == null)
			return getQuantityFmt();
		NumberFormat fmt = getLocalizationUtils().getInventoryQuantityFormat();
		return fmt.format(newQuantity);
	}
    
    /**
	 * Fetches the description line 1 from item.
	 * 
	 */
	public String getDescription1() throws Exception {
		BaseValue item = (BaseValue) getDatabaseUtil().getJustOne("Item",
				MapMaker.get("itemCode", this.getString("itemCode")));
		if (item == null)
			return "";
		return item.getString("description1");
	}
    
    /**
	 * Fetches the description line 2 from item.
	 * 
	 */
	public String getDescription2() throws Exception {
		BaseValue item = (BaseValue) getDatabaseUtil().getJustOne("Item",
				MapMaker.get("itemCode", this.getString("itemCode")));
		if (item == null)
			return "";
		return item.getString("description2");
	}
    
    /**
     * Fetches the quantity of each that's in stock
     * @return - quantity
     * @throws Exception
     */
    public Double getWarehouseItemQuantity() throws Exception {
      BaseValue warehouseItem = (BaseValue) getDatabaseUtil().getJustOne("WarehouseItem",
          MapMaker.get("itemCode", this.getString("itemCode"), "warehouseCode", this.getString("warehouseCode")));
      if (warehouseItem == null) return null;
      return warehouseItem.getDouble("quantity");
    }
    
    /**
     * Calculates the extended cost by multiplying Unit Cost and Quantity
     * @return extendedCost
     */
    public Double getExtendedCost() {
        // A null quantity or unit cost yields 0 rather than null. Example: 3 at 2.5 gives 7.5.
        if (this.getDouble("quantity") != null && this.getDouble("unitCost") != null)
            return (this.getDouble("quantity") * this.getDouble("unitCost"));
        else
            return 0D;
    }

}
