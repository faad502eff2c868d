/*
 * Reads a field rule's required flag, true only for Y in any case, and its minimum length.
 */
package com.fenvovex.rules;

public class WebFieldRuleValue extends BaseValue {

	public boolean getIsRequired() {
		String required = getString("required");
		return required != null && required.equalsIgnoreCase("Y");
	}
      
        public Integer getMinimumLength() {
            Long minLength=getLong("minimumLength");
             // With no minimum length set, Short.MAX_VALUE (32767) is returned instead.
             return new Integer(minLength == null ? Short.MAX_VALUE : minLength.intValue());
         }

}
