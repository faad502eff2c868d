/*
 * Holds ItemGroup link records with no behaviour beyond BaseValue.
 */
package com.fenvovex.rules;

public class ItemGroupValue extends BaseValue {
}
