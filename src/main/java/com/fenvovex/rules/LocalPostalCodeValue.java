/*
 * Wraps a LocalPostalCode row with only inherited BaseValue behavior.
 */
package com.fenvovex.rules;

public class LocalPostalCodeValue extends BaseValue {
}
