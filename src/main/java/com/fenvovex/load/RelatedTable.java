/*
 * Holds the settings for a related table: an entity object, the names of the file fields that feed
 * it, a map of static field values and whether its key is generated.
 */
package com.fenvovex.load;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatedTable{
    private Object entity;
    private boolean generatePk = true;
    private List<String> fileFields = new ArrayList();
    private Map staticFields = new HashMap();

    /**
     * The given list and map are kept as they are, not copied, so later changes made by the caller
     * show through.
     */
    public RelatedTable(Object entity, List fileFields, Map staticFields, boolean generatePk) {
        this.entity = entity;
        this.generatePk = generatePk;
        this.fileFields = fileFields;
        this.staticFields = staticFields;
    }
    
    /**
     * Returns the same entity as getEntity.
     */
    public Object getStarterEntity() {
        return entity;
    }
    
    public Object getEntity() {
        return entity;
    }

    public void setEntity(Object entity) {
        this.entity = entity;
    }

    public boolean isGeneratePk() {
        return generatePk;
    }

    public void setGeneratePk(boolean generatePk) {
        this.generatePk = generatePk;
    }


    public List<String> getFileFields() {
        return fileFields;
    }

    public void setFileFields(List<String> fileFields) {
        this.fileFields = fileFields;
    }

    public Map getStaticFields() {
        return staticFields;
    }

    public void setStaticFields(Map staticFields) {
        this.staticFields = staticFields;
    }
}
