/*
 * A Map that wraps a private HashMap and adds typed readers, numeric accumulators and JSON export.
 * Reads and writes go through get and put, which fall back to bean-style getters and setters found
 * by reflection on the runtime class. A subclass can therefore expose its own properties under map
 * keys, while unknown keys live in the inner map. All other Map methods delegate straight to the
 * inner map and do not see the reflected properties.
 */
package com.fenvovex.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.ofbiz.base.util.Debug;

/**
 * Implemented to simplify access and type reporting for Maps
 *
 */
public class SunbeltMap implements Map {

    public static final String module = SunbeltMap.class.getName();

    //Double, as String => primitive
    public double getAsDouble(String field) {
       return getAsDouble(field, 0);
    }

    //Double, as String => primitive
    public double getAsDouble(String field, double defaultValue) {
        // Any value other than a Double is converted through its toString, so Integer 3 gives 3.0
        // and "2.5" gives 2.5. A null or empty value yields defaultValue, and an unparseable one
        // is logged and also yields defaultValue.
        try {
            Object o = get(field); // get the object
            if ( (o != null) && (o instanceof Double) )
                return ((Double)o).doubleValue() ;
            // The length check keeps an empty string from reaching the Double constructor, which
            // would throw.
            if ( (o != null) && (o.toString().length() > 0 ) ) {
                Double d = new Double(o.toString());
                return (d == null ) ? defaultValue : d.doubleValue() ;
            }
        } catch (Exception e) {
            Debug.logError(e, "Error getting as double (Primative): " + field, module);
        }
        return defaultValue;
    }

    //INT, as String => primitive
    public int getAsInt(String field) {
       return getAsInt(field, 0);
    }

    //INT, as String => primitive
    public int getAsInt(String field, int defaultValue) {
        // Same conversion as getAsDouble but through the Integer constructor, so a stored "2.5"
        // fails to parse, is logged and returns defaultValue.
        try {
            Object o = get(field); // get the object
            if ( (o != null) && (o instanceof Integer) )
                return ((Integer)o).intValue() ;
            if ( (o != null) && (o.toString().length() > 0 ) ) {
                Integer i = new Integer(o.toString());
                return (i == null ) ? defaultValue : i.intValue() ;
            }
        } catch (Exception e) {
            Debug.logError(e, "Error getting as double (Primative): " + field, module);
        }
        return defaultValue;
    }

    //String, as string
    public String getString(String field) {
        Object o = get(field); // get the object
        if (o != null)
            return o.toString();
        return (String)null;
    }

    /**
     * A missing key starts from 0, so adding 1.5 twice to an absent key stores 3.0. The result is
     * written through put and may therefore reach a setter instead of the inner map.
     */
    public void addAsDouble(String key, double value) {
        double original = getAsDouble(key,0);
        put(key, new Double(original + value) );
    }

    public void addAsInt(String key, int value) {
        int original = getAsInt(key,0);
        put(key, new Integer(original + value) );
    }

    // control object
    private Map context;

    public SunbeltMap() {
        context = new HashMap();
    }

    public void clear() {
        context.clear();
    }

    public boolean containsKey(Object key) {
        return context.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return context.containsValue(value);
    }

    public Set entrySet() {
        return context.entrySet();
    }

    public boolean equals(Object o) {
        return context.equals(o);
    }

    public Object get(Object key) {

        // Values in the inner map win. The reflective getter is consulted only when the key is
        // absent or maps to null.
        Object tmp = context.get(key);
        if (tmp == null && key != null) {
            // fall back to a bean style getter on this (sub)class
            String methodName = "UNKNOWN";
            String stringKey = key.toString();
            // Keys of one character skip the reflective lookup and just return null.
            if (stringKey != null && stringKey.length() > 1) {
                try {
                    Class ca[] = { };
                    // Builds the getter name by upper-casing the first letter, so key "status"
                    // looks for a public no-argument getStatus. getMethod finds only public
                    // methods, inherited ones included.
                    methodName =  "get" + stringKey.substring(0,1).toUpperCase() + stringKey.substring(1);
                    Method m = this.getClass().getMethod(methodName, ca);
                    Object oa[] = { };
                    tmp = m.invoke(this,oa);
                } catch (java.lang.NoSuchMethodException e) {
                    // quietly ignore
                } catch (IllegalAccessException e2) {
                    e2.printStackTrace();
                } catch (InvocationTargetException e3) {
                    Debug.logError(e3, "ERROR: GET: " + key + " method: " + methodName, module);
                    e3.printStackTrace();
                }

            }
        }

        return tmp;
    }

    public int hashCode() {
        return context.hashCode();
    }

    public boolean isEmpty() {
        return context.isEmpty();
    }

    public Set keySet() {
        return context.keySet();
    }

    public Object put(Object key, Object value) {
        // Keys already in the inner map, and null values, bypass setters entirely. Once a key has
        // been stored directly, later puts keep going to the map.
        if (context.containsKey(key) || value == null) {
            return context.put(key, value);
        }

        // try a bean style setter on this (sub)class first
        String stringKey = key.toString();
        try {
            // getMethod matches parameter types exactly, so a setter declared with a supertype or
            // primitive parameter is not found for, say, a Double value, and the value falls
            // through to the inner map.
            Class ca[] = { value.getClass() };
            String methodName =  "set" + stringKey.substring(0,1).toUpperCase() + stringKey.substring(1);
            Method m = this.getClass().getMethod(methodName, ca);
            Object oa[] = {value};
            // When a setter runs, the value is not stored in the inner map, and the setter's
            // return value (null for void) is returned in place of the previous value.
            Object tmp = m.invoke(this,oa);
            return tmp;
        } catch (java.lang.NoSuchMethodException e) {
            // quietly ignore
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
        }

        return context.put(key, value);
    }

    public void putAll(Map t) {
        context.putAll(t);
    }

    public Object remove(Object key) {
        return context.remove(key);
    }

    public int size() {
        return context.size();
    }


    public Collection values() {
        return context.values();
    }

    public JSONObject getJSONObject(List elements) throws JSONException {
        JSONObject j = new JSONObject();

        for (Iterator i = elements.iterator(); i.hasNext(); ) {
            String s = (String)i.next();
            // The lookup uses the full element name, but the JSON key drops every "JSONDate", so
            // element "shipJSONDate" reads get("shipJSONDate") and is stored under "ship". Each
            // element must be a String or the cast throws.
            String key = s.replaceAll("JSONDate","");
            j.put(key, get(s));
        }

        return j;
    }
}
