/* Stands in for the OFBiz entity engine, written from the application's calls. */
package org.ofbiz.entity.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Entity name -> entity group; every entity is in the one group "com.fenvovex". */
public class ModelGroupReader {
    public static final String DEFAULT_GROUP = "com.fenvovex";

    protected Map groupCache = new ConcurrentHashMap();

    public Map getGroupCache() { return groupCache; }

    public String getEntityGroupName(String entityName) {
        String group = entityName == null ? null : (String) groupCache.get(entityName);
        return group == null ? DEFAULT_GROUP : group;
    }
}
