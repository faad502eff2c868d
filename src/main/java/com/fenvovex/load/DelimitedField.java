/*
 * A field read from a parsed delimited row by its 1-based column position; when a static value is
 * set, that constant is used instead.
 */
package com.fenvovex.load;

public class DelimitedField extends FormattedField {

	private int position;

	public DelimitedField() {

	}

	public DelimitedField(FormattedFile file, String fieldName, int position) {
		super();
		this.position = position;
		this.fieldName = fieldName;
		setFile(file);
	}

	public String getFieldValue(Object record) {
		if (getStaticValue() != null) {
			return getStaticValue();
		}
		// Position 1 reads index 0. A position past the row's length throws
		// ArrayIndexOutOfBoundsException.
		return ((String[])record)[getPosition() - 1];
	}




	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
