/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import org.ofbiz.entity.model.ModelEntity;
import org.ofbiz.entity.model.ModelField;

/**
 * The field values of one row of an entity. Reads go through get(String) and writes through
 * set(String, Object, boolean), so that the overrides of the value classes run.
 */
public class GenericEntity extends Observable implements Map, java.io.Serializable {

    /** Marker for an explicit null in conditions (IS NULL / IS NOT NULL). */
    public static final NullField NULL_FIELD = new NullField();

    public static class NullField implements java.io.Serializable {
        protected NullField() { }
        public String toString() { return "[null-field]"; }
    }

    protected transient GenericDelegator internalDelegator = null;
    protected String delegatorName = null;
    protected ModelEntity modelEntity = null;
    protected String entityName = null;
    protected Map fields = new HashMap();
    protected Map originalDbValues = null;
    protected boolean mutable = true;
    protected boolean modified = false;

    public GenericEntity() { }

    /** Gives the value its entity and delegator; called right after construction. */
    public void initEntity(GenericDelegator delegator, ModelEntity modelEntity) {
        this.modelEntity = modelEntity;
        this.entityName = modelEntity == null ? null : modelEntity.getEntityName();
        setDelegator(delegator);
    }

    public GenericDelegator getDelegator() {
        if (internalDelegator == null && delegatorName != null) internalDelegator = GenericDelegator.getGenericDelegator(delegatorName);
        return internalDelegator;
    }

    public void setDelegator(GenericDelegator delegator) {
        this.internalDelegator = delegator;
        this.delegatorName = delegator == null ? null : delegator.getDelegatorName();
    }

    public String getEntityName() { return entityName; }

    public ModelEntity getModelEntity() {
        if (modelEntity == null && entityName != null && getDelegator() != null) modelEntity = getDelegator().getModelEntity(entityName);
        return modelEntity;
    }

    public boolean isMutable() { return mutable; }
    public void setImmutable() { this.mutable = false; }
    public void setMutable() { this.mutable = true; }
    public boolean isModified() { return modified; }

    // ---- reading ----

    public Object get(String name) {
        if (getModelEntity() != null && getModelEntity().getField(name) == null) {
            throw new IllegalArgumentException("[GenericEntity.get] \"" + name + "\" is not a field of " + entityName);
        }
        return fields.get(name);
    }

    public String getString(String name) {
        Object o = get(name);
        if (o == null) return null;
        return o.toString();
    }

    /** The string value, trimmed when trim is true. */
    public String getString(String name, boolean trim) {
        String s = getString(name);
        return (trim && s != null) ? s.trim() : s;
    }

    /**
     * Stored numbers and numeric strings are converted here, while OFBiz's getLong only casts the
     * stored value to Long; a blank string gives null, and a decimal string such as "12.7" fails
     * Long.valueOf, so BigDecimal truncates it to 12.
     */
    public Long getLong(String name) {
        Object o = get(name);
        if (o == null) return null;
        if (o instanceof Long) return (Long) o;
        if (o instanceof Number) return Long.valueOf(((Number) o).longValue());
        String s = o.toString().trim();
        if (s.length() == 0) return null;
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            return Long.valueOf(new java.math.BigDecimal(s).longValue());
        }
    }

    /**
     * The value goes through getLong and is narrowed with intValue, so a number beyond the int
     * range wraps; OFBiz's getInteger only casts the stored value to Integer.
     */
    public Integer getInteger(String name) {
        Long l = getLong(name);
        return l == null ? null : Integer.valueOf(l.intValue());
    }

    /**
     * Other numbers and numeric strings are converted here (a blank string gives null), while
     * OFBiz's getDouble only casts the stored value to Double.
     */
    public Double getDouble(String name) {
        Object o = get(name);
        if (o == null) return null;
        if (o instanceof Double) return (Double) o;
        if (o instanceof Number) return Double.valueOf(((Number) o).doubleValue());
        String s = o.toString().trim();
        if (s.length() == 0) return null;
        return Double.valueOf(s);
    }

    public Boolean getBoolean(String name) {
        Object o = get(name);
        if (o == null) return null;
        if (o instanceof Boolean) return (Boolean) o;
        String s = o.toString().trim();
        return Boolean.valueOf("Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s));
    }

    /**
     * A string is parsed by its first ten characters only, so a string with a time part yields
     * just its day; OFBiz's getDate only casts the stored value.
     */
    public java.sql.Date getDate(String name) {
        Object o = get(name);
        if (o == null) return null;
        if (o instanceof java.sql.Date) return (java.sql.Date) o;
        if (o instanceof java.util.Date) return new java.sql.Date(((java.util.Date) o).getTime());
        String s = o.toString().trim();
        if (s.length() == 0) return null;
        return java.sql.Date.valueOf(s.length() > 10 ? s.substring(0, 10) : s);
    }

    /**
     * A ten-character string is read as a date at midnight, and a longer one by Timestamp.valueOf;
     * OFBiz's getTimestamp only casts the stored value to Timestamp.
     */
    public Timestamp getTimestamp(String name) {
        Object o = get(name);
        if (o == null) return null;
        if (o instanceof Timestamp) return (Timestamp) o;
        if (o instanceof java.util.Date) return new Timestamp(((java.util.Date) o).getTime());
        String s = o.toString().trim();
        if (s.length() == 0) return null;
        if (s.length() == 10) return new Timestamp(java.sql.Date.valueOf(s).getTime());
        return Timestamp.valueOf(s);
    }

    public java.sql.Time getTime(String name) {
        Object o = get(name);
        if (o == null) return null;
        if (o instanceof java.sql.Time) return (java.sql.Time) o;
        if (o instanceof java.util.Date) return new java.sql.Time(((java.util.Date) o).getTime());
        return java.sql.Time.valueOf(o.toString().trim());
    }

    public byte[] getBytes(String name) {
        Object o = get(name);
        if (o == null) return null;
        if (o instanceof byte[]) return (byte[]) o;
        return o.toString().getBytes();
    }

    /** The value as last read from or written to the database. */
    public Object getOriginalDbValue(String name) {
        if (originalDbValues == null) return null;
        return originalDbValues.get(name);
    }

    /** Records the current fields as the database state. */
    public void synchronizedWithDatasource() {
        this.originalDbValues = new HashMap(fields);
        this.modified = false;
    }

    // ---- writing ----

    public void set(String name, Object value) {
        set(name, value, true);
    }

    public Object set(String name, Object value, boolean setIfNull) {
        if (!mutable) throw new IllegalStateException("This object has been flagged as immutable (unchangeable), probably because it came from an Entity Engine cache. Cannot set a value in an immutable entity object.");
        if (getModelEntity() != null && getModelEntity().getField(name) == null) {
            throw new IllegalArgumentException("[GenericEntity.set] \"" + name + "\" is not a field of " + entityName + ", must be one of: " + getModelEntity().fieldNameString());
        }
        if (value == null && !setIfNull) return fields.get(name);
        Object old = fields.put(name, value);
        modified = true;
        setChanged();
        notifyObservers(name);
        return old;
    }

    public void setString(String name, String value) {
        set(name, value, true);
    }

    public void setBytes(String name, byte[] bytes) {
        set(name, bytes, true);
    }

    public void setFields(Map values) {
        setAllFields(values, true, null, null);
    }

    public void setNonPKFields(Map values) {
        setAllFields(values, true, null, Boolean.FALSE);
    }

    public void setPKFields(Map values) {
        setAllFields(values, true, null, Boolean.TRUE);
    }

    /**
     * Sets the model fields found in values (under namePrefix + capitalised name when a prefix is
     * given); pks TRUE/FALSE limits to key/non-key fields; empty values are skipped unless setIfEmpty.
     */
    public void setAllFields(Map values, boolean setIfEmpty, String namePrefix, Boolean pks) {
        if (values == null || getModelEntity() == null) return;
        for (Iterator it = getModelEntity().getFieldsIterator(); it.hasNext(); ) {
            ModelField f = (ModelField) it.next();
            if (pks != null && f.getIsPk() != pks.booleanValue()) continue;
            String key = f.getName();
            if (namePrefix != null && namePrefix.length() > 0) key = namePrefix + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            if (!values.containsKey(key)) continue;
            Object v = values.get(key);
            if (!setIfEmpty && (v == null || (v instanceof String && ((String) v).length() == 0))) continue;
            set(f.getName(), v, true);
        }
    }

    public Map getAllFields() { return new HashMap(fields); }

    public Collection getAllKeys() { return new ArrayList(fields.keySet()); }

    public GenericPK getPrimaryKey() {
        GenericPK pk = new GenericPK();
        pk.initEntity(getDelegator(), getModelEntity());
        for (Iterator it = getModelEntity().getPkFieldNames().iterator(); it.hasNext(); ) {
            String n = (String) it.next();
            pk.fields.put(n, fields.get(n));
        }
        return pk;
    }

    public boolean containsPrimaryKey() {
        for (Iterator it = getModelEntity().getPkFieldNames().iterator(); it.hasNext(); ) {
            if (fields.get(it.next()) == null) return false;
        }
        return true;
    }

    public boolean isPrimaryKey() {
        return containsPrimaryKey() && fields.size() == getModelEntity().getPksSize();
    }

    // ---- Map ----

    public int size() { return fields.size(); }
    public boolean isEmpty() { return fields.isEmpty(); }
    public boolean containsKey(Object key) { return fields.containsKey(key); }
    public boolean containsValue(Object value) { return fields.containsValue(value); }
    public Object get(Object key) { return get((String) key); }
    public Object put(Object key, Object value) { return set((String) key, value, true); }
    public void putAll(Map map) {
        if (map == null) return;
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            set((String) e.getKey(), e.getValue(), true);
        }
    }
    public Object remove(Object key) {
        if (!mutable) throw new IllegalStateException("This object is immutable");
        modified = true;
        return fields.remove(key);
    }
    public void clear() {
        if (!mutable) throw new IllegalStateException("This object is immutable");
        fields.clear();
    }
    public Set keySet() { return fields.keySet(); }
    public Collection values() { return fields.values(); }
    public Set entrySet() { return fields.entrySet(); }

    // ---- identity ----

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof GenericEntity)) return false;
        GenericEntity other = (GenericEntity) obj;
        return String.valueOf(entityName).equals(String.valueOf(other.entityName)) && fields.equals(other.fields);
    }

    public int hashCode() {
        return String.valueOf(entityName).hashCode() ^ fields.hashCode();
    }

    public String toString() {
        return "[GenericEntity:" + entityName + "]" + fields;
    }

    /** A copy of the same runtime class, with its own field map. */
    public Object clone() {
        try {
            GenericEntity copy = (GenericEntity) getClass().getDeclaredConstructor().newInstance();
            copy.internalDelegator = internalDelegator;
            copy.delegatorName = delegatorName;
            copy.modelEntity = modelEntity;
            copy.entityName = entityName;
            copy.fields = new HashMap(fields);
            copy.originalDbValues = originalDbValues == null ? null : new HashMap(originalDbValues);
            copy.mutable = true;
            copy.modified = modified;
            return copy;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot clone " + getClass().getName() + ": " + e);
        }
    }
}
