/*
 * Wraps an ItemUnit record. It clamps the unit price at zero, reads the related Item's
 * description, and works out a conversion factor by finding the base unit code in CompanyInfo
 * rows. Static helpers refuse deletion while other tables depend on the record. They also list
 * every ItemUnit ordered by itemCode, either as raw values or as option-menu maps.
 */
package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBackMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.condition.EntityExpr;
import org.ofbiz.entity.condition.EntityOperator;

public class ItemUnitValue extends BaseValue
{
    private GenericValue itemUnit;
    private String itemDescription;
    
    //Return the unit price for this value, never below zero
	public Double getUnitPrice()
	{
		if (this == null){return new Double("0");}
		return getUnitPrice(getDouble("unitPrice"));
	}
    
    //Return the given value, or zero when it is null or negative
    public static Double getUnitPrice(Double shippingWeight)
    {
        if (shippingWeight == null || shippingWeight.compareTo(new Double("0")) < 0){shippingWeight = new Double("0");}
        return shippingWeight;
    }
	
	public String getItemDescription() throws GenericEntityException
	{
		if (this == null){return "";}
	    // getRelatedOne follows the Item relation. A missing Item gives an empty string, but a
	    // present Item whose description1 is null returns null.
	    GenericValue item = getRelatedOne("Item");
	    if (item == null){return "";}
	    
	    return item.getString("description1");
	}
	
	public void setItemUnitValue(GenericValue itemUnit)
	{
		this.itemUnit = itemUnit;
	}
	 
	 /**
	  * Method isOkToDelete.
	  * @param unitCode
	  * @param itemCode
	  * @param delegator
	  * @return FeedBackMessage, or null when nothing depends on the item unit
	  */
	 public static FeedBackMessage isOkToDelete(String unitCode, String itemCode, GenericDelegator delegator)  throws GenericEntityException
	 {
	     HashMap map = new HashMap();
	     map.put("unitCode", unitCode);
	     map.put("itemCode", itemCode);
	     // ItemUnit has a composite primary key, so both unitCode and itemCode go into the lookup
	     // map.
	     GenericValue itemUnit = delegator.findByPrimaryKey("ItemUnit", map);
	     // Any table row referring to this ItemUnit blocks deletion; the message carries the key
	     // as "unitCode-itemCode".
	     List dependentTables = DatabaseUtil.getDatabaseUtil(delegator).getDependentTableList(itemUnit);
	     if (dependentTables.size() > 0) 
	     {
	        String fb = unitCode+"-"+itemCode;
	        return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR, fb);
	     }
	     return null;
	 }
		
	 public static List getItemUnitList(GenericDelegator delegator)  throws GenericEntityException{
		List orderBy = new ArrayList(1);
		orderBy.add("itemCode");
		// Reads every ItemUnit row through the delegator's cache, sorted by itemCode.
		List smList = delegator.findAllCache("ItemUnit", orderBy);
	 	return smList;
	 }
	 
	 
	 /**
	  * Method getItemUnitOptionMenu.
	  * @param delegator
	  * @return List
	  */
	public static List getItemUnitOptionMenu(GenericDelegator delegator) throws GenericEntityException{
	 	// Each entry holds the record as value and itemCode as key, plus an optionString such as
	 	// "A1 - R" for item A1 with price class R. Two units of the same item share one key.
	 	List l = getItemUnitList(delegator);
	 	List returnList = new ArrayList(l.size());
		for(int i=0; i<l.size(); i++){
			GenericValue itemUnit = (GenericValue) l.get(i);		
			HashMap map = new HashMap(3);
			map.put("value", itemUnit);
			map.put("key", itemUnit.get("itemCode"));
			map.put("optionString", itemUnit.get("itemCode")+" - "+itemUnit.get("priceClassCode"));
			returnList.add(map);
		}
		return returnList;
	}
   
	/**
	 * Get conversion factor for this ItemUnit.
	 */
	public Double getConversionFactor() throws GenericEntityException
	{
		// Stays 0.0 when no CompanyInfo entry matches baseUnitCode.
		Double conversionFactor = new Double(0.0);
		String baseUnitCode = getString("baseUnitCode");
		LinkedList conditions = new LinkedList();
		// Only CompanyInfo rows with recnum from 21 to 29 inclusive are searched.
		conditions.add(new EntityExpr("recnum", EntityOperator.GREATER_THAN_EQUAL_TO, new Integer(21)));
		conditions.add(new EntityExpr("recnum", EntityOperator.LESS_THAN_EQUAL_TO, new Integer(29)));
		List l = getDelegator().findByAnd("CompanyInfo", conditions);
		if (l.size() > 0)
		{
			boolean found = false;
			// The first match sets found, which ends the outer loop, while break ends the inner
			// one; later rows are not checked.
			for (int count = 0; count < l.size() && !found; count++)
			{
				BaseValue record = (BaseValue)l.get(count);
				if (record != null)
				{
					// recdes holds 15 entries of 9 chars: a 3-char unit code followed by a 4-char factor
					for (int offset = 0; offset < 15; offset++)
					{
						// Entry 2 starts at pos 18, with its code in characters 18 to 20 and its
						// factor in 21 to 24. The code is trimmed and compared case-insensitively.
						int pos = offset * 9;
						String recdes = record.getString("recdes");
						if (recdes != null && recdes.length() >= (pos + 3) && recdes.substring(pos, pos + 3).trim().equalsIgnoreCase(baseUnitCode))
						{
							if (recdes != null && recdes.length() >= (pos + 7))
							{
								recdes = recdes.substring(pos + 3, pos + 7);
								conversionFactor = 0.0;
								if (recdes != null)
								{
									// The 4-character factor is parsed and scaled by quantity:
									// "0012" with quantity 5 gives 60.0. Text that is not numeric
									// makes parseDouble throw NumberFormatException.
									conversionFactor = Double.parseDouble(recdes) * getAsDouble("quantity");
									found = true;
									break;
								}
							}
						}
					}
				}
			}
		}
	
		return conversionFactor;
	}
}
