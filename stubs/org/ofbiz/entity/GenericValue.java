/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity;

import java.util.List;
import java.util.Map;

/** A row of an entity that can write itself and follow its relations through its delegator. */
public class GenericValue extends GenericEntity {

    public GenericValue() { }

    public GenericValue create() throws GenericEntityException {
        return getDelegator().create(this);
    }

    public void store() throws GenericEntityException {
        if (!mutable) throw new GenericEntityException("Cannot store an immutable value of " + entityName);
        getDelegator().store(this);
    }

    public void remove() throws GenericEntityException {
        getDelegator().removeValue(this);
    }

    public void refresh() throws GenericEntityException {
        getDelegator().refresh(this);
    }

    public List getRelated(String relationName) throws GenericEntityException {
        return getDelegator().getRelated(relationName, null, null, this);
    }

    public List getRelated(String relationName, List orderBy) throws GenericEntityException {
        return getDelegator().getRelated(relationName, null, orderBy, this);
    }

    public List getRelated(String relationName, Map byAndFields, List orderBy) throws GenericEntityException {
        return getDelegator().getRelated(relationName, byAndFields, orderBy, this);
    }

    public List getRelatedCache(String relationName) throws GenericEntityException {
        return getDelegator().getRelatedCache(relationName, null, null, this);
    }

    public List getRelatedCache(String relationName, List orderBy) throws GenericEntityException {
        return getDelegator().getRelatedCache(relationName, null, orderBy, this);
    }

    public List getRelatedCache(String relationName, Map byAndFields, List orderBy) throws GenericEntityException {
        return getDelegator().getRelatedCache(relationName, byAndFields, orderBy, this);
    }

    public List getRelatedByAnd(String relationName, Map byAndFields) throws GenericEntityException {
        return getDelegator().getRelated(relationName, byAndFields, null, this);
    }

    public List getRelatedByAndCache(String relationName, Map byAndFields) throws GenericEntityException {
        return getDelegator().getRelatedCache(relationName, byAndFields, null, this);
    }

    public List getRelatedOrderBy(String relationName, List orderBy) throws GenericEntityException {
        return getDelegator().getRelated(relationName, null, orderBy, this);
    }

    public GenericValue getRelatedOne(String relationName) throws GenericEntityException {
        return getDelegator().getRelatedOne(relationName, this);
    }

    public GenericValue getRelatedOneCache(String relationName) throws GenericEntityException {
        return getDelegator().getRelatedOneCache(relationName, this);
    }

    public void removeRelated(String relationName) throws GenericEntityException {
        getDelegator().removeRelated(relationName, this);
    }
}
