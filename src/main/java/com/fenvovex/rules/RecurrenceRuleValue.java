package com.fenvovex.rules;

/**
 * Provides a way of returning generic frequency ints
 * by name code. Typically used
 * to insert into type integer fields on Entity classes a 
 * String called frequency.
 */
public class RecurrenceRuleValue extends BaseValue {
	
	public static int getFrequencyInt(String frequency) {
		// Null and any unrecognized name give 2, the same as MINUTELY. Matching is case-sensitive,
		// so "monthly" also returns 2.
		if(frequency == null)           {   return 2;}
		
		if (frequency.equals("MONTHLY")){   return 6;}
		if (frequency.equals("WEEKLY")) {   return 5;}
		if (frequency.equals("DAILY"))  {   return 4;}
		if (frequency.equals("HOURLY")) {   return 3;}
		if (frequency.equals("MINUTELY")) { return 2;}
		if (frequency.equals("SECONDLY")) { return 1;}
		if (frequency.equals("YEARLY"))   { return 7;}
		
		return 2;
	}
}
