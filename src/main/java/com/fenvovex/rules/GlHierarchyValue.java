/*
 * Value class for its entity rows, adding nothing to BaseValue.
 */
package com.fenvovex.rules;

public class GlHierarchyValue extends BaseValue {

}
