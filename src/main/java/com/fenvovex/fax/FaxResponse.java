/*
 * Describes a fixed-width fax status response and parses it. The constructor lists fifteen fields
 * in order, each with a width. getResponseFormat turns that list into a format string, and
 * extractData slices a response at the same cumulative widths, so both depend on the list order.
 * getFieldValue reads parsed values back by database field name.
 */
package com.fenvovex.fax;

import java.util.ArrayList;
import java.util.List;

public class FaxResponse {
	
	private List<FaxResponsField> fields = new ArrayList<FaxResponsField>();
	
	public FaxResponse(){
		// Offsets follow from this order: faxNumber takes characters 0 to 15, status 15 to 23, and
		// commId 23 to 33.
		fields.add(new FaxResponsField("faxNumber", "v", 15));
		fields.add(new FaxResponsField("status", "a", 8));
		fields.add(new FaxResponsField("commId", "W", 10));
		fields.add(new FaxResponsField("notify", "M", 20));
		fields.add(new FaxResponsField("jobId", "j", 20)); // job code
		fields.add(new FaxResponsField("senderId", "S", 20));
		fields.add(new FaxResponsField("priority", "i", 20));
		fields.add(new FaxResponsField("modem", "m", 20));
		fields.add(new FaxResponsField("owner", "o", 20));
		fields.add(new FaxResponsField("statusDesc", "s", 50));
		fields.add(new FaxResponsField("totattempted", "t", 20));
		fields.add(new FaxResponsField("sendtime", "z", 20));
		fields.add(new FaxResponsField("pgstosend", "y", 20));
		fields.add(new FaxResponsField("maxtries", "u", 20));
		fields.add(new FaxResponsField("pages", "p", 20));
		
	}
	
	/**
	 * Returns the first field with that name, or null for an unknown name or a field not yet
	 * extracted.
	 */
	public String getFieldValue(String fieldName){
		String returnValue = null;
		for (FaxResponsField frf : getFields()){
			if (frf.getDbFieldName().equals(fieldName)){
				returnValue = frf.getResponseValue();
				break;
			}
		}
		
		return returnValue;
	}
	
	/**
	 * For a 20-character input, faxNumber gets characters 0 to 15 and status only 15 to 20. From
	 * commId on, every start offset exceeds the length, so those fields keep their earlier values.
	 * The input must not be null, and the result is always true.
	 */
	public boolean extractData(String inputString){
		int beginOffset = 0;
		int offsetIndex = beginOffset;
		
		for (FaxResponsField frf : getFields()) {
			offsetIndex = beginOffset + frf.getFieldLength();	
			
			if (offsetIndex > inputString.length()){
				offsetIndex = inputString.length();
			}
			if (beginOffset > inputString.length()){
				continue;
			}
			
			frf.setResponseValue(inputString.substring(beginOffset, offsetIndex));
			beginOffset += frf.getFieldLength();
		}
		
		return true;
	}
	
	// builds a fixed-width format, one "%-<length><identifier>" per field
	public String getResponseFormat(){
		String returnValue = "";
		
		for (FaxResponsField frf : getFields()) {
			returnValue += "%-" + frf.getFieldLength() + frf.getFieldIdentifier();
		}
		
		return returnValue;
	}

	public List<FaxResponsField> getFields() {
		return fields;
	}

	public void setFields(List<FaxResponsField> fields) {
		this.fields = fields;
	}
	
	
}
