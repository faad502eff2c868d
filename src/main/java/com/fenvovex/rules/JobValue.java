/*
 * Adds display values to a Job row: spending progress, a tax authority label, and a code-and-name
 * string that is also listed for JSON output.
 */
package com.fenvovex.rules;

import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class JobValue extends BaseValue{
	public Double getCompletedPercentage() {
		Double completed = new Double(0);
	    double usedAmount = getAsDouble("usedAmount");
	    double preliminaryAmount = getAsDouble("preliminaryAmount");
	    // A zero preliminaryAmount leaves the result at 0. Otherwise, for example, 25 used of 200
	    // gives 12.5.
	    if(preliminaryAmount != 0.00){
	         completed = usedAmount/preliminaryAmount * 100.00;
	    }
	    return completed;
	}
	
	public String getTaxAuthority() {
	
        String authorityCode = "";
		
		String stateTaxCode = getString("stateTaxCode");
        String countyTaxCode = getString("countyTaxCode");
        String cityTaxCode = getString("cityTaxCode");
        
        // Each nonblank code adds a labeled part. With no state code the text starts with a space,
        // for example " COUNTY:12 CITY:7".
        if (stateTaxCode != null && !stateTaxCode.trim().isEmpty()) authorityCode = "STATE:" + stateTaxCode;
        if (countyTaxCode != null && !countyTaxCode.trim().isEmpty()) authorityCode += " COUNTY:" + countyTaxCode;
        if (cityTaxCode != null && !cityTaxCode.trim().isEmpty()) authorityCode += " CITY:" + cityTaxCode;
        
        return authorityCode;
	}

    public String getDisplayName() {
        String returnString = this.getString("jobCode");
        String name = this.getString("name");
        if (name != null && name.trim().length() > 0) returnString += " - " + name;
        return returnString;
    }

    /**
     * 
     * @return List of elements to be added to the JSON object. 
     * Adds extra elements to the list of json map.
     * @throws GenericEntityException
     */
    @Override
    public List getJSONElementList() throws GenericEntityException {
        // Appends the displayName element to the inherited list of element names.
        List l = super.getJSONElementList();
        l.add("displayName");
        return l;
    }

}
