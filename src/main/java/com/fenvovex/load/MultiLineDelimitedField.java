/*
 * Stores a line identifier alongside the field name, position and owning file, and reads its value
 * by position exactly as DelimitedField does; the identifier plays no part in that reading.
 */
package com.fenvovex.load;

/**
 * Delimited field of a multi-line record that is started with an identifier
 */
public class MultiLineDelimitedField extends DelimitedField {
	private String identifier = "";
	
	
	public MultiLineDelimitedField(FormattedFile file, String fieldName,String identifier, int pos){
		this.identifier = identifier;
		super.setFieldName(fieldName);
		super.setPosition(pos);
		super.setFile(file);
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
