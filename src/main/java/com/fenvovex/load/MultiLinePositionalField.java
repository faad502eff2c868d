/*
 * Fixed-width field that also carries the identifier of the line type it belongs to; the
 * identifier defaults to empty for static fields.
 */
package com.fenvovex.load;

public class MultiLinePositionalField extends PositionalField {
    private String identifier = "";

    public MultiLinePositionalField(String fieldName, String identifier, int pos, int len) {
        this.identifier = identifier;
        super.setFieldName(fieldName);
        super.setPosition(pos);
        super.setLength(len);
    }        

    @Override
    public String getFieldValue(Object record) {
        return super.getFieldValue(record);
    }
    
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

}
