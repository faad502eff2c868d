/*
 * Accumulates backorder quantities per warehouse and item in nested maps, then hands back each
 * item's totals map one at a time through the Iterator interface.
 */
package com.fenvovex.service.cleanup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * Hash of Warehouse MPAs of key <WarehouseCode> with contents of warehouse MPA
 */

class WarehouseItemCounter implements Iterator {
    /**
     * Maps warehouseCode to a map of itemCode to that item's totals map.
     */
    Map warehouses = new HashMap();
    /**
     * Created lazily on the first hasNext or next call; all addToItem calls should finish before
     * then, since later additions change maps already being iterated.
     */
    Iterator warehouseIterator = null;
    Iterator itemIterator = null; 
    
    /**
     * Adds amount to yearToDate every time and to monthToDate only when both is true; a new item
     * starts at 0 for each.
     */
    public void addToItem(String warehouseCode, String itemCode, double amount, boolean both) {
            Map item = getItemMap(warehouseCode, itemCode);
            item.put("yearToDate", new Double(((Double)item.get("yearToDate")).doubleValue()+amount));
            if (both) {
                item.put("monthToDate", new Double(((Double)item.get("monthToDate")).doubleValue()+amount));
            }
    }
    
    /**
     * Returns the existing totals map, or creates one holding both codes and two zero Doubles, so
     * addToItem can unbox without null checks.
     */
    public Map getItemMap(String warehouseCode, String itemCode) {
        Map warehouse = getWarehouseMap(warehouseCode);
        Map item = (Map) warehouse.get(itemCode);
        if (item==null) {
            item = new HashMap(); 
            item.put("itemCode", itemCode);
            item.put("warehouseCode", warehouseCode);
            item.put("monthToDate", new Double(0));
            item.put("yearToDate", new Double(0));
            warehouse.put(itemCode, item);
        }
        return item;
    }
    
    public Map getWarehouseMap(String warehouseCode) {
        Map warehouse = (Map) warehouses.get(warehouseCode);
        if (warehouse == null) {
            warehouse = new HashMap();
            warehouses.put(warehouseCode, warehouse);            
        }
        return warehouse;
    }
    
    //Implementation of the iterator interface
    
    private Iterator getCurrentWarehouseIterator() {
        if (warehouseIterator == null) {
            warehouseIterator = warehouses.entrySet().iterator();
        }
        return warehouseIterator;
        
    }
    
    /**
     * Moves to the next warehouse's item iterator only once the current one is used up; returns
     * null when there are no warehouses.
     */
    private Iterator getCurrentItemIterator() {
        Iterator warehouseIterator = getCurrentWarehouseIterator();
        Map tmp = null;
        if (itemIterator == null) {
            if ( warehouseIterator.hasNext()) {
                tmp = (Map) ((Map.Entry) warehouseIterator.next()).getValue();
                itemIterator = tmp.entrySet().iterator();
            }            
        }
        else {
            // advance to the next warehouse once the current one's items are used up
            if (!itemIterator.hasNext() && warehouseIterator.hasNext()) {
                tmp = (Map) ((Map.Entry) warehouseIterator.next()).getValue();
                itemIterator = tmp.entrySet().iterator();
            }
        }
        return itemIterator;
        
    }
    
    public boolean hasNext() {
        Iterator itemIterator = getCurrentItemIterator();
        if (itemIterator != null) {
            return itemIterator.hasNext();
        }
        else {
            return false;
        }
    }
    
    /**
     * Returns the item's totals map, not the map entry; callers check hasNext first.
     */
    public Object next() {
        Iterator itemIterator = getCurrentItemIterator();
        Map.Entry mapEntry = (Map.Entry) itemIterator.next();
        return mapEntry.getValue();
    }
    
    
    public void remove() {
        throw new UnsupportedOperationException();
    }
    
} // class WarehouseItemCounter
