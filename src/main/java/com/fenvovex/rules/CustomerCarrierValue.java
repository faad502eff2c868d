/*
 * Carrier value whose display field combines description and account number, which is also
 * exported with the JSON elements.
 */
package com.fenvovex.rules;

import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class CustomerCarrierValue extends BaseValue
{
    public CustomerCarrierValue()
    {
        super();
    }


    public String getDisplayField()
    {
        // Missing fields become empty strings, so a record with neither field shows just " - ".
        return getStringBlankIfNull("description").trim() + " - " + getStringBlankIfNull("accountNumber").trim();

    }

    public List getJSONElementList() throws GenericEntityException
    {
        List l  = super.getJSONElementList();
        // Appends the derived "displayField" name to the inherited element list.
        l.add("displayField");
        return l;
    }
}
