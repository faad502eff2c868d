/*
 * Adds nothing to BaseValue and serves only as a distinct value type.
 */
package com.fenvovex.rules;

public class PoControlValue extends BaseValue {
  	
}
