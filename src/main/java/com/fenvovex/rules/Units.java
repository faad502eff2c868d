package com.fenvovex.rules;

import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.FeedBackMessage;
import com.fenvovex.util.JspFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

/**
 * Wraps one row of the Units entity and offers lookups, duplicate checks and option menu building
 * by unitCode.
 */
public class Units extends Rule {
    private GenericValue units; 
    public static final String FED_EX_KEY = "units.ship.via.fedex";
    public static final String UPS_KEY    = "units.ship.via.ups";
    public static final String NONE_KEY   = "units.ship.via.none";
    
    public Units() {
    }
     public Units(GenericDelegator delegator) {
        super(delegator);
    }
    public Units(GenericValue units) {
        super(units.getDelegator());
        this.units = units;
    }
    public GenericValue getUnits(){
        return units;
    }
    public void setUnits(GenericValue units){
        this.units = units;
    }
    /**
     * Determines if it is ok to delete the units.  Returns a FeedBackMessage indicating
     * a problem if the units cannot be deleted.
     */
    public FeedBackMessage isOkToDelete() throws GenericEntityException {
        if (units == null) {
            throw new IllegalStateException("units is null: Units.isOkToDelete");
        }
        // Looks the row up again by its code before the dependency check.
        return isOkToDelete(units.getString("unitCode"), getDelegator());
    } 
    /**
     * Determines if it is ok to delete the units.  Returns a FeedBackMessage indicating
     * a problem if the units cannot be deleted.
     */
    public static FeedBackMessage isOkToDelete(String unitCode, GenericDelegator delegator) throws GenericEntityException {
        HashMap map = new HashMap();
        map.put("unitCode", unitCode);
        GenericValue units = delegator.findByPrimaryKey("Units", map);
        // Passes the lookup result on unchecked, even when no row with that code exists.
        List dependentTables = DatabaseUtil.getDatabaseUtil(delegator).getDependentTableList(units);
        if (dependentTables.size() > 0) {
            return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR, unitCode);
        }
        return null;
    } 
    /** 
     * Gets a units record by code.
     */
    public static GenericValue getUnits(String unitCode, GenericDelegator delegator) throws GenericEntityException {
        HashMap map = new HashMap();
        map.put("unitCode", unitCode);
        // Looks up the code as given, with no normalisation, unlike Terms.getTerms.
        return delegator.findByPrimaryKey("Units", map);
    }
     /**
     * Determines if the new code can be added. Returns a FeedBackMessage indicating a problem if the code cannot be added.
     */
    public FeedBackMessage getCodeOk(String newCode) throws GenericEntityException {
        // Returns null when the code may be added; any non-null message means it may not.
        if (newCode == null || newCode.length() == 0) {
            return new FeedBackMessage( "units.error.blank.unitCode", FeedBackMessage.ERROR);
        }
        GenericValue units = getUnits(newCode, getDelegator());
        if (units != null) {
            return new FeedBackMessage( "units.error.duplicateCode", FeedBackMessage.ERROR, newCode);
       } 
       return null;
    }
    /**
     * Gets the entire units table ordered by code.
     */
    public static List getUnitsList(GenericDelegator delegator) throws GenericEntityException {
        List orderBy = new ArrayList(1);
        orderBy.add("unitCode");
        return delegator.findAllCache("Units", orderBy);
    }     
    /**
     * Gets the quantity from the units table given the code or an empty string if it can't be found.
     */
    public static String getQuantity(String code, GenericDelegator delegator) throws GenericEntityException {      
        String qty = "";
        HashMap map = new HashMap();
        map.put("unitCode", code);
        GenericValue units = delegator.findByPrimaryKey("Units", map);
        // Returns an empty string when the row is missing or its quantity is null.
        if (units != null && units.getString("quantity") != null) {
           qty = units.getString("quantity");
        } 
        return qty;
    }
    /**
     * Gets the entire units table ordered by code as option menu entries.
     */
    public static List getUnitsOptionMenu(GenericDelegator delegator) throws GenericEntityException {
        List l = getUnitsList(delegator);
        List returnList = new ArrayList(l.size());
        for(int i = 0; i < l.size(); i++) {
            GenericValue unit = (GenericValue) l.get(i);
            HashMap map = new HashMap(3);
            map.put("value", unit);
            // The key is trimmed while the label keeps the raw code, so padded codes still match
            // submitted values.
            map.put("key", JspFunctions.trim((String) unit.get("unitCode")));       
            map.put("optionString", unit.get("unitCode"));  
            returnList.add(map);
        }
        return returnList;
     }        
}
