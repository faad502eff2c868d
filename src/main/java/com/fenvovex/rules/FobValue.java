/*
 * FOB entity row that exposes its two Y/N flags as booleans and its code and description as a
 * display string, and adds those three derived values to the list of element names the base class
 * uses for JSON.
 */
package com.fenvovex.rules;

import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class FobValue extends BaseValue {

    public boolean getIsCustomerCarrier() throws GenericEntityException {
        double dubVal = 0;
        // Only a Y in either case counts as true; null or any other text gives false.
        String flag = this.getString("customerCarrierFlag");
        return ((flag != null) && (flag.equalsIgnoreCase("Y"))) ? true : false;
    }

    public boolean getIsBillToCustomer() {
        String flag = this.getString("billToCustomerFlag");
        return ((flag != null) && (flag.equalsIgnoreCase("Y"))) ? true : false;
    }

    @Override
    public List getJSONElementList() throws GenericEntityException {
        List l = super.getJSONElementList();
        l.add("isCustomerCarrier");
        l.add("isBillToCustomer");
        l.add("fobDisplay");
        return l;
    }

    public String getFobDisplay() {
        return this.getString("fobCode") + "-" + this.getString("description");
    }
}
