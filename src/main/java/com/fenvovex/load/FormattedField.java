/*
 * Describes one field of an input record and how it becomes part of a database record. Subclasses
 * supply getFieldValue to pull the raw value out of a record. setDbRec takes that value, or a
 * fixed static value instead, applies the required check, and passes it with any date formats to a
 * Rule built for the owning file's table. The owning FormattedFile supplies the table name and
 * delegator, so setFile must be called first. A failure is reported as a false result plus
 * errorText, which the file reads afterwards.
 */
package com.fenvovex.load;

import com.fenvovex.rules.Rule;
import com.fenvovex.util.DatabaseUtil;
import com.fenvovex.util.MapMaker;
import com.fenvovex.util.SimpleChecks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FormattedField {
	/**
	 * Key type codes stored in keyType; NONKEY is the default, and isPk, isFk, isCk and isUk
	 * compare against these codes.
	 */
	public final static int NONKEY = 1;
	public final static int PK = 2;
	public final static int FK = 3;
	public final static int CK = 4;
	public final static int UK = 5;
	
	public String fieldName;
	private int keyType = NONKEY;
	private int checkFor = 0;
	private boolean required = false;
	private String relatedRefName = null;
	private String errorText = "";
	
	private Object fkEntity;
	private String staticValue;
	private List<MethodCall> methods = new ArrayList<MethodCall>();
	private String prefix;
	private String suffix;
	private String dateFormat = "";
	private String dateTimeFormat = "";
	
	private FieldModifier modifier;
	
	private List<String> destinationFields = new ArrayList<String>();
	private FormattedFile file;


public FormattedField(){}

public FormattedField(String fieldName){
	this.setFieldName(fieldName);
}

/**
 * Splits each entry on its first dot and returns the part after it when the part before it equals
 * tableName; e.g. ORDER.ID with ORDER gives ID, and A.B.C with A gives B.C. An entry without a dot
 * makes substring throw, and the empty catch skips that entry.
 */
public List<String> getDestinationFieldNames(String tableName){
	List<String> fieldNames = new ArrayList<String>();

	for(String destField:destinationFields){
		try{
			if(destField.substring(0,destField.indexOf(".")).equals(tableName)){
				fieldNames.add(destField.substring(destField.indexOf(".")+1));
			}
		}catch(Exception e){}
	}
	return fieldNames;
}

/**
 * Gets the field value of an object and places into a database map for creating an entity.  
 * If the value is null and required by the entity will return false and error message in errorText
 */
public boolean setDbRec(Map recMap,Object record){
	// These lookups run outside the try, so a null file raises an exception to the caller instead
	// of returning false.
	DatabaseUtil dbUtil = DatabaseUtil.getDatabaseUtil(this.getFile().getDelegator());
    String tabeName = getFile().getTableName();
	
	System.out.println("FormattedFieldld.setDbRec() field: "+fieldName+" dest fields: "+destinationFields.size());
	
	
	String fieldValue = "";
	Object originalValue = "";
	
	try{

		// A static value takes precedence over the record and skips the required check, so a
		// required field with a static value is never rejected here.
		if (getStaticValue() != null){
			 fieldValue = getStaticValue();
		}else{
			fieldValue = getFieldValue(record);	
			originalValue = fieldValue;
			System.out.println("FormattedFieldld.setDbRec() val1: "+fieldValue);
			if(SimpleChecks.isZeroLength(fieldValue) && this.isRequired()){
				errorText = "ERROR: null value for required field "+fieldName;
				System.out.println("FormattedFieldld.setDbRec() ERROR: null value for required field "+fieldName);
				return false;				
			}			
			
		}
		
		// Date formats are passed on only when non-empty; otherwise Rule keeps its own settings.
		// recMap goes to Rule.check together with a one-entry map of field name to value and the
		// checkFor code; this method writes nothing into recMap itself.
		Rule rules = new Rule(tabeName,getFile().getDelegator());		
		if(!dateFormat.isEmpty()){
			rules.setDateFormat(dateFormat);
		}
		if(!dateTimeFormat.isEmpty()){
			rules.setDateTimeFormat(dateTimeFormat);
		}
		
		rules.check(fieldName,recMap,MapMaker.get(fieldName,fieldValue),getCheckFor());
		
	}catch(Exception e){
		errorText = "ERROR: setting entity field: "+fieldName+" from value: "+fieldValue+"   "+e.toString();
		System.out.println("Error setting entity field: "+fieldName+" from value: "+fieldValue+"   "+e.toString());
		e.printStackTrace();
		return false;
	}
	
	return true;
	
}

abstract public String getFieldValue(Object record);

/**
 * Combines the value with the modifier as doubles: code 1 multiplies, 2 divides, 3 adds, 4
 * subtracts, and any other code yields 0. Example: field 3 with modifier value 2.0 and code 1
 * gives 6.0, which is rebuilt as an instance of the modifier value's class from the string "6.0".
 * Both values must parse as doubles, or a NumberFormatException is thrown.
 */
public Object applyModifier(Object fieldValue){
	double modVal =Double.parseDouble(getModifier().value.toString()); 
	double fldVal = Double.parseDouble(fieldValue.toString()); 
	double endVal = 0;
	switch (getModifier().modifier) {
		case 1:
			endVal = fldVal * modVal;
			break;
		case 2:
			endVal = fldVal / modVal;
			break;
		case 3:
			endVal = fldVal + modVal;
			break;
		case 4:
			endVal = fldVal - modVal;
			break;
		default:
			break;
	} 
	
	return FormattedFile.getInstance(getModifier().value.getClass(), ""+endVal);
}

public String getFieldName() {
	return fieldName;
}
public void setFieldName(String fieldName) {
	this.fieldName = fieldName;
}
public boolean isRequired() {
	return required;
}
public void setRequired(boolean required) {
	this.required = required;
}

public boolean isPk(){
	return keyType == PK;
}

public String getStaticValue() {
	return staticValue;
}

public void setStaticValue(String staticValue) {
	this.staticValue = staticValue;
}

/**
 * Replaces a null list with a new empty one, so callers can add to the result.
 */
public List<String> getDestinationFields() {
	if(destinationFields == null){
		destinationFields = new ArrayList<String>();
	}
	return destinationFields;
}

/**
 * A null argument is ignored and the current list is kept, so the setter never leaves the field
 * null.
 */
public void setDestinationFields(List<String> destinationFields) {
	if(destinationFields == null){
			return;
	}
	this.destinationFields = destinationFields;
}
public boolean isFk(){
	return keyType == FK;
}

public boolean isCk(){
	return keyType == CK;
}
public boolean isUk(){
	return keyType == UK;
}
public int getKeyType() {
	return keyType;
}
public void setKeyType(int keyType) {
	this.keyType = keyType;
}

/**
 * True for any non-null reference name, including an empty one.
 */
public boolean isRelatedField(){
	return (relatedRefName != null);
}

public String getRelatedRefName() {
	return relatedRefName;
}
public void setRelatedRefName(String relatedRefName) {
	this.relatedRefName = relatedRefName;
}
public FieldModifier getModifier() {
	return modifier;
}

public void setModifier(FieldModifier modifier) {
	this.modifier = modifier;
}

public Object getFkEntity() {
	return fkEntity;
}

public void setFkEntity(Object fkEntity) {
	this.fkEntity = fkEntity;
}

public String getErrorText() {
	return errorText;
}
public void setErrorText(String errorText) {
	this.errorText = errorText;
}

public FormattedFile getFile() {
	return file;
}

public void setFile(FormattedFile file) {
	this.file = file;
}

public int getCheckFor() {
	return checkFor;
}
public void setCheckFor(int checkFor) {
	this.checkFor = checkFor;
}

public String getPrefix() {
	return prefix;
}

public void setPrefix(String prefix) {
	this.prefix = prefix;
}

public String getSuffix() {
	return suffix;
}

public void setSuffix(String suffix) {
	this.suffix = suffix;
}

public String getDateFormat() {
	return this.dateFormat;
}

public void setDateFormat(String dateFormat) {
	this.dateFormat = dateFormat;
}

public String getDateTimeFormat() {
	return dateTimeFormat;
}

public void setDateTimeFormat(String dateTimeFormat) {
	this.dateTimeFormat = dateTimeFormat;
}

public List<MethodCall> getMethods() {
	return methods;
}

public void setMethods(List<MethodCall> methods) {
	this.methods = methods;
}




}
