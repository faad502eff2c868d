/*
 * Links an item to a box type and turns the stored boxTypeId into the box type's display string,
 * falling back to the raw id text.
 */
package com.fenvovex.rules;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class ItemBoxTypeValue extends BaseValue {

    public BoxTypeValue getBoxType() throws GenericEntityException {
        return (BoxTypeValue) this.getRelatedOne("BoxType");
    }

    public String getBoxTypeDisplay() {
        Long boxTypeId = getAsLong("boxTypeId");
        // Starts from the raw id text, so a missing BoxType row or any exception during the cached
        // primary-key lookup still returns something printable.
        String ret = getString("boxTypeId");

        try {
            Map m = new HashMap();
            m.put("boxTypeId", boxTypeId);

            // will get cached
            BoxTypeValue gv = (BoxTypeValue) getDelegator().findByPrimaryKeyCache("BoxType", m);
            if (gv != null) {
                ret = gv.getDisplayString();
                System.out.println(ret);
            } 
        } catch (Exception gee) {
            // fall through to default code
            gee.printStackTrace();
        }

        return ret;
    }   

}
