/*
 * Stands in for OFBiz base utilities (org.ofbiz.base.util.UtilMisc), written from the
 * application's calls: small mutable maps and lists.
 */
package org.ofbiz.base.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilMisc {

    /** Builds a mutable Map from key/value pairs: toMap(k1, v1, k2, v2, ...). */
    public static Map toMap(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("toMap needs key/value pairs, got " + keysAndValues.length + " arguments");
        }
        Map map = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Builds a mutable List of the given elements. */
    public static <T> List<T> toList(T... elements) {
        List<T> list = new ArrayList<T>(elements.length);
        for (int i = 0; i < elements.length; i++) {
            list.add(elements[i]);
        }
        return list;
    }
}
