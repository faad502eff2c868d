/*
 * Resolves the records linked to a calibration history entry: its calibration item, and the
 * employees behind its update and calibration operators. Each accessor catches any exception,
 * prints it to standard output and returns null, so callers must handle null.
 */
package com.fenvovex.rules;

public class CalibrationHistoryValue extends BaseValue {

  public CalibrationItemValue getCalibrationItem() 
  {

    try {
      return (CalibrationItemValue) this.getRelatedOne("CalibrationItem");
    }
    catch(Exception e ) 
    {
      System.out.println("\n\n CalibrationHistoryValue.getCalibrationItem(): Exception: " + e.getMessage());
      return null;
    }
  }

  /**
   * Return the Update Employee Entity from the Update Operator
   **/
  public EmployeeValue getUpdateEmp() {
		try {
			// The cast to OperatorValue and the second hop run inside the try, so a failure at
			// either step also yields null.
			return (EmployeeValue)((OperatorValue) this.getRelatedOne("UpdateOperator")).getRelatedOne("Employee");
		}
		catch (Exception ex) {
			System.out.println("\n\n CalibrationHistoryValue.getUpdateEmp(): Exception: " + ex.getMessage());
			return null;
		}
  }

  /**
   * Return the Calibration Employee Entity from the Calibration Operator
   **/
  public EmployeeValue getCalibrationEmp() {
		try {
			return (EmployeeValue)((OperatorValue) this.getRelatedOne("CalibrationOperator")).getRelatedOne("Employee");
		}
		catch (Exception ex) {
			System.out.println("\n\n CalibrationHistoryValue.getCalibrationEmp(): Exception: " + ex.getMessage());
			return null;
		}
  }

}
