/*
 * Builds a throwaway database table at run time and registers it with the OFBiz delegator as a
 * real entity. Callers add fields, call create to get the generated entity name, use that name
 * with normal delegator calls, and call drop when done. The dropped flag and modelEntity tie the
 * lifecycle together: create drops any previous table first, drop clears both caches, and finalize
 * drops a table that is still live.
 */
package com.fenvovex.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.model.ModelEntity;
import org.ofbiz.entity.model.ModelField;
import org.ofbiz.entity.model.ModelIndex;
import org.ofbiz.entity.model.ModelReader;

/**
 * Implemented to allow the easy creation of temp tables in the Ofbiz Delegator.
 * The Delegator allows the other code to interact as if these temp tables are true 
 * ofbiz entities
 * 
 */
public class TempTable {

    GenericDelegator delegator;

    private List<TempField> fields;
    private List<List<String>> indexes;
    private String entityName;
    private ModelEntity modelEntity;
    private final String packageName = "com.fenvovex";
    private org.ofbiz.entity.jdbc.DatabaseUtil ofbizDbUtil;
    /**
     * Starts true because no table exists yet. Only create clears it and only drop sets it again.
     */
    private boolean dropped = true;

    public TempTable(GenericDelegator delegator) {
        this.delegator = delegator;
    }

    public GenericDelegator getDelegator() {
        return this.delegator;
    }

    public void addField(String name, String type, boolean primaryKey) {
        getFields().add(new TempField(name, type, primaryKey));
    }

    public String create() throws GenericEntityException {

        // Reusing one instance for a second create first removes the earlier table, so each
        // instance owns at most one live table.
        if (! dropped ) {
            drop();
        }

        // The name comes from the delegator's sequence "tempTableName", for example "temp10010".
        // It is used as both table name and entity name, and drop relies on the "temp" prefix.
        String tableName = "temp" + getDelegator().getNextSeqId("tempTableName");
        ModelEntity modelEntity = new ModelEntity();
        modelEntity.setTableName(tableName);
        modelEntity.setPackageName(packageName);
        modelEntity.setEntityName(tableName);
        modelEntity.setNeverCache(true);
        modelEntity.setNoAutoStamp(true);
        modelEntity.setDoLock(false);

        for (int i=0;i<fields.size();i++) {

            TempField fld = (TempField)fields.get(i);
            modelEntity.addField(new ModelField(
                fld.getFieldName(),
                fld.getFieldType(),
                fld.getFieldName(),
                fld.isPrimaryKey()));

        }

        // The entity is mapped to the package's group before the DatabaseUtil is built from that
        // group's helper, so the table is created in the same datasource the delegator will later
        // use for this entity.
        delegator.getModelGroupReader().getGroupCache().put(modelEntity.getEntityName(), packageName);
        ofbizDbUtil = new org.ofbiz.entity.jdbc.DatabaseUtil(getDelegator().getGroupHelperName(packageName));
        // Putting the model into the entity cache is what lets other code look the table up by
        // entity name as if it were declared in the entity model.
        getDelegator().getModelReader().getEntityCache().put(modelEntity.getEntityName(), modelEntity);
        ofbizDbUtil.createTable(modelEntity, new HashMap(), false);

        if (indexes != null) {
            for (int i=0;i<indexes.size();i++) {
                List<String> index = (List)indexes.get(i);
                // Each index gets a name from sequence "tempIndexName" and is created as
                // non-unique.
                ModelIndex modelIndex = new ModelIndex(modelEntity,"idx"+this.delegator.getNextSeqId("tempIndexName"),false);
                for (int j=0;j<index.size();j++) {
                    String indexField = (String)index.get(j);
                    modelIndex.addIndexField(indexField);
                }
                ofbizDbUtil.createDeclaredIndex(modelEntity, modelIndex);
            }
        }


        this.modelEntity = modelEntity;
        dropped = false;

        return this.modelEntity.getEntityName();
    }
    
    public String getEntityName() {
        if (modelEntity != null) {
            return modelEntity.getEntityName();
        }
        return null;
    }

    public List<TempField> getFields() {
        if (fields == null) {
            fields = new LinkedList<TempField>();
        }
        return fields;
    }
    
    public void drop() throws GenericEntityException {
        if (modelEntity == null)
            return;
        
        String tableName = modelEntity.getEntityName();
        // Any name that lacks the "temp" prefix is left alone, so drop only ever deletes tables
        // named by create.
        if (tableName == null || !tableName.startsWith("temp") || tableName.trim().length() == 0) {
            return;
        }

        ModelReader modelReader = getDelegator().getModelReader();

        // The table is deleted using the cached model before that model is evicted. The entity and
        // group caches are cleared afterwards so no stale entity stays registered.
        ofbizDbUtil.deleteTable(
                (ModelEntity)modelReader.getEntityCache().get(modelEntity.getEntityName()), null);

        modelReader.getEntityCache().remove(this.modelEntity.getEntityName());
        this.delegator.getModelGroupReader().getGroupCache().remove(modelEntity.getEntityName());

        modelEntity = null;
        dropped = true;
    }

    /**
     * A safety net: if the caller never dropped the table, garbage collection removes it. The
     * finally block still runs Object.finalize even when drop throws.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            if (! dropped)
                drop();
        } finally {
            super.finalize();
        }
    }

} /* EndClass: TempTable */
