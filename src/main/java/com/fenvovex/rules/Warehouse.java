/*
 * Wraps a Warehouse entity record with validation and lookup helpers for a warehouse form. They
 * check that a new code is non-blank and unused, refuse deletion while dependent tables refer to
 * the record, and build a tax code from its state, county and city codes. They also load sorted
 * FOB, ship-via and warehouse lists. Validators return null when the input passes and a
 * FeedBackMessage error otherwise. Instance methods that read the record need it supplied through
 * the GenericValue constructor or setWarehouse.
 */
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

public class Warehouse extends Rule {
    private GenericValue warehouse;
    public static final String FED_EX_KEY = "warehouse.ship.via.fedex";
    public static final String UPS_KEY    = "warehouse.ship.via.ups";
    public static final String NONE_KEY   = "warehouse.ship.via.none";

    public Warehouse(){
        super();
    }

    public Warehouse(GenericDelegator delegator){
        super(delegator);
    }

    /**
     * The delegator is taken from the record, so the record must be non-null here.
     */
    public Warehouse(GenericValue warehouse){
        super(warehouse.getDelegator());
        this.warehouse = warehouse;
    }

    public GenericValue getWarehouse(){
        return this.warehouse;
    }

    public void setWarehouse(GenericValue warehouse){
        this.warehouse = warehouse;
    }

    /**
     * Requires a record to be set and throws IllegalStateException otherwise.
     */
    public FeedBackMessage isOkToDelete()throws GenericEntityException{
        if(this.warehouse == null){
            throw new IllegalStateException("warehouse is null: Warehouse.isOkToDelete");
        }
        return isOkToDelete(warehouse.getString("warehouseCode"), this.getDelegator());
    }

    /**
     * Re-reads the warehouse by primary key and asks DatabaseUtil which tables depend on it. Any
     * dependents give a "delete.denied" error naming the code, while null means deletion is
     * allowed.
     */
    public static FeedBackMessage isOkToDelete(String warehouseCode, GenericDelegator delegator) throws GenericEntityException {
        HashMap map = new HashMap();
        map.put("warehouseCode",warehouseCode);
        GenericValue wh = delegator.findByPrimaryKey("Warehouse", map);
        List dependentTables = DatabaseUtil.getDatabaseUtil(delegator).getDependentTableList(wh);
        if (dependentTables.size() > 0){
            return new FeedBackMessage("delete.denied", FeedBackMessage.ERROR, warehouseCode);
        }
        return null;
    }

    public static GenericValue getWarehouse(String warehouseCode, GenericDelegator delegator) throws GenericEntityException {
        HashMap map = new HashMap();
        map.put("warehouseCode",warehouseCode);
        return delegator.findByPrimaryKey("Warehouse", map);
    }

    /**
     * Null or "" gives the blank-code error, and a code already on file gives the duplicate error
     * naming it. Whitespace-only codes are not treated as blank and are looked up as given.
     */
    public FeedBackMessage getCodeOk(String newCode)throws GenericEntityException{
        if (newCode == null || newCode.length() == 0)
        {
            return new FeedBackMessage("warehouse.error.blank.warehouseCode", FeedBackMessage.ERROR);
        }
        GenericValue warehouse = getWarehouse(newCode, getDelegator());
        if (warehouse != null) {
            return new FeedBackMessage("warehouse.error.duplicateCode", FeedBackMessage.ERROR, newCode);
        }
        return null;
    }

    /**
     * Returns "" when no record is set. Otherwise Tax combines the record's three tax codes into
     * one.
     */
    public String getTaxCode(){
        if (warehouse == null)
        {
            return "";
        }
        return Tax.getTaxCode(warehouse.getString("stateTaxCode"), warehouse.getString("countyTaxCode"), warehouse.getString("cityTaxCode"));
    }

    public List getTaxCodeList() throws GenericEntityException {
        return Tax.getTaxCodeList(getDelegator());
    }

    /**
     * Results are sorted by fobCode and copied into a new list before being returned.
     */
    public List getFobList() throws GenericEntityException {
        GenericDelegator delegator = getDelegator();
        List orderBy = new ArrayList();
        orderBy.add("fobCode");
        List fobList = delegator.findAll("Fob", orderBy);
        List returnList = new ArrayList();
        for (int i = 0; i < fobList.size(); i++) {
            returnList.add((GenericValue) fobList.get(i));
        }
        return returnList;
    }

    public List getShipViaList() throws GenericEntityException {
        GenericDelegator delegator = getDelegator();
        List orderBy = new ArrayList();
        orderBy.add("shipViaCode");
        List shipViaList = delegator.findAll("ShipVia", orderBy);
        List returnList = new ArrayList();
        for (int i = 0; i < shipViaList.size(); i++) {
            returnList.add((GenericValue) shipViaList.get(i));
        }
        return returnList;
    }

   /**
    * Read through the entity cache and sorted by warehouseCode.
    */
   public static List getWarehouseList(GenericDelegator delegator) throws GenericEntityException {
        List orderBy = new ArrayList(1);
        orderBy.add("warehouseCode");
        return delegator.findAllCache("Warehouse", orderBy);
    }

    /**
     * Each entry map holds the record under "value", the trimmed code under "key", and "code -
     * name" under "optionString", for example "A1 - North".
     */
    public static List getWarehouseOptionMenu(GenericDelegator delegator) throws GenericEntityException{
        List l = getWarehouseList(delegator);
        List returnList = new ArrayList(l.size());
        for(int i=0; i<l.size(); i++){
            GenericValue warehouse = (GenericValue)l.get(i);
            HashMap map = new HashMap(3);
            map.put("value", warehouse);
            map.put("key", JspFunctions.trim(((String)warehouse.get("warehouseCode"))));
            map.put("optionString", warehouse.get("warehouseCode")+" - "+ warehouse.get("name"));
            returnList.add(map);
        }
        return returnList;
    }
}
