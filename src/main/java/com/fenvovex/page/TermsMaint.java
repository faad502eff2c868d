/*
 * A maintenance page with an extra tempMethod string, reset to empty whenever the current value is
 * cleared.
 */
package com.fenvovex.page;

public class TermsMaint extends Maint {
	
	private String tempMethod;
	
	public String getTempMethod() {
		return tempMethod;
	}
	public void setTempMethod(String tempMethod) {
		this.tempMethod = tempMethod;
	}
	
	public void clearCurrentValue(){
		super.clearCurrentValue();
		setTempMethod("");		
	}
}
