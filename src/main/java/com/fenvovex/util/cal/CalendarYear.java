/*
 * Holds a selected month and year in _calYear, a list of localized month names, and a window of
 * selectable years running from a base year back _backYears and forward _nextYears. Navigation
 * setters move _calYear but refuse to leave that window unless floating years are on, in which
 * case the window follows the selected year. getCalendarMonth builds the grid for the selected
 * month.
 */
package com.fenvovex.util.cal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarYear {

	private Calendar _calYear;
	private int _numberOfMonths;
	private int _backYears;
	private int _nextYears;
	private int _baseYear;
	private boolean _floatYears;
	private ArrayList _monthsArrayList;
	private int[] _years;
	private Locale _locale = Locale.getDefault();

	// Natural recommended format
	private static String _MONTH_NAME_LONG = "MMMM";

	/**
	 * The defaults give a nine-year window around the current year, from base minus 4 to base plus
	 * 4.
	 */
	public CalendarYear () {

		_backYears = 4;
		_nextYears = 4;
		_floatYears = false;

		_calYear = Calendar.getInstance(_locale);

		// Pinning the day to the 1st keeps later month changes from spilling over, as when moving
		// from a 31st into a month of 30 days.
		_calYear.set(Calendar.DAY_OF_MONTH, 1);

		_baseYear = _calYear.get(Calendar.YEAR);

		// calculate available numbers of month with minimum according to positioning
		_numberOfMonths = _calYear.getMaximum(Calendar.MONTH) + 1;

		setMonths();

		setYears();
	}

	private void setMonths() {

		// For the Gregorian calendar the maximum MONTH is 11, which gives 12 names, indexed from 0
		// in getMonths.
		_monthsArrayList = new ArrayList(_numberOfMonths);
		Calendar cal = Calendar.getInstance(_locale);
		// Set calendar to first month
		cal.set(Calendar.MONTH, _calYear.getMinimum(Calendar.MONTH));
		for(int m=0; m < _numberOfMonths; m++) {
			// One per iteration to provide Localization
			SimpleDateFormat months = new SimpleDateFormat(_MONTH_NAME_LONG, _locale);
			Date monthDate = cal.getTime();
			String month = months.format(monthDate);
			_monthsArrayList.add(month);
			cal.add(Calendar.MONTH, + 1);
		}
	}

	public void setBackYears(int back){
		_backYears = back;
		setYears();
	}

	public void setNextYears(int next){
		_nextYears = next;
		setYears();
	}

	public void setFloatYears(boolean floatYears){
		// Only stores the flag, so the year list is rebuilt on the next setter that calls
		// setYears.
		_floatYears = floatYears;
	}

	public void setBaseYear(int year){
		_baseYear = year;
		_calYear.set(Calendar.YEAR, _baseYear);
		setYears();
	}

	public int getBaseYear(){
		return _baseYear;
	}


	private boolean checkYearInterval(int year){
		return _baseYear - _backYears <= year && year <= _baseYear + _nextYears;
	}

	private void setYears() {
		// For example, back 4 and next 4 give 9 entries, starting at base minus 4 and rising by
		// one.
		int totalYears = _backYears + 1 + _nextYears;
		_years = new int[totalYears];
		int year;
		// With floating years the window starts from the selected year instead of the fixed base
		// year.
		if(!_floatYears)
			year = _baseYear - _backYears;
		else
			year = _calYear.get(Calendar.YEAR) - _backYears;

		for(int i = 0; i < totalYears; i++) {
			_years[i] = year++;
		}
	}

	public void setLocale(Locale locale) {
		_locale = locale;
		// Replaces the selected date with the current moment in the new locale, so the chosen
		// month and year are lost.
		_calYear = Calendar.getInstance(_locale);
		setMonths();
		setYears();
	}

	/**
	 * Applies the move first and undoes it if the resulting year leaves the window. For example,
	 * +1 from December of the window's last year returns to that December.
	 */
	public void setChangeMonth(int amount){
		_calYear.add(Calendar.MONTH, amount);
		if(checkYearInterval((_calYear.get(Calendar.YEAR)))
						|| _floatYears)
			setYears();
		else
			// Reverse changes
			_calYear.add(Calendar.MONTH, -amount);
	}

	public void setChangeYear(int amount){
		// Checks before applying, so a move outside the window changes nothing.
		if(checkYearInterval(_calYear.get(Calendar.YEAR) + amount)
						|| _floatYears) {
			_calYear.add(Calendar.YEAR, amount);
			setYears();
		}
	}

	public void setMonth(int month){
		// The day is set before the month for the same reason as in the constructor.
		_calYear.set(Calendar.DAY_OF_MONTH, 1);
		_calYear.set(Calendar.MONTH, month -1);
		setYears();
	}

	public void setYear(int year){
		// Unlike the other setters, this one leaves _years as it is.
		if(checkYearInterval(year)
						|| _floatYears)
			_calYear.set(Calendar.YEAR, year);
	}

	public int getMonth(){
		return _calYear.get(Calendar.MONTH) + 1;
	}

	public int getYear(){
		return _calYear.get(Calendar.YEAR);
	}

	public String getMonths(int month){
		return (String)_monthsArrayList.get(month);
	}

	public int getYears(int year){
		return _years[year];
	}

	public int getNumberOfMonths(){
		return _numberOfMonths;
	}

	public int getNumberOfYears(){
		return _backYears + 1 + _nextYears;

	}

	public CalendarMonth getCalendarMonth(){
		// Hands over a clone because CalendarMonth moves the Calendar it receives while it lays
		// out the weeks.
		return new CalendarMonth((Calendar)_calYear.clone(), _locale);
	}	    

	
	// Testing

	public static void main(String args[]) {

		CalendarYear cal = new CalendarYear();
		
		cal.setBackYears(0);
		
		System.out.println("SELECTED YEAR: " + cal.getYear() );
		
		System.out.println("YEARS RETURNED");
		
		for(int i=0; i< cal.getNumberOfYears();i++){
			System.out.println(cal.getYears(i));
			}
		
		// The next print shows whether 2001 fell inside the window, since setYear ignores a year
		// outside it. The year list printed after it is unchanged either way.
		cal.setYear(2001);
		
		System.out.println("SELECTED YEAR: " + cal.getYear() );
		
		System.out.println("YEARS RETURNED");
		
		for(int i=0; i< cal.getNumberOfYears();i++){
			System.out.println(cal.getYears(i));
			}
		
		
		}


	}
