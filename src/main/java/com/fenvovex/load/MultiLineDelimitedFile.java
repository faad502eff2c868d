/*
 * Reads and writes delimited files whose lines carry a type identifier in a set column, so one
 * file can hold several kinds of line. Fields and FileLine entries are registered per identifier.
 * On load, getFieldsFromRecord builds a column map for the line's FileLine, optionally running
 * populate, pre, getter, setter and post methods by name on this object, and tags the map with
 * LINETYPE. saveDbRecords then uses that tag to find the FileLine and create or update a row
 * through the delegator, so the two must run in that order. createFile turns maps back into
 * delimited lines.
 */
package com.fenvovex.load;

import com.fenvovex.rules.BaseValue;
import com.fenvovex.util.MapMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

public class MultiLineDelimitedFile extends DelimitedFile {
    /**
     * -1 means unset; getIdentifier subtracts one, so this must be set to 1 or more before records
     * are parsed.
     */
    private int identifierPosition = -1;  // indexed at 1
    /**
     * One FileLine per line identifier, holding table name, primary key, method list and the
     * generatePk, writeRecordAfter and updateExisting flags; created on first add, and getFileLine
     * needs it to be non-null.
     */
    private List<FileLine> lineTypes;
    /**
     * Map key under which getFieldsFromRecord stores the line identifier so saveDbRecords can find
     * the FileLine; saveDbRecords removes it before storing the row.
     */
    public static final String LINETYPE = "IDENTITIFIER"; 
        
    public MultiLineDelimitedFile(){}

    /**
     * Converts the 1-based position to an array index: with position 2, ["A","H","x"] gives "H";
     * an array shorter than the position gives an empty string.
     */
    public String getIdentifier(String[] recordLine) {
        System.out.println("MultiLineDelimitedFile.getIdentifier() \nRecord line: "+recordLine.length + "  id pos: "+identifierPosition);
        if (recordLine != null && recordLine.length >= identifierPosition)
            return recordLine[identifierPosition-1];
        else 
            return "";
    }

    /**
     * Registers a line type with an empty table name, using FileLine's two-argument constructor.
     */
    public void addTableLineType(String lineIdentifier) {
        addTableLineType("", lineIdentifier);                
    }

     public void setTableLineTypes(List lineTypes) {
         this.lineTypes = lineTypes;
     }

    public void addTableLineType(String tableName, String lineIdentifier) {
        if (lineTypes == null) lineTypes = new ArrayList();
        lineTypes.add(new FileLine(tableName, lineIdentifier));        
    }

    /**
     * generatePk is fixed at false here.
     */
    public void addTableLineType(String tableName, String lineIdentifier,  boolean writeRecordAfter) {
        if (lineTypes == null) lineTypes = new ArrayList();
        lineTypes.add(new FileLine(tableName, lineIdentifier, false, writeRecordAfter));        
    }

    /**
     * Delegates with an empty primary key name, which saveDbRecords replaces with
     * BaseValue.guessPk when it generates keys.
     */
    public void addTableLineType(String tableName, String lineIdentifier, boolean generatePk, boolean writeRecordAfter) {
        addTableLineType(tableName, "", lineIdentifier, generatePk, writeRecordAfter);
    }

    /**
     * Starts with an empty method list and updateExisting false.
     */
    public void addTableLineType(String tableName, String pk, String lineIdentifier, boolean generatePk, boolean writeRecordAfter) {
        addTableLineType(tableName, pk, lineIdentifier, new ArrayList(), generatePk, writeRecordAfter, false);
    }

    /**
     * A null methods list is swapped for an empty one so the stored FileLine holds a list for the
     * MethodCall lookups.
     */
    public void addTableLineType(String tableName, String pk, String lineIdentifier, List methods, boolean generatePk, boolean writeRecordAfter, boolean updateExisting) {
        if (lineTypes == null) lineTypes = new ArrayList();
        lineTypes.add(new FileLine(tableName, pk, lineIdentifier, methods == null ? new ArrayList() : methods,  generatePk, writeRecordAfter, updateExisting));
    }

     @Override
     public void addStaticField(String fieldName, Object staticValue) {
        // Static fields added this way have an empty identifier, so only lines whose identifier is
        // empty pick them up.
        addStaticField(fieldName, staticValue, "", -1);
     }

     /**
      * The static value must be a String because it is cast; position -1 gives the field no
      * column, and a negative keyType leaves the field's default.
      */
     public void addStaticField(String fieldName, Object staticValue, String lineIdentifier, int keyType){
        MultiLineDelimitedField mlpField = new MultiLineDelimitedField(this, fieldName, lineIdentifier, -1);
        mlpField.setStaticValue((String)staticValue);
        mlpField.setFile(this);
        if (keyType >= 0) mlpField.setKeyType(keyType); 
        super.addField(mlpField);
     }

     @Override
     public void addStaticRelatedField(String fieldName, Object staticValue){
        // Same as a static field with an empty identifier, except that the key type is fixed at 3.
        MultiLineDelimitedField mlpField = new MultiLineDelimitedField(this, fieldName, "", -1);
        mlpField.setStaticValue((String)staticValue);
        mlpField.setKeyType(3);
        mlpField.setFile(this);
        super.addField(mlpField);        
    }

    public void addField(String fieldName, String lineIdentifier, int keyType, int pos) {
        addField(fieldName, lineIdentifier, keyType, pos, -1, new ArrayList(), new ArrayList());
    }
    
    public void addField(String fieldName, String lineIdentifier, int keyType, int pos, List destinationFields) {
        addField(fieldName, lineIdentifier, keyType, pos, -1, destinationFields, new ArrayList());               
    }

    public void addField(String fieldName, String lineIdentifier, List methods) {
        addField(fieldName, lineIdentifier, -1, -1, -1, new ArrayList(), methods);
    }

    /**
     * A keyType or checkFor of -1 or less keeps the field's default; the field is tied to this
     * file both through its constructor and through setFile.
     */
    public void addField(String fieldName, String lineIdentifier, int keyType, 
                        int pos, int checkFor, List destinationFields, List methods) {
        MultiLineDelimitedField mlpField = new MultiLineDelimitedField(this, fieldName, lineIdentifier, pos);        
        if (keyType > -1) mlpField.setKeyType(keyType);        
        mlpField.setMethods(methods);
        mlpField.setFile(this);

        if (checkFor > -1) mlpField.setCheckFor(checkFor);
        super.addField(mlpField);
    }

    /**
     * Writes one line per map: the trimmed value under "lineIdentifier", then the delimiter and
     * value for each field of that line type, in registration order. With delimiter ",",
     * identifier "H", a record value 1 for the first field and a static "X" for the second, the
     * line is "H,1,X". Any exception stops the loop and is put under "loadError", while
     * recordCount and fileText keep the lines built so far.
     */
    public Map createFile(List<Map> records) {
        System.out.println("\nMultiLineDelimitedFile.createFile() Start: "+getFileName());
        Map returnMap = new HashMap();
        int recordCount = 0;
        String fileText = "";
        
        try {
            for (Map rec: records) {
                String lineIdentifier = rec.get("lineIdentifier").toString();
                String lineText = lineIdentifier.trim();
                
                System.out.println("LoadFile.createFile() "+recordCount+"  id: "+lineIdentifier+"  field size: "+getLineTypeFields(lineIdentifier).size());
 
                for (MultiLineDelimitedField field: getLineTypeFields(lineIdentifier)) {
                    String stringValue = "";
                    // A static value wins over the record; a missing record value leaves an empty
                    // slot between delimiters.
                    if (field.getStaticValue() != null) {
                        stringValue = field.getStaticValue();
                    } else if (rec.get(field.getFieldName()) != null) {
                        stringValue = rec.get(field.getFieldName().toString()).toString().trim();
                    }

                    lineText+=getDelimiter();
                    lineText+=stringValue;
                }
           
                fileText+= lineText+"\n";
                System.out.println("MultiLineDelimitedFile.createFile() line: "+lineText);
                recordCount++;
            }            
        } catch (Exception e) {
            returnMap.put("loadError", e.getMessage());
            e.printStackTrace();
        }
        returnMap.put("recordCount", recordCount);
        returnMap.put("fileText", fileText);
        System.out.println("MultiLineDelimitedFile.loadTheFile() End: \n\n"+fileText+"\n\n");
        return returnMap;
    }

    /**
     * Every registered field is cast to MultiLineDelimitedField, so fields of other types cannot
     * be mixed into this file.
     */
    public List<MultiLineDelimitedField> getLineTypeFields(String identifier) {
        List<MultiLineDelimitedField> lines = new ArrayList();
        MultiLineDelimitedField mpf;
        for (FormattedField field : getFields()) {
            mpf = (MultiLineDelimitedField) field;
            if (mpf.getIdentifier().equals(identifier)) 
                lines.add(mpf);
        }
        return lines;
    }
    
     @Override
        public Map getFieldsFromRecord(Object record) {
        Map recMap = new HashMap();
        String identifier = getIdentifier((String[])record);
        System.out.println("\n\n\n\n\nMultiLineDelimitedFile.getFieldsFromRecord()  identifier: "+identifier+"  record: "+(String[])record);
        String propertyName;
        
        FileLine fileLine = getFileLine(identifier);
        
        if (fileLine != null) {

            // An optional populate method seeds the map: the value returned by
            // BaseValue.callGetter on this file becomes the starting map, replacing the empty one.
            String populateMethod = MethodCall.getPopulatetMethod(fileLine.getMethods());

            if (!populateMethod.isEmpty()) {
                try {
                    recMap = (Map) BaseValue.callGetter(this, populateMethod);
                    System.out.println("MultiLineDelimitedFile.getFieldsFromRecord() prepopulated rec mapt for table: "+fileLine.getTableName());
                } catch (Exception e) {
                    super.setErrorText(e.getMessage()+"\n");
                    e.printStackTrace();
                }            
            }
            // The pre method runs only for its side effects; its result is dropped.
            propertyName = MethodCall.getPreMethod(fileLine.getMethods());
            
            if (!propertyName.isEmpty()) {
                try {
                    BaseValue.callGetter(this, propertyName);
                    System.out.println("MultiLineDelimitedFile.getFieldsFromRecord() ran pre property function: "+propertyName);        
                } catch (Exception e) {
                    super.setErrorText(e.getMessage()+"\n");
                    e.printStackTrace();
                }            
            }
            
            // Only fields whose identifier matches the line take part.
            String fieldIdentifier;
            for (FormattedField field: getFields()) {
                fieldIdentifier = ((MultiLineDelimitedField)field).getIdentifier();
                if (identifier.equals(fieldIdentifier)) {

                    // A getter method replaces reading from the record: the field's value comes
                    // from this file's property instead.
                    propertyName = MethodCall.getGetterMethod(field.getMethods());

                    if (!propertyName.isEmpty()) {
                        try {
                            recMap.put(field.getFieldName(), BaseValue.callGetter(this, propertyName));
                            System.out.println("MultiLineDelimitedFile.getFieldsFromRecord() set from local property: "+propertyName);        
                        } catch (Exception e) {
                            super.setErrorText(e.getMessage()+"\n");
                            e.printStackTrace();
                        }
                    } else if (field.setDbRec(recMap, record)) {
                        System.out.println("MultiLineDelimitedFile.getFieldsFromRecord() recMap: "+recMap);                        

                        propertyName = MethodCall.getSetterMethod(field.getMethods());
                        if (!propertyName.isEmpty()) {
                            try {              
                                BeanUtils.setProperty(this,propertyName, recMap.get(field.getFieldName()));
                                System.out.println("MultiLineDelimitedFile.getFieldsFromRecord() called function: "+propertyName);        
                            } catch (Exception e) {
                                super.setErrorText(e.getMessage()+"\n");
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A failing field aborts the whole line: the post method and the LINETYPE
                        // tag are skipped, and the empty map makes saveDbRecords store nothing.
                        super.setErrorText(field.getErrorText()+"\n");
                        return new HashMap();            
                    }                
                }           
            }

            // The post method receives the finished map before it is tagged.
            propertyName = MethodCall.getPostMethod(fileLine.getMethods());
            System.out.println("MultiLineDelimitedFile.getFieldsFromRecord() "+identifier+" post prop name: "+propertyName);
            if (!propertyName.isEmpty()) {
                try {
                    BaseValue.callSetter(this, propertyName, recMap);
                    System.out.println("MultiLineDelimitedFile.getFieldsFromRecord() ran post property function: "+propertyName);        
                } catch (Exception e) {
                    super.setErrorText(e.getMessage()+"\n");
                    e.printStackTrace();
                }            
            }
            // Tagging only non-empty maps keeps saveDbRecords from acting on lines that produced
            // nothing.
            if (!recMap.isEmpty()) recMap.put(LINETYPE, identifier);
            System.out.println("MultiLineDelimitedFile.getFieldsFromRecord() end rec: "+recMap);
        }
        return recMap;
     }

     /**
      * Linear search by identifier, so lineTypes must be filled first; returns null when no line
      * type matches.
      */
     public FileLine getFileLine(String identifier) {
        for (FileLine fl: lineTypes) {
            if (identifier.equals(fl.getIdentifier())) return fl;
        }
        return null;
     }

    @Override
    public Map saveDbRecords(Map recMap) {
        Object record = null;
        FileLine fileLine = null;
        String pk = "";
        String tableName = "";
        System.out.println("MultiLineDelimitedFile.saveDbRecords() starting rec: "+recMap);
        if (!recMap.isEmpty()) {
            try { 
                    fileLine = getFileLine((String)recMap.get(LINETYPE));
                    tableName = fileLine.getTableName();
                    recMap.remove(LINETYPE);
                    if (fileLine.isWriteRecordAfter()) {
                        // The key column is the FileLine's primary key, or BaseValue.guessPk of
                        // the table name when that is empty; its value is the delegator's next
                        // sequence id for the table.
                        if (fileLine.isGeneratePk()){
                            pk = fileLine.getPrimaryKey();
                            if (pk.isEmpty()) pk = BaseValue.guessPk(fileLine.getTableName());

                            recMap.put(pk, getDelegator().getNextSeqIdLong(fileLine.getTableName()));
                        }         
                        // Update mode looks up an existing row through this file's property named
                        // after the table, merges the map into it and stores it; when that lookup
                        // returns null nothing is written. Updates do not raise the success count.
                        if (fileLine.isUpdateExisting()) {
                            BaseValue theRec = (BaseValue)BaseValue.callGetter(this, fileLine.getTableName());
                            if (theRec != null) {
                                System.out.println("\n-------------------------------------------------------------");
                                System.out.println("MultiLineDelimitedFile.saveDbRecords() updateing record in table: "+tableName+"\nRec map: "+recMap);
                                System.out.println("-------------------------------------------------------------\n");
                                
                                theRec.putAll(recMap);
                                theRec.store();
                                
                            }
                            
                        } else {                
                            System.out.println("\n-------------------------------------------------------------");
                            System.out.println("MultiLineDelimitedFile.saveDbRecords() creating record in table: "+tableName+"\nRec map: "+recMap);
                            System.out.println("-------------------------------------------------------------\n");

                            // A created row is kept on this file under the table name via put, and
                            // only then is the success count raised.
                            record = getDelegator().create(tableName, recMap);
                            if (record != null) {
                                put(tableName, record);
                                super.setSuccessCount(super.getSuccessCount()+1);
                            }
                        }
                    }                
            } catch (Exception e) {
                super.setErrorText(e.getMessage()+"\n");
                e.printStackTrace();
            }                
        }
        
        // Any non-empty error text on this file when this runs, including text set by
        // getFieldsFromRecord, turns the result into a loadError naming the current record count.
        if (!super.getErrorText().isEmpty()) 
            return MapMaker.get("loadError", "Failed to load record: "+super.getRecordCount()+"  "+super.getErrorText());
        else 
            return new HashMap();
    }

    public int getIdentifierPosition() {
        return identifierPosition;
    }

    public void setIdentifierPosition(int identifierPosition) {
        this.identifierPosition = identifierPosition;
    }

}
