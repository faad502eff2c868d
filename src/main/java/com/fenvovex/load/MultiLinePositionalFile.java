/*
 * Fixed-width counterpart for files whose lines carry a type identifier at a set position. Fields
 * are registered per identifier with a column and length, getIdentifier picks out a line's type,
 * and createFile lays each record map out as a space-padded line. Line types can also be mapped to
 * a class object per identifier, and a list of MultiLineRecord line descriptions can be kept.
 * Every field added must be a MultiLinePositionalField, because getLineTypeFields casts each one.
 */
package com.fenvovex.load;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiLinePositionalFile extends PositionalFile {
    private List<MultiLineRecord> skipLines = new ArrayList();
    /**
     * Used here as a 0-based substring start, unlike the 1-based field positions; -1 means unset.
     */
    private int identifierPosition = -1;
    private int identifierLength = 1;
    /**
     * Maps a line identifier to the class object given to addTableLineType; a later add with the
     * same identifier replaces the earlier one.
     */
    private Map tableLineTypes = new HashMap();
        
    public MultiLinePositionalFile(){}

    /**
     * With position 0 and length 1, "6ABC" gives "6"; null, empty or lines no longer than
     * identifierLength give an empty string.
     */
    public String getIdentifier(String recordLine) {
        if (recordLine != null && !recordLine.isEmpty() && recordLine.length() > identifierLength) 
            return recordLine.substring(identifierPosition, identifierPosition+identifierLength);
        else 
            return "";
    }

     public void addTableLineType(Object theClass, String lineIdentifier) {
         tableLineTypes.put(lineIdentifier, theClass);
     }

     public void addStaticField(String fieldName, Object staticValue) {
        addStaticField(fieldName, staticValue, "", -1);
     }

     /**
      * The static value must be a String because it is cast; position and length -1 give the field
      * no column, and a negative keyType leaves the default.
      */
     public void addStaticField(String fieldName, Object staticValue, String lineIdentifier, int keyType){
        MultiLinePositionalField mlpField = new MultiLinePositionalField(fieldName, lineIdentifier, -1, -1);
        mlpField.setStaticValue((String)staticValue);
        if (keyType >= 0) mlpField.setKeyType(keyType); 
        super.addField(mlpField);        
     }

     /**
      * Static field with an empty identifier and the key type fixed at 3.
      */
     public void addStaticRelatedField(String fieldName, Object staticValue){
        MultiLinePositionalField mlpField = new MultiLinePositionalField(fieldName, "", -1, -1);
        mlpField.setStaticValue((String)staticValue);
        mlpField.setKeyType(3);
        super.addField(mlpField);        
    }

    /**
     * Unlike the static variants, keyType is always set here, even when negative.
     */
    public void addField(String fieldName, String lineIdentifier, int keyType, int pos, int len) {
        MultiLinePositionalField mlpField = new MultiLinePositionalField(fieldName, lineIdentifier, pos, len);        
        mlpField.setKeyType(keyType);        
        super.addField(mlpField);
    }

      
    /**
     * Builds each line from the trimmed "lineIdentifier" value, then for each field of that line
     * type pads with spaces up to the field's position and appends the trimmed record value. With
     * identifier "6" and a field at position 5, three spaces follow the identifier so the value
     * starts in column 5. Fields must be registered in ascending position, since a position
     * already passed gets no padding and the value is simply appended.
     */
    public Map createFile(List<Map> records) {
        System.out.println("\nMultiLinePositionalFile.createFile() Start: "+getFileName());
        Map returnMap = new HashMap();
        int recordCount = 0;
        String fileText = "";
        
        try {
            for (Map rec: records) {
                String lineIdentifier = rec.get("lineIdentifier").toString();
                String lineText = lineIdentifier.trim();
                int idx = lineText.length();
 
                for (MultiLinePositionalField field: getLineTypeFields(lineIdentifier)) {
                    // pad with spaces up to the field's 1-based position
                    while (idx < field.getPosition()-1) {
                        lineText+=" ";
                        idx = lineText.length();
                    }
                    // A missing value adds nothing; the next field's padding covers its columns.
                    if (rec.get(field.getFieldName()) != null) {
                        lineText+=rec.get(field.getFieldName().toString()).toString().trim();
                    } 
                    idx = lineText.length();
                }
           
                fileText+= lineText+"\n";
                System.out.println("LoadFile.createFile() line: "+lineText);
                recordCount++;
            }            
        } catch (Exception e) {
            returnMap.put("loadError", e.getMessage());
            e.printStackTrace();
        }
        returnMap.put("recordCount", recordCount);
        returnMap.put("fileText", fileText);
        System.out.println("MultiLinePositionalFile.createFile() End: "+fileText);
        return returnMap;
    }

    /**
     * Keeps registration order, which createFile relies on for padding.
     */
    public List<MultiLinePositionalField> getLineTypeFields(String identifier) {
        List<MultiLinePositionalField> lines = new ArrayList();
        MultiLinePositionalField mpf;
        for (FormattedField field : getFields()) {
            mpf = (MultiLinePositionalField) field;
            if (mpf.getIdentifier().equals(identifier)) 
                lines.add(mpf);
        }
        return lines;
    }

    @Override
    public Map getFieldsFromRecord(Object record) {
        System.out.println("NachaTransportFile.getFieldsFromRecord() \nRecord: "+record);        
        String identifier = getIdentifier(record.toString());
 
        String fieldIdentifier;
        for (FormattedField field: getFields()) {
            fieldIdentifier = ((MultiLinePositionalField)field).getIdentifier();
            if (!identifier.equals(fieldIdentifier)) {
                System.out.println("NachaTransportFile.getFieldsFromRecord() skipping because id: "+fieldIdentifier);
                continue;
            }
        }

        return new HashMap();
     }

    public int getIdentifierPosition() {
        return identifierPosition;
    }

    public void setIdentifierPosition(int identifierPosition) {
        this.identifierPosition = identifierPosition;
    }

    public int getIdentifierLength() {
        return identifierLength;
    }

    public void setIdentifierLength(int identifierLength) {
        this.identifierLength = identifierLength;
    }

    public Map getTableLineTypes() {
        return tableLineTypes;
    }

    public void setTableLineTypes(Map tableLineTypes) {
        this.tableLineTypes = tableLineTypes;
    }

    public List<MultiLineRecord> getSkipLines() {
        return skipLines;
    }

    public void setSkipLines(List<MultiLineRecord> skipLines) {
        this.skipLines = skipLines;
    }
}
