/*
 * An entity-backed note value whose behaviour all comes from BaseValue.
 */
package com.fenvovex.rules;

public class NoteValue extends BaseValue {

	public NoteValue() {
		super();
	}

}
