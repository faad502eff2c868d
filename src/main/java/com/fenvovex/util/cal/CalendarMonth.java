package com.fenvovex.util.cal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Grid of weeks for one month, from the first day-of-week on or before the 1st through full weeks
 * until _numberOfWeeks are filled.
 */
public class CalendarMonth {
	
	private Calendar _calendar;
	private int _firstDay;
	private int _lastDay;
	private int _maxDays;
	// Number of weeks in this particular month
	private int _numberOfWeeks;
	// Number of days in one week
	private int _weekLength;
	// Used to calculate current days on the calendar
	private int _currentMonth; 
	private Locale _locale = null;

	private String _month;
	private String _year;
	
	private ArrayList _calendarArrayList;
	private ArrayList _daysOfWeekArrayList;
	
	private Calendar originalCalendar;
	
	private static String _MONTH_NAME_LONG = "MMMM";
	private static String _DAY_NAME_SHORT3 = "EEE"; 
	
	CalendarMonth(Calendar calendar, Locale locale)  {
		// initialize by constructing from Calendar
		// calendar is CalendarYear.clone
		_locale = locale;
		_calendar = calendar;
		initialize();
		}
	
	/**
	 * setParameters must run first: it sets _weekLength and leaves _calendar on the 1st, which the
	 * month name, year and grid rely on.
	 */
	private void initialize() {
		setParameters();
		formatDaysOfWeek();
		formatMonth();
		formatYear();
		setCalendar();
		}
	
	private void setParameters(){
		// Get current month (base))
		_currentMonth = _calendar.get(Calendar.MONTH);
		// Max number of days in month
		_maxDays = _calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Moving to the last day gives _lastDay; the calendar is then set back to the 1st before
		// being cloned.
		_calendar.set(Calendar.DAY_OF_MONTH, _maxDays);
		// Day of week on which sits the last day in month      
		_lastDay =  _calendar.get(Calendar.DAY_OF_WEEK);
		// Day of week on which sits the first day in month
		_calendar.set(Calendar.DAY_OF_MONTH, 1);
		/*
			Must save this instance of calendar because of rolling
		 */
		originalCalendar = (Calendar)_calendar.clone();
		
		_firstDay = _calendar.get(Calendar.DAY_OF_WEEK);
		
		// number of weeks 
		_numberOfWeeks = _calendar.getActualMaximum(Calendar.WEEK_OF_MONTH) ;
		
		// number of days in a week to create the Calendar
		_weekLength = _calendar.getActualMaximum(Calendar.DAY_OF_WEEK);
		}
	
	private void formatMonth() {
		SimpleDateFormat monthHeading = new SimpleDateFormat(_MONTH_NAME_LONG, _locale);
		Date monthDate = _calendar.getTime();
		_month = monthHeading.format(monthDate);
		}
	
	public String getMonth(){
		return _month;
		}    

	private void formatYear(){
		_year = Integer.toString(_calendar.get(Calendar.YEAR));  
		}
	
	public String getYear(){
		return _year;    
		}
	
	
	 private void formatDaysOfWeek() {
		 _daysOfWeekArrayList = new ArrayList(_weekLength);
		 // Day names use the default locale format, while the start day comes from _locale.
		 SimpleDateFormat dayHeading = new SimpleDateFormat(_DAY_NAME_SHORT3);
		 Calendar cal = Calendar.getInstance(_locale);
		 int firstDayOfWeek = cal.getFirstDayOfWeek();
		 cal.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
		 for(int days=0; days<_weekLength; days++) {
			 Date dayDate = cal.getTime();
			_daysOfWeekArrayList.add(dayHeading.format(dayDate));
			// roll keeps the date within the same week, so headings wrap rather than advancing the
			// week.
			cal.roll(Calendar.DAY_OF_WEEK, true); 
			}
	    
		 }
	
	public String getDayOfWeek(int i) {
		return (String)_daysOfWeekArrayList.get(i);
		}
	
	private void setCalendar() {
		int weekNumber = 0;
		int dayNumber = 1;
		_calendarArrayList = new ArrayList(_numberOfWeeks);
		// First day of week
		int firstDayOfWeek = _calendar.getFirstDayOfWeek();
		// Set calendar to first day on the month firstDayOfWeek 
		if(firstDayOfWeek <= _firstDay)
			_calendar.add(Calendar.DAY_OF_MONTH, -(_firstDay - firstDayOfWeek));
		else
			_calendar.add(Calendar.DAY_OF_MONTH, -(_calendar.getMaximum(Calendar.DAY_OF_WEEK) 
							- (firstDayOfWeek - _firstDay)));
				
		// starting weak
		CalendarWeek calWeek = new CalendarWeek(_weekLength);
		// Start calculating weeks
		while(weekNumber < _numberOfWeeks) {
			// setting days in week
			calWeek.addDay((Calendar)_calendar.clone(), _currentMonth);
			// set next day
			_calendar.add(Calendar.DAY_OF_MONTH, 1);
			// if last day of week
			if(dayNumber == _weekLength &&  weekNumber < _numberOfWeeks){
				// add week to month
				_calendarArrayList.add(calWeek);
				// set next week
				calWeek = new CalendarWeek(_weekLength);
				// next week number
				weekNumber++;
				// first day was original day (one position earlier for required : = )
				dayNumber = 0;
				}
			// day of week (1 to _weekLength)
			dayNumber++;
			}
		// The grid walk moved _calendar past the month; restoring the clone puts it back on the
		// 1st.
		_calendar = (Calendar)originalCalendar.clone();
		}
					    
	
	public int getNumberOfWeeks(){
		return _numberOfWeeks;
		}
	
	public int getWeekLength(){
		return _weekLength;
		}
		    
	public CalendarWeek getWeek(int i) {
		return (CalendarWeek)((CalendarWeek)_calendarArrayList.get(i));
		}
	
	}
