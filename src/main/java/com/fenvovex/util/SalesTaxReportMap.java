package com.fenvovex.util;

import com.fenvovex.rules.TaxValue;

import org.ofbiz.entity.GenericDelegator;

/**
 * Class used to hold the information for a Sales Tax Report Row or Line in the Sales Tax Report.
 * It also supplies methods to get additional data about the underlying values.
 */
public class SalesTaxReportMap extends SunbeltMap  {
    private GenericDelegator delegator = null;
    
    /**
     * Constructor that takes in a GenericDelegator object.
     * @param delegator The GenericDelegator this is associated with used to access the underlying database if necessary.
     */
    public SalesTaxReportMap(GenericDelegator delegator) {
        this.delegator = delegator;

    }
    
    /**
     * @return Returns the delegator.
     */
    public GenericDelegator getDelegator() {
        return delegator;
    }
    /**
     * @param delegator The delegator to set.
     */
    public void setDelegator(GenericDelegator delegator) {
        this.delegator = delegator;
    }
    
    public Double getNetSales() {
        double netSales = 0.0;
        netSales = getAsDouble("sales") + getAsDouble("credits") - getAsDouble("tradeDiscAmount") + getAsDouble("freightAmount") + getAsDouble("otherCharges");
        return new Double(netSales);
    }
    
    public String getAuthorityName() {
        String state = getString("stateTaxCode");
        String county = getString("countyTaxCode");
        String city = getString("cityTaxCode");
        
        if (state != null) {
            state = state.trim();
        }
        if (county != null) {
            county = county.trim();
        }
        if (city != null) {
            city = city.trim();
        }
        
        TaxValue tax = (TaxValue) DatabaseUtil.getDatabaseUtil(getDelegator()).getJustOne("Tax", MapMaker.get("stateTaxCode", state, "countyTaxCode", county, "cityTaxCode", city));
        if (tax == null) {
            return "Not Found";
        } else {
            return tax.getString("authorityName");
        }
    }

    public Double getRate() {
        String state = getString("stateTaxCode");
        String county = getString("countyTaxCode");
        String city = getString("cityTaxCode");
        
        TaxValue tax = (TaxValue) DatabaseUtil.getDatabaseUtil(getDelegator()).getJustOne("Tax", MapMaker.get("stateTaxCode", state, "countyTaxCode", county, "cityTaxCode", city));
        if (tax == null) {
            return new Double("0");
        } else {
            return tax.getDouble("rate");
        }
    }

    /**
     * Returns the tax code for a line of the Sales Tax Export Report.  Constructs the tax code as a hyphen delimited string
     * of state-county-city, using 3 spaces for any missing part.
     * @return Returns the formatted tax code for this Sales Tax Export Report line. Never returns null.
     */
    public String getTaxCode() {
        String state = getString("stateTaxCode");
        String county = getString("countyTaxCode");
        String city = getString("cityTaxCode");
        
        if (state == null) {
            state = "   ";
        } else {
            state = state.trim(); 
            if (state.length() == 0) {
                state = "   ";
            }
        }
        if (county == null) {
            county = "   ";
        } else {
            county = county.trim();
            if (county.length() == 0) {
                county = "   ";
            }
        }
        if (city == null) {
            city = "   ";
        } else {
            city = city.trim();
            if (city.length() == 0) {
                city = "   ";
            }
        }
        String taxcode = state + "-" + county + "-" + city; 
        return taxcode;
    }
    
    /**
     * Returns a single hyphen. 
     * @return Returns "-". Never returns null.
     */
    public String getBlank() {
        String blank = "-";
        return blank;
    }
    
}
