/*
 * Adds no members; all behaviour comes from BaseValue.
 */
package com.fenvovex.rules;

public class CombinedQuantityBreakValue extends BaseValue {

}
