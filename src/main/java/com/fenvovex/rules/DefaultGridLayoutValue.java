package com.fenvovex.rules;

/**
 * Value class for the default grid layout value. There isn't much to it, hence
 * we basically add nothing to BaseValue.
 */
public class DefaultGridLayoutValue extends BaseValue {

	/**
	 * Has no behaviour beyond BaseValue.
	 */
	public DefaultGridLayoutValue() {
		super();
	}

}
