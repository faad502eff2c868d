package com.fenvovex.util;

import java.util.HashMap;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.model.ModelEntity;
import org.ofbiz.entity.model.ModelField;
import org.ofbiz.entity.model.ModelFieldType;
import org.ofbiz.entity.model.ModelReader;

/**
 * Fieldlength is a Map of fieldnames to length for use in databases utilities
 */
public class FieldLength extends HashMap {

    GenericDelegator delegator;


    public FieldLength() {
    }

    public FieldLength(GenericDelegator delegator) {
        setDelegator(delegator);
    }

    /**
     * Set the GenericDelegator
     */
    public void setDelegator(GenericDelegator delegator) {
        this.delegator = delegator;
    }

    /**
     * Get length based on fieldname tablename pair
     * This gets the stringlenth info from OFBIZ's entity definiiton
     * based on the fieldname
     */
    @Override
    public Object get(Object key) {
        Integer i = null;

        try {
            String skey = (String) key;
            String tableName = skey.substring(0, skey.indexOf("_"));
            String fieldName = skey.substring(skey.indexOf("_") + 1);

            ModelReader mr = delegator.getModelReader();
            ModelEntity me = mr.getModelEntity(tableName);
            ModelField mf = me.getField(fieldName);
            ModelFieldType mft = delegator.getEntityFieldType(me, mf.getType());
            i = new Integer(mft.stringLength());
        } catch (NullPointerException nullPoint) {
        	throw new IllegalStateException(nullPoint.getMessage());
        } catch (StringIndexOutOfBoundsException badIndex) {
        	throw new IllegalStateException("BAD TABLE/FIELD PAIR: "+key);
        } catch (Exception e) {
			System.out.println("ERROR "+e.getMessage());
			e.printStackTrace();
		}

		return i;
    }

}
