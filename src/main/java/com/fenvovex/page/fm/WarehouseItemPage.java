/*
 * Holds the state of a warehouse item page: a mode and the WarehouseItemValue being edited. Four
 * boolean getters each test the mode against one constant: new, update, query or dirty.
 * getCurrentList never hands back null.
 */
package com.fenvovex.page.fm;

import com.fenvovex.rules.WarehouseItemValue;

import java.util.LinkedList;
import java.util.List;

public class WarehouseItemPage extends com.fenvovex.page.Page {

    /**
     * Starts in query mode until setMode is called.
     */
    protected int mode = QUERY_MODE;

    public static final int NEW_MODE = 0;

    public static final int UPDATE_MODE = 1;

    public static final int QUERY_MODE = 2;
    
    public static final int DIRTY_MODE = 3;

    public boolean getNewMode() {
        return mode == NEW_MODE;
    }

    public boolean getUpdateMode() {
        return mode == UPDATE_MODE;
    }

    public boolean getQueryMode() {
        return mode == QUERY_MODE;
    }

    public boolean getDirtyMode() {
        return mode == DIRTY_MODE;
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * When the superclass list is null, a fresh empty LinkedList is returned but not stored, so
     * items added to it are lost.
     */
    public List getCurrentList() {
      if (super.getCurrentList() == null)
          return new LinkedList();
        return super.getCurrentList();
    }
    /**
     * The fully qualified class name, for use as a module label.
     */
    public static final String module = WarehouseItemPage.class.getName();

    public WarehouseItemValue warehouseItem = null;
    public WarehouseItemValue getWarehouseItem() {
        return warehouseItem;
    }
    public void setWarehouseItem(WarehouseItemValue warehouseItem) {
        this.warehouseItem = warehouseItem;
    }
}
