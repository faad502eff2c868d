/*
 * Keeps a numeric display option, 1 by default, set by parsing text; empty text keeps the current
 * value.
 */
package com.fenvovex.page;

public class OrderInquiryReport extends Report {

	public int displayOption=1;


	public void setDisplayOption(String option){		
		if(option.length() != 0){
			this.displayOption= Integer.parseInt(option);
		}
	}
	public int getDisplayOption(){
		return this.displayOption;
	}
}
