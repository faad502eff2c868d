/*
 * Holds per-item inventory analysis figures on top of a warehouse item calculation row. Usage,
 * days-of-supply and purchase figures are plain fields filled from outside through setters, and
 * the getters box them. Only setPurchaseCost derives its value, from the row's costs and the
 * company's primary costing method. The sort option and show-item flag set by the caller become
 * boolean tests.
 */
package com.fenvovex.rules;

import java.util.Date;

public class ItemAnalysisViewValue extends WarehouseItemCalcValue {

    long avgUsePerMonth = 0;
    long weightedAvgUsePerMonth = 0;
    long numberOfdaysOnHand = 0;
    long numberOfdaysAvailable = 0;
    long numberOfdaysMaximum = 0;
    long numberOfdaysMinimum = 0;
    long purchaseQuantity = 0;
    double purchaseCost = 0;
    String recommendPurchase = "";
    private String showItemFlag = "";
    /**
     * Defaults to 1, which none of the getSortOption tests match.
     */
    private int sortOption = 1;


    public void setShowItemFlag(String option) {
        showItemFlag = option;
    }
    
    public void setSortOption(int value) {
        sortOption = value;
    }
    
    public boolean getSortOption2() {
    	boolean sortOption2 = false;
        // True only for 2; getSortOption5 and getSortOption6 test for 5 and 6 the same way.
        if (sortOption == 2) {
        	sortOption2 = true;
        } else {
        	sortOption2 = false;
        }
        return new Boolean(sortOption2);    	
    }
    
    public boolean getSortOption5() {
        boolean sortOption5 = false;
        if (sortOption == 5) {
        	sortOption5 = true;
        } else {
        	sortOption5 = false;
        }
        return new Boolean(sortOption5);     	
    }

    public boolean getSortOption6() {
        boolean sortOption6 = false;
        if (sortOption == 6) {
        	sortOption6 = true;
        } else {
        	sortOption6 = false;
        }
        return new Boolean(sortOption6);     	
    }    
    
    public boolean getShowItemTotalsReport() { 
        boolean showItemTotalsReport = false;
        // True only for an exact, case-sensitive "Y". If setShowItemFlag was given null, this
        // throws NullPointerException.
        if (showItemFlag.equals("Y")) {
        	showItemTotalsReport = true;
        } else {
        	showItemTotalsReport = false;
        }
        return new Boolean(showItemTotalsReport);
    }
    
    public Long getAvgUsePerMonth() {
        return  new Long(avgUsePerMonth);
    }
    public void setAvgUsePerMonth(double value) {
        // The value goes through round(0, value) before being narrowed to long.
        avgUsePerMonth = round(0, value).longValue();
    }
    public Long getWeightedAvgUsePerMonth() {
        return  new Long(weightedAvgUsePerMonth);
    }
    public void setWeightedAvgUsePerMonth(double value) {
        weightedAvgUsePerMonth = round(0, value).longValue();
    }
    public Long getNumberOfdaysOnHand() {
        return  new Long(numberOfdaysOnHand);
    }
    public void setNumberOfdaysOnHand(long value) {
        // Negative inputs are stored as their magnitude, so -12 becomes 12. Long.MIN_VALUE stays
        // negative because negating it overflows.
        if (value < 0) {
            value = value * -1;
        }
        numberOfdaysOnHand = value;
    }
    public Long getNumberOfdaysAvailable() {
        return  new Long(numberOfdaysAvailable);
    }
    public void setNumberOfdaysAvailable(long value) {
        // Same sign flip as days on hand; the maximum and minimum setters keep the sign they are
        // given.
        if (value < 0) {
            value = value * -1;
        }
        numberOfdaysAvailable = value;
    }
    public Long getNumberOfdaysMaximum() {
        return  new Long(numberOfdaysMaximum);
    }
    public void setNumberOfdaysMaximum(long value) {
        numberOfdaysMaximum = value;
    }
    public Long getNumberOfdaysMinimum() {
        return  new Long(numberOfdaysMinimum);
    }
    public void setNumberOfdaysMinimum(long value) {
        numberOfdaysMinimum = value;
    }
    public Long getPurchaseQuantity() {
        return new Long(purchaseQuantity);
    }
    public void setPurchaseQuantity(long value) {
        purchaseQuantity = value;
    }
    public Double getPurchaseCost() {
        return  new Double(purchaseCost);
    }
    public void setPurchaseCost(long value) {
        // The quantity multiplies lastCost for method L, standardCost for S and averageCost for
        // anything else. For example, S with standardCost 2.5 and quantity 4 stores 10.0.
        String costingMethod = this.getCompanyInfo().getPrimaryCostingMethod();
        if (costingMethod.equals("L")) {
            purchaseCost = this.getAsDouble("lastCost") * value;
        } else if (costingMethod.equals("S") ) {
            purchaseCost = this.getAsDouble("standardCost") * value;
        } else {
            purchaseCost = this.getAsDouble("averageCost") * value;
        }
    }
    /**
     * Public field read and written by the Report accessors below; null until set.
     */
    public Date lastPoDate = null;
    public void setLastPoDateReport(Date value) {
        lastPoDate = value;
    }
    public Date getLastPoDateReport() {
        return lastPoDate;
    }
    public void setRecommendPurchase(String value) {
        recommendPurchase = value;
    }
    public String getRecommendPurchase() {
        return recommendPurchase;
    }

}
