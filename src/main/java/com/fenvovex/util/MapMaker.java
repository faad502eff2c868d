/*
 * Builds a new HashMap from one, two or three key/value pairs, put in argument order, so a
 * repeated key keeps the later value: get("a", 1, "a", 2) yields {a=2}.
 */
package com.fenvovex.util;

import java.util.HashMap;
import java.util.Map;

public class MapMaker {

    public static Map get(String key, Object value) {
        Map m = new HashMap(1);
        m.put(key, value);
        return m;
    }

    public static Map get(String key1, Object value1,
            String key2, Object value2) {
        Map m = new HashMap(2);
        m.put(key1, value1);
        m.put(key2, value2);
        return m;
    }

    public static Map get(String key1, Object value1,
            String key2, Object value2,
            String key3, Object value3) {
        Map m = new HashMap(3);
        m.put(key1, value1);
        m.put(key2, value2);
        m.put(key3, value3);
        return m;
    }

}
