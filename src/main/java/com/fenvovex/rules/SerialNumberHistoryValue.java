/*
 * Entity value that adds no behaviour of its own to BaseValue.
 */
package com.fenvovex.rules;

public class SerialNumberHistoryValue extends BaseValue {
	
	public SerialNumberHistoryValue() {
		super();
	}

}
