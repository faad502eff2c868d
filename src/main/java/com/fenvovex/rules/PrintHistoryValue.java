/*
 * Subclasses BaseValue and adds no fields or methods of its own.
 */
package com.fenvovex.rules;

public class PrintHistoryValue extends BaseValue {
}
