/*
 * Entity value type adding no behaviour beyond what BaseValue provides.
 */
package com.fenvovex.rules;

public class AttributeHintValue  extends BaseValue {
}
