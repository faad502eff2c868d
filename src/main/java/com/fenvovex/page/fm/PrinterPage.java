/*
 * Backs the printer maintenance page. Passing a delegator names the table "Printer", hands the
 * delegator to the superclass and loads every Printer row into the current list through the static
 * getPrinters. The mode field tracks whether the page is creating, updating or querying a printer.
 * clearCurrentValue drops the selected row and returns the page to query mode. The three mode
 * getters return the constants themselves, not a test of the current mode.
 */
package com.fenvovex.page.fm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;

public class PrinterPage extends com.fenvovex.page.Page {
    /**
     * A new page starts in query mode, the same state clearCurrentValue returns to.
     */
    protected int mode = QUERY_MODE;
    public static final int NEW_MODE = 0;
    public static final int UPDATE_MODE = 1;
    public static final int QUERY_MODE = 2;

    public Comparator comparator = null;

    /**
     * The table name is set before the superclass receives the delegator, and the list is loaded
     * only after both are in place.
     */
    public void setDelegator(GenericDelegator delegator) {
        super.setTableName("Printer");
        super.setDelegator(delegator);
        setCurrentList(getPrinters(delegator));
    }

    public void setCurrentValue(GenericValue currentValue) {
        this.currentValue = currentValue;
    }

    public void clearCurrentValue() {
        currentValue = null;
        setMode(QUERY_MODE);
    }
    public Comparator getComparator() {
        return comparator;
    }
    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }
    public int getUpdateMode() {
        return UPDATE_MODE;
    }
    public int getNewMode() {
        return NEW_MODE;
    }
    public int getQueryMode() {
        return QUERY_MODE;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
    public int getMode() {
        return mode;
    }

    public List getPrinters() {
        return getPrinters(getDelegator());
    }

    /**
     * A GenericEntityException is caught and printed, and the empty ArrayList created first is
     * returned, so callers get an empty list rather than an exception.
     */
    public static List getPrinters(GenericDelegator delegator) {
        List printers = new ArrayList();
        try {
            printers = delegator.findAll("Printer");
        } catch (GenericEntityException exc) {
            System.out.println("Error in Printer Maint.... ");
        }
        return printers;
    }
}
