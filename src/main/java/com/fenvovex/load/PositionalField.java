/*
 * Reads a fixed-width field from a record by position and length, or returns a static value when
 * one is set.
 */
package com.fenvovex.load;

public class PositionalField extends FormattedField {
    private int position = -1;  // position is 1 indexed
    private int length = 1;

    public PositionalField() {}
    public PositionalField(String fieldName, int pos, int len) {
        position = pos;
        length = len;
        this.fieldName = fieldName;
    }
    
    @Override
    public String getFieldValue(Object record) {
        if (getStaticValue()!= null) return getStaticValue();
        System.out.println("PositionalField.getFieldValue() pos: "+position+"  len: "+length);
        return record.toString().substring(position-1, position+length-1);
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
