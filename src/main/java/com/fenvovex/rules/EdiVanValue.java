/*
 * Entity value for an EDI VAN; adds nothing to BaseValue.
 */
package com.fenvovex.rules;

public class EdiVanValue extends BaseValue {
}
