/*
 * Reads a delimited text stream into rows of strings and turns each row into maps, one per table,
 * for loading into the database. Subclasses set up fields in their constructors through the
 * addField and addStaticField overloads, and each one becomes a DelimitedField bound to this file.
 * The stream is parsed on the first call to hasNextRecord or getNextRecord. After that, rows are
 * handed out in order by the record counter. getFieldsFromRecord builds one row's table maps: it
 * seeds each table from its populate method, takes each field's value from a getter, the row or a
 * constant, and copies that value into the tables the field names.
 */
package com.fenvovex.load;

import com.Ostermiller.util.ExcelCSVParser;
import com.fenvovex.rules.BaseValue;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

public class DelimitedFile extends FormattedFile {

	/**
	 * Only the first character is used as the separator when parsing.
	 */
	private String delimiter = ",";
	/**
	 * The parsed rows, null until fileInit succeeds. setValues can supply them directly and skip
	 * parsing.
	 */
	public String[][] values = null;

	public Map createFile() {
		throw new java.lang.UnsupportedOperationException("Not supported yet.");
	}

	public void addStaticField(String fieldName, Object staticValue) {
			// Position -1 means no column: getFieldValue returns the static value before it would
			// index the row.
			DelimitedField df = new DelimitedField(this, fieldName, -1);
		df.setStaticValue((String)staticValue);
		addField(df);
	}

	public void addStaticField(String fieldName, Object staticValue, List destinations) {
		DelimitedField df = new DelimitedField(this, fieldName, -1);
		df.setStaticValue((String)staticValue);
		df.setDestinationFields(destinations);
		addField(df);
	}

	public void addStaticRelatedField(String fieldName, Object staticValue) {
		DelimitedField df = new DelimitedField(this, fieldName, -1);
		df.setKeyType(3);
		df.setStaticValue((String)staticValue);
		addField(df);
	}

	/**
	 * Used by the customer loads to label a column with a related reference name such as email1.
	 */
	public void addField(String fieldName, int position, String relatedRefName) {
		DelimitedField df = new DelimitedField(this, fieldName, position);
		df.setRelatedRefName(relatedRefName);
		addField(df);

	}

	public void addField(String fieldName, int position) {
		addField(new DelimitedField(this, fieldName, position));
	}

	/**
	 * Key type 1, not required, with a checkFor setting.
	 */
	public void addField(String fieldName, int position, int checkFor) {
		addField(fieldName, position, 1, false, checkFor);
	}

	public void addField(String fieldName, int position, boolean required) {
		addField(fieldName, position, 1, required);
	}

	public void addField(String fieldName, int position, boolean required, FieldModifier modifier) {
		addField(fieldName, position, 1, required, null, null, modifier, -1);		
	}

	public void addField(String fieldName, int position, int fieldType, boolean required) {
		addField(fieldName, position, fieldType, required, null, null, null, -1);
	}


	public void addField(String fieldName, int position, int fieldType, boolean required, int checkFor) {
		addField(fieldName, position, fieldType, required, null, null, null, checkFor);
	}


	public void addField(String fieldName, int position, int fieldType, List destinationFields) {
		addField(fieldName, position, fieldType, false, destinationFields, null, null, -1);
	}

	public void addField(String fieldName, int position, int fieldType, boolean required, List destinationFields, Object staticValue, FieldModifier modifier, int checkFor) {

		DelimitedField df = new DelimitedField(this, fieldName, position);
		df.setDestinationFields(destinationFields);
		df.setRequired(required);
		df.setStaticValue((String)staticValue);
		if (fieldType == 2) {
			required = true;
		}
		df.setKeyType(fieldType);
		df.setModifier(modifier);
		// -1 means no check, so the field keeps its default checkFor.
		if (checkFor > -1) {
			df.setCheckFor(checkFor);
		}
		addField(df);
	}

	public Map getFieldsFromRecord(Object record) {

		//First Pass, Populate the record maps
		Map recMap = new HashMap();
		String propertyName = "";

		// First pass: each table with a populate method gets a fresh map from that getter, stored
		// with put under the table name. The copy loop below reads these maps back with get.
		for (DestinationRecord dest : getDestinations()) {
			String populateMethod = MethodCall.getPopulatetMethod(dest.getMethods());
			if (!populateMethod.isEmpty()) {
				try {
					
					recMap = (Map)BaseValue.callGetter(this, populateMethod);
					put(dest.getTableName(), recMap);
					System.out.println("DelimitedFile.getFieldsFromRecord() prepopulated rec mapt for table: " + dest.getTableName());
				} catch (Exception e) {
					super.setErrorText(e.getMessage());
					e.printStackTrace();
				}
			}
		}

		for (FormattedField field : getFields()) {
			// Reset for every field, so it holds only the current field's value. The map returned
			// at the end is the last field's, not the table maps.
			recMap = new HashMap();
			System.out.println("\nDelimitedFile.getFieldsFromRecord() field: " + field.getFieldName());

			propertyName = MethodCall.getGetterMethod(field.getMethods());
			// A getter method takes the value from this loader's own property instead of the row.
			if (!propertyName.isEmpty()) {
				try {
					recMap.put(field.getFieldName(), BaseValue.callGetter(this, propertyName));
					System.out.println("DelimitedFile.getFieldsFromRecord() set from local property: " + propertyName);
				} catch (Exception e) {
					super.setErrorText(e.getMessage());
					e.printStackTrace();
				}
			} else {
				// setDbRec fills recMap from the row. On failure the method returns an empty map
				// at once, but fields already processed have already been copied into the table
				// maps.
				if (!field.setDbRec(recMap, record)) {
					super.setErrorText(field.getErrorText());
					return new HashMap();
				}

				System.out.println("DelimitedFile.getFieldsFromRecord() recMap: " + recMap);

				//Pass the field value to the field's setter method, if it has one
				propertyName = MethodCall.getSetterMethod(field.getMethods());
				// A setter method passes the value to this loader through BeanUtils, so later
				// getters can use it.
				if (!propertyName.isEmpty()) {
					try {
						BeanUtils.setProperty(this, propertyName, recMap.get(field.getFieldName()));
						System.out.println("DelimitedFile.getFieldsFromRecord() called function: " + propertyName);
					} catch (Exception e) {
						super.setErrorText(e.getMessage());
						e.printStackTrace();
					}
				}
			}

			//Copy the field values into the destination recMaps
			for (DestinationRecord dest : getDestinations()) {
				// Copies this field's value into each table under every name the field lists for
				// that table. Tables it does not name get nothing.
				Map tmpMap = new HashMap();
				
				for (String fieldName : field.getDestinationFieldNames(dest.getTableName())) {
					tmpMap.put(fieldName, recMap.get(field.getFieldName()));
					System.out.println("DelimitedFile.getFieldsFromRecord() SET FIELD: " + fieldName + " IN TABLE: " + dest.getTableName() + " FROM FIELD: " + field.getFieldName());
				}
				
				//Move into destination hash
				((Map)get(dest.getTableName())).putAll(tmpMap);
			}
		}
		return recMap;
	}

	public boolean fileInit() {
		try {
			// The whole stream is read into memory before parsing. On any error the rows stay null
			// and false is returned.
			String fileContents = getFileAsString(getInStream());
			StringReader sr = new StringReader(fileContents);
			values = ExcelCSVParser.parse(sr, delimiter.charAt(0));
			System.out.println("DelimitedFile.fileInit() rows: " + values.length);
			return true;
		} catch (Exception e) {
			System.out.println("DelimitedFile.fileInit() error: " + e.getMessage());
            e.printStackTrace();
			return false;
		}
	}

	public void test() {
	}

	public Object getNextRecord() {
		// The counter advances before the row is read, so row 0 is returned on the first call and
		// the counter reads 1. There is no bounds check, so callers must call hasNextRecord first.
		int count = getRecordCount();
		setRecordCount(count + 1);
		if (values == null) {
			fileInit();
		}
		if (values == null) {
			return null;
		}
		return values[count];
	}

	public boolean hasNextRecord() {
		// Parses the stream lazily. All parsed rows count as records, including any header line in
		// the file.
		if (values == null) {
			fileInit();
		}

		return (values != null && getRecordCount() < values.length);
	}

	public String[][] getValues() {
		return values;
	}

	/**
	 * Replaces the parsed rows; the record counter is not reset.
	 */
	public void setValues(String[][] values) {
		this.values = values;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
}
