/*
 * Records one step of a pricing trace as a key, which getMessage also returns, and an ordered list
 * of arguments given at construction or appended later. It also holds named detail objects, with a
 * second list that keeps the order in which their keys were added.
 */
package com.fenvovex.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriceFlow {
    String key;

    List args = new ArrayList();

    Map detailObjects = new HashMap();
    List detailObjectsKeys = new ArrayList();

    /**
     * Adding a key again replaces its map value, but the key is listed a second time in the
     * ordered list.
     */
    public void addDetailObject(String key, Object obj)
    {
        detailObjects.put(key, obj);
        detailObjectsKeys.add(key);
    }

    /**
     * Returns the internal list itself, so changes made by the caller affect this object.
     */
    public List getDetailObjectsList()
    {
        return detailObjectsKeys;
    }
    public Map getDetailObjects()
    {
        return detailObjects;
    }

    public PriceFlow (String key)
    {
        this.key = key;

    }
    public PriceFlow (String key, Object arg0)
    {
        this.key = key;
        this.args.add(arg0);

    }
    public PriceFlow (String key, Object arg0, Object arg1)
    {
        this.key = key;
        this.args.add(arg0);
        this.args.add(arg1);

    }
    public PriceFlow (String key, Object arg0, Object arg1, Object arg2)
    {
        this.key = key;
        this.args.add(arg0);
        this.args.add(arg1);
        this.args.add(arg2);
    }
    public void addArg (Object arg)
    {
        this.args.add(arg);
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMessage() {
        return key;
    }

    public List getArgs() {
        return args;
    }

}
