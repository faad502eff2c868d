/*
 * Extends BaseValue with only a no-argument constructor and adds no fields or methods.
 */
package com.fenvovex.rules;

public class MultiPageArgValue extends BaseValue {
    public MultiPageArgValue() {
    }

}
