package com.fenvovex.rules;

/**
 * Reuses the service call logic but links under the PreventMaintServiceCall entity name.
 */
public class PreventMaintServiceCallViewValue extends PreventMaintServiceCallValue {
	public String getEntityNameForLinking() {
		return "PreventMaintServiceCall";
	}

}
