/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An entity of the model: fields, primary key, relations and indexes of one table. */
public class ModelEntity implements java.io.Serializable {
    protected String entityName;
    protected String tableName;
    protected String packageName;
    protected String title;
    protected boolean neverCache = false;
    /**
     * Stamp fields are off by default in this stub; OFBiz defaults noAutoStamp to false and adds
     * its timestamp fields unless no-auto-stamp="true" is set.
     */
    protected boolean noAutoStamp = true;
    protected boolean doLock = false;
    protected List fields = new ArrayList();
    protected Map fieldMap = new HashMap();
    protected List relations = new ArrayList();
    protected Map relationMap = new LinkedHashMap();
    protected List indexes = new ArrayList();
    /** Grows with every field added, so that the database columns can be checked again. */
    protected volatile int fieldVersion = 0;
    protected volatile int checkedFieldVersion = -1;

    public ModelEntity() { }

    public ModelEntity(String entityName) {
        this.entityName = entityName;
    }

    /** Default table name: the entity name in lower case without underscores. */
    public static String defaultTableName(String entityName) {
        // OFBiz derives the default table name by putting an underscore before each capital and
        // upper-casing the result, so OrderHeader gives ORDER_HEADER, where this stub gives
        // orderheader.
        return entityName == null ? null : entityName.replace("_", "").toLowerCase();
    }

    /** Default column name: the field name in lower case. */
    public static String defaultColName(String fieldName) {
        // OFBiz derives default column names the same underscore, upper-case way (orderId gives
        // ORDER_ID); this stub gives orderid.
        return fieldName == null ? null : fieldName.toLowerCase();
    }

    public String getEntityName() { return entityName; }
    public void setEntityName(String entityName) { this.entityName = entityName; }
    public String getTableName() { return getPlainTableName(); }
    /**
     * The datasource argument is ignored in this stub; OFBiz puts the datasource's schema name in
     * front of the table name when a schema is set.
     */
    public String getTableName(Object datasourceInfo) { return getPlainTableName(); }
    public String getPlainTableName() { return tableName != null ? tableName : defaultTableName(entityName); }
    public void setTableName(String tableName) { this.tableName = tableName == null ? null : tableName.toLowerCase(); }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public boolean getNeverCache() { return neverCache; }
    public void setNeverCache(boolean neverCache) { this.neverCache = neverCache; }
    public boolean getNoAutoStamp() { return noAutoStamp; }
    public void setNoAutoStamp(boolean noAutoStamp) { this.noAutoStamp = noAutoStamp; }
    public boolean getDoLock() { return doLock; }
    public void setDoLock(boolean doLock) { this.doLock = doLock; }

    public synchronized void addField(ModelField field) {
        if (field == null) return;
        ModelField old = (ModelField) fieldMap.get(field.getName());
        List copy = new ArrayList(fields);
        if (old != null) copy.remove(old);
        copy.add(field);
        field.setModelEntity(this);
        Map mapCopy = new HashMap(fieldMap);
        mapCopy.put(field.getName(), field);
        fields = copy;
        fieldMap = mapCopy;
        fieldVersion++;
    }

    public synchronized ModelField removeField(String fieldName) {
        ModelField old = (ModelField) fieldMap.get(fieldName);
        if (old != null) {
            List copy = new ArrayList(fields);
            copy.remove(old);
            Map mapCopy = new HashMap(fieldMap);
            mapCopy.remove(fieldName);
            fields = copy;
            fieldMap = mapCopy;
        }
        return old;
    }

    public ModelField getField(String fieldName) {
        if (fieldName == null) return null;
        return (ModelField) fieldMap.get(fieldName);
    }

    public boolean isField(String fieldName) { return getField(fieldName) != null; }
    public int getFieldsSize() { return fields.size(); }
    public ModelField getField(int index) { return (ModelField) fields.get(index); }
    public Iterator getFieldsIterator() { return fields.iterator(); }
    public List getFieldsCopy() { return new ArrayList(fields); }

    public List getAllFieldNames() {
        List names = new ArrayList();
        for (Iterator it = fields.iterator(); it.hasNext(); ) names.add(((ModelField) it.next()).getName());
        return names;
    }

    public List getPkFieldNames() {
        List names = new ArrayList();
        for (Iterator it = fields.iterator(); it.hasNext(); ) {
            ModelField f = (ModelField) it.next();
            if (f.getIsPk()) names.add(f.getName());
        }
        return names;
    }

    public List getPksCopy() {
        List pks = new ArrayList();
        for (Iterator it = fields.iterator(); it.hasNext(); ) {
            ModelField f = (ModelField) it.next();
            if (f.getIsPk()) pks.add(f);
        }
        return pks;
    }

    public List getNopksCopy() {
        List nopks = new ArrayList();
        for (Iterator it = fields.iterator(); it.hasNext(); ) {
            ModelField f = (ModelField) it.next();
            if (!f.getIsPk()) nopks.add(f);
        }
        return nopks;
    }

    public Iterator getPksIterator() { return getPksCopy().iterator(); }
    public int getPksSize() { return getPksCopy().size(); }
    public Iterator getNopksIterator() { return getNopksCopy().iterator(); }
    public List getNoPkFieldNames() {
        List names = new ArrayList(getAllFieldNames());
        names.removeAll(getPkFieldNames());
        return names;
    }

    /** Field names separated by ", ", for messages. */
    public String fieldNameString() {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = fields.iterator(); it.hasNext(); ) {
            sb.append(((ModelField) it.next()).getName());
            if (it.hasNext()) sb.append(", ");
        }
        return sb.toString();
    }

    public synchronized void addRelation(ModelRelation relation) {
        relation.setModelEntity(this);
        relations.add(relation);
        relationMap.put(relation.getName(), relation);
    }

    public ModelRelation getRelation(String relationName) { return (ModelRelation) relationMap.get(relationName); }
    public Iterator getRelationsIterator() { return new ArrayList(relations).iterator(); }
    public int getRelationsSize() { return relations.size(); }
    public ModelRelation getRelation(int index) { return (ModelRelation) relations.get(index); }

    public void addIndex(ModelIndex index) { index.setModelEntity(this); indexes.add(index); }
    public Iterator getIndexesIterator() { return indexes.iterator(); }
    public int getIndexesSize() { return indexes.size(); }

    public int getFieldVersion() { return fieldVersion; }
    public boolean columnsChecked() { return checkedFieldVersion == fieldVersion; }
    public void setColumnsChecked() { checkedFieldVersion = fieldVersion; }

    public String toString() { return entityName; }
}
