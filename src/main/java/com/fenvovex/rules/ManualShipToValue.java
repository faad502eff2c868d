/*
 * Wraps a ManualShipTo row with only inherited BaseValue behavior.
 */
package com.fenvovex.rules;

public class ManualShipToValue extends BaseValue {
}
