/*
 * Builds the fixed option lists that rolodex record selectors show. Each list holds maps with a
 * "key" entry for the stored code and an "optionString" entry for the label shown to the user.
 */
package com.fenvovex.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ofbiz.entity.GenericEntityException;

public class RolodexValue extends BaseValue {

    public RolodexValue() {
        super();
    }// end constructor

    /**
     * statuses of Rolodex Records, this is NOT customer
     * 
     * @return
     * @throws GenericEntityException
     */
    public static List getRolodexStatusOptionMenu() throws GenericEntityException {
        // Five entries in the order A, I, H, B, U. The list and its maps are built fresh on every
        // call, so changes made by one caller do not reach another.
        List l = new ArrayList(5);
        HashMap m = new HashMap(2);
        m.put("key", "A");
        m.put("optionString", "A - Active");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "I");
        m.put("optionString", "I - Inactive");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "H");
        m.put("optionString", "H - Credit Hold");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "B");
        m.put("optionString", "B - Bad Debt");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "U");
        m.put("optionString", "U - Unlimited Credit");
        l.add(m);

        return l;
    }// end getRolodexStatusOptionMenu

    public static List getRolodexTaxableOptionMenu() throws GenericEntityException {
        // Three entries, Y, N and Z, whose labels are the same as their keys.
        List l = new ArrayList(3);
        HashMap m = new HashMap(2);
        m.put("key", "Y");
        m.put("optionString", "Y");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "N");
        m.put("optionString", "N");
        l.add(m);

        m = new HashMap(2);
        m.put("key", "Z");
        m.put("optionString", "Z");
        l.add(m);

        return l;
    }// end getRolodexTaxableOptionMenu

}// end RolodexValue
