/*
 * Looks up the work instruction header related to a calibration item, printing any exception and
 * returning null when the lookup fails.
 */
package com.fenvovex.rules;

public class CalibrationItemValue extends BaseValue {

  public WorkInstructionHeaderValue getWorkInstruction() {
    WorkInstructionHeaderValue image = null;

    try {
      image = (WorkInstructionHeaderValue)this.getRelatedOne("WorkInstructionHeader");
    }
    catch (Exception ex) {
      System.out.println("\n\n WorkInstructionHeaderValue.getImage(): Exception: " +ex.getMessage());
    }

    return image;
  }
}
