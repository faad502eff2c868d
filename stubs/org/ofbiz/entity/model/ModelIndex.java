/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** An index on fields of an entity. */
public class ModelIndex implements java.io.Serializable {
    protected ModelEntity mainEntity;
    protected String name;
    protected boolean unique;
    protected List fieldNames = new ArrayList();

    public ModelIndex() { }

    public ModelIndex(ModelEntity mainEntity, String name, boolean unique) {
        this.mainEntity = mainEntity;
        this.name = name;
        this.unique = unique;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean getUnique() { return unique; }
    public void setUnique(boolean unique) { this.unique = unique; }
    public ModelEntity getModelEntity() { return mainEntity; }
    public void setModelEntity(ModelEntity e) { this.mainEntity = e; }
    public Iterator getIndexFieldsIterator() { return fieldNames.iterator(); }
    public int getIndexFieldsSize() { return fieldNames.size(); }
    public String getIndexField(int index) { return (String) fieldNames.get(index); }
    public void addIndexField(String fieldName) { fieldNames.add(fieldName); }
}
