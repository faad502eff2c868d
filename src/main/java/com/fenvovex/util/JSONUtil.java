package com.fenvovex.util;

import com.fenvovex.rules.BaseValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ofbiz.entity.GenericEntityException;

/**
 * Turns lists of entity values, maps or beans into JSON arrays for the list grids, and JSON
 * objects back into maps.
 */
public class JSONUtil {

    /**
     * Every field of each element: the model fields of an entity value, the keys of a map or the
     * properties of a bean. Elements that already are JSON objects are added as they are.
     */
    public static JSONArray getJSONArray(List valueList) throws JSONException {
        return getJSONArray(valueList, null);
    }

    /**
     * The named fields of each element; a null or empty name list means every field. A list of
     * entity values goes through BaseValue.getJSONArray, a list of beans through
     * DatabaseUtil.getJSONArray; maps and JSON objects are taken as they are. A null or empty
     * list gives an empty array.
     */
    public static JSONArray getJSONArray(List valueList, List elementList) throws JSONException {
        if (valueList == null || valueList.isEmpty()) {
            return new JSONArray();
        }
        Object first = valueList.get(0);
        boolean allFields = elementList == null || elementList.size() == 0;
        if (first instanceof BaseValue) {
            try {
                return allFields ? BaseValue.getJSONArray(valueList) : BaseValue.getJSONArray(valueList, elementList);
            } catch (GenericEntityException e) {
                throw new JSONException(e.getMessage());
            }
        }
        if (!(first instanceof Map) && !(first instanceof JSONObject)) {
            return DatabaseUtil.getJSONArray(valueList, elementList);
        }
        JSONArray jsonArray = new JSONArray();
        for (Iterator it = valueList.iterator(); it.hasNext(); ) {
            jsonArray.put(getJSONObject(it.next(), elementList));
        }
        return jsonArray;
    }

    /**
     * One JSON object per map, holding all of the map's entries.
     */
    public static JSONArray getJSONArrayFromMap(List<Map> mapList) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (mapList == null) {
            return jsonArray;
        }
        for (Iterator<Map> it = mapList.iterator(); it.hasNext(); ) {
            jsonArray.put(getJSONObject(it.next(), null));
        }
        return jsonArray;
    }

    /**
     * The entries of a JSON object as a map; JSON nulls become null values.
     */
    public static Map getMapFromJSONObject(JSONObject jsonObject) throws JSONException {
        Map map = new HashMap();
        if (jsonObject == null) {
            return map;
        }
        for (Iterator it = jsonObject.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            Object value = jsonObject.get(key);
            map.put(key, JSONObject.NULL.equals(value) ? null : value);
        }
        return map;
    }

    /**
     * A map's entries as a JSON object: the named ones, or all when no names are given.
     */
    private static JSONObject getJSONObject(Object o, List elementList) throws JSONException {
        if (o instanceof JSONObject) {
            return (JSONObject) o;
        }
        Map valueMap = (Map) o;
        boolean allFields = elementList == null || elementList.size() == 0;
        List elements = allFields ? new ArrayList(valueMap.keySet()) : elementList;
        JSONObject j = new JSONObject();
        for (Iterator i = elements.iterator(); i.hasNext(); ) {
            String name = String.valueOf(i.next());
            Object value = valueMap.get(name);
            j.put(name, value == null ? JSONObject.NULL : value);
        }
        return j;
    }
}
