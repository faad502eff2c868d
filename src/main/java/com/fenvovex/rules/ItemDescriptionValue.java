/*
 * Holds ItemDescription records with no behaviour beyond BaseValue.
 */
package com.fenvovex.rules;

public class ItemDescriptionValue extends BaseValue {
}
