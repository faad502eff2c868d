/*
 * Declares no members; all behavior comes from BaseValue.
 */
package com.fenvovex.rules;

public class RecurringOrderHeaderValue extends BaseValue {

}
