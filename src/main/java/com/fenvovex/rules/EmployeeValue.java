/*
 * Employee entity row that builds a display name from its first and last name fields and loads its
 * related operator and supervisor rows through the base class relation lookups, printing the
 * exception message and returning null when a lookup fails.
 */
package com.fenvovex.rules;

public class EmployeeValue extends BaseValue {
    public String getFullName() {
      //short circuit here this may not be necessary
      if (this == null) return null;

      //check if LastName equals "lastName" ...
      String lastName = this.getString("lastName");
      // A last name stored as the literal text "lastName" is returned alone, with no first name
      // put in front of it.
      if (lastName.equals("lastName")) return lastName;

      return this.getString("firstName") + " " + this.getString("lastName");
    }

    public OperatorValue getOperator() {
    	OperatorValue operator = null;
        try {
        	operator = (OperatorValue) getRelatedOne("Operator");
        } catch (Exception e) {
            System.out.println("\n\n"+
                    " CalibrationHistoryValue.getOperator(): Exception: "+ e.getMessage());
        }
        return operator;
    }

    public EmployeeValue getSupervisor() {
    	EmployeeValue supervisor = null;
        try {
        	supervisor = (EmployeeValue) getRelatedOne("Employee");
        } catch (Exception e) {
            System.out.println("\n\n"+
                    " CalibrationHistoryValue.getEmployee(): Exception: "+ e.getMessage());
        }
        return supervisor;
    }

}
