/*
 * Adds no members; it inherits all BOM header costing and lookups.
 */
package com.fenvovex.rules;

public class BomHeaderViewValue extends BomHeaderValue {
}
