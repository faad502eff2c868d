/*
 * Wraps one cell of a month grid and records, at construction, whether the cell falls in the
 * grid's month and whether it is today. It also exposes the cell's day, month and year, with
 * months 1-based in the getters and in isEqual but 0-based inside Calendar.
 */
package com.fenvovex.util.cal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarDay {
	
	private Calendar _day;
	private boolean _currentMonth = false;
	private boolean _currentDay = false;
	private static String _DAY_IN_MONTH = "d";
	
	/**
	 * currentMonth is a 0-based Calendar.MONTH value. The Calendar itself is kept rather than
	 * copied, so CalendarMonth passes a clone for each cell.
	 */
	CalendarDay(Calendar day, int currentMonth) {
		_day = day;
		checkCurrentMonth(currentMonth);
		}

	 /**
	  * Today is checked only for days inside the current month, so a padding day from a
	  * neighbouring month is never marked current.
	  */
	 private void checkCurrentMonth(int currentMonth) {
		 if(currentMonth == _day.get(Calendar.MONTH)){
			 _currentMonth = true;
		   checkCurrentDay();
			 }
		 }

	 
	 public boolean isCurrentMonth() {
		 return _currentMonth;
		 }
	 
	 private void checkCurrentDay(){
		 Calendar cal = Calendar.getInstance();
		 // Compares with the present moment by year and day of year only, so the time of day does
		 // not matter.
		 if(cal.get(Calendar.YEAR) == _day.get(Calendar.YEAR))
			 if(cal.get(Calendar.DAY_OF_YEAR) == _day.get(Calendar.DAY_OF_YEAR)) {
				 _currentDay = true;
				 }
		 }
	 
	 public boolean isCurrentDay(){
		 return _currentDay;
		 }
	 
	 public String getDay(){
		 Date day = _day.getTime();
		 SimpleDateFormat sdf;
		 sdf = new SimpleDateFormat(_DAY_IN_MONTH);
		 return sdf.format(day);
		 }
	 
	public int getMonth(){
		 return _day.get(Calendar.MONTH) + 1;
		 } 
	
	/**
	 * For example, isEqual(5, 3, y) matches the 5th of March, whose stored month is 2.
	 */
	public boolean isEqual(int day, int month, int year) {
		return year == _day.get(Calendar.YEAR)
						&& day == _day.get(Calendar.DAY_OF_MONTH)
						&& month - 1 == _day.get(Calendar.MONTH)
						;
						}
	    
	 public int getYear() {
		 return _day.get(Calendar.YEAR);
		 }
	 
	 public Date getDate(){
		 return _day.getTime();
		 }
}
