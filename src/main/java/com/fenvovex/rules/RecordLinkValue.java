package com.fenvovex.rules;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.entity.GenericEntityException;

public class RecordLinkValue extends BaseValue {

    public RecordLinkValue() {
        super();
    }

    /**
     * @return The GenericValue for the Record that this details
     * belongs to
     * @throws GenericEntityException Thrown when the detail type was not set up correctly, or
     *                                the entity doesn't exist or someone used this object incorrectly
     */
    public BaseValue getPrimaryRecord() throws GenericEntityException {
        Map m = new HashMap();
        // entityName gives both the entity searched and, through makeReferenceField, the field
        // matched against referenceId. The first match is returned, or null when there is none.
        m.put(makeReferenceField(getString("entityName")), getLong("referenceId"));
        List l = getDelegator().findByAnd(getString("entityName"), m);
        if(l.size()>0){
            return (BaseValue)l.get(0);
        }
        return null;
    }

}
