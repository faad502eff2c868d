package com.fenvovex.util;

import java.util.HashMap;

import org.ofbiz.entity.GenericDelegator;

/**
 * InputLength is a Map of "Table_field" keys to the HTML input attributes
 * (size="N" maxlength="M") that fit the field, for use in pages.
 */
public class InputLength extends HashMap {

    GenericDelegator delegator;

    public InputLength() {
    }

    public InputLength(GenericDelegator delegator) {
        setDelegator(delegator);
    }

    /**
     * Set the GenericDelegator
     */
    public void setDelegator(GenericDelegator delegator) {
        this.delegator = delegator;
    }

    /**
     * Get the input attributes based on a tablename_fieldname pair, from the entity definition
     */
    @Override
    public Object get(Object key) {
        String skey = (String) key;
        int split = skey == null ? -1 : skey.indexOf("_");
        if (split < 0) {
            throw new IllegalStateException("BAD TABLE/FIELD PAIR: " + key);
        }
        String tableName = skey.substring(0, split);
        String fieldName = skey.substring(split + 1);
        return JspFunctions.inputLength(tableName, fieldName, delegator);
    }

}
