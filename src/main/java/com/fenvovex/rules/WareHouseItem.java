package com.fenvovex.rules;

import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.MapMaker;

import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class WareHouseItem extends Rule{

    public WareHouseItem() {
        super();
    }

    public WareHouseItem(String tableName, GenericDelegator delegator) {
        super(tableName, delegator);
    }
    

    /**
     * check user entered stockingUomCode is present in Units master table.
     * @param stockingUomCode
     * @return null if the code is valid, otherwise a FeedBackMessage instance.
     * @throws GenericEntityException
     */
    public FeedBackMessage getStockingUomCodeOk(String stockingUomCode) throws GenericEntityException{
    	// A null or blank code defaults to "EA" and is upper-cased before the lookup, so the
    	// message reports the code actually checked.
    	if(stockingUomCode == null || stockingUomCode.trim().length() == 0)
    		stockingUomCode ="EA";
    	
    	 GenericDelegator delegator = getDelegator();
    	 stockingUomCode =stockingUomCode.toUpperCase();
         List l = delegator.findByAnd("Units", MapMaker.get("unitCode",stockingUomCode)); 
         // Valid when at least one Units row matches; a null result counts as invalid.
         if(l != null && l.size() != 0){
        	 return null;
         }
         return new FeedBackMessage("warehouseItem.error.invalid.stockingUomCode", FeedBackMessage.ERROR, stockingUomCode);
    }

}
