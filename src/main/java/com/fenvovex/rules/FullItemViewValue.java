/*
 * Adds report-only values to a warehouse item row: two price columns, the item's supersede code,
 * merchandise class and status from the Item entity, a back-order total from sales order lines,
 * and an ABC class and rank. Each price column pairs a code with a type. Type "C" prices by
 * customer; any other type prices by price class. The setSuperMultiValue methods store the
 * computed price in a field. Both ABC setters depend on the row's cogs field being present and
 * nonzero.
 */
package com.fenvovex.rules;

import com.fenvovex.util.EzPrice;
import com.fenvovex.util.MapMaker;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class FullItemViewValue extends WarehouseItemValue
{

	/**
	 * Stays "D" until setNewAbcClassification assigns a two-digit class. It goes back to "D"
	 * whenever that call finds no usable cogs.
	 */
	private String newAbcClassification = "D";
	/**
	 * 999999 is the rank used when cogs is missing or zero, so unranked rows keep this value.
	 */
	private int abcRank = 999999;
	private String abcWarehouse = "";
	/**
	 * Price column inputs: each multiValue is a price class or customer code, and its multiType
	 * selects which one. The getters below uppercase the value in place.
	 */
	private String multiValue1;
	private String multiType1;

	private String multiValue2;
	private String multiType2;
	/**
	 * Results stored by setSuperMultiValue1 and setSuperMultiValue2: 0.0 after a lookup failure,
	 * null when no price was found.
	 */
	private Double superMultiValue1;
	private Double superMultiValue2;


	public String getMultiType1() {
		return multiType1;
	}

	public void setMultiType1(String multiType) {
		this.multiType1 = multiType;
	}
	

	public String getMultiValue1() {
		return multiValue1;
	}

	public void setMultiValue1(String multiValue) {
		this.multiValue1 = multiValue;
	}

	public String getMultiType2() {
		return multiType2;
	}

	public void setMultiType2(String multiType) {
		this.multiType2 = multiType;
	}
	

	public String getMultiValue2() {
		return multiValue2;
	}

	public void setMultiValue2(String multiValue) {
		this.multiValue2 = multiValue;
	}
	/**
	 * Stores the computed price. A GenericEntityException is printed and replaced by 0.0. A null
	 * result, from an unset value or no customer price, is stored as null.
	 */
	public void setSuperMultiValue1()
	 {
	     try 
	 	{
			superMultiValue1= getSuperMultiValue1();
		  }
		  catch (GenericEntityException gee) 
		  {
			System.out.println("Exception in setSuperMultiValue1() ");
			superMultiValue1 =0.0;
		  }	 	
	 }
	public void setSuperMultiValue2()
	{
	    try 
		{
			superMultiValue2= getSuperMultiValue2();
		}
		catch (GenericEntityException gee) {
			System.out.println("Exception in setSuperMultiValue2() ");
			superMultiValue2 =0.0;
		}	 	
	}
	/**
	 * Returns null when multiValue1 is null or a customer lookup finds no price. On the price
	 * class path, EzPrice gives the net discounted unit price of one unit in this row's warehouse,
	 * limited to that class. On the customer path, getPriceByCustomer is used.
	 */
	public Double getSuperMultiValue1()
	throws GenericEntityException {
		
	    if (multiValue1 != null) {
		
			// Uppercasing writes back to the field, so a later getMultiValue1 sees the uppercased
			// code.
			multiValue1 = multiValue1.toUpperCase();
	
			// "C" prices by customer, anything else by price class
			if (multiType1 == null || !multiType1.equals("C")) {
	
				// Now get the price
				Map ezPriceMap = new HashMap();
				ezPriceMap.put("warehouseCode", getString("warehouseCode"));
				ezPriceMap.put("itemCode", getString("itemCode"));
				ezPriceMap.put("priceClassCode", multiValue1);
				ezPriceMap.put("quantity", new Double(1));
				ezPriceMap.put("priceClassOnly", new Boolean(true));
				Price aPrice = new Price();
				EzPrice ezPrice = new EzPrice(ezPriceMap, getDelegator());
				return new Double(ezPrice.getUnitPriceNetDiscount());
				}
			else {
				Price aPrice = getPriceByCustomer(multiValue1);
				if (aPrice != null) {
					return aPrice.getUnitPriceNetDiscount();
					}
	
			}
		}
		return null;
	}
	/**
	 * Same lookup as getSuperMultiValue1, driven by multiValue2 and multiType2.
	 */
	public Double getSuperMultiValue2()
	throws GenericEntityException {
	    if (multiValue2 != null) {
		
			multiValue2 = multiValue2.toUpperCase();
	
			// "C" prices by customer, anything else by price class
			if (multiType2 == null || !multiType2.equals("C")) {
	
	
	
				// Now get the price
				Map ezPriceMap = new HashMap();
				ezPriceMap.put("warehouseCode", getString("warehouseCode"));
				ezPriceMap.put("itemCode", getString("itemCode"));
				ezPriceMap.put("priceClassCode", multiValue2);
				ezPriceMap.put("quantity", new Double(1));
				ezPriceMap.put("priceClassOnly", new Boolean(true));
				Price aPrice = new Price();
				EzPrice ezPrice = new EzPrice(ezPriceMap, getDelegator());
				return new Double(ezPrice.getUnitPriceNetDiscount());
				}
			else {
				Price aPrice = getPriceByCustomer(multiValue2);
				if (aPrice != null) {
					return aPrice.getUnitPriceNetDiscount();
					}

			}
		}
		return null;
	}
	public String getWarehouseCodeReport() {
		return getString("warehouseCode");
	}
	    /**
	     * Reads supersedeItemCode from the Item with this row's itemCode. A missing Item or a
	     * failed lookup gives an empty string.
	     */
	    public String getSupersedeItemCode() {
		    String itemCode = getString("itemCode");
            String name = "";
		     BaseValue item = null;
            HashMap map = new HashMap();
            map.put("itemCode",itemCode);
		    try {
		        item = (BaseValue) getDelegator().findByPrimaryKey("Item",map);
		        if (item != null) {
		            name = item.getString("supersedeItemCode");
		        }

		    } catch (GenericEntityException e) {
		        name = "";
		    }
		    return name;
		}	
	
	    /**
	     * Adds quantityBackOrdered over every SalesOrderDetail row for this item and warehouse
	     * with lineType "S". No rows or a failed query give 0.0.
	     */
	    public double getQuantityBackOrdered1() {
		    String itemCode = getString("itemCode");
		    String warehouseCode = getString("warehouseCode");
		    String lineType = "S";
	        HashMap map = new HashMap();
	        map.put("itemCode",itemCode);
	        map.put("warehouseCode", warehouseCode);
	        map.put("lineType",lineType);
	        double quantityBackOrdered = 0.0;
		    List l = new LinkedList();
		    try {
		        l = getDelegator().findByAnd("SalesOrderDetail",map);
		    } catch (GenericEntityException e) {
		        l = new LinkedList();
		    }
		    if (l.size() > 0) {
		        for (int i = 0; i < l.size(); i++) {
		            BaseValue detail = (BaseValue) l.get(i);
		            quantityBackOrdered += detail.getDouble("quantityBackOrdered");
		        }
		    }
		    return quantityBackOrdered;
		}
	    /**
	     * Returns "" when no Item matches; query errors are thrown to the caller.
	     */
	    public String getItemMerchandiseClassCode() throws Exception {
	        ItemValue item = (ItemValue) getDelegator().findByPrimaryKey("Item",MapMaker.get("itemCode",getString("itemCode")));
	        if (item != null) {
	            return(item.getString("merchandiseClassCode"));
	        }
	        return "";
	    }
	    /**
	     * Same Item lookup as the merchandise class getter, returning the status field instead.
	     */
	    public String getStatus() throws Exception {
	        ItemValue item = (ItemValue) getDelegator().findByPrimaryKey("Item",MapMaker.get("itemCode",getString("itemCode")));
	        if (item != null) {
	            return(item.getString("status"));
	        }
	        return "";
	    }

	    /**
	     * Maps value onto twelve bands with inclusive upper bounds. For example, 40.0 is above
	     * 35.0 and at most 43.0, so it gives "05", and anything above 92.0 gives "12". The caller
	     * passes the previous class as lastAbc.
	     */
	    public void setNewAbcClassification(double value,int lastAbc) {
	    	// use cogs as the yard stick for Abc - we have to make sure
	    	// we have cogs before we can compare
	    	if (get("cogs") == null || getAsDouble("cogs") == 0.0) {
	    		newAbcClassification = "D";
	    		return;
	    	}
	    	if (value <= 7.5) {
	    		newAbcClassification = "01";
	    		}
	    	else if (value <= 15.0 ) {
	    		newAbcClassification = "02";
	    		}
	    	else if (value <= 25.0 ) {
	    		newAbcClassification = "03";
	    		}	    		
	    	else if (value <= 35.0 ) {
	    		newAbcClassification = "04";
	    		}    		
	    	else if (value <= 43.0 ) {
	    		newAbcClassification = "05";
	    		}
	    	else if (value <= 51.0 ) {
	    		newAbcClassification = "06";
	    		}
	    	else if (value <= 59.0 ) {
	    		newAbcClassification = "07";
	    		}
	    	else if (value <= 67.0 ) {
	    		newAbcClassification = "08";
	    		}
	    	else if (value <= 75.0 ) {
	    		newAbcClassification = "09";
	    		}
	    	else if (value <= 83.0 ) {
	    		newAbcClassification = "10";
	    		}
	    	else if (value <= 92.0 ) {
	    		newAbcClassification = "11";
	    		}	    		
	    	else {
		    	newAbcClassification = "12";
	    		}	    		
	    	// never jump more than one class past the previous item
	    	int newAbc = Integer.parseInt(newAbcClassification);
	    	if (newAbc - lastAbc > 1) {
	    	   newAbc = lastAbc + 1;
	    	   newAbcClassification = new Integer(newAbc).toString();
	    	   if (newAbcClassification.length() == 1) newAbcClassification = "0" + newAbcClassification;
	    		}

	    }
	    public String getNewAbcClassification() {
	    	return newAbcClassification;
	    }
	    /**
	     * Stores the caller's rank only when cogs is present and nonzero; otherwise resets it to
	     * 999999.
	     */
	    public void setAbcRank(int value) {
	    	// use cogs as the yard stick for Abc - we have to make sure
	    	// we have cogs before we can compare
	    	if (get("cogs") == null || getAsDouble("cogs") == 0.0) {
	    		abcRank = 999999;
	    		return;
	    	}

	    	abcRank = value;
	    }
	    public Integer getAbcRank() {
	    	return new Integer(abcRank);
	    }
	    public String getAbcWarehouse() {
	    	return abcWarehouse;
	    }
	    public void setAbcWarehouse(String value) {
	    	abcWarehouse = value;
	    
	    }
    
}
