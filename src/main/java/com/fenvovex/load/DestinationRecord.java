package com.fenvovex.load;

import java.util.ArrayList;
import java.util.List;

/**
 * A table that the records of a load file are written to: the entity name, its primary key field,
 * whether the key is generated, and the method calls that fill or read the record.
 */
public class DestinationRecord {
    private String tableName;
    private String primaryKey;
    private boolean generatePk = false;
    private List<MethodCall> methods = new ArrayList<MethodCall>();

    public DestinationRecord() {
    }

    public DestinationRecord(String tableName, String primaryKey, boolean generatePk, List<MethodCall> methods) {
        this.tableName = tableName;
        this.primaryKey = primaryKey;
        this.generatePk = generatePk;
        this.methods = methods;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isGeneratePk() {
        return generatePk;
    }

    public void setGeneratePk(boolean generatePk) {
        this.generatePk = generatePk;
    }

    public List<MethodCall> getMethods() {
        return methods;
    }

    public void setMethods(List<MethodCall> methods) {
        this.methods = methods;
    }
}
