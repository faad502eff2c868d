package com.fenvovex.rules;

/**
 * Base value for vendors displayed under the fixed vendor code "9999999".
 */
public abstract class DisplayVendorValue extends BaseValue {

	/**
	 * Always returns the fixed display code, whatever is stored in the record.
	 */
	public String getVendorCode() {
		return "9999999";
	}
}
