/*
 * Ship-to record. It builds an Address from itself, marks its addressType as business "B" or
 * residential "R", supplies both types as key/optionString maps for a selection menu, and looks up
 * the related Country's name.
 */
package com.fenvovex.rules;

import com.fenvovex.util.Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class ShipToValue extends BaseValue {

	public static final String BUSINESS_ADDRESS = "B";
	public static final String RESIDENTIAL_ADDRESS = "R";

	public Address getAddress() {
		return new Address(this);
	}

    public boolean getIsResidentialAddress() {
        // Ignores case, and treats a missing address type as not residential.
        return getStringBlankIfNull("addressType").equalsIgnoreCase(RESIDENTIAL_ADDRESS);
    }

    public void setResidentialAddress() {
        setString("addressType", RESIDENTIAL_ADDRESS);
    }

    public void setBusinessAddress() {
        setString("addressType", BUSINESS_ADDRESS);
    }

    /**
     * Builds a new list on each call, with business first and residential second. Each entry maps
     * "key" to the stored code and "optionString" to its label.
     */
    public static List getAddressTypeOptionMenu() throws GenericEntityException {
        List l = new ArrayList(2);
        HashMap m = new HashMap(2);
        m.put("key", BUSINESS_ADDRESS);
        m.put("optionString", "Business");
        l.add(m);
        m = new HashMap(2);
        m.put("key", RESIDENTIAL_ADDRESS);
        m.put("optionString", "Residential");
        l.add(m);

        return l;
    }

    /**
     * Returns an empty string when no related Country row is found.
     */
    public String getCountryName() throws GenericEntityException {
        String country = "";
        BaseValue val = (BaseValue)getRelatedOne("Country");
        if (val != null) {
            country = val.getStringBlankIfNull("countryName");
        }
        return country;
    }
}
