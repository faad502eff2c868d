/*
 * Turns the single-letter status of a rolodex customer view into a readable label for display.
 */
package com.fenvovex.rules;

public class RolodexCustomerViewValue extends CustomerValue {

    public String getStatusDisplay() {
        String status = (String) this.get("status");
        String statusDisplay = "";
        // just doing this as a straight up replace
        if (status.equals("A")) {
            statusDisplay = "Active";
        } else if (status.equals("I")) {
            statusDisplay = "Inactive";
        } else if (status.equals("H")) {
            statusDisplay = "Credit Hold";
        } else if (status.equals("B")) {
            statusDisplay = "Bad Debt";
        } else if (status.equals("U")) {
            statusDisplay = "Unlimited";
        }
        return statusDisplay;
    }// end getStatusDisplay

}// end RolodexCustomerViewValue
