/*
 * A HashMap of one panel's attributes, tagged with an int panel id, that tells any Cleanable value
 * to clean itself when its entry is removed or when the whole panel is cleaned. The attribute
 * accessors are thin wrappers over the map methods, so removeAttribute goes through the overridden
 * remove.
 */
package com.fenvovex.util;

import java.util.HashMap;
import java.util.Iterator;

public class PanelSessionInfo extends HashMap {
    private int uniquePanelId;

    /**
     * @param uniquePanelId The uniquePanelId to set.
     */
    public void setUniquePanelId(int uniquePanelId) {
        this.uniquePanelId = uniquePanelId;
    }

    /**
     * @return Returns the uniquePanelId.
     */
    public int getUniquePanelId() {
        return uniquePanelId;
    }

    public PanelSessionInfo() {
    }

    public PanelSessionInfo(int uniquePanelId) {
        this.uniquePanelId = uniquePanelId;
    }

    public Object remove(Object key) {
        // The value is read before super.remove so that it can be cleaned even though it is
        // leaving the map.
        Object o = get(key);
        if (o instanceof Cleanable) {
            Cleanable attrib = (Cleanable) o;
            attrib.clean();
        }
        return super.remove(key);
    }

    /**
     * Each Cleanable value is cleaned, but the entries stay in the map.
     */
    public void clean() {
        System.out.println("Cleaning Up the panel's attributes");
        Iterator it = values().iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof Cleanable) {
                Cleanable attrib = (Cleanable) o;
                attrib.clean();
            }
        }
    }
    
    public Object getAttribute(Object key) {
        return get(key);
    }

    public void setAttribute(Object key, Object value) {
        put(key, value);
    }

    public void removeAttribute(Object key) {
        // This goes through the overridden remove, so a Cleanable value is cleaned before it is
        // dropped.
        remove(key);
    }

}
