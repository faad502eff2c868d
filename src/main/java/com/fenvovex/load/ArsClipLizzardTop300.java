/*
 * Configures the load of one delimited price list into three tables, Item, WarehouseItem and
 * ItemPrice. Each row's columns, plus fixed constants, fill the three destination maps. The
 * getNew... methods supply each map's starting defaults. After a row is created, setCopyToWh2
 * saves a second WarehouseItem record under warehouse code 2, so every item ends up stocked in
 * warehouses 1 and 2.
 */
package com.fenvovex.load;

import com.fenvovex.rules.ItemValue;
import com.fenvovex.rules.WarehouseItemValue;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;

public class ArsClipLizzardTop300 extends DelimitedFile {

    
    public ArsClipLizzardTop300(GenericDelegator del, InputStream inStream, String fileName) {
        super();

        // itemId is not read from the file: getNewItem draws it from the delegator's Item
        // sequence.
        setGeneratePk(false);
        setInStream(inStream);
        setFileName(fileName);
        setDelegator(del);

        // COPY TO WAREHOUSE 2
        super.setPostCreateFunctions(Arrays.asList(new MethodCall[]{
                     new MethodCall("copyToWh2", 1)}));

        //CONFIG NEW RECORDS
        addDestination("Item", "", false, Arrays.asList(new MethodCall[]{
                    new MethodCall("newItem", 2)}));
        addDestination("WarehouseItem", "", false, Arrays.asList(new MethodCall[]{
                    new MethodCall("newWhItem", 2)}));
        addDestination("ItemPrice", "", false, Arrays.asList(new MethodCall[]{
                    new MethodCall("newItemPrice", 2)}));

        // Positions are 1-based column numbers, so itemCode comes from index 0 of each row and is
        // copied into all three tables as their shared link.
        addField("itemCode", 1, 0,
                Arrays.asList(new String[]{
                    "Item.itemCode", "WarehouseItem.itemCode", "ItemPrice.itemCode"}));
        addField("description1", 2, 0, Arrays.asList(new String[]{
                    "Item.description1"}));
        addField("searchField", 3, 0, Arrays.asList(new String[]{
                    "Item.searchField"}));
        // Static fields ignore the row and put the same constant into every record, for example
        // taxFlag N on each Item.
        addStaticField("taxFlag", "N", Arrays.asList(new String[]{
                    "Item.taxFlag"}));
        addStaticField("vendorCode", "0171", Arrays.asList(new String[]{
                    "Item.vendorCode"}));
        
        addStaticField("merchandiseClassCode", "CLPW", Arrays.asList(new String[]{
                    "Item.merchandiseClassCode"}));
        // One constant EA fills three unit-of-measure columns across Item and WarehouseItem.
        addStaticField("sellingUomCode", "EA", Arrays.asList(new String[]{
                    "Item.sellingUomCode", "Item.pricingUomCode", "WarehouseItem.stockingUomCode"}));
        // Column 8 feeds both averageCost and lastCost, so a new warehouse item starts with equal
        // values.
        addField("averageCost", 8, 0, Arrays.asList(new String[]{
                    "WarehouseItem.averageCost",
                    "WarehouseItem.lastCost"}));
        addStaticField("warehouseCode", "1", Arrays.asList(new String[]{
                    "WarehouseItem.warehouseCode"}));        
        addField("unitPrice", 7, 0, Arrays.asList(new String[]{
                    "ItemPrice.unitPrice"}));
        addStaticField("priceClassCode", "0001", Arrays.asList(new String[]{
                    "ItemPrice.priceClassCode"}));
    }

    public Map getNewWhItem() {
       return WarehouseItemValue.getNewWhItemMap();
    }

    public Map getNewItem() {
        Map m = ItemValue.getNewItemMap();
        // getNextSeqId returns a string, so a non-numeric sequence value throws
        // NumberFormatException. Each call uses up one sequence number.
        m.put("itemId", Integer.parseInt(getDelegator().getNextSeqId("Item")));
        return m;
    }

    public Map getNewItemPrice() {
        // Defaults for the ItemPrice columns the file does not supply; unitPrice and
        // priceClassCode are filled from the field list.
        Map m = new HashMap();
        m.put("pricingUomCode", "EA");
        m.put("commission", new Double(0));
        m.put("discount", new Double(0));
        m.put("commissionFlag", "N");
        m.put("costPlusFlag", "N");
        m.put("markupFlag", "");
        m.put("dynamicStatic", "");
        return m;
    }

    public Map setCopyToWh2(Object o) throws GenericEntityException {
        // This is the WarehouseItem map built for the current row. It is changed in place, so
        // after this call its warehouseCode stays 2 for anything that reads it later.
        Map whItemMap = (Map)get("WarehouseItem");
        whItemMap.put("warehouseCode", "2");
        getDelegator().create("WarehouseItem", whItemMap);
        // The argument is ignored and an empty map is returned, so no extra values come back to
        // the caller.
        return new HashMap();
    }

}
