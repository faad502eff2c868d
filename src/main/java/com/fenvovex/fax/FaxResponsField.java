/*
 * Holds one field of a fixed-width fax response: the database field name it maps to, the
 * one-letter identifier and width used to build the response format, and the text cut from a
 * response.
 */
package com.fenvovex.fax;

public class FaxResponsField {
	
	private String dbFieldName;
	private String fieldIdentifier;
	/**
	 * Null until FaxResponse.extractData cuts a value for this field.
	 */
	private String responseValue;
	private int fieldLength;

	
	public FaxResponsField(String dbFieldName, String fieldIdentifier,
			int fieldLength) {
		super();
		this.dbFieldName = dbFieldName;
		this.fieldIdentifier = fieldIdentifier;
		this.fieldLength = fieldLength;
	}
	
	public String getDbFieldName() {
		return dbFieldName;
	}
	public void setDbFieldName(String dbFieldName) {
		this.dbFieldName = dbFieldName;
	}
	public String getFieldIdentifier() {
		return fieldIdentifier;
	}
	public void setFieldIdentifier(String fieldIdentifier) {
		this.fieldIdentifier = fieldIdentifier;
	}
	public int getFieldLength() {
		return fieldLength;
	}
	public void setFieldLength(int fieldLength) {
		this.fieldLength = fieldLength;
	}
	public String getResponseValue() {
		return responseValue;
	}
	public void setResponseValue(String responseValue) {
		this.responseValue = responseValue;
	}

}
