/*
 * Entity row type that adds nothing to BaseValue; all of its behavior is inherited.
 */
package com.fenvovex.rules;

public class EmptyValue extends BaseValue {

}
