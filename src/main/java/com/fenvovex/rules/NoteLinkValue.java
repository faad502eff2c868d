/*
 * An entity-backed note-link value whose behaviour all comes from BaseValue.
 */
package com.fenvovex.rules;

public class NoteLinkValue extends BaseValue {

	public NoteLinkValue() {
		super();
	}

}
