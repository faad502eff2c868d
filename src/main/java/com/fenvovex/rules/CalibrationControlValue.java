/*
 * Entity value type that adds only an explicit no-argument constructor to BaseValue.
 */
package com.fenvovex.rules;

public class CalibrationControlValue extends BaseValue {
  public CalibrationControlValue() {
  }
}
