/*
 * Backs a page for viewing blueprint or part images: it holds the current image, a
 * query/update/new mode, and per-field running totals. It also hands out sequential image numbers
 * from a stored counter and selects a stock-history report file by option. Totals start as null,
 * so clearTotals must run before any addToTotal call.
 */
package com.fenvovex.page.util;

import com.fenvovex.page.Page;
import com.fenvovex.rules.CalibrationControlValue;
import com.fenvovex.rules.ImageValue;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.SimpleChecks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.entity.GenericEntityException;

/** 
 * Functionality for viewing blueprint or part images.
 */
public class ImagePage extends Page {
    
    ImageValue image = null;
    
    /** Mode for performing queries */
    public static final int QUERY_MODE  = 1;
    /** Mode for editing an existing item */
    public static final int UPDATE_MODE = 2;
    /** Mode for creating a new item */
    public static final int NEW_MODE    = 3;
    
    /** Stores the current mode of the page (used to determine which javascript to include) */
    private int  mode   = QUERY_MODE;
    
    /**
     * Maps a field name to its running sum, held as a Double or a Long according to which
     * addToTotal overload created the entry; each field must keep to one of the two types or the
     * cast in the other overload fails.
     */
    public Map totals = null;
    
    public int reportOption = 1;
    
    
    /** Data structure to stores the different groups that make up the current report. */
    private List groupList = null;
    
    
    public ImageValue getImage() {
        return this.image;
    }
    
    public void setImage(ImageValue image) {
        this.image = image;
    }
    
    public Map getTotals() {
       return this.totals;
    }
    
    /**
     * True only when the inherited current list exists and holds at least one row.
     */
    public boolean getHasResults() {
        if ((super.getCurrentList() != null) && (super.getCurrentList().size() > 0))
            return true;
        else
            return false;
    }
    
    /**
     * Starts a fresh, empty totals map, discarding any earlier sums.
     */
    public void clearTotals() {
        totals = new HashMap();
    }
    
    
    /**
     * Null amounts are ignored, so missing values add nothing to the total.
     */
    public void addToTotal(String field, Double amount) {
        if (amount != null) addToTotal(field, amount.doubleValue());
    }
    
    /**
     * Sums into a Double entry: adding 2.5 and then 1.0 to "qty" leaves 3.5.
     */
    public void addToTotal(String field, double amount) {
        Double d = (Double)totals.get(field);
        
        if (d == null) {
            d = new Double(amount); 
        }
        else {
            d = new Double(amount + d.doubleValue());
        }
        
        totals.put(field, d);
        
    }
    

    public void addToTotal(String field, Long amount) {
        if (amount != null) addToTotal(field, amount.longValue());
    }
    
    
    /**
     * Same accumulation for whole numbers, kept as a Long: adding 4 and then 6 leaves 10.
     */
    public void addToTotal(String field, long amount) {
        Long d = (Long)totals.get(field);
        
        if (d == null) {
            d = new Long(amount); 
        }
        else {
            d = new Long(amount + d.longValue());
        }
        
        totals.put(field, d);
        
    }
    
    
    
    public boolean getQueryMode() {
        return (getMode() == QUERY_MODE);
    }
    
    public boolean getUpdateMode() {
        return (getMode() == UPDATE_MODE);
    }
    
    public boolean getNewMode() {
        return (getMode() == NEW_MODE);
    }
    
    public int getMode() {
        return this.mode;
    }
    
    public void setMode(int m)   {
        mode = m;
    }
    
    /** Get the next image number and increment the counter */
    public String getNextImageNumber() {
        return getNextImageNumber(true);
    }
    
    // does work of getting the next image number
    public String getNextImageNumber(boolean forUse) {

        // The counter lives on the CalibrationControl row for division "1"; addTo adds one to
        // lastImageNumber and the stored row keeps the new value.
        CalibrationControlValue empVal = (CalibrationControlValue) DatabaseUtil.getDatabaseUtil(getDelegator()).getJustOne("CalibrationControl", "divisionCode", "1");
  
        Long newNumber = empVal.addTo("lastImageNumber", 1L);
        
        try {
            empVal.store();
        }
        catch (GenericEntityException e) {
            // When the store fails, "ERROR" comes back in place of a number.
            Debug.logError(e, "Error getting next calibration item number.", this.module);
            return "ERROR";
        }
        
        return newNumber.toString();    
    }
    
    
    @Override
    public void setCurrentList(List l)  {
        super.setCurrentList(l);
        
        // Each new list re-adds company info and the current date string as report parameters.
        addParameter("companyInfo", getCompanyInfo());
        addParameter("dateAndTime", SimpleChecks.getCurrentDateString());
        
    }
    
  
    /** Sets filename of report according to reportOption */
    public void setReportFile() {
        // Options 1 to 3 choose the plain, serial or purchase-order layout; any other value leaves
        // the report file name unchanged.
        if (reportOption == 1) 
            this.setReportFileName("stockhistory.jasper");
        else if (reportOption == 2)
            this.setReportFileName("stockhistory_serial.jasper");
        else if (reportOption == 3)
            this.setReportFileName("stockhistory_po.jasper");
    }
    
    
}
