package com.fenvovex.util;

/**
 * One field of a TempTable: its name, its entity field type and whether it is part of the primary
 * key.
 */
public class TempField {
    private String fieldName;
    private String fieldType;
    private boolean primaryKey;

    public TempField(String fieldName, String fieldType, boolean primaryKey) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.primaryKey = primaryKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }
}
